/*
 * End-to-end tests of main-window jobs: cutting a banner with preview, rejecting a file that is
 * not a picture, switching product mode with an unsaved symbol, switching and remembering the look
 * and feel, and quitting with window bounds and last folder remembered. Each test starts the
 * application through start(), drives it with click, drag and answer, and checks files under DATA,
 * preferences and the button states.
 */
package Symbol;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Banner, Dateiformat, Moduswechsel, Look and Feel und Beenden */
class MainWindowJobsTest extends GuiTestSupport {

    private boolean selected(String key) {
        // Selection state of the toggle or radio menu item with that resource text.
        return button(frame, res(key)).isSelected();
    }

    @Test
    void cutBannerWithPreview() throws Exception {
        File pic = picture("banner.png", 1000, 600);
        start();
        startButton("Werbebanner");
        open(pic);
        // The drag spans 900 − 100 = 800 by 516 − 100 = 416 picture pixels, the size the preview
        // and the saved banner must have.
        drag(100, 100, 900, 516, 1000);
        assertTrue(button(frame, res("BannerSchneiden")).isEnabled());

        // invokeLater because the preview dialog is waited for with waitFor instead of blocking
        // inside onEdt.
        SwingUtilities.invokeLater(button(frame, res("Vorschau"))::doClick);
        Window w = waitFor(x -> x instanceof ImageDialog);
        BufferedImage preview = (BufferedImage) ((ImageIcon) find((ImageDialog) w, JLabel.class, x -> true).getIcon()).getImage();
        assertEquals(800, preview.getWidth());
        assertEquals(416, preview.getHeight());
        // The preview is already a palette image, not the RGB source.
        assertEquals(BufferedImage.TYPE_BYTE_INDEXED, preview.getType());
        onEdt(() -> w.setVisible(false));

        Thread t = answer("OK");
        click("BannerSchneiden");
        join(t);
        File[] banner = files(new File(new File(DATA, "Werbung"), "Elemente"), ".bmp");
        assertEquals(1, banner.length);
        assertTrue(banner[0].getName().startsWith("TCbann"));
        // The banner is written as an 8-bit RLE8 BMP.
        assertArrayEquals(new int[]{8, 1}, bmpDepthAndCompression(banner[0]));
        assertEquals(416, ImageIO.read(banner[0]).getHeight());
        assertEquals(res("Banner gespeichert"), messages.get(messages.size() - 1));
    }

    @Test
    void openingNoPictureShowsFormatError() throws Exception {
        File pic = picture("bild.png", 300, 300);
        // Text content under a .png name, so the format error comes from reading the content.
        File text = new File(HOME, "kein Bild.png");
        Files.writeString(text.toPath(), "kein Bild");
        start();
        click("MIWETC");
        // A valid picture is opened first; after the error its cutting view, with "Symbol
        // schneiden", must still be showing.
        open(pic);
        Thread t = answer(text, "OK");
        click("Oeffnen");
        join(t);
        assertEquals(res("FehlerDateiFormat"), messages.get(messages.size() - 1));
        assertTrue(button(frame, res("Symbol schneiden")).isShowing());
    }

    @Test
    void modeChangeAsksToSaveUnsavedSymbol() throws Exception {
        BufferedImage one = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = one.createGraphics();
        g.setColor(new Color(120, 160, 200));
        g.fillRect(0, 0, 300, 300);
        File pic = new File(HOME, "einfarbig.png");
        ImageIO.write(one, "png", pic);
        start();
        click("MIWETC");
        open(pic);
        drag(50, 50, 250, 250, 300);

        // Cancel in the save prompt aborts the switch: the mode stays TC and the symbol can still
        // be saved.
        Thread t = answer("Abbrechen");
        click("ProduktbildMIWEgo");
        join(t);
        assertTrue(button(frame, res("Symbol speichern")).isEnabled());
        assertTrue(selected("ProduktbildMIWETC"));

        // "Ja" saves before switching, in TC sizes: 52 px small and 200 px big.
        t = answer("Ja");
        click("ProduktbildMIWEgo");
        join(t);
        assertTrue(selected("ProduktbildMIWEgo"));
        assertFalse(button(frame, res("Symbol speichern")).isEnabled());
        File[] small = files(ELEMENTE, "_0.bmp");
        assertEquals(1, small.length);
        assertEquals(52, ImageIO.read(small[0]).getWidth());
        assertEquals(200, ImageIO.read(files(ELEMENTE, "_1.bmp")[0]).getWidth());

        open(pic);
        drag(50, 50, 250, 250, 300);
        // "Nein" discards the symbol. Nothing is written to Elemente2, and the start view with the
        // open button returns.
        t = answer("Nein");
        click("ProduktbildMIWErollin");
        join(t);
        assertTrue(selected("ProduktbildMIWErollin"));
        assertEquals(0, files(new File(ELEMENTE.getParentFile(), "Elemente2"), ".bmp").length);
        assertTrue(button(frame, res("Bilddatei \u00f6ffnen")).isShowing());

        // ein anderes Bild statt des ungespeicherten Symbols: darin ist noch nichts zu speichern
        open(pic);
        drag(50, 50, 250, 250, 300);
        // "Nein" to the save prompt, then the chooser picks the picture again.
        t = answer("Nein", pic);
        click("Oeffnen");
        join(t);
        assertFalse(button(frame, res("Symbol speichern")).isEnabled());
    }

    @Test
    void lookAndFeelIsSwitchedAndRemembered() throws Exception {
        start();
        click("Betriebssystem");
        assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        // The choice is stored as "System" or "Cross" under the node MIWE/MIWE myTC.
        assertEquals("System", Preferences.userRoot().node("MIWE/MIWE myTC").get("LookAndFeel", null));
        click("Java");
        assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        assertEquals("Cross", Preferences.userRoot().node("MIWE/MIWE myTC").get("LookAndFeel", null));
        // A second frame reads the stored "Cross" and preselects the Java item.
        start();
        assertTrue(selected("Java"));
    }

    @Test
    void quitAsksAndRemembersWindowAndFolder() throws Exception {
        // The picture sits in a subfolder, so the remembered folder differs from HOME.
        File pic = picture("bilder/bild.png", 300, 300);
        start();
        click("MIWETC");
        open(pic);
        drag(50, 50, 250, 250, 300);
        Rectangle bounds = new Rectangle(30, 40, 700, 500);
        onEdt(() -> frame.setBounds(bounds));

        // Cancel in the quit prompt leaves the window open.
        Thread t = answer("Abbrechen");
        click("Beenden");
        join(t);
        assertTrue(frame.isShowing());

        t = answer("Nein");
        // Closing the window asks again; "Nein" quits without saving. The exit status is caught by
        // the security manager.
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        join(t);
        assertFalse(frame.isDisplayable());
        assertEquals(0, exitStatus);

        start();
        click("MIWETC");
        // The new frame restores the bounds set before quitting.
        assertEquals(bounds, frame.getBounds());
        // invokeLater because the modal chooser would block onEdt. The chooser must open in the
        // folder of the last picture, and it is cancelled afterwards.
        SwingUtilities.invokeLater(button(frame, res("Oeffnen"))::doClick);
        Window w = waitFor(x -> find(x, JFileChooser.class, c -> true) != null);
        JFileChooser fc = find(w, JFileChooser.class, c -> true);
        assertEquals(pic.getParentFile().getCanonicalFile(), fc.getCurrentDirectory().getCanonicalFile());
        onEdt(fc::cancelSelection);
    }
}
