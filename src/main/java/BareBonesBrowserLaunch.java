/*
 * Opens a web address in the user's browser, through the desktop browse action where it is
 * supported and through the xdg-open command elsewhere, and shows the address in a dialog when
 * either way throws.
 */
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class BareBonesBrowserLaunch {

    /** Opens the url in the desktop's browser. */
    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                Runtime.getRuntime().exec(new String[] {"xdg-open", url});
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Can't open the web browser. Please visit:\n"+url);
        }
    }
}
