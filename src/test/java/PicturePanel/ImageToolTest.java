/*
 * Tests ImageTool's cut-out steps on small TYPE_INT_RGB images: flood fill by hue or brightness
 * with relative or absolute tolerance, the suggested fill tolerance, keeping only the largest
 * foreground area, and thinning off fringe points. Each test builds its pixels, makes one
 * ImageTool call and then checks which pixels became the white target colour set in the
 * constructor. The helper filled counts those pixels.
 */
package PicturePanel;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/** Regeln des Freistellens: Füllen, größte Fläche, Verschlanken */
class ImageToolTest implements FloodFillOptions {

    /**
     * Serves as both the fill colour and the mask; ANDing with it drops the alpha byte that getRGB
     * returns.
     */
    private static final int WHITE = 0xFFFFFF;

    private final ImageTool tool = new ImageTool();

    /**
     * Every fill paints white, so filled and the white assertions rely on this target colour.
     */
    ImageToolTest() {
        tool.setTargetColor(WHITE);
    }

    private static BufferedImage image(int w, int h, int rgb) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                im.setRGB(x, y, rgb);
            }
        }
        return im;
    }

    /**
     * Pixels that were white before the call count too. In biggestSurvive the untouched background
     * therefore adds to the total.
     */
    private static int filled(BufferedImage im) {
        int n = 0;
        for (int x = 0; x < im.getWidth(); x++) {
            for (int y = 0; y < im.getHeight(); y++) {
                n += (im.getRGB(x, y) & WHITE) == WHITE ? 1 : 0;
            }
        }
        return n;
    }

    /** Grauverlauf 100, 110, ... 200: relativ folgt die Füllung dem Verlauf, absolut bleibt sie beim Start */
    @Test
    void floodFillToleranceRelativeFollowsGradientAbsoluteStaysNearStart() {
        // Grey ramp from 100 at x=0 to 200 at x=10, in steps of 10. Relative comparison measures
        // each pixel against its neighbour, absolute against the start pixel. Each step is 10 of
        // 255, about 0.039, which is under 0.05, so the relative fill covers all 11 pixels. The
        // third pixel is 20 of 255 (about 0.078) from the start, so the absolute fill stops after
        // 2.
        BufferedImage rel = image(11, 1, 0);
        for (int x = 0; x < 11; x++) {
            int v = 100 + 10 * x;
            rel.setRGB(x, 0, v << 16 | v << 8 | v);
        }
        BufferedImage abs = new BufferedImage(11, 1, BufferedImage.TYPE_INT_RGB);
        // The absolute run needs its own copy of the same pixels, because the relative fill
        // overwrites rel.
        abs.setData(rel.getData());

        tool.floodFill(rel, new Point(0, 0), 0.05f, COMPARE_BRIGHTNESS, COMPARE_RELATIV);
        tool.floodFill(abs, new Point(0, 0), 0.05f, COMPARE_BRIGHTNESS, COMPARE_ABSOLUT);
        assertEquals(11, filled(rel));
        assertEquals(2, filled(abs));
    }

    /** Hell- und Dunkelrot: gleicher Farbton, verschiedene Helligkeit */
    @Test
    void floodFillComparesHueOrBrightness() {
        // Both pixels are pure red with the same hue. Their brightness differs, 255 against 100,
        // so at tolerance 0.01 only the hue comparison spreads to the second pixel.
        BufferedImage hue = image(2, 1, 0xFF0000);
        hue.setRGB(1, 0, 0x640000);
        BufferedImage bright = image(2, 1, 0xFF0000);
        bright.setRGB(1, 0, 0x640000);

        tool.floodFill(hue, new Point(0, 0), 0.01f, COMPARE_HUE, COMPARE_RELATIV);
        tool.floodFill(bright, new Point(0, 0), 0.01f, COMPARE_BRIGHTNESS, COMPARE_RELATIV);
        assertEquals(2, filled(hue));
        assertEquals(1, filled(bright));
    }

    /** Ein Startpunkt neben dem Bild füllt nichts */
    @Test
    void floodFillStartOutsideTheImageFillsNothing() {
        BufferedImage im = image(4, 4, 0x808080);
        // x=4 equals the width, one column past the right edge. The call must return without
        // painting anything or throwing.
        tool.floodFill(im, new Point(4, 3), 0.5f, COMPARE_BRIGHTNESS, COMPARE_RELATIV);
        assertEquals(0, filled(im));
    }

    /** Grau in drei Stufen, viel breiter als hoch: der vorgeschlagenen Toleranz folgt die Füllung bis in die Gegenecke */
    @Test
    void floodFillSuggestionFillsFromCornerToCornerAlsoForAWideImage() {
        BufferedImage im = image(30, 6, 0);
        for (int x = 0; x < 30; x++) {
            // Three bands of 10 columns each, v = 232, 240 and 248. The suggested tolerance has to
            // bridge both steps of 8 so that the fill reaches (29,5).
            int v = 232 + 8 * (x / 10);
            for (int y = 0; y < 6; y++) {
                im.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        float tol = tool.getFloodFillSuggestion(im, COMPARE_BRIGHTNESS, null);
        tool.floodFill(im, new Point(0, 0), tol, COMPARE_BRIGHTNESS, COMPARE_RELATIV);
        assertEquals(WHITE, im.getRGB(29, 5) & WHITE);
    }

    @Test
    void biggestSurviveTurnsSmallerAreasIntoBackground() {
        // A 3×3 dark block at 1..3 and a single dark pixel at (8,8) on white. Only the 9-pixel
        // block may survive, so 100 − 9 = 91 pixels end up white.
        BufferedImage im = image(10, 10, WHITE);
        for (int x = 1; x < 4; x++) {
            for (int y = 1; y < 4; y++) {
                im.setRGB(x, y, 0x202020);
            }
        }
        im.setRGB(8, 8, 0x202020);
        tool.biggestSurvive(im, WHITE);
        assertEquals(WHITE, im.getRGB(8, 8) & WHITE);
        assertEquals(0x202020, im.getRGB(2, 2) & WHITE);
        assertEquals(91, filled(im));
    }

    /** Quadrat mit einem Stachel: Stachel und Ecken fallen weg, Kante und Inneres bleiben */
    @Test
    void eliminateFringesRemovesPointsWithManyBackgroundNeighbours() {
        // A black 10×10 square at 5..14 with a one-pixel spike at (15,9) just right of it. After
        // the call the spike and the corner (5,5) must be white, while the edge pixel (5,9) and
        // the interior pixel (9,9) stay black.
        BufferedImage im = image(20, 20, WHITE);
        for (int x = 5; x < 15; x++) {
            for (int y = 5; y < 15; y++) {
                im.setRGB(x, y, 0);
            }
        }
        im.setRGB(15, 9, 0);
        tool.eliminateFringes(im, WHITE, 3, 25);
        assertEquals(WHITE, im.getRGB(15, 9) & WHITE);
        assertEquals(WHITE, im.getRGB(5, 5) & WHITE);
        assertNotEquals(WHITE, im.getRGB(5, 9) & WHITE);
        assertNotEquals(WHITE, im.getRGB(9, 9) & WHITE);
    }
}
