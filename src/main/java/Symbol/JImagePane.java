package Symbol;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Panel, das ein Bild aus dem Klassenpfad als Hintergrund zeichnet.
 */
public class JImagePane extends JPanel {

    private BufferedImage image = null;

    /**
     * Lädt das Bild; die bevorzugte Größe ist die des Bildes.
     *
     * @param resourcePath Pfad des Bildes im Klassenpfad, z.B. "/startscreen.gif"
     * @throws IOException wenn das Bild fehlt oder nicht gelesen werden kann
     */
    public void setImage(String resourcePath) throws IOException {
        // A leading slash resolves the path from the classpath root, and a null URL means the
        // resource is missing. Both failures carry the path as the IOException message.
        URL url = getClass().getResource(resourcePath);
        if (url == null) {
            throw new IOException(resourcePath);
        }
        image = ImageIO.read(url);
        // ImageIO.read returns null rather than throwing when no installed reader accepts the
        // data.
        if (image == null) {
            throw new IOException(resourcePath);
        }
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        // Needed so that the surrounding layout picks up the new preferred size.
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
    }
}
