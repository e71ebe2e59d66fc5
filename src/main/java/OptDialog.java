/*
 * Edits the player settings held by the MusicRate frame: the folder placement choice, song counts,
 * play limit, auto-pause flag, player command and song category groups. The constructor copies the
 * player command, options and password into this dialog's fields, so a nested PlayerDialog can
 * change them without touching the frame. Group add, edit and delete go through GroupDialog and
 * change mrwin.groups straight away. All other values are checked and written back to the frame,
 * followed by a config file write, only in okAction.
 */
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class OptDialog extends NTIDialog {
    /**
     * Frame that owns the settings; the constructor casts its Frame argument, so it must be a
     * MusicRate.
     */
    MusicRate mrwin;
    /**
     * Working copies that PlayerDialog.okAction writes into; okAction here copies them to the
     * frame.
     */
    String playerCmd, playerOpt, passwd;

    JComboBox subDirCombo = new JComboBox();
    JButton playButton = new JButton("Set player command");
    JCheckBox autoPauseBox = new JCheckBox("Pause after each song?");
    JTextField numField = new JTextField();
    JTextField maxNumField = new JTextField();
    JTextField maxField = new JTextField();
    JList groupList = new JList();
    JButton addButton = new JButton("Add");
    JButton editButton = new JButton("Edit");
    JButton delButton = new JButton("Delete");

    public OptDialog(Frame win) {
        mrwin = (MusicRate) win;
        playerCmd = mrwin.playerCmd;
        playerOpt = mrwin.playerOpt;
        passwd = mrwin.passwd;
        setTitle("Options");
        setDescWidth(180);
        setItemWidth(150);
        splitPanel(1);
        addField("Put sorted folders", subDirCombo);
        addField("Initial number of songs", numField);
        addField("Maximum number of songs", maxNumField);
        addField("Maximum plays per song", maxField);
        addField(null, autoPauseBox, getFieldWidth());
        addField(null, playButton, getFieldWidth());
        subDirCombo.addItem("Under user music");
        subDirCombo.addItem("Relative to directory");

        nextPanel();
        JScrollPane pane = new JScrollPane(groupList);
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2)
                    otherAction(editButton);
            }
        });
        addText("Names for Song Categories (Okay and Trash are included by default)",
                getFieldWidth(), 36);
        addField(null, pane, getFieldWidth(), LIST_HEIGHT);
        addButton(addButton, "Add");
        addButton(editButton, "Edit");
        addButton(delButton, "Delete");
        addButtonRow(getFieldWidth());

        // Index 1 of the combo box is "Relative to directory", so it maps to isSubDirRelative
        // being true.
        subDirCombo.setSelectedIndex(mrwin.isSubDirRelative ? 1 : 0);
        numField.setText(mrwin.initialNum + "");
        maxNumField.setText(mrwin.maxNum + "");
        maxField.setText(mrwin.maxPlays + "");
        autoPauseBox.setSelected(mrwin.autoPauseOpt);
        setListData();
        // Selects the frame's active group by reference (==), not by content, so only the same
        // array object in groups matches.
        for (int i = 0; i < mrwin.groups.size(); i++) {
            if (mrwin.groups.elementAt(i) == mrwin.actGroup) {
                groupList.setSelectedIndex(i);
                break;
            }
        }
        addFinishingTouches();
    }

    /**
     * Each group is a String[] whose entries are joined with ", " into one row, e.g.
     * {"Rock","Pop"} becomes "Rock, Pop"; a zero-length array leaves its row null.
     */
    private void setListData() {
        String[] sa = new String[mrwin.groups.size()];
        for (int i = 0; i < mrwin.groups.size(); i++) {
            String sa2[] = (String[]) mrwin.groups.elementAt(i);
            for (int j = 0; j < sa2.length; j++) {
                if (j == 0) sa[i] = sa2[j];
                else sa[i] = sa[i] + ", " + sa2[j];
            }
        }
        groupList.setListData(sa);
        groupList.updateUI();
    }

    public void otherAction(JComponent b) {
        if (b == playButton) {
            new PlayerDialog(this).showAndDispose();
            return;
        }
        // Edit with nothing selected falls through to the Add branch below instead of reporting an
        // error.
        if (b == editButton) {
            int i = groupList.getSelectedIndex();
            if (i >= 0) {
                GroupDialog dlg = new GroupDialog(this, mrwin.groups.elementAt(i));
                dlg.setVisible(true);
                // newObj is read after setVisible(true) returns; null means no group came back, so
                // the list is left as it was.
                if (dlg.newObj != null) {
                    // The edited group replaces the old entry at the same index, so its place in
                    // the list does not change.
                    mrwin.groups.setElementAt((String[]) dlg.newObj, i);
                    setListData();
                    groupList.setSelectedIndex(i);
                }
                dlg.setVisible(false);
                return;
            } else
                b = addButton;
        }
        if (b == addButton) {
            GroupDialog dlg = new GroupDialog(this, null);
            dlg.setVisible(true);
            if (dlg.newObj != null) {
                mrwin.groups.addElement((String[]) dlg.newObj);
                setListData();
                // A new group goes at the end of the vector, so its index is size - 1.
                groupList.setSelectedIndex(mrwin.groups.size() - 1);
            }
            dlg.setVisible(false);
        } else if (b == delButton) {
            int i = groupList.getSelectedIndex();
            if (i < 0) {
                ErrorPopup.show(this, "No group is selected");
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Delete group?", "Group Deletion Confirmation",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
                return;
            // Deletion changes the frame's group vector at once; it does not wait for okAction.
            mrwin.groups.remove(i);
            setListData();
            if (mrwin.groups.size() > 0) {
                // Keeps the selection at the same position, or moves it to the new last row when
                // the last row was removed. Example: with 3 groups, deleting index 2 leaves size
                // 2, so i drops to 1.
                if (i == mrwin.groups.size()) i--;
                groupList.setSelectedIndex(i);
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a message and returns false before
     * any field of the frame is changed. The maximum song count must be at least the initial
     * count, and plays per song must be 1 or more.
     */
    public boolean okAction() {
        int i, inum, maxnum, maxpls;

        i = groupList.getSelectedIndex();
        if (i < 0) {
            ErrorPopup.show(this, "No group is selected");
            return false;
        }
        try {
            inum = Integer.parseInt(numField.getText());
        } catch (NumberFormatException e) {
            ErrorPopup.show(this, "Invalid Initial Number of Songs");
            return false;
        }
        try {
            maxnum = Integer.parseInt(maxNumField.getText());
        } catch (NumberFormatException e) {
            ErrorPopup.show(this, "Invalid Maximum Number of Songs");
            return false;
        }
        if (maxnum < inum) {
            ErrorPopup.show(this, "Maximum Number of Songs is too small");
            return false;
        }
        try {
            maxpls = Integer.parseInt(maxField.getText());
        } catch (NumberFormatException e) {
            ErrorPopup.show(this, "Invalid Maximum Plays per Song");
            return false;
        }
        if (maxpls < 1) {
            ErrorPopup.show(this, "Maximum Plays is must be one or greater");
            return false;
        }
        mrwin.playerCmd = playerCmd;
        mrwin.playerOpt = playerOpt;
        mrwin.passwd = passwd;
        mrwin.isSubDirRelative = subDirCombo.getSelectedIndex() > 0;
        mrwin.autoPauseOpt = autoPauseBox.isSelected();
        mrwin.initialNum = inum;
        mrwin.maxNum = maxnum;
        mrwin.maxPlays = maxpls;
        // The selected row becomes the active group; the list rows are in the same order as
        // mrwin.groups.
        mrwin.actGroup = (String[]) mrwin.groups.elementAt(i);
        mrwin.writeConfigFile();
        return true;
    }

}
