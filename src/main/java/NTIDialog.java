/*
 * Base for modal dialogs laid out with absolute coordinates. Subclass constructors call the add
 * and panel methods in order, each advancing a shared cursor (xPos, yPos) and growing maxWidth,
 * then call addFinishingTouches once. That call closes any open panels, positions the binary tree
 * of PanelNode panels, adds the OK, Cancel and Apply row, attaches listeners to the collected
 * fields and sizes the window. At run time actionPerformed sends OK and Apply to the subclass's
 * okAction, Cancel to cancelAction and other components to otherAction. showAndDispose shows the
 * dialog and returns newObj.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is an extension of the JDialog Swing class which simplifies the
 * task of setting up dialog boxes by deriving a size and layout dynamically
 * as the sub-elements are added.  This is intended for dialog boxes which have
 * an "OK" and a "Cancel" button.  Designed to be extended by classes which
 * add a series of input fields, or some similar thing.
 *
 * Y_SPACING, initially 10 for all screens, can be changed per screen.
 */

public abstract class NTIDialog extends JDialog
  implements ActionListener, DocumentListener, SwingConstants {
  /**
   * Parent given to the constructor; setVisible centres the dialog on it, or on the screen when it
   * is null.
   */
  private Container owner = null;

  public abstract boolean okAction();

  public abstract void otherAction(JComponent src);

// ----------------------------------------------------------
//	constructor(s)
// ----------------------------------------------------------

  public NTIDialog() {
    // The cast selects the Frame overload, so a dialog built this way has no owner.
    this((Frame) null, null);
  }

  public NTIDialog(Dialog parent) {
    this(parent, null);
  }

  public NTIDialog(final Dialog parent, Object obj) {
    super(parent);
    owner = parent;
    // A null obj marks a new item; otherwise obj is stored in newObj, so it is what showAndDispose
    // returns if OK is pressed without replacing it.
    init(obj);
  }

  public NTIDialog(Frame parent) {
    this(parent, null);
  }

  public NTIDialog(final Frame parent, Object obj) {
    super(parent);
    owner = parent;
    init(obj);
  }

  private void init(Object obj) {
    if (obj == null)
      isNew = true;
    else {
      isNew = false;
      newObj = obj;
    }

    // With no layout manager, every component is placed by setBounds from the cursor values.
    getContentPane().setLayout(null);

    // The window's close control is handled only by the listener below, which can ask for
    // confirmation first.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setModal(true);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        // isChanged is true only when Apply is in use and enabled, so the confirmation appears
        // only in Apply dialogs.
        if (isChanged())
          if (JOptionPane.showConfirmDialog(NTIDialog.this,
                                            "Close without saving changes?",
                                            "Close Confirmation",
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.QUESTION_MESSAGE)
                                    != JOptionPane.OK_OPTION)
            return;
        // In a one-button dialog, closing the window counts as OK, and the window hides whatever
        // okAction returns.
        if (useOne) {
          okAction();
          NTIDialog.this.setVisible(false);
        }
        else
          cancelAction();
      }
    });
  }

// ----------------------------------------------------------
//	public constants
// ----------------------------------------------------------

  public final int X_SPACING = 10;
  /**
   * Static, so setYSpacing affects every dialog created afterwards; Y_BORDER is computed per
   * instance at construction as twice the value at that moment.
   */
  public static int Y_SPACING = 10;
  public final int X_BORDER = 2 * X_SPACING;
  public final int Y_BORDER = 2 * Y_SPACING;
  public final int SEP_HEIGHT = 2;
  public final int BTN_WIDTH = 90;
  public final int LIST_HEIGHT = 152;

  public static void setYSpacing(int yspace) { Y_SPACING = yspace; }

