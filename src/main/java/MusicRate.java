/*
 * Plays the songs of a music folder or XSPF playlist one at a time by starting an outside player
 * process, and moves each song's file into a category folder picked with a button. Settings are
 * loaded from a properties file in the home folder while the window is built, and saved again when
 * it closes. The song list, the current index fNum and each song's active flag form a rotation:
 * nextSong steps only through active songs, and each time it wraps to the start it activates one
 * more song, up to maxNum. A watcher thread for each player process passes the process's end to
 * the Swing event thread, where songEnded counts the play and then either moves on or removes the
 * song. Removing a song rewrites the playlist file when that file is XSPF.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The main window: plays the songs of a music folder or an XSPF playlist
 * through an outside player, and sorts each song into a category folder.
 */
public class MusicRate extends JFrame implements ActionListener {
    /**
     * Holds the window most recently built; the constructor sets it.
     */
    static MusicRate mrwin;
    static String userDir = System.getProperty("user.home");
    static int version = 20100;

    /**
     * Empty by default; playSong refuses to start anything while playerCmd is empty.
     */
    String playerCmd = "", playerOpt = "", passwd = "";
    boolean isSubDirRelative = false, autoPauseOpt = false;
    /**
     * initialNum songs start active, wrapping activates more up to maxNum, and at maxPlays plays
     * songEnded tries to move a song out of the list.
     */
    int initialNum = 10, maxNum = 50, maxPlays = 5;
    /**
     * Each element is a String[] of category names, loaded from the keys group0, group1 and so on.
     */
    Vector groups = new Vector();
    /**
     * Either null or one of the arrays held in groups; writeConfigFile saves its position with
     * indexOf.
     */
    String[] actGroup = null;
    File playList, dir = null;
    Vector songs = new Vector();
    /**
     * Index of the current song; when the list is empty it equals songs.size(), and setLabels then
     * shows "No songs".
     */
    int fNum = 0;
    /**
     * The running player or null; songEnded compares against it to tell a song that ended by
     * itself from one that was stopped.
     */
    Process player = null;

    /**
     * Matches on the extension, ignoring case, so "Song.MP3" is accepted and "cover.jpg" is not.
     */
    FileFilter musicFilter = new FileFilter() {
        public boolean accept(File f) {
            String s = f.getName().toLowerCase();
            return s.endsWith(".mp3") || s.endsWith(".m4a") || s.endsWith(".flac");
        }
    };

    JLabel dirLabel = new JLabel();
    JLabel titleLabel = new JLabel();
    JLabel artistLabel = new JLabel();
    JLabel albumLabel = new JLabel();
    JLabel playsLabel = new JLabel();
    JButton playButton = new JButton("Play");
    JButton stopButton = new JButton("Stop");
    JButton listButton = new JButton("Playlist");
    JButton optButton = new JButton("Options");
    JPanel catPanel = new JPanel(new FlowLayout());

