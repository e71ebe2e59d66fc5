import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helpers: a window whose user folder is a temporary one, music files
 * of a few bytes, and a timer that closes each error popup, keeping its
 * message, and answers each file chooser with the files in choose.
 */
public class TestUtil {
    /**
     * Static and never cleared, so lastError may return a message left by an earlier test.
     */
    static Vector errors = new Vector();
    /**
     * Must be set before any action that opens a chooser; single selection uses only choose[0].
     */
    static File[] choose;
    static Timer closer;

    static MusicRate window(File home) {
        // userDir must be set before the constructor, which reads the config from it.
        MusicRate.userDir = home.getPath();
        MusicRate win = new MusicRate();
        SongFile.mrwin = win;
        return win;
    }

    static File write(File dir, String name, byte[] data) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** A music file holding an ID3v2.3 tag with these title, artist and album. */
    static File song(File dir, String name, String title, String artist, String album) throws IOException {
        return write(dir, name, id3(3, "TIT2", title, "TPE1", artist, "TALB", album));
    }

    /** An ID3v2 tag of version ver: frame names and their texts, then padding. */
    static byte[] id3(int ver, String... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('I');
        out.write('D');
        out.write('3');
        out.write(ver);
        out.write(new byte[6], 0, 6);
        for (int i = 0; i < frames.length; i += 2) {
            byte[] id = frames[i].getBytes();
            byte[] text = frames[i + 1].getBytes();
            out.write(id, 0, id.length);
            for (int k = id.length - 1; k >= 0; k--)
                out.write((text.length + 1) >> (8 * k));
            if (ver > 2) out.write(new byte[2], 0, 2);
            out.write(0);
            out.write(text, 0, text.length);
        }
        // Zero padding ends the frame list.
        out.write(new byte[16], 0, 16);
        return out.toByteArray();
    }

    static String lastError() {
        return errors.isEmpty() ? null : (String) errors.lastElement();
    }

    /**
     * Started only once. Every 50 ms, on the event thread, it records and disposes each showing
     * option pane, and approves each showing chooser with choose.
     */
    static void closePopups() {
        if (closer != null) return;
        closer = new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] wa = Window.getWindows();
                for (int i = 0; i < wa.length; i++) {
                    if (!(wa[i] instanceof JDialog) || !wa[i].isShowing()) continue;
                    Component c = ((JDialog) wa[i]).getContentPane().getComponent(0);
                    if (c instanceof JOptionPane) {
                        errors.addElement(((JOptionPane) c).getMessage());
                        wa[i].dispose();
                    } else if (c instanceof JFileChooser) {
                        JFileChooser fc = (JFileChooser) c;
                        if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(choose);
                        else fc.setSelectedFile(choose[0]);
                        fc.approveSelection();
                    }
                }
            }
        });
        closer.start();
    }
}