// ----------------------------------------------------------
//	public methods
// ----------------------------------------------------------

  public JButton getOkButton() { return okButton; }

  public int getDescWidth() { return descWidth; }

  public void setDescWidth(int dw) { descWidth = dw; }

  public int getItemWidth() { return itemWidth; }

  public void setItemWidth(int iw) { itemWidth = iw; }

  public int getItemHeight() { return itemHeight; }

  public void setItemHeight(int ih) { itemHeight = ih; }

  /**
   * Width of a full row, a label plus an item: 100 + 10 + 200 = 310 with the defaults.
   */
  public int getFieldWidth() { return descWidth + X_SPACING + itemWidth; }

  /**
   * Each call creates a new menu and makes it the target of later addMenuItem calls; a zero
   * mnemonic means none.
   */
  public JMenu addMenu(String name, char mnc) {
    if (menuBar == null)
      menuBar = new JMenuBar();
    menu = new JMenu(name);
    if (mnc != 0)
      menu.setMnemonic(mnc);
    menuBar.add(menu);
    return menu;
  }

  public JMenuItem addMenuItem(String name, char mnc) {
    // With no menu yet, a menu named after the item is created to hold it.
    if (menu == null)
      addMenu(name, (char) 0);
    JMenuItem mi = new JMenuItem(name);
    if (mnc != 0)
      mi.setMnemonic(mnc);
    // Menu items reach actionPerformed and, as non-buttons, mark a change and go to otherAction.
    mi.addActionListener(this);
    menu.add(mi);
    return mi;
  }

  /**
   * Components go into the active panel once one has a JPanel, otherwise straight onto the content
   * pane.
   */
  private void add(JComponent jc) {
    if (pNode != null && pNode.panel != null)
      pNode.panel.add(jc);
    else
      getContentPane().add(jc);
  }

  public void addField(String desc, JComponent item) {
    addField(desc, item, 0, 0);
  }

  public void addField(String desc, JComponent item, int itemWidth) {
    addField(desc, item, itemWidth, 0);
  }

  public void addFieldPlus(String desc, JComponent item) {
    addFieldPlus(desc, item, 0, 0);
  }

  public void addFieldPlus(String desc, JComponent item, int itemWidth) {
    addFieldPlus(desc, item, itemWidth, 0);
  }

  public void addField(String desc, JComponent item, int itemWidth,
                                                     int itemHeight) {
    /*
     * Like "addFieldPlus", but leaves item on a new row.
     */
    addFieldPlus(desc, item, itemWidth, itemHeight);
    // The row width is xPos less the left border and the spacing added after the last item, e.g.
    // label plus default item: xPos = 20 + 110 + 210 = 340, giving 340 - 20 - 10 = 310.
    if ((xPos - X_BORDER - X_SPACING) > maxWidth)
      maxWidth = (xPos - X_BORDER - X_SPACING);
    // Moves down by the tallest item placed on the row.
    yPos += maxItemHeight + Y_SPACING;
    maxItemHeight = 0;
    xPos = X_BORDER;
  }

  public void addFieldPlus(String desc, JComponent item, int itemWidth,
                                                         int itemHeight) {
    /*
     * Adds "item" to current field row.  If "desc" is non-null, it is placed
     * to the left of the "item".  The call should be followed by either
     * "addField()" for the final item in a group, or by
     * "addFieldPlus()" for an additional item; neither should be followed
     * by a call to "addText()".
     */
    if (pNode != null && pNode.panel == null)
      initPanel();
    if (desc != null) {
      JLabel dl = new JLabel(desc + ":");
      add(dl);
      // The label always uses the default item height, not the height given for the item.
      dl.setBounds(xPos, yPos, descWidth, this.itemHeight);
      dl.setFocusable(false);
      if (this.itemHeight > maxItemHeight)
        maxItemHeight = this.itemHeight;
      this.xPos += descWidth + X_SPACING;
    }
    if (item == null)
      return;
    add(item);
    // Collected so addFinishingTouches can attach listeners.
    fields.add(item);
    // Width rule: an explicit width above 0 wins, else BTN_WIDTH (90) for buttons, descWidth for
    // labels and the default itemWidth for anything else.
    int w = this.itemWidth;
    if (itemWidth > 0)
      w = itemWidth;
    else
      if (item instanceof JButton)
        w = BTN_WIDTH;
      else
        if (item instanceof JLabel)
          w = this.descWidth;
    int h = (itemHeight > 0) ? itemHeight : this.itemHeight;
    if (h > maxItemHeight)
      maxItemHeight = h;
    item.setBounds(xPos, yPos, w, h);
    xPos += w + X_SPACING;
    if (item instanceof JLabel)
      item.setFocusable(false);
    else
      if (item instanceof JRadioButton) {
        // Radio buttons join the current group, and one is created if needed; initPanel and
        // splitPanel clear it, so each panel starts a fresh group.
        if (rbg == null)
          newRadioGroup();
        rbg.add((JRadioButton) item);
      }
  }

  public void initPanel() {
    initPanel(null);
  }

  private void initRootPanel() {
    if (rootNode == null)
      rootNode = new PanelNode();
    if (pNode == null)
      pNode = rootNode;
    rbg = null;
  }

  public void initPanel(String title) {
    initRootPanel();
    // When the node already has a panel, only the titled border is applied.
    if (pNode.panel != null) {
      if (title != null) {
        pNode.panel.setBorder(new TitledBorder(title));
        // A titled border moves the cursor down by X_SPACING (10).
        yPos += X_SPACING;
      }
      return;
    }
    pNode.panel = new JPanel();
    if (title == null)
      pNode.panel.setBorder(new EtchedBorder());
    else {
      pNode.panel.setBorder(new TitledBorder(title));
      yPos += X_SPACING;
    }
    pNode.panel.setLayout(null);
    pNode.panel.setFocusable(false);
  }

  /**
   * Splits the active panel node into a left and a right node, stacked
   * or side by side according to the orientation; the left node becomes
   * the active one.
   */
  public void splitPanel(int orientation) {
    initRootPanel();
    // HORIZONTAL sets horiz, which adjustPanel lays out with the right node below the left; any
    // other value places them side by side. An existing panel moves to the left node.
    pNode = pNode.splitNode(orientation == HORIZONTAL);
  }

  /**
   * Finishes the active panel and moves on to the next one in the tree
   * of panels.
   */
  public void nextPanel() {
    if (pNode == null)
      return;
    // Buttons still queued are laid out as a row under a separator before the panel is closed.
    if (buttons.size() > 0) {
      addSeparator();
      addButtonRow();
    }
    // The leaf's size comes from its content: widest row plus two borders, and the cursor plus one
    // spacing.
    pNode.width = maxWidth + X_BORDER * 2;
    pNode.height = yPos + Y_SPACING;
    stretchSeps();
    // The cursor restarts at the borders because the next panel's components are placed relative
    // to its own JPanel.
    maxWidth = X_SPACING;
    xPos = X_BORDER;
    yPos = Y_BORDER;
    // next() yields the following leaf in left-to-right order, or null after the last one, which
    // ends the loop in addFinishingTouches.
    pNode = pNode.next();
  }

  public void addText(String message) {
    addText(message, getFieldWidth());
  }

  public void addText(String message, int width) {
    addText(message, width, itemHeight);
  }

  public void addText(String message, int width, int height) {
    // A read-only, wrapping, transparent text area in the dialog font, added as a whole row.
    JTextArea tf = new JTextArea(message);
    tf.setEditable(false);
    tf.setWrapStyleWord(true);
    tf.setLineWrap(true);
    tf.setOpaque(false);
    tf.setFont(getFont());
    addField(null, tf, width, height);
  }

  public void newRadioGroup() { rbg = new ButtonGroup(); }

  public void addYSpacing() { addYSpacing(Y_SPACING); }

  public void addYSpacing(int ySpacing) { yPos += ySpacing; }

  public void addXSpacing() { addXSpacing(X_SPACING); }

  public void addXSpacing(int xSpacing) { xPos += xSpacing; }

  public void resetX() { xPos = X_BORDER; }

  public void addSeparator() {
    JLabel sep = new JLabel();
    sep.setBorder(new EtchedBorder());
    add(sep);
    // Drawn at the current maxWidth; stretchSeps later widens it to the final width.
    sep.setBounds(X_BORDER, yPos, maxWidth, SEP_HEIGHT);
    sep.setFocusable(false);
    yPos += SEP_HEIGHT + Y_SPACING;
    seps.add(sep);
  }

  public void addButton(JButton button, String toolText) {
    if (toolText != null)
      button.setToolTipText(toolText);
    buttons.add(button);
    button.setFont(new Font("Dialog", Font.PLAIN, 11));
  }

  public void addButtonRow() { addButtonRow(0); }

  public void addButtonRow(int width) {
    if (buttons.size() <= 0)
      return;
    // Total row width, e.g. 3 buttons: 3 * (90 + 10) - 10 = 290.
    int tw = buttons.size() * (BTN_WIDTH + X_SPACING) - X_SPACING;
    if (tw > maxWidth)
      maxWidth = tw;
    // center with button group larger than maxWidth, else with specified width
    if (width < tw)
      width = (width <= 0) ? maxWidth : tw;
    // Centres the row in width; e.g. 2 buttons (tw 190) in width 310 give xPos = 20 + 155 - 95 =
    // 80. A width of 0 or less centres on maxWidth, and a width below tw uses tw.
    xPos = X_BORDER + width / 2 - tw / 2;
    for (int ii = 0; ii < buttons.size(); ++ii) {
      JButton button = buttons.elementAt(ii);
      add(button);
      button.setBounds(xPos, yPos, BTN_WIDTH, itemHeight);
      // Button listeners are attached here, not in addFinishingTouches.
      button.addActionListener(this);
      xPos += BTN_WIDTH + X_SPACING;
    }
    yPos += itemHeight + Y_SPACING;
    xPos = X_BORDER;
    // Cleared so the next row starts empty.
    buttons.clear();
  }

  public void useOneButton(String label) {
    okButton.setText(label);
    useOneButton();
  }

  public void useOneButton() { useOne = true; }

  public void useApplyButton() { useApply = true; }

  private void stretchSeps() {
    for (int ii = 0; ii < seps.size(); ++ii) {
      JLabel sep = seps.elementAt(ii);
      Rectangle bounds = sep.getBounds();
      // Every separator added since the last stretch gets the final maxWidth of its panel or
      // dialog.
      if (bounds.width != maxWidth) {
        bounds.setSize(maxWidth, bounds.height);
        sep.setBounds(bounds);
      }
    }
    seps.clear();
  }

  /**
   * Children are visited first; only nodes holding a JPanel are added, at the bounds computed by
   * adjustPanel.
   */
  private void addPanel(PanelNode pNode) {
    if (pNode == null) return;

    if (pNode.left != null)
      addPanel(pNode.left);
    if (pNode.right != null)
      addPanel(pNode.right);

    if (pNode.panel != null) {
      pNode.panel.setBounds(pNode.x, pNode.y, pNode.width, pNode.height);
      getContentPane().add(pNode.panel);
    }
  }

  /**
   * The root sits at the borders and each child starts at its parent's origin; a right child is
   * moved below or beside its left sibling, whose size adjustPanel has already computed.
   */
  private void adjustPanel(PanelNode pNode) {
    if (pNode == null)
      return;

    // position node in parent panel
    if (pNode.parent == null) {
      pNode.x = X_BORDER;
      pNode.y = Y_BORDER;
    }
    else {
      pNode.x = pNode.parent.x;
      pNode.y = pNode.parent.y;
      if (pNode == pNode.parent.right) {
        // need to move right node
        if (pNode.parent.horiz)
          pNode.y += pNode.parent.left.height + Y_SPACING;
        else
          pNode.x += pNode.parent.left.width + X_SPACING;
      }
    }

    // A leaf with a panel keeps the size set in nextPanel.
    if (pNode.panel != null)
      return;

    if (pNode.left == null || pNode.right == null) {
      // a leaf without a panel takes no space
      pNode.width = pNode.height = 0;
      return;
    }

    adjustPanel(pNode.left);
    adjustPanel(pNode.right);

    // Stacked children: heights add up with one spacing and the narrower child is widened to
    // match, e.g. widths 300 and 250 give the right child 50 more.
    if (pNode.horiz) {
      pNode.height = pNode.left.height + pNode.right.height + Y_SPACING;
      if (pNode.left.width > pNode.right.width)
        pNode.right.addWidth(pNode.left.width - pNode.right.width);
      else
        if (pNode.left.width < pNode.right.width)
          pNode.left.addWidth(pNode.right.width - pNode.left.width);
      pNode.width = pNode.left.width;
    }
    else {
      // Side-by-side children: widths add up with one spacing and the shorter child is made taller
      // to match.
      pNode.width = pNode.left.width + pNode.right.width + X_SPACING;
      if (pNode.left.height > pNode.right.height)
        pNode.right.addHeight(pNode.left.height - pNode.right.height);
      else
        if (pNode.left.height < pNode.right.height)
          pNode.left.addHeight(pNode.right.height - pNode.left.height);
      pNode.height = pNode.left.height;
    }
  }

  public void addFinishingTouches() {
    // Closes every panel still open, flushing its buttons and recording its size.
    while (pNode != null)
      nextPanel();
    if (rootNode != null) {
      adjustPanel(rootNode);
      addPanel(rootNode);
      maxWidth = rootNode.width;
      // Puts the cursor below the panel tree, inside the dialog's outer borders.
      yPos = rootNode.height + Y_BORDER + Y_SPACING;
    }
    else
      addSeparator();
    // Width of the bottom row: 90 for OK alone, 190 with Cancel, 290 with Apply too.
    int tw = (useOne ? BTN_WIDTH :
                       (useApply ? (3 * BTN_WIDTH + 2 * X_SPACING) :
                                    2 * BTN_WIDTH + X_SPACING));
    if (tw > maxWidth)
      maxWidth = tw;
    if (buttons.size() > 0) {
      addButtonRow();
      addSeparator();
    }

    okButton.addActionListener(this);
    getContentPane().add(okButton);
    // Enter anywhere in the dialog presses OK.
    getRootPane().setDefaultButton(okButton);
    // Centres the bottom row on maxWidth.
    xPos = X_BORDER + (maxWidth - tw) / 2;
    okButton.setBounds(xPos, yPos, BTN_WIDTH, itemHeight);

    if (!useOne) {
      cancelButton.addActionListener(this);
      getContentPane().add(cancelButton);
      xPos += BTN_WIDTH + X_SPACING;
      cancelButton.setBounds(xPos, yPos, BTN_WIDTH, itemHeight);
      if (useApply) {
        applyButton.addActionListener(this);
        getContentPane().add(applyButton);
        xPos += BTN_WIDTH + X_SPACING;
        applyButton.setBounds(xPos, yPos, BTN_WIDTH, itemHeight);
        // Apply starts disabled and is enabled by the first change.
        setChanged(false);
      }
    }
    yPos += itemHeight;

    // Listeners are attached only here, so components added after this call get none.
    for (int ii = 0; ii < fields.size(); ++ii) {
      JComponent item = fields.elementAt(ii);
      if (item instanceof JComboBox) {
        JComboBox combo = (JComboBox) item;
        combo.addActionListener(this);
        // With Apply in use, typing in an editable combo's editor or a text field enables Apply
        // through the DocumentListener methods.
        if (useApply) {
          Component editor = combo.getEditor().getEditorComponent();
          if (editor instanceof JTextField) {
            JTextField tf = (JTextField) editor;
            tf.getDocument().addDocumentListener(this);
          }
        }
      }
      else if (item instanceof JTextField) {
        JTextField field = (JTextField) item;
        field.addActionListener(this);
        if (useApply)
          field.getDocument().addDocumentListener(this);
      }
      else if (item instanceof AbstractButton) {
        AbstractButton button = (AbstractButton) item;
        button.addActionListener(this);
        if (button instanceof JButton)
          ((JButton) button).setFont(new Font("Dialog", Font.PLAIN, 11));
      }
    }

    stretchSeps();

    if (menuBar != null) {
      setJMenuBar(menuBar);
      // Adds 16 pixels of height for the menu bar.
      yPos += 16;
    }

    // allow room for one border on each side
    setSize(maxWidth + X_BORDER * 2, yPos + Y_BORDER);
  }

  public void setVisible(boolean b) {
    if (b) {
      Dimension dlgSize = getSize();
      Point parLoc = new Point(0, 0);
      Dimension parSize = Toolkit.getDefaultToolkit().getScreenSize();
      if (owner != null) {
        parLoc = owner.getLocation();
        parSize = owner.getSize();
      }
      // Centres on the owner or the screen, e.g. a 350-wide dialog on a 1920-wide screen gets x =
      // 785.
      setLocation((parSize.width - dlgSize. width) / 2 + parLoc.x,
                  (parSize.height - dlgSize.height) / 2 + parLoc.y);
    }
    super.setVisible(b);
  }

  /**
   * The dialog is modal, so setVisible(true) returns only once it is hidden by OK, Cancel or
   * closing; the result is null after Cancel.
   */
  public Object showAndDispose() {
    setVisible(true);
    dispose();
    return newObj;
  }

  public void addNotify() {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize();

    super.addNotify();

    // The insets adjustment is applied only once, on the first addNotify.
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;

    // Adjust size of frame according to the insets
    Insets insets = getInsets();
    // Grows the window by its decorations so the content area keeps the size computed by the
    // layout.
    setSize(insets.left + insets.right + size.width,
            insets.top + insets.bottom + size.height);
  }

