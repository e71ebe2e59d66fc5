/*
 * Lets the user pick a player program and its options and, when MusicRate.version is above 20001,
 * a password. The constructor reads the current command from the owning OptDialog and uses getExe
 * to strip any quotes and arguments from it. okAction puts quotes around a path that contains
 * spaces before storing it, so getExe can split it again later. Results are written only into the
 * OptDialog's working copies.
 */
import java.awt.Component;
import java.awt.Dialog;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class PlayerDialog extends NTIDialog {
    OptDialog optwin;
    String playerExe = "";

    JButton fileButton = new JButton("Player program");
    JLabel fileLabel = new JLabel();
    JTextField optField = new JTextField();
    JTextField pwdField = new JTextField();

    public PlayerDialog(Dialog win) {
        // The owner must be an OptDialog; the cast fails for any other Dialog.
        optwin = (OptDialog) win;
        setTitle("Player options");
        setDescWidth(120);
        addFieldPlus(null, fileButton, 120);
        addField(null, fileLabel, 240);
        addField("Options", optField, 240);
        if (MusicRate.version > 20001) {
            addField("Password", pwdField, 240);
            pwdField.setText(optwin.passwd);
        }

        String s = optwin.playerCmd;
        if (s == null || s.length() == 0) playerExe = "";
        else {
            playerExe = getExe(s);
            optField.setText(optwin.playerOpt);
        }
        fileLabel.setText(playerExe);
        fileLabel.setToolTipText(playerExe);

        addFinishingTouches();
    }

    /**
     * Returns the program part of a command line. A leading quote means everything up to the next
     * quote is the path; otherwise the path ends at the first space. Example: "\"C:\\My
     * Player\\p.exe\" -x" gives C:\My Player\p.exe, and "player -q" gives "player". If no closing
     * quote or space is found, the whole string is returned, quote included. An empty string
     * throws, which is why the constructor checks length first.
     */
    public static String getExe(String s) {
        int i;
        char ch;
        String exe = null;
        boolean quotePresent = (s.charAt(0) == '"');

        for (i = 1; i < s.length(); i++) {
            ch = s.charAt(i);
            if (quotePresent && ch=='"') {
                exe = s.substring(1, i);
                break;
            }
            if (!quotePresent && ch==' ') {
                exe = s.substring(0, i);
                break;
            }
        }
        if ( exe == null ) exe = s;
        return exe;
    }

    public static String chooseExe(String dir, String text, Component parent) {
        JFileChooser fchoose = new JFileChooser(dir);
        fchoose.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fchoose.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                String s = f.getName().toLowerCase();
                return s.endsWith(".exe");
            }
            public String getDescription() {
                return "Executables";
            }
        });
        // The starting selection is the current player path, passed in as dir by otherAction.
        fchoose.setSelectedFile(new File(dir));
        if (fchoose.showDialog(parent, text) != JFileChooser.APPROVE_OPTION )
            return null;
        File file = fchoose.getSelectedFile();
        if (file == null ) return null;
        return file.getPath();
    }

    public void otherAction(JComponent b) {
        if (b == fileButton) {
            String s = chooseExe(playerExe, "Select", this);
            if (s == null) return;
            playerExe = s;
            fileLabel.setText(playerExe);
            fileLabel.setToolTipText(playerExe);
        }
    }

    public boolean okAction() {
        if (MusicRate.version > 20001) {
            String s = pwdField.getText();
            if (s.length() < 3) {
                ErrorPopup.show(this, "Password must be at least 3 characters long");
                return false;
            }
            optwin.passwd = s;
        }
        // Wraps a path containing spaces in quotes so that getExe can tell the path apart from the
        // options.
        if (playerExe.indexOf(' ') >= 0)
            playerExe = "\"" + playerExe + "\"";
        optwin.playerCmd = playerExe;
        optwin.playerOpt = optField.getText();
        return true;
    }
}
