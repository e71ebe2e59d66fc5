import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * This class can be used to popup error messages in a standard way.
 */
public class ErrorPopup {

  public static void show(Component component, String s) {
    // Beeps, then shows a modal error box; any exception is only printed to stderr.
    try {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(component, s, "Error",
          JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception e) {
      System.err.println("ErrorPopup caught " + e);
    }
  }
}
