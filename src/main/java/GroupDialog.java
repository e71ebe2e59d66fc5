/*
 * Edits an ordered list of unique name strings in a modal dialog. The constructor copies an
 * optional String array into the group vector and lays out a list, a name field and two button
 * rows. otherAction then applies add, update, delete and move commands to that vector and refills
 * the list from it. okAction copies the vector into a new String array stored in newObj, which
 * showAndDispose returns to the caller.
 */
import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class GroupDialog extends NTIDialog {
  OptDialog od;
  /**
   * Names in display order; the JList is always refilled from this vector, so a list index is also
   * a vector index.
   */
  Vector<String> group = new Vector<String>();
  JTextField nameField = new JTextField();
  JList nameList = new JList();
  JButton addButton = new JButton("Add");
  JButton updButton = new JButton("Update");
  JButton delButton = new JButton("Delete");
  JButton upButton = new JButton("Up");
  JButton downButton = new JButton("Down");

  /**
   * dialog must be an OptDialog and objArray null or a String[], or the casts throw
   * ClassCastException; the implicit super() runs NTIDialog's no-argument constructor, so there is
   * no owner and setVisible centres the dialog on the screen.
   */
  public GroupDialog(Dialog dialog, Object objArray) {
    this.od = (OptDialog) dialog;

    if (objArray != null) {
      String[] sa = (String[]) objArray;
      for (int ii = 0; ii < sa.length; ++ii)
        group.addElement(sa[ii]);
    }

    this.setTitle("Edit group");

    final JScrollPane sp = new JScrollPane(nameList);
    nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Clicking an entry copies its name into the field, ready to be edited and applied with
    // Update.
    nameList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent mevt) {
        int index = nameList.getSelectedIndex();
        if (index >= 0)
          nameField.setText(group.elementAt(index));
      }
    });
    // A null description adds no label; the list spans the full field width (100 + 10 + 200 = 310
    // with the defaults) and LIST_HEIGHT rows of pixels.
    this.addField(null, sp, getFieldWidth(), LIST_HEIGHT);

    this.addField("Name", nameField);

    this.addButton(addButton, "Add");
    this.addButton(updButton, "Update");
    this.addButton(delButton, "Delete");
    // Lays out the three buttons queued since the last row, centred within the field width.
    this.addButtonRow(getFieldWidth());

    this.addButton(upButton, "Up");
    this.addButton(downButton, "Down");
    this.addButtonRow(getFieldWidth());

    this.setListData();

    // Must come last: it adds OK and Cancel, attaches the action listener that routes Enter in
    // nameField here, and sizes the window.
    this.addFinishingTouches();
  }

  private void setListData() {
    nameList.setListData(group);
    nameList.updateUI();
  }

  public void otherAction(JComponent src) {
    int srcIdx = -1;
    int nlIndex = nameList.getSelectedIndex();

    // Enter in the name field acts as Add when nothing is selected and as Update otherwise.
    if (src == nameField)
      src = (nlIndex < 0) ? addButton : updButton;

    if (src == addButton) {
      String name = nameField.getText();
      if (name == null || name.length() < 1) {
        ErrorPopup.show(this, "No name was entered");
        return;
      }
      if (name.indexOf('|') >= 0) {
        ErrorPopup.show(this, "Name cannot contain oar bars");
        return;
      }
      // The duplicate test is exact and case sensitive, using String.equals through
      // Vector.indexOf.
      if (group.indexOf(name) >= 0) {
        ErrorPopup.show(this, name + " already exists");
        return;
      }
      group.addElement(name);
      setListData();
      nameField.setText("");
      return;
    }

    // Every remaining command acts on the selected entry.
    if (nlIndex < 0) {
      ErrorPopup.show(this, "No name is selected");
      return;
    }

    if (src == updButton) {
      String name = nameField.getText();
      if (name == null || name.length() < 1) {
        ErrorPopup.show(this, "No name was entered");
        return;
      }
      if (name.indexOf('|') >= 0) {
        ErrorPopup.show(this, "Name cannot contain oar bars");
        return;
      }
      // Rejects any name already in the group, including the selected entry's own current name,
      // and also the literal name Trash.
      if (group.contains(name) || name.equals("Trash")) {
        ErrorPopup.show(this, name + " already exists");
        return;
      }
      group.setElementAt(name, nlIndex);
    }
    else if (src == delButton) {
      group.removeElementAt(nlIndex);
    }
    else if (src == upButton) {
      // The first entry cannot move up, so index 0 returns without redrawing.
      if (nlIndex == 0)
        return;
      String name = group.elementAt(nlIndex);
      group.removeElementAt(nlIndex);
      group.insertElementAt(name, nlIndex - 1);
      // setListData replaces the list model, which drops the selection, so the moved entry's new
      // index is kept and reselected below.
      srcIdx = nlIndex - 1;
    }
    else if (src == downButton) {
      // The last entry cannot move down, e.g. index 2 in a group of 3.
      if (nlIndex >= (group.size() - 1))
        return;
      String name = group.elementAt(nlIndex);
      group.removeElementAt(nlIndex);
      group.insertElementAt(name, nlIndex + 1);
      srcIdx = nlIndex + 1;
    }

    setListData();
    if(srcIdx >= 0) {
      nameList.setSelectedIndex(srcIdx);
      nameList.ensureIndexIsVisible(srcIdx);
    }
  }

  public boolean okAction() {
    // An empty group is refused and the dialog stays open, because a false result stops
    // actionPerformed from hiding it.
    if (group.size() == 0) {
      ErrorPopup.show(this, "Press Cancel and Delete to remove");
      return false;
    }

    String[] sa = new String[group.size()];
    for (int ii = 0; ii < sa.length; ++ii)
      sa[ii] = group.elementAt(ii);

    // showAndDispose returns this array; Cancel would set newObj back to null.
    newObj = sa;

    return true;
  }

}
