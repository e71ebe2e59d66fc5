/*
 * Drives the options, group and player dialogs directly through their fields and action methods.
 * It then opens a second window on the same temporary user folder to check what was saved to the
 * configuration file. The popup timer records the text of each message box, so every refusal is
 * checked with TestUtil.lastError after the action returns.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {
    /**
     * Each test gets a new folder as its user folder, so no settings carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void popups() {
        // closePopups returns at once if its timer already runs, so this one class-level call
        // covers every test.
        TestUtil.closePopups();
    }

    @Test
    public void optionsAreKeptInTheConfigFile() {
        MusicRate win = TestUtil.window(tmp.getRoot());
        win.groups.addElement(new String[] { "Good", "Bad" });
        win.groups.addElement(new String[] { "Rock" });
        OptDialog dlg = new OptDialog(win);
        dlg.groupList.setSelectedIndex(0);
        // The timer disposes of the confirmation popup without a yes answer, so the group count
        // below stays at two.
        dlg.otherAction(dlg.delButton);
        assertEquals("Delete group?", TestUtil.lastError());
        assertEquals(2, win.groups.size());
        dlg.numField.setText("3");
        dlg.maxNumField.setText("7");
        dlg.maxField.setText("4");
        // Index 1 of the combo is expected to turn isSubDirRelative on after saving.
        dlg.subDirCombo.setSelectedIndex(1);
        dlg.groupList.setSelectedIndex(1);
        // okAction also applies the values to the open window at once, as the initialNum check
        // shows.
        assertTrue(dlg.okAction());
        assertEquals(3, win.initialNum);

        MusicRate win2 = TestUtil.window(tmp.getRoot());
        assertEquals(3, win2.initialNum);
        assertEquals(7, win2.maxNum);
        assertEquals(4, win2.maxPlays);
        assertTrue(win2.isSubDirRelative);
        assertEquals(2, win2.groups.size());
        assertEquals(Arrays.asList("Good", "Bad"), Arrays.asList((String[]) win2.groups.elementAt(0)));
        // The group selected at index 1 must be the very array object held as the active group,
        // not an equal copy.
        assertSame(win2.groups.elementAt(1), win2.actGroup);
    }

    @Test
    public void badOptionsAreRefused() {
        MusicRate win = TestUtil.window(tmp.getRoot());
        OptDialog dlg = new OptDialog(win);
        // Checks run in order: group selection first, then the initial number, then the maximum,
        // so each correction uncovers the next message.
        assertFalse(dlg.okAction());
        assertEquals("No group is selected", TestUtil.lastError());
        win.groups.addElement(new String[] { "Good" });
        dlg = new OptDialog(win);
        dlg.groupList.setSelectedIndex(0);
        dlg.numField.setText("x");
        assertFalse(dlg.okAction());
        assertEquals("Invalid Initial Number of Songs", TestUtil.lastError());
        dlg.numField.setText("9");
        dlg.maxNumField.setText("5");
        assertFalse(dlg.okAction());
        assertEquals("Maximum Number of Songs is too small", TestUtil.lastError());
        // Every okAction here was refused, so initialNum keeps its starting value of 10.
        assertEquals(10, win.initialNum);
    }

    @Test
    public void editGroup() {
        // Trace of the edits: [A]; adding B and C gives [A,B,C]; moving C up gives [A,C,B]; moving
        // A down gives [C,A,B]; setting index 1 to D gives [C,D,B]; deleting index 0 leaves [D,B].
        GroupDialog dlg = new GroupDialog(new OptDialog(TestUtil.window(tmp.getRoot())), new String[] { "A" });
        dlg.nameField.setText("B");
        dlg.otherAction(dlg.addButton);
        dlg.nameField.setText("C");
        dlg.otherAction(dlg.addButton);
        dlg.nameList.setSelectedIndex(2);
        dlg.otherAction(dlg.upButton);
        dlg.nameList.setSelectedIndex(0);
        dlg.otherAction(dlg.downButton);
        dlg.nameList.setSelectedIndex(1);
        dlg.nameField.setText("D");
        dlg.otherAction(dlg.updButton);
        dlg.nameList.setSelectedIndex(0);
        dlg.otherAction(dlg.delButton);
        assertTrue(dlg.okAction());
        assertEquals(Arrays.asList("D", "B"), Arrays.asList((String[]) dlg.newObj));

        // Each refused edit below must leave the list at [D,B].
        dlg.nameField.setText("");
        dlg.otherAction(dlg.addButton);
        assertEquals("No name was entered", TestUtil.lastError());
        dlg.nameField.setText("B");
        dlg.otherAction(dlg.addButton);
        assertEquals("B already exists", TestUtil.lastError());
        dlg.nameList.setSelectedIndex(0);
        dlg.nameField.setText("X|Y");
        dlg.otherAction(dlg.updButton);
        assertEquals("Name cannot contain oar bars", TestUtil.lastError());
        assertEquals(Arrays.asList("D", "B"), dlg.group);
    }

    @Test
    public void playerIsStoredQuoted() {
        MusicRate win = TestUtil.window(tmp.getRoot());
        win.groups.addElement(new String[] { "Good" });
        OptDialog od = new OptDialog(win);
        od.groupList.setSelectedIndex(0);
        PlayerDialog dlg = new PlayerDialog(od);
        // The path contains a space, and the saved command is expected back wrapped in double
        // quotes.
        dlg.playerExe = "/opt/my player/play";
        dlg.optField.setText("-o dummy");
        dlg.pwdField.setText("ab");
        assertFalse(dlg.okAction());
        assertEquals("Password must be at least 3 characters long", TestUtil.lastError());
        dlg.pwdField.setText("abc");
        assertTrue(dlg.okAction());
        // Accepting the options dialog writes the player settings along with the rest of the
        // configuration.
        assertTrue(od.okAction());

        MusicRate win2 = TestUtil.window(tmp.getRoot());
        assertEquals("\"/opt/my player/play\"", win2.playerCmd);
        // getExe strips the quotes again to recover the bare path.
        assertEquals("/opt/my player/play", PlayerDialog.getExe(win2.playerCmd));
        assertEquals("-o dummy", win2.playerOpt);
        assertEquals("abc", win2.passwd);
    }
}
