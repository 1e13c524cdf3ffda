/*
 * Builds the panel for cutting a banner: zoom buttons, an instruction label, a left-aligned
 * preview button above a right-aligned cut button, and an empty filler row. It holds no previews
 * and uses a plain FlowLayout for the zoom row, so that row does not resize itself. The getters
 * hand out the four buttons; all their actions are wired by callers.
 */
package Symbol;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CutPanelBanner extends JPanel {

    private JButton ButtonCut;
    private javax.swing.JButton ButtonZoomIn;
    private javax.swing.JButton ButtonZoomOut;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private JButton ButtonPreview;

    public CutPanelBanner() {
        initComponents();
    }

    /**
     * Grid rows: label at 1, preview button at 2, cut button at 3, filler at 4; the zoom row is
     * added with relative placement, and every row spans both columns.
     */
    private void initComponents() {
        ButtonCut = new JButton();
        jPanel1 = new JPanel();
        ButtonZoomIn = new JButton();
        ButtonZoomOut = new JButton();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        ButtonPreview = new JButton();

        setLayout(new GridBagLayout());

        ResourceBundle bundle = ResourceBundle.getBundle("TCSymbolRes");

        ButtonCut.setText(bundle.getString("BannerSchneiden"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The cut button sits in row 3, just below the preview button, anchored east with a 10 px
        // top inset separating the two.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 15);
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
        // No gridx or gridy is set, so the zoom row is placed relatively; it spans two columns and
        // stretches across the width.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(jPanel1, gridBagConstraints);

        jLabel2.setText(bundle.getString("AnweisungAusschneidenBanner"));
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
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        // Filler row 4 takes all extra vertical space, keeping the controls together at the top.
        gridBagConstraints.weighty = 1.0;
        add(jPanel2, gridBagConstraints);

        ButtonPreview.setText(bundle.getString("Vorschau"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        // Anchored west so the preview button aligns left while the cut button below aligns right.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 15);
        add(ButtonPreview, gridBagConstraints);
    }

    public JButton getButtonCut() {
        return ButtonCut;
    }

    public JButton getButtonPreview() {
        return ButtonPreview;
    }

    public JButton getButtonZoomIn() {
        return ButtonZoomIn;
    }

    public JButton getButtonZoomOut() {
        return ButtonZoomOut;
    }
}
