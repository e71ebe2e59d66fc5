import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helpers: a window whose user folder is a temporary one, music files
 * of a few bytes, and a timer that closes each error popup, keeping its message.
 */
public class TestUtil {
    static Vector errors = new Vector();
    static Timer closer;

    static MusicRate window(File home) {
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

    static String lastError() {
        return errors.isEmpty() ? null : (String) errors.lastElement();
    }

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
                    }
                }
            }
        });
        closer.start();
    }
}
