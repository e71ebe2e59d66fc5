/*
 * Fills the playlist dialog by answering its file choosers through TestUtil.choose, then checks
 * both the dialog's list and the window after okAction. One test loads a music folder. The other
 * builds a new playlist file, reopens it in a fresh window and then switches the dialog back to
 * folder mode.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void popups() {
        TestUtil.closePopups();
    }

    /**
     * Copies the dialog's list model entries in order so they can be compared with a List.
     */
    static Vector listed(PlaylistDialog dlg) {
        Vector v = new Vector();
        ListModel m = dlg.songList.getModel();
        for (int i = 0; i < m.getSize(); i++)
            v.addElement(m.getElementAt(i));
        return v;
    }

    @Test
    public void musicFolderIsPlayed() throws Exception {
        File music = tmp.newFolder("music");
        TestUtil.song(music, "b.mp3", "Beta", "Bob", "Second");
        TestUtil.song(music, "a.MP3", "Alpha", "Ann", "First");
        // Four bytes with no tag are enough for a file to be listed under its file name.
        TestUtil.write(music, "c.flac", new byte[4]);
        TestUtil.write(music, "d.m4a", new byte[4]);
        TestUtil.write(music, "notes.txt", new byte[4]);
        // A song inside a subfolder is expected not to be listed.
        TestUtil.song(new File(music, "sub"), "e.mp3", "Eps", "Eve", "Fifth");
        MusicRate win = TestUtil.window(tmp.getRoot());
        PlaylistDialog dlg = new PlaylistDialog(win);
        // choose must be set before the action, because the popup timer answers the chooser with
        // it.
        TestUtil.choose = new File[] { tmp.newFolder("empty") };
        dlg.otherAction(dlg.dirButton);
        assertEquals("empty has no songs", TestUtil.lastError());
        TestUtil.choose = new File[] { music };
        dlg.otherAction(dlg.dirButton);
        // Entries are sorted by name with a.MP3 included, so the extension match ignores case, and
        // notes.txt is left out.
        assertEquals(Arrays.asList("a.MP3", "b.mp3", "c.flac", "d.m4a"), listed(dlg));
        assertTrue(dlg.okAction());
        assertEquals(4, win.songs.size());
        assertEquals("music", win.dirLabel.getText());
        assertEquals("Alpha", win.titleLabel.getText());
        // An unclosed root element makes readPlaylist return null rather than an empty list.
        assertNull(win.readPlaylist(TestUtil.write(tmp.getRoot(), "bad.xspf", "<playlist>".getBytes())));
    }

    @Test
    public void newPlaylistFileIsWrittenAndReadBack() throws Exception {
        File music = tmp.newFolder("music");
        File a = TestUtil.song(music, "a.mp3", "Alpha", "Ann", "First");
        File b = TestUtil.song(music, "b.mp3", "Beta", "Bob", "Second");
        File c = TestUtil.song(music, "c.mp3", "Gamma", "Gus", "Third");
        MusicRate win = TestUtil.window(tmp.getRoot());
        PlaylistDialog dlg = new PlaylistDialog(win);
        dlg.fileRadio.setSelected(true);
        // The name is given without an extension, and the reopened window shows it as new.xspf.
        TestUtil.choose = new File[] { new File(tmp.getRoot(), "new") };
        dlg.otherAction(dlg.fileButton);
        TestUtil.choose = new File[] { a, b, c };
        dlg.otherAction(dlg.addButton);
        assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), listed(dlg));
        dlg.songList.setSelectedIndex(1);
        // Deleting index 1 drops b.mp3, leaving a and c.
        dlg.otherAction(dlg.delButton);
        assertTrue(dlg.okAction());

        MusicRate win2 = TestUtil.window(tmp.getRoot());
        assertEquals("new.xspf", win2.dirLabel.getText());
        assertEquals("Alpha", win2.titleLabel.getText());
        assertEquals("Ann", win2.artistLabel.getText());
        assertEquals("First", win2.albumLabel.getText());
        assertEquals(2, win2.songs.size());
        SongFile s = (SongFile) win2.songs.elementAt(1);
        // Songs are stored by path, and their tags are read back from the files.
        assertEquals(c.getPath(), s.getPath());
        assertEquals("Gamma", s.getTitle());

        dlg = new PlaylistDialog(win2);
        dlg.dirRadio.setSelected(true);
        // Setting the radio button alone does not notify the dialog, so otherAction passes the
        // change on as a click would.
        dlg.otherAction(dlg.dirRadio);
        TestUtil.choose = new File[] { music };
        dlg.otherAction(dlg.dirButton);
        assertTrue(dlg.okAction());
        // Switching to the folder leaves the playlist file unchanged, still holding two songs.
        assertEquals(2, win2.readPlaylist(new File(tmp.getRoot(), "new.xspf")).size());
    }
}
