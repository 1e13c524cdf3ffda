/*
 * Drives the start screen as a user would and checks the window title, the three start buttons,
 * the icon, the screen reached after clicking MIWETC, and the Info dialog with its logo and
 * version label.
 */
package Symbol;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Start und Info, wie der Anwender sie sieht */
class StartTest extends GuiTestSupport {

    @Test
    void startScreenShowsTitleAndStartButtons() throws Exception {
        start();
        assertEquals("MIWE myTC", frame.getTitle());
        assertTrue(button(frame, "MIWE TC").isShowing());
        assertTrue(button(frame, "MIWE go").isShowing());
        assertTrue(button(frame, "Werbebanner").isShowing());
        assertNotNull(frame.getIconImage());

        click("MIWETC");
        assertTrue(button(frame, res("Bilddatei \u00f6ffnen")).isShowing());
        assertTrue(button(frame, res("Oeffnen")).isEnabled());
    }

    @Test
    void infoDialogShowsLogoAndVersion() throws Exception {
        start();
        // The click is queued with invokeLater instead of made here, so this thread goes on at
        // once to waitFor the dialog while the event thread handles the click.
        javax.swing.SwingUtilities.invokeLater(() -> button(frame, res("Info...")).doClick());
        Window w = waitFor(x -> x instanceof JDialog && res("Info").equals(((JDialog) x).getTitle()));
        JImagePane logo = find((JDialog) w, JImagePane.class, x -> true);
        assertEquals(120, logo.getPreferredSize().width);
        assertNotNull(find((JDialog) w, JLabel.class, x -> x.getText().contains("1.1.2")));
    }
}
