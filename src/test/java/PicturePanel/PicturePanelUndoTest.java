/*
 * Drives PicturePanel_2 through cleanPicture, undo and redo and checks the preview pixel at (2,2)
 * after each step. The same sequence also records every enable and disable notice the listener
 * receives. The listener is added only after setup, so events from setPicture and the other setup
 * calls are not in the list.
 */
package PicturePanel;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Rückgängig und Wiederherstellen des Bildpanels und die Meldungen an die Knöpfe */
class PicturePanelUndoTest {

    /**
     * Notices in the order the panel sends them; the final assertion compares the whole sequence.
     */
    private final List<String> events = new ArrayList<>();

    private int pixel(PicturePanel_2 pp) {
        return pp.getPreview().getRGB(2, 2) & 0xFFFFFF;
    }

    @Test
    void undoAndRedoStepThroughTheEdits() {
        BufferedImage im = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                im.setRGB(x, y, 0x808080);
            }
        }
        // The single black pixel that cleanPicture turns into white background, which makes each
        // undo and redo visible at (2,2).
        im.setRGB(2, 2, 0);
        PicturePanel_2 pp = new PicturePanel_2();
        pp.setGuiModus(0);
        pp.setSymbolSize(new Dimension(20, 20), 10);
        pp.setCuttedPicture(im, null);
        pp.addPicturePanelListener(new PicturePanelAdapter() {
            public void undoEnabled(PicturePanelEvent e) { events.add("undo+"); }
            public void undoDisabled(PicturePanelEvent e) { events.add("undo-"); }
            public void redoEnabled(PicturePanelEvent e) { events.add("redo+"); }
            public void redoDisabled(PicturePanelEvent e) { events.add("redo-"); }
        });

        pp.cleanPicture(); // Schwarz wird Hintergrund
        assertEquals(0xFFFFFF, pixel(pp));
        pp.undo();
        assertEquals(0, pixel(pp));
        pp.undo(); // nichts mehr rückgängig zu machen
        pp.redo();
        assertEquals(0xFFFFFF, pixel(pp));
        pp.redo(); // nichts mehr wiederherzustellen
        assertEquals(0xFFFFFF, pixel(pp));
        pp.undo();
        pp.cleanPicture(); // neuer Schritt verwirft das Wiederherstellen
        pp.redo();
        assertEquals(0xFFFFFF, pixel(pp));
        pp.undo();
        assertEquals(0, pixel(pp));
        // Trace: clean gives undo+; undo gives redo+, undo-; redo gives undo+, redo-; undo gives
        // redo+, undo-; the second clean gives redo-, undo+; the final undo gives redo+, undo-.
        // The calls at 308, 311 and 315 add nothing, because the action is already disabled.
        assertEquals(List.of("undo+", "redo+", "undo-", "undo+", "redo-", "redo+", "undo-", "redo-", "undo+",
                "redo+", "undo-"), events);
    }
}
