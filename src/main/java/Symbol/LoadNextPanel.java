/*
 * Builds a panel offering two next steps, each an instruction label followed by a right-aligned
 * button: creating a package and opening a picture file. Callers read the buttons through the
 * getters to attach actions and may replace both instruction texts through the setters.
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
 * Wechsel des Panels zum Anlegen von Paketen aus Bilddateien.
 *
 */
public class LoadNextPanel extends JPanel {

    private JButton buttonCreatePackage;
    private JButton buttonLoad;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;

    /** Creates new form LoadNextPanel */
    public LoadNextPanel() {
        initComponents();
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        buttonCreatePackage = new JButton();
        jLabel2 = new JLabel();
        buttonLoad = new JButton();
        jPanel1 = new JPanel();

        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(100, 74));

        // Texts come from TCSymbolRes, fetched once per text; the setters below can overwrite the
        // two labels later.
        jLabel1.setText(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungPaketErstellen1"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // No grid coordinates are set, so this first component lands in the top-left cell; it
        // stretches across the width.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 15, 10, 15);
        add(jLabel1, gridBagConstraints);

        buttonCreatePackage.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Paket erstellen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Anchored east, so the button sits at the right under its instruction.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        add(buttonCreatePackage, gridBagConstraints);

        jLabel2.setText(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungPaketErstellen2"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 15, 10, 15);
        add(jLabel2, gridBagConstraints);

        buttonLoad.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Bilddatei \u00f6ffnen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        add(buttonLoad, gridBagConstraints);

        // Null layout and 0 x 0 sizes make an invisible filler; its weighty of 1 takes all spare
        // height, keeping the four rows at the top.
        jPanel1.setLayout(null);
        jPanel1.setMinimumSize(new Dimension(0, 0));
        jPanel1.setPreferredSize(new Dimension(0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);
    }

    /**
     * Handed out so a caller can attach the create-package action; this panel registers none.
     */
    public JButton getButtonCreatePackage() {
        return buttonCreatePackage;
    }

    public JButton getButtonLoad() {
        return buttonLoad;
    }

    /**
     * Replaces the text above the create-package button.
     */
    public void setInfoText1(String text) {
        jLabel1.setText(text);
    }

    /**
     * Replaces the text above the load button.
     */
    public void setInfoText2(String text) {
        jLabel2.setText(text);
    }
}
