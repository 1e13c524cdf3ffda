/*
 * Builds the panel for cutting a symbol out of a picture: an instruction label, a right-aligned
 * cut button, a row of zoom buttons, and two previews of the cut symbol on a bright and a yellow
 * background. The panel registers no listeners itself; callers fetch the buttons through the
 * getters, wire them up, and push each new cut result into both previews with
 * setCutPanelPreviewSymbol. The zoom row gets a MyFlowLayout bound to this panel, so when the row
 * wraps and changes height it lays this panel out again.
 */
package Symbol;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Symbolpanel zum Schneiden von Symbolen.
 */
public class CutPanel extends JPanel {

    private ButtonGroup buttonGroup1;
    /**
     * Edge length in pixels given to both previews at construction.
     */
    private final int iSize;
    private MyButton ButtonCut;
    private javax.swing.JButton ButtonZoomIn;
    private javax.swing.JButton ButtonZoomOut;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private PreviewSymbol previewSymbol1;
    private PreviewSymbol previewSymbol2;

    /**
     * Creates new form CutPanel
     *
     * @param iSize Größe der Vorschausymbole
     */
    public CutPanel(int iSize) {
        // Must be set before initComponents, which builds the previews with this size.
        this.iSize = iSize;
        initComponents();

        // Replaces the plain FlowLayout from initComponents; MyFlowLayout fits the zoom row's
        // height to its wrapped buttons and re-lays this panel when that height changes.
        MyFlowLayout mf = new MyFlowLayout(this);
        mf.setAlignment(FlowLayout.LEFT);
        jPanel1.setLayout(mf);
        // Keeps the cut button's minimum width at 96 px or more; -1 leaves its minimum height as
        // computed.
        ButtonCut.setMinimumMinimumSize(96, -1);
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        ButtonCut = new MyButton();
        jPanel1 = new JPanel();
        ButtonZoomIn = new JButton();
        ButtonZoomOut = new JButton();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        previewSymbol1 = new PreviewSymbol(PreviewSymbol.COLOR_BRIGHT, iSize);
        previewSymbol2 = new PreviewSymbol(PreviewSymbol.COLOR_YELLOW, iSize);

        setPreferredSize(new java.awt.Dimension(100, 107));
        setLayout(new GridBagLayout());

        // Labels and tooltips come from the TCSymbolRes bundle; a missing key makes getString
        // throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("TCSymbolRes");

        ButtonCut.setText(bundle.getString("Symbol schneiden"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        // Spans both columns and sits at the right edge of row 2, below the instruction label.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 15);
        add(ButtonCut, gridBagConstraints);

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        ButtonZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/SelmeTix/Icons/zoom_in.gif")));
        ButtonZoomIn.setToolTipText(bundle.getString("Hineinzoomen"));
        ButtonZoomIn.setPreferredSize(new java.awt.Dimension(39, 39));
        jPanel1.add(ButtonZoomIn);

        ButtonZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/SelmeTix/Icons/zoom_out.gif")));
        ButtonZoomOut.setToolTipText(bundle.getString("Herauszoomen"));
        ButtonZoomOut.setPreferredSize(new java.awt.Dimension(39, 39));
        jPanel1.add(ButtonZoomOut);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(jPanel1, gridBagConstraints);

        jLabel2.setText(bundle.getString("AnweisungAusschneiden"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 15);
        add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        // Empty filler in row 3; its weighty of 1 takes all extra height, pushing the previews in
        // row 4 down to the bottom.
        gridBagConstraints.weighty = 1.0;
        add(jPanel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 15, 5);
        add(previewSymbol1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 15, 15);
        add(previewSymbol2, gridBagConstraints);
    }

    public JButton getButtonCut() {
        return ButtonCut;
    }

    public JButton getButtonZoomIn() {
        return ButtonZoomIn;
    }

    public JButton getButtonZoomOut() {
        return ButtonZoomOut;
    }

    /**
     * Setzt das Symbol der Vorschau.
     *
     * @param symbol anzuzeigendes Symbol
     */
    public void setCutPanelPreviewSymbol(BufferedImage symbol) {
        // Both previews get the same image; each builds its own transparent version in
        // PreviewSymbol.setImage and repaints.
        previewSymbol1.setImage(symbol);
        previewSymbol2.setImage(symbol);
    }

    /**
     * Setzt das Symbol und die Symbolgröße der Vorschau.
     *
     * @param symbol anzuzeigendes Symbol
     * @param imageSize Größe der Vorschausymbole
     */
    public void setCutPanelPreviewSymbol(BufferedImage symbol, int imageSize) {
        // Size is set before the image because setImageSize does not repaint; the repaint from
        // setImage then draws the frame at the new size.
        previewSymbol1.setImageSize(imageSize);
        previewSymbol1.setImage(symbol);
        previewSymbol2.setImageSize(imageSize);
        previewSymbol2.setImage(symbol);
    }
}
