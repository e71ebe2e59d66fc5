/*
 * Plays a three-song folder through the main window's buttons and checks the resulting moves to
 * category folders and the play counts. The window helper saves options through OptDialog, builds
 * the category buttons and loads the playlist, in that order, before any click. click presses a
 * button on the Swing event thread, then polls on that thread until no player is held, so each
 * assertion sees a finished song.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void popups() {
        TestUtil.closePopups();
    }

    /** Clicks a button of the window on the event thread, and waits till no player runs. */
    static void click(final MusicRate win, final String text) throws Exception {
        // A one-element array lets the polling Runnable hand its result back to the test thread.
        // It starts true so the loop runs at least once.
        final boolean[] playing = { true };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Buttons are searched only one level down, inside each panel of the content pane.
                // A matching button at any other depth is not clicked.
                Component[] ca = win.getContentPane().getComponents();
                for (int i = 0; i < ca.length; i++)
                    for (Component c : ((Container) ca[i]).getComponents())
                        if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text))
                            ((AbstractButton) c).doClick();
            }
        });
        // Polling stops after at most 250 rounds of 20 ms, about five seconds, without failing the
        // test.
        for (int i = 0; i < 250 && playing[0]; i++) {
            Thread.sleep(20);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    playing[0] = win.player != null;
                }
            });
        }
    }

    /** A window whose playlist is userDir/Music, holding a.mp3, b.mp3 and c.mp3. */
    MusicRate window(String initialNum, String maxNum, String maxPlays, boolean autoPause) throws Exception {
        File music = new File(tmp.getRoot(), "Music");
        TestUtil.song(music, "a.mp3", "Alpha", "Ann", "First");
        TestUtil.song(music, "b.mp3", "Beta", "Bob", "Second");
        TestUtil.song(music, "c.mp3", "Gamma", "Gus", "Third");
        MusicRate win = TestUtil.window(tmp.getRoot());
        win.groups.addElement(new String[] { "Great" });
        OptDialog dlg = new OptDialog(win);
        dlg.groupList.setSelectedIndex(0);
        dlg.numField.setText(initialNum);
        dlg.maxNumField.setText(maxNum);
        dlg.maxField.setText(maxPlays);
        dlg.autoPauseBox.setSelected(autoPause);
        assertTrue(dlg.okAction());
        // The category buttons must exist before click can find them by name, and the playlist is
        // read only after the options are saved.
        win.makeCatButtons();
        win.setPlaylist(win.readPlaylist(win.playList));
        return win;
    }

    @Test
    public void categoryButtonMovesTheSong() throws Exception {
        MusicRate win = window("3", "3", "5", true);
        File list = new File(tmp.getRoot(), "list.xspf");
        // Pointing playList at a written file lets the test see a move rewrite it, from three
        // entries to two.
        win.playList = list;
        win.writeSongs(list);
        win.isSubDirRelative = true;
        click(win, "Trash");
        assertTrue(new File(tmp.getRoot(), "Music/Trash/a.mp3").exists());
        assertFalse(new File(tmp.getRoot(), "Music/a.mp3").exists());
        assertEquals("Beta", win.titleLabel.getText());
        assertEquals(2, win.readPlaylist(list).size());
        // With this setting off, the song is still expected under Music/Great.
        win.isSubDirRelative = false;
        click(win, "Great");
        assertTrue(new File(tmp.getRoot(), "Music/Great/b.mp3").exists());
        assertEquals(1, win.songs.size());
    }

    @Test
    public void songsAreMovedToOkayAtMaxPlays() throws Exception {
        // With a maximum of one play and no pause, a single Play click runs through the songs.
        // Each song that reaches one play is moved to Okay, which empties the list.
        MusicRate win = window("3", "3", "1", false);
        // /bin/true exits at once, so each song ends straight away.
        win.playerCmd = "\"/bin/true\"";
        click(win, "Play");
        assertEquals(0, win.songs.size());
        assertTrue(new File(tmp.getRoot(), "Music/Okay/a.mp3").exists());
        assertTrue(new File(tmp.getRoot(), "Music/Okay/c.mp3").exists());
    }

    @Test
    public void rotationGrowsToMaxNumAndPausesAfterEachSong() throws Exception {
        MusicRate win = window("1", "2", "10", true);
        click(win, "Play");
        // Without a player command the click only shows this message, and the auto-pause choice
        // survives reopening the options dialog.
        assertEquals("No player is set: choose one in Options", TestUtil.lastError());
        assertTrue(new OptDialog(win).autoPauseBox.isSelected());
        win.playerCmd = "\"/bin/true\"";
        // Rotation starts with one song, grows to at most two, and pauses after each song. The
        // five plays are expected to split 3 and 2 over the first two songs, with the third never
        // played.
        for (int i = 0; i < 5; i++)
            click(win, "Play");
        int[] plays = new int[3];
        for (int i = 0; i < 3; i++)
            plays[i] = ((SongFile) win.songs.elementAt(i)).getNumPlays();
        assertArrayEquals(new int[] { 3, 2, 0 }, plays);
        assertEquals("3", win.playsLabel.getText());
    }
}
