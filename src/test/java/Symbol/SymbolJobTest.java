/*
 * Runs one symbol job end to end on a generated 400 by 400 picture: open it, drag a selection, cut
 * it, fill the background, undo and redo, change the view, then save and inspect the written BMP
 * files. The pixel helper reads the second image from getSymbol, so each pixel check sees the
 * current edited state. The steps depend on their order: cutting is enabled only after the drag,
 * and the save waits on a prompt that another thread answers.
 */
package Symbol;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Produktsymbol ausschneiden, freistellen und speichern */
class SymbolJobTest extends GuiTestSupport {

    private int pixel(int x, int y) {
        BufferedImage im = picturePanel().getSymbol()[1];
        // Masking with 0xFFFFFF drops the alpha byte, so white compares as 0xFFFFFF whatever its
        // transparency.
        return im.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void cutFreeAndSaveSymbol() throws Exception {
        File pic = picture("bild.png", 400, 400);
        start();
        click("MIWETC");
        open(pic);
        assertFalse(button(frame, res("Symbol schneiden")).isEnabled());
        drag(100, 100, 300, 300, 400);
        assertTrue(button(frame, res("Symbol schneiden")).isEnabled());
        assertTrue(button(frame, res("Symbol speichern")).isEnabled());

        click("Symbol schneiden");
        JSpinner tol = find(frame, JSpinner.class, x -> true);
        // The first spinner found in the frame is taken as the tolerance, and it must not start at
        // zero.
        assertNotEquals(0.0, ((Number) tol.getValue()).doubleValue());
        assertFalse(button(frame, res("Rueckgaengig")).isEnabled());

        // Füllen: der weiße Grund wird reines Weiß, der Kreis bleibt
        mouse(MouseEvent.MOUSE_CLICKED, dst(3, 200), dst(3, 200), 1);
        assertEquals(0xFFFFFF, pixel(3, 3));
        assertNotEquals(0xFFFFFF, pixel(100, 100));
        assertTrue(button(frame, res("Rueckgaengig")).isEnabled());

        // Strg+Z und Wiederherstellen
        key(button(frame, res("Aufraeumen")), KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // After Ctrl+Z, sent through the Aufraeumen button, the corner pixel is no longer pure
        // white, so the fill was undone.
        assertNotEquals(0xFFFFFF, pixel(3, 3));
        click("Wiederherstellen");
        assertEquals(0xFFFFFF, pixel(3, 3));

        int w = view().getWidth();
        click(frame, "Schlanker");
        click("Aufraeumen");
        onEdt(find(frame, JButton.class, x -> res("Hineinzoomen").equals(x.getToolTipText()))::doClick);
        // After zooming in, the view's preferred width must exceed the width it had before
        // Schlanker was clicked.
        assertTrue(view().getPreferredSize().width > w);
        click("Stift");

        // The answering thread is started before the save click so it is ready for the prompt;
        // join waits for it to finish.
        Thread t = answer("OK");
        click("Symbol speichern");
        join(t);
        File[] small = files(ELEMENTE, "_0.bmp");
        File[] big = files(ELEMENTE, "_1.bmp");
        assertEquals(1, small.length);
        assertEquals(1, big.length);
        // Both sizes share one base name and differ only in the _0 and _1 suffix.
        assertEquals(small[0].getName().replace("_0", "_1"), big[0].getName());
        // Each BMP must have 8 bits per pixel and compression code 1, which is BI_RLE8 in the BMP
        // format.
        assertArrayEquals(new int[]{8, 1}, bmpDepthAndCompression(small[0]));
        assertArrayEquals(new int[]{8, 1}, bmpDepthAndCompression(big[0]));
        assertEquals(52, ImageIO.read(small[0]).getWidth());
        BufferedImage saved = ImageIO.read(big[0]);
        // A width of 200 equals the span of the drag from 100 to 300.
        assertEquals(200, saved.getWidth());
        assertEquals(0xFFFFFF, saved.getRGB(3, 3) & 0xFFFFFF);
        assertTrue(button(frame, res("Paket erstellen")).isShowing());
        assertTrue(button(frame, res("Neues Paket")).isEnabled());
    }
}
