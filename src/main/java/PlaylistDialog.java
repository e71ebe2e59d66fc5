/*
 * Chooses where the song list comes from, either a music folder or an .xspf playlist file, and
 * edits the list in playlist mode. The dialog works on its own songs vector, first filled from the
 * frame's songs. Choosing a source reloads that vector and sets playlistChanged, while adding or
 * deleting songs sets songsChanged. okAction stores the chosen source in the frame. If either flag
 * is set, it also stops playback, hands over the songs and writes them back before saving the
 * config.
 */
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class PlaylistDialog extends NTIDialog implements KeyListener {
    MusicRate mrwin;
    String plName;
    /**
     * Only one is set at first, depending on whether mrwin.playList is a directory; the other can
     * be set later through its button.
     */
    File dir = null, file = null;
    /**
     * Holds SongFile objects; its order matches the rows of songList.
     */
    Vector songs = new Vector();
    boolean songsChanged = false;
    boolean playlistChanged = false;

    JRadioButton dirRadio = new JRadioButton("Music folder:");
    JButton dirButton = new JButton("Music folder");
    JRadioButton fileRadio = new JRadioButton("Playlist file:");
    JButton fileButton = new JButton("Playlist file");
    JList songList = new JList();
    JButton addButton = new JButton("Add");
    JButton delButton = new JButton("Delete");
    JFileChooser pChooser, fChooser, dChooser;

    public PlaylistDialog(Frame win) {
        mrwin = (MusicRate) win;
        setTitle("Playlist");
        if (mrwin.playList.isDirectory()) dir = mrwin.playList;
        else                              file = mrwin.playList;
        addFieldPlus(null, dirRadio, 100);
        addField(null, dirButton, 200);
        addFieldPlus(null, fileRadio, 100);
        addField(null, fileButton, 200);
        JScrollPane pane = new JScrollPane(songList);
        addField(null, pane, getFieldWidth(), 304);
        songList.addKeyListener(this);
        pane.addKeyListener(this);
        addButton(addButton, "Add");
        addButton(delButton, "Delete");
        addButtonRow(getFieldWidth());

        if (mrwin.songs != null && mrwin.songs.size() > 0) {
            for (int i = 0; i < mrwin.songs.size(); i++)
                songs.addElement(mrwin.songs.elementAt(i));
            setListData();
        }

        addFinishingTouches();

        if (dir != null) {
            dirButton.setText(dir.getName());
            dirButton.setToolTipText(dir.getPath());
            dirRadio.setSelected(true);
        }
        if (file != null) {
            fileButton.setText(file.getName());
            fileButton.setToolTipText(file.getPath());
            fileRadio.setSelected(true);
        }
        enableButtons();
        setListData();

        // The folder chooser starts at the current folder, then the frame's last used dir, then
        // the user directory.
        if (dir != null) dChooser = new JFileChooser(dir);
        else if (mrwin.dir != null) dChooser = new JFileChooser(mrwin.dir);
        else dChooser = new JFileChooser(mrwin.userDir);
        dChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (file != null) pChooser = new JFileChooser(file.getParentFile());
        else {
            // With no playlist file yet, the chooser starts in a Music folder under the user
            // directory, or the user directory itself if there is none.
            File f = new File(mrwin.userDir + File.separator + "Music");
            if (!f.exists()) f = new File(mrwin.userDir);
            pChooser = new JFileChooser(f);
        }
        pChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        pChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                String s = f.getName();
                // This extension check is case-sensitive, unlike the music filter below.
                return s.endsWith(".xspf");
            }
            public String getDescription() {
                return "Playlists";
            }
        });

        if (dir != null) fChooser = new JFileChooser(dir);
        else             fChooser = new JFileChooser(mrwin.dir);
        fChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fChooser.setMultiSelectionEnabled(true);
        fChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                String s = f.getName().toLowerCase();
                return s.endsWith(".mp3") || s.endsWith(".m4a") || s.endsWith(".flac");
            }
            public String getDescription() {
                return "MP3, M4A, FLAC files";
            }
        });
    }

    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    /**
     * The Delete key acts only when the Delete button is enabled, which is only in playlist-file
     * mode.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE && delButton.isEnabled()) otherAction(delButton);
    }

    private void setListData() {
        String[] sa = new String[songs.size()];
        for (int i = 0; i < sa.length; i++) {
            sa[i] = ((SongFile) songs.elementAt(i)).getName();
        }
        songList.setListData(sa);
        songList.updateUI();
    }

    /**
     * Returns false and keeps the current songs if the folder is missing, is not a directory, or
     * gives no songs. Otherwise the folder's songs replace the list, counting as a new source
     * rather than an edit.
     */
    boolean readFolder(File f) {
        if (f == null || !f.exists() || !f.isDirectory())
            return false;
        Vector sngs = mrwin.readPlaylist(f);
        if (sngs == null || sngs.size() == 0)
            return false;
        songs = sngs;
        songsChanged = false;
        playlistChanged = true;
        setListData();
        return true;
    }

    /**
     * A missing file, or one that reads as null, gives an empty list, so a new playlist can be
     * started from a name that does not exist yet.
     */
    void readPlaylist() {
        if (file != null && file.exists()) {
            songs = mrwin.readPlaylist(file);
            if (songs == null) songs = new Vector();
        }
        else songs = new Vector();
        songsChanged = false;
        playlistChanged = true;
        setListData();
    }

    /**
     * Add and Delete are enabled only in file mode, so a folder-based list cannot be edited here.
     */
    void enableButtons() {
        boolean val = fileRadio.isSelected();
        dirButton.setEnabled(!val);
        fileButton.setEnabled( val);
        addButton.setEnabled( val);
        delButton.setEnabled( val);
    }

    public void otherAction(JComponent b) {
        File[] fa;
        int[] sa;
        int rv, i, j;

        if (b == dirRadio || b == fileRadio) {
            enableButtons();
            // Switching the radio button reloads songs from the newly chosen source and discards
            // unsaved edits to the list.
            if (fileRadio.isSelected()) readPlaylist();
            else readFolder(dir);
        } else if (b == dirButton) {
            if (dir != null ) {
                dChooser.setCurrentDirectory(dir.getParentFile());
                dChooser.setSelectedFile(dir);
            }
            rv = dChooser.showDialog(this, "Select");
            if (rv != JFileChooser.APPROVE_OPTION) return;
            File f = dChooser.getSelectedFile();
            if (f == null) return;
            if (!f.exists() || !f.isDirectory()) {
                ErrorPopup.show(this, f.getName() + " is not a folder");
                return;
            }
            // readFolder runs before dir is assigned, so a folder with no songs leaves the
            // previous folder and list in place.
            if (!readFolder(f)) {
                ErrorPopup.show(this, f.getName() + " has no songs");
                return;
            }
            dir = f;
            dirButton.setText(dir.getName());
            dirButton.setToolTipText(dir.getPath());
            return;
        } else if (b == fileButton) {
            if (file != null) {
                pChooser.setCurrentDirectory(file.getParentFile());
                pChooser.setSelectedFile(file);
            }
            rv = pChooser.showDialog(this, "Select");
            if (rv != JFileChooser.APPROVE_OPTION) return;
            File f = pChooser.getSelectedFile();
            if (f == null) return;
            file = f;
            String fName = file.getPath();
            // A name that does not exist yet gets .xspf added, e.g. "mix" becomes "mix.xspf"; an
            // existing file keeps its name unchanged.
            if (!file.exists() && !fName.toLowerCase().endsWith(".xspf")) {
                fName += ".xspf";
                file = new File(fName);
            }
            readPlaylist();
            fileButton.setText(file.getName());
            fileButton.setToolTipText(fName);
            return;
        }

        if (b == addButton) {
            rv = fChooser.showDialog(this, "Select");
            if (rv != JFileChooser.APPROVE_OPTION) return;
            fa = fChooser.getSelectedFiles();
            if (fa == null || fa.length == 0) return;
            // Remembers the parent of the first selection in the frame for later use.
            mrwin.dir = fa[0].getParentFile();
            for (i = 0; i < fa.length; i++) {
                // A chosen folder adds only the files that mrwin.musicFilter accepts among its
                // direct entries; subfolders are not searched.
                if (fa[i].isDirectory()) {
                    File[] fls = fa[i].listFiles(mrwin.musicFilter);
                    if (fls == null || fls.length == 0) {
                        ErrorPopup.show(this, "Found no music files in "
                                + fa[i].getName());
                    } else for (j = 0; j < fls.length; j++)
                        addSong(fls[j]);
                } else addSong(fa[i]);
            }
            setListData();
        } else if (b == delButton) {
            sa = songList.getSelectedIndices();
            if (sa == null || sa.length == 0) return;
            // Removes from the highest index down so that earlier removals do not shift indices
            // still waiting to be removed. Example: selection [1,3] removes 3, then 1.
            for (i = sa.length-1; i >= 0; i--)
                songs.removeElementAt(sa[i]);
            songsChanged = true;
            setListData();
        }
    }

    /**
     * Skips a file whose path already matches a song in the list, so adding the same file twice
     * has no effect.
     */
    void addSong(File f) {
        int i;

        for (i = 0; i < songs.size(); i++)
            if (f.getPath().equals(((SongFile) songs.elementAt(i)).getPath()))
                break;
        if (i < songs.size()) return;
        songs.add(new SongFile(f));
        songsChanged = true;
    }

    public boolean okAction() {
        if (dirRadio.isSelected()) {
            if (dir == null) {
                ErrorPopup.show(this, "No folder has been chosen");
                return false;
            }
            mrwin.playList = dir;
        } else {
            if (file == null) {
                ErrorPopup.show(this, "No playlist has been chosen");
                return false;
            }
            mrwin.playList = file;
        }
        // Playback is reset and the list is written back only when the source or its songs
        // changed; otherwise only the config is saved.
        if (playlistChanged || songsChanged) {
            mrwin.stopSong();
            mrwin.fNum = 0;
            mrwin.setPlaylist(songs);
            mrwin.writeSongs(mrwin.playList);
            mrwin.setLabels();
            mrwin.setDirLabel();
        }
        mrwin.writeConfigFile();
        return true;
    }
}
