/*
 * Shows an instruction label above a right-aligned open-file button, with an empty filler below
 * that keeps both at the top of a taller panel. Callers wire up the button through getButtonLoad
 * and can replace the label text with setInfoText.
 */
package Symbol;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel zum Öffnen einer Bilddatei, solange noch kein Bild geladen ist.
 */
public class LoadPanel extends JPanel {

    private JButton buttonLoad;
    private JLabel jLabel1;
    private JPanel jPanel1;

    /** Creates new form LoadPanel */
    public LoadPanel() {
        initComponents();
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        buttonLoad = new JButton();
        jPanel1 = new JPanel();

        setLayout(new GridBagLayout());

        // Initial instruction text, which setInfoText can replace later.
        jLabel1.setText(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungDateiOeffnen"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 15, 10, 15);
        add(jLabel1, gridBagConstraints);

        buttonLoad.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Bilddatei \u00f6ffnen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        add(buttonLoad, gridBagConstraints);

        // The filler is the only cell with vertical weight, so it absorbs all spare height; its
        // zero sizes mean it adds no height when there is no spare room.
        jPanel1.setLayout(null);
        jPanel1.setMinimumSize(new Dimension(0, 0));
        jPanel1.setPreferredSize(new Dimension(0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);
    }

    /**
     * The panel handles no clicks itself; the open action has to be attached by the caller.
     */
    public JButton getButtonLoad() {
        return buttonLoad;
    }

    public void setInfoText(String text) {
        jLabel1.setText(text);
    }
}
