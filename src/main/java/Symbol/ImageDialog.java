/*
 * Shows one image at its natural size in a dialog the user cannot resize; each setImage call
 * replaces the label's icon and packs again so the window fits the new image.
 */
package Symbol;

import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Dialog, der ein Bild in seiner Originalgröße zeigt (Vorschau des Banners).
 */
public class ImageDialog extends JDialog {

    private JLabel jLabel1;

    public ImageDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Hiding instead of disposing lets the same dialog be shown again later.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle(ResourceBundle.getBundle("TCSymbolRes").getString("Vorschau"));
        setResizable(false);
        jLabel1 = new JLabel();
        getContentPane().add(jLabel1);
    }

    public void setImage(BufferedImage image) {
        jLabel1.setIcon(new ImageIcon(image));
        pack();
    }
}