    public MusicRate() {
        mrwin = this;
        setTitle("MusicRate");
        // Must run first, because playList, initialNum, actGroup and the other settings are used
        // below.
        readConfigFile();

        JPanel descs = new JPanel(new GridLayout(0, 1));
        JPanel values = new JPanel(new GridLayout(0, 1));
        String[] sa = { "Playlist:", "Title:", "Artist:", "Album:", "Plays:" };
        JLabel[] la = { dirLabel, titleLabel, artistLabel, albumLabel, playsLabel };
        for (int i = 0; i < la.length; i++) {
            descs.add(new JLabel(sa[i]));
            values.add(la[i]);
        }
        JPanel labels = new JPanel(new BorderLayout(10, 0));
        labels.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        labels.add(descs, BorderLayout.WEST);
        labels.add(values, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        JButton[] ba = { playButton, stopButton, listButton, optButton };
        for (int i = 0; i < ba.length; i++) {
            ba[i].addActionListener(this);
            buttons.add(ba[i]);
        }
        getContentPane().add(labels, BorderLayout.NORTH);
        getContentPane().add(buttons, BorderLayout.CENTER);
        getContentPane().add(catPanel, BorderLayout.SOUTH);

        // A null result, from an unreadable folder or XSPF file, becomes an empty list so that the
        // later size checks still work.
        Vector v = readPlaylist(playList);
        setPlaylist(v == null ? new Vector() : v);
        setLabels();
        setDirLabel();
        makeCatButtons();

        // Closing goes through the listener so the player is stopped and the settings are saved
        // before the program exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                stopSong();
                writeConfigFile();
                System.exit(0);
            }
        });
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MusicRate().setVisible(true);
            }
        });
    }

    /**
     * One button for each category: the active group's names, then Okay and Trash.
     */
    void makeCatButtons() {
        Vector names = new Vector();
        // The active group's names come before the two fixed categories.
        if (actGroup != null) names.addAll(Arrays.asList(actGroup));
        names.addElement("Okay");
        names.addElement("Trash");
        // Clearing first means a rebuild after Options replaces the old buttons instead of adding
        // more.
        catPanel.removeAll();
        for (int i = 0; i < names.size(); i++) {
            JButton b = new JButton((String) names.elementAt(i));
            b.addActionListener(this);
            catPanel.add(b);
        }
        pack();
        // After pack the window is widened to at least 480 pixels.
        if (getWidth() < 480) setSize(480, getHeight());
    }

    public void actionPerformed(ActionEvent e) {
        Object b = e.getSource();
        if (b == playButton) playSong();
        else if (b == stopButton) stopSong();
        else if (b == listButton) new PlaylistDialog(this).showAndDispose();
        else if (b == optButton) {
            new OptDialog(this).showAndDispose();
            // Rebuilt after the dialog so the buttons match whatever group is active now.
            makeCatButtons();
        } else sortSong(((JButton) b).getText());
    }

    File configFile() {
        return new File(userDir, ".musicrate");
    }

    void readConfigFile() {
        Properties p = new Properties();
        try {
            // A missing file throws IOException, which leaves every field at its default.
            FileInputStream in = new FileInputStream(configFile());
            p.load(in);
            in.close();
        } catch (IOException e) {
            // no config yet: keep the defaults
        }
        playerCmd = p.getProperty("playerCmd", playerCmd);
        playerOpt = p.getProperty("playerOpt", playerOpt);
        passwd = p.getProperty("passwd", passwd);
        // A missing key parses as false.
        isSubDirRelative = Boolean.parseBoolean(p.getProperty("isSubDirRelative"));
        autoPauseOpt = Boolean.parseBoolean(p.getProperty("autoPauseOpt"));
        // A value that is not a number throws NumberFormatException, which this method does not
        // catch.
        initialNum = Integer.parseInt(p.getProperty("initialNum", initialNum + ""));
        maxNum = Integer.parseInt(p.getProperty("maxNum", maxNum + ""));
        maxPlays = Integer.parseInt(p.getProperty("maxPlays", maxPlays + ""));
        // Keys are read in order and reading stops at the first gap: with group0, group1 and
        // group3 only two groups load.
        for (int i = 0; p.getProperty("group" + i) != null; i++)
            groups.addElement(p.getProperty("group" + i).split("\\|"));
        // -1 means no active group, and an index outside the range also leaves actGroup null.
        int i = Integer.parseInt(p.getProperty("actGroup", "-1"));
        if (i >= 0 && i < groups.size()) actGroup = (String[]) groups.elementAt(i);
        if (p.getProperty("dir") != null) dir = new File(p.getProperty("dir"));
        // Defaults to the Music folder in the home folder and falls back to the home folder when
        // the path does not exist.
        playList = new File(p.getProperty("playList", userDir + File.separator + "Music"));
        if (!playList.exists()) playList = new File(userDir);
    }

    void writeConfigFile() {
        Properties p = new Properties();
        p.setProperty("playerCmd", playerCmd);
        p.setProperty("playerOpt", playerOpt);
        p.setProperty("passwd", passwd);
        p.setProperty("isSubDirRelative", isSubDirRelative + "");
        p.setProperty("autoPauseOpt", autoPauseOpt + "");
        p.setProperty("initialNum", initialNum + "");
        p.setProperty("maxNum", maxNum + "");
        p.setProperty("maxPlays", maxPlays + "");
        for (int i = 0; i < groups.size(); i++)
            p.setProperty("group" + i, String.join("|", (String[]) groups.elementAt(i)));
        // indexOf gives -1 when actGroup is null, which loads back as no active group.
        p.setProperty("actGroup", groups.indexOf(actGroup) + "");
        p.setProperty("playList", playList.getPath());
        if (dir != null) p.setProperty("dir", dir.getPath());
        try {
            FileOutputStream out = new FileOutputStream(configFile());
            p.store(out, "MusicRate settings");
            out.close();
        } catch (IOException e) {
            ErrorPopup.show(this, "Cannot write " + configFile());
        }
    }

    /**
     * Reads the songs of a music folder or of an XSPF file; null when it can't be read.
     */
    Vector readPlaylist(File f) {
        Vector v = new Vector();
        if (f.isDirectory()) {
            File[] fa = f.listFiles(musicFilter);
            // listFiles returns null when the folder cannot be listed.
            if (fa == null) return null;
            // Sorted by path so that a folder always gives the same order.
            Arrays.sort(fa);
            for (int i = 0; i < fa.length; i++)
                v.addElement(new SongFile(fa[i]));
            return v;
        }
        try {
            // Anything that is not a directory is parsed as XSPF XML.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
            NodeList nl = doc.getElementsByTagName("track");
            for (int i = 0; i < nl.getLength(); i++) {
                Element t = (Element) nl.item(i);
                // A track without a location, or whose location is not a file URI, throws here,
                // and the catch makes the whole read return null.
                SongFile s = new SongFile(new File(new URI(getText(t, "location"))));
                s.setTitle(getText(t, "title"));
                s.setArtist(getText(t, "creator"));
                s.setAlbum(getText(t, "album"));
                v.addElement(s);
            }
            return v;
        } catch (Exception e) {
            System.out.println("readPlaylist caught " + e);
            return null;
        }
    }

    private String getText(Element e, String tag) {
        NodeList nl = e.getElementsByTagName(tag);
        // Text of the first matching descendant, or null when there is none.
        return nl.getLength() > 0 ? nl.item(0).getTextContent() : null;
    }

    /**
     * Writes the songs to an XSPF file; nothing for a folder.
     */
    void writeSongs(File f) {
        // Folder playlists are never written, so removing a song from one changes only the list in
        // memory.
        if (f == null || f.isDirectory()) return;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pl = doc.createElement("playlist");
            pl.setAttribute("version", "1");
            pl.setAttribute("xmlns", "http://xspf.org/ns/0/");
            doc.appendChild(pl);
            Element tl = doc.createElement("trackList");
            pl.appendChild(tl);
            for (int i = 0; i < songs.size(); i++) {
                SongFile s = (SongFile) songs.elementAt(i);
                Element t = doc.createElement("track");
                tl.appendChild(t);
                // Stored as a file URI, which readPlaylist turns back into a File.
                addText(t, "location", s.getFile().toURI().toString());
                addText(t, "title", s.getTitle());
                addText(t, "creator", s.getArtist());
                addText(t, "album", s.getAlbum());
            }
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(doc), new StreamResult(f));
        } catch (Exception e) {
            ErrorPopup.show(this, "Cannot write " + f.getName());
        }
    }

    private void addText(Element e, String tag, String s) {
        // Null values are left out, so reading the file back gives null for them again.
        if (s == null) return;
        Element c = e.getOwnerDocument().createElement(tag);
        c.setTextContent(s);
        e.appendChild(c);
    }

    /**
     * Starts the rotation anew: the first initialNum songs are active.
     */
    void setPlaylist(Vector v) {
        songs = v;
        fNum = 0;
        for (int i = 0; i < songs.size(); i++)
            ((SongFile) songs.elementAt(i)).active = i < initialNum;
    }

    void setLabels() {
        SongFile s = fNum < songs.size() ? (SongFile) songs.elementAt(fNum) : null;
        titleLabel.setText(s == null ? "No songs" : s.getTitle());
        artistLabel.setText(s == null ? null : s.getArtist());
        albumLabel.setText(s == null ? null : s.getAlbum());
        playsLabel.setText(s == null ? null : s.getNumPlays() + "");
    }

    void setDirLabel() {
        dirLabel.setText(playList.getName());
        dirLabel.setToolTipText(playList.getPath());
    }

    void playSong() {
        if (playerCmd.length() == 0) {
            ErrorPopup.show(this, "No player is set: choose one in Options");
            return;
        }
        if (fNum >= songs.size()) return;
        // Stopping first keeps a single player running and clears player, so the old process's
        // watcher is ignored.
        stopSong();
        Vector cmd = new Vector();
        // Command is the program, then playerOpt split on whitespace, then the song path; "-q
        // --no-video" gives two arguments, and quotes in playerOpt are not treated specially.
        cmd.addElement(PlayerDialog.getExe(playerCmd));
        StringTokenizer st = new StringTokenizer(playerOpt);
        while (st.hasMoreTokens())
            cmd.addElement(st.nextToken());
        cmd.addElement(((SongFile) songs.elementAt(fNum)).getPath());
        try {
            // inheritIO sends the player's output to this program's console.
            final Process p = new ProcessBuilder(cmd).inheritIO().start();
            player = p;
            // Waits off the event thread, then hands the end to songEnded on it.
            new Thread() {
                public void run() {
                    try {
                        p.waitFor();
                    } catch (InterruptedException e) {
                        // An interrupted wait skips songEnded.
                        return;
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            songEnded(p);
                        }
                    });
                }
            }.start();
        } catch (IOException e) {
            ErrorPopup.show(this, "Cannot run " + cmd.elementAt(0));
        }
    }

    /**
     * The player ended by itself: count the play, sort the song out
     * at maxPlays, and go on with the next one.
     */
    void songEnded(Process p) {
        // A stopped process no longer matches player, so only a natural end gets past here.
        if (p != player) return; // stopped by stopSong
        player = null;
        SongFile s = (SongFile) songs.elementAt(fNum);
        s.incrNumPlays();
        // The song is removed only when moveToSubdir succeeds; otherwise it stays and the rotation
        // moves on.
        if (s.getNumPlays() >= maxPlays && s.moveToSubdir()) removeSong();
        else nextSong();
        setLabels();
        // With autoPauseOpt set, the next song waits for Play.
        if (!autoPauseOpt) playSong();
    }

    void stopSong() {
        Process p = player;
        // Cleared before destroy so the watcher's call to songEnded for this process returns at
        // once.
        player = null;
        if (p == null) return;
        p.destroy();
        try {
            // Blocks the calling thread until the player has exited.
            p.waitFor();
        } catch (InterruptedException e) {
            // just ignore
        }
    }

    /**
     * Makes the next active song current; coming back round to the start,
     * one more song joins the rotation while fewer than maxNum are in it.
     */
    void nextSong() {
        // Takes at most songs.size() steps; if no song is active, fNum ends wherever the last step
        // left it.
        for (int n = 0; n < songs.size(); n++) {
            if (++fNum >= songs.size()) {
                fNum = 0;
                int nActive = 0;
                SongFile next = null;
                for (int i = 0; i < songs.size(); i++) {
                    SongFile s = (SongFile) songs.elementAt(i);
                    if (s.active) nActive++;
                    else if (next == null) next = s;
                }
                // With initialNum 10, maxNum 50 and 25 songs, the first wrap activates song 10,
                // the next wrap song 11, and so on.
                if (next != null && nActive < maxNum) next.active = true;
            }
            if (((SongFile) songs.elementAt(fNum)).active) return;
        }
    }

    void removeSong() {
        // Stepping back lets nextSong's increment land on the song that slid into the freed slot:
        // removing index 4 sets fNum to 3, and nextSong tries index 4 again.
        songs.removeElementAt(fNum--);
        writeSongs(playList);
        nextSong();
        // Removing the last song leaves fNum at -1, because nextSong's loop does not run on an
        // empty list.
        if (fNum < 0) fNum = 0;
    }

    /**
     * A category button: move the current song's file into that category's folder.
     */
    void sortSong(String name) {
        if (fNum >= songs.size()) return;
        stopSong();
        SongFile s = (SongFile) songs.elementAt(fNum);
        // Okay and Trash are passed in the same way as group names.
        s.setSubdir(name);
        if (!s.moveToSubdir()) {
            ErrorPopup.show(this, "Cannot move " + s.getName() + " to " + name);
            // On failure the song stays current and, having been stopped, does not play again.
            return;
        }
        removeSong();
        setLabels();
        if (!autoPauseOpt) playSong();
    }
}
