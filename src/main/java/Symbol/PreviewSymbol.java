/*
 * Draws a square preview of a symbol: the image at the origin, a two-pixel bevel frame in light
 * and shadow tones, and the sample text "123" near the bottom edge. One of two color schemes,
 * bright gray or yellow, sets background, frame and text colors. The image is passed through
 * ImageTool.transparent when set, and the frame follows imageSize, which can change after
 * construction.
 */
package Symbol;

import PicturePanel.ImageTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PreviewSymbol extends JPanel {

    private static final Color brightBackground = new Color(166, 166, 166);
    private static final Color brightLight = new Color(204, 204, 204);
    private static final Color brightShadow = new Color(102, 102, 102);
    private static final Color yellowBackground = new Color(255, 204, 0);
    private static final Color yellowLight = new Color(254, 230, 121);
    private static final Color yellowShadow = new Color(212, 169, 0);
    public static final int COLOR_BRIGHT = 1;
    public static final int COLOR_YELLOW = 2;
    private static final int SIZE = 52;
    private static final int SIZE2 = 96;
    private BufferedImage bImage = null;
    private Color light;
    private Color shadow;
    private Color font;
    private int imageSize;

    public PreviewSymbol() {
        this(COLOR_BRIGHT, SIZE2);
    }

    public PreviewSymbol(int color, int imageSize) {
        super();
        this.imageSize = imageSize;
        setColor(color);
        // Minimum and preferred size are fixed here; setImageSize later changes only the drawn
        // frame.
        setMinimumSize(new Dimension(imageSize, imageSize));
        setPreferredSize(new Dimension(imageSize, imageSize));
    }

    public void setImage(BufferedImage im) {
        ImageTool imageTool = new ImageTool();
        // Stores the result of ImageTool.transparent with a fixed color value, not the passed
        // image itself, then repaints.
        bImage = imageTool.transparent(im, 0x00F8FCF8);
        repaint();
    }

    public void setColor(int color) {
        // Values other than the two constants leave background and colors unchanged.
        switch (color) {
            case COLOR_BRIGHT:
                setBackground(brightBackground);
                light = brightLight;
                shadow = brightShadow;
                font = Color.WHITE;
                break;
            case COLOR_YELLOW:
                setBackground(yellowBackground);
                light = yellowLight;
                shadow = yellowShadow;
                font = Color.BLACK;
                break;
        }
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
        System.out.println("PreviewPanel ImageSize :" + imageSize);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bImage != null) {
            // Drawn unscaled at the origin, underneath the frame drawn next.
            g.drawImage(bImage, 0, 0, null);
        }

        g.setColor(light);
        g.drawRect(0, 0, imageSize - 1, imageSize - 1);
        g.drawRect(1, 1, imageSize - 3, imageSize - 3);
        // Shadow lines come after the light rectangles, so on the right and bottom edges they
        // overwrite them.
        g.setColor(shadow);
        g.drawLine(imageSize - 1, 1, imageSize - 1, imageSize);
        g.drawLine(imageSize - 2, 2, imageSize - 2, imageSize);
        g.drawLine(0, imageSize - 1, imageSize, imageSize - 1);
        g.drawLine(1, imageSize - 2, imageSize, imageSize - 2);

        g.setColor(font);
        g.setFont(new Font("Arial", Font.PLAIN, 12));
        // Centered horizontally with its baseline 7 px above the bottom: imageSize 96 and a text
        // width of 20 give x = 38 and y = 89.
        g.drawString("123", (imageSize - g.getFontMetrics().stringWidth("123")) / 2, imageSize - 1 - 6);
    }
}