// ----------------------------------------------------------
//	protected and private data members
// ----------------------------------------------------------

  boolean frameSizeAdjusted = false;	// Tracks whether the size was adjusted for the insets.

  protected boolean isNew;
  public Object newObj = null;

  /**
   * Widest row found so far; it is reset for each panel and drives centring and separator width.
   */
  public int maxWidth = X_SPACING;
  private int xPos = X_BORDER;
  private int yPos = Y_BORDER;
  private int descWidth = 100;
  private int itemWidth = 200;
  private int itemHeight = 24;
  private int maxItemHeight = 0;

  private boolean useOne = false;
  private boolean useApply = false;

  private Vector<JLabel> seps = new Vector<JLabel>();
  private Vector<JComponent> fields = new Vector<JComponent>();
  private Vector<JButton> buttons = new Vector<JButton>();

  private PanelNode rootNode;
  private PanelNode pNode;

  private JMenuBar menuBar = null;
  private JMenu menu = null;
  private ButtonGroup rbg = null;

  protected JButton okButton = new JButton("OK");
  protected JButton cancelButton = new JButton("Cancel");
  protected JButton applyButton = new JButton("Apply");

  /**
   * Handles actions issued on buttons and other components.
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    // okAction returning false keeps the dialog open; Apply disables itself after a successful
    // okAction, and only OK hides the dialog.
    if (obj == okButton || obj == applyButton) {
      if (!okAction())
        return;
      setChanged(false);
      if (obj == okButton)
        setVisible(false);
    }
    else if (obj == cancelButton)
      cancelAction();
    else if (obj instanceof JComponent) {
      // Actions from components other than buttons count as a change, enabling Apply, before the
      // subclass handles them.
      if (!(obj instanceof JButton))
        changedUpdate(null);
      otherAction((JComponent) obj);
    }
  }

  /**
   * This performs a "Cancel" action.
   */
  public void cancelAction() {
    newObj = null;
    setVisible(false);
  }

  /**
   * This indicates whether an action which is eligible under "applyButton"
   * has been performed since the last reset.
   *
   * @param chg true indicates that a change to the data has been made
   */
  public void setChanged(boolean chg) {
    // Does nothing unless Apply is in use; the enabled state of the Apply button is the change
    // flag.
    if(useApply) applyButton.setEnabled(chg);
  }

  /**
   * This returns the changed state of the Dialog.
   */
  public boolean isChanged() {
    return (useApply) ? applyButton.isEnabled() : false;
  }

  /**
   * This method is called for document changes and for actions on
   * components other than buttons.
   *
   * @param e the event causing the update
   */
  public void changedUpdate(DocumentEvent e) {
      setChanged(true);
  }

  /**
   * This method is called directly by JTextField.
   *
   * @param e the event causing the update
   */
  public void insertUpdate(DocumentEvent e) {
      changedUpdate(e);
  }

  /**
   * This method is called directly by JTextField.
   *
   * @param e the event causing the update
   */
  public void removeUpdate(DocumentEvent e) {
      changedUpdate(e);
  }

  private static class PanelNode {
    JPanel panel;
    boolean horiz;	// panel layout is horizontal (doesn't matter if panel!=null)
    int width, height;	// valid while building panel
    int x, y;
    PanelNode left, right;
    PanelNode parent = null;

    public PanelNode() { }

    public PanelNode(PanelNode parent) { this.parent = parent; }

    /**
     * The node's panel, if any, moves to the new left child, which is returned as the node to fill
     * next.
     */
    public PanelNode splitNode(boolean horiz) {
      left = new PanelNode(this);
      right = new PanelNode(this);
      this.horiz = horiz;
      if (panel != null) {
        left.panel = panel;
        panel = null;
      }
      return left;
    }

    public PanelNode next() {
      if (parent == null) return null;
      else return parent.next(this);
    }

    /**
     * Called by a child passing itself, or with null to descend: a leaf returns itself, after the
     * left child the right subtree's first leaf comes next, and after the right child the search
     * climbs further.
     */
    private PanelNode next(PanelNode node) {
      if (left == null || right == null)
        return this;
      if (left == node)
        return right.next(null);
      else if (right == node)
        return (parent == null) ? null : parent.next(this);
      else
        return left.next(null);
    }

    /**
     * Stacked children each receive the full amount; side-by-side children split it, e.g. amt 5
     * adds 2 to the left and 3 to the right, and the right child's x moves by 3.
     */
    public void addWidth(int amt) {
      if (amt <= 0) return;
      width += amt;
      if (left == null || right == null)
        return;
      if (horiz) {
        // stacked: each child takes the whole width
        left.addWidth(amt);
        right.addWidth(amt);
        return;
      }
      this.left.addWidth(amt / 2);
      right.addWidth((amt + 1) / 2);
      this.right.x += (amt + 1) / 2;
    }

    /**
     * Side-by-side children each receive the full amount; stacked children split it, e.g. amt 5
     * adds 2 to the left and 3 to the right, and the right child's y moves by 3.
     */
    public void addHeight(int amt) {
      if (amt <= 0) return;
      height += amt;
      if (left == null || right == null)
        return;
      if (!horiz) {
        // side by side: each child takes the whole height
        left.addHeight(amt);
        right.addHeight(amt);
        return;
      }
      this.left.addHeight(amt / 2);
      right.addHeight((amt + 1) / 2);
      this.right.y += (amt + 1) / 2;
    }

  }
}
