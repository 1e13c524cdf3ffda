/*
 * Builds the symbol-editing side panel and exposes its controls in two ways. Action buttons are
 * handed out through getters so callers can attach listeners. The current fill and thinning
 * settings are read on demand from the spinners, combo box and radio buttons through the
 * FindBackgroundOptions methods. The constructor stores the preview size, builds every component
 * in initComponents, then replaces the left-aligned FlowLayouts of the three button rows with
 * MyFlowLayout instances. The layout is a two-column GridBagLayout: labels sit in column 0, their
 * controls in column 1, and button rows span both columns. setFloodFillSuggestion may be called
 * from any thread and defers its spinner update to the event thread.
 */
package Symbol;

import PicturePanel.FindBackgroundOptions;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Symbolpanel zum Freistellen des ausgeschnittenen Symbols: Füllen, Stift, Verschlanken,
 * Aufräumen, Rückgängig/Wiederherstellen und Zoom.
 */
public class FindBackgroundPanel extends JPanel implements FindBackgroundOptions {

    /**
     * Size handed to both PreviewSymbol instances; it has to be set before initComponents runs,
     * because that method creates the previews.
     */
    private final int iSize;
    /**
     * Makes the three tool toggles mutually exclusive.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Makes the relative/absolute choice mutually exclusive.
     */
    private ButtonGroup buttonGroup2;
    private JButton ButtonZoomIn;
    private JButton ButtonZoomOut;
    private JButton ButtonUndo;
    private JButton ButtonRedo;
    private JToggleButton ToggleButtonFloodFill;
    private JToggleButton ToggleButtonPen;
    private JToggleButton ToggleButtonReduce;
    private JSpinner SpinnerTol;
    private JComboBox<String> ComboBoxMode;
    private JRadioButton RadioButtonRelativ;
    private JRadioButton RadioButtonAbsolut;
    private JSpinner SpinnerNeighbours;
    private JButton ButtonReduce;
    private JButton ButtonClean;
    private MyButton ButtonSaveSymbol;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private PreviewSymbol previewSymbol1;
    private PreviewSymbol previewSymbol2;

    /**
     * Creates new form FindBackgroundPanel
     *
     * @param iSize Größe der Vorschausymbole
     */
    public FindBackgroundPanel(int iSize) {
        // Assigned first because initComponents passes it to the preview symbols.
        this.iSize = iSize;
        initComponents();

        // Replaces the FlowLayout each of these row panels got in initComponents; jPanel4 is not
        // touched and keeps its default layout.
        for (JPanel p : new JPanel[]{jPanel1, jPanel2, jPanel3}) {
            MyFlowLayout mf = new MyFlowLayout(this);
            mf.setAlignment(FlowLayout.LEFT);
            p.setLayout(mf);
        }
        // Only possible after initComponents, which creates ButtonSaveSymbol.
        ButtonSaveSymbol.setMinimumMinimumSize(96, -1);
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        jPanel1 = new JPanel();
        ButtonZoomIn = new JButton();
        ButtonZoomOut = new JButton();
        ButtonUndo = new JButton();
        ButtonRedo = new JButton();
        jPanel2 = new JPanel();
        ToggleButtonFloodFill = new JToggleButton();
        ToggleButtonPen = new JToggleButton();
        ToggleButtonReduce = new JToggleButton();
        jLabel2 = new JLabel();
        // Tolerance runs from 0 to 1 in arrow steps of 0.001 and starts at 0; the model is built
        // from Double values, which setFloodFillSuggestion matches by casting to double.
        SpinnerTol = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.001));
        ComboBoxMode = new JComboBox<String>();
        RadioButtonRelativ = new JRadioButton();
        RadioButtonAbsolut = new JRadioButton();
        jLabel3 = new JLabel();
        // Neighbour count starts at 30, and the model keeps it within 1 to 49.
        SpinnerNeighbours = new JSpinner(new SpinnerNumberModel(30, 1, 49, 1));
        jPanel3 = new JPanel();
        ButtonReduce = new JButton();
        ButtonClean = new JButton();
        ButtonSaveSymbol = new MyButton();
        jPanel4 = new JPanel();
        // Both previews get the same iSize and differ only in the colour constant given here.
        previewSymbol1 = new PreviewSymbol(PreviewSymbol.COLOR_BRIGHT, iSize);
        previewSymbol2 = new PreviewSymbol(PreviewSymbol.COLOR_YELLOW, iSize);

        setLayout(new GridBagLayout());

        // Every visible text comes from this bundle; a missing key throws MissingResourceException
        // and stops construction of the panel.
        ResourceBundle bundle = ResourceBundle.getBundle("TCSymbolRes");

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Icons are looked up on the classpath; if the resource is absent, getResource returns
        // null and creating the ImageIcon fails.
        ButtonZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/SelmeTix/Icons/zoom_in.gif")));
        ButtonZoomIn.setToolTipText(bundle.getString("Hineinzoomen"));
        // A fixed 39 by 39 preferred size keeps both zoom buttons square and the same size.
        ButtonZoomIn.setPreferredSize(new java.awt.Dimension(39, 39));
        jPanel1.add(ButtonZoomIn);

        ButtonZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/SelmeTix/Icons/zoom_out.gif")));
        ButtonZoomOut.setToolTipText(bundle.getString("Herauszoomen"));
        ButtonZoomOut.setPreferredSize(new java.awt.Dimension(39, 39));
        jPanel1.add(ButtonZoomOut);

        ButtonUndo.setText(bundle.getString("Rueckgaengig"));
        // Undo and redo start disabled; nothing in this class enables them, so callers have to do
        // it through the getters.
        ButtonUndo.setEnabled(false);
        jPanel1.add(ButtonUndo);

        ButtonRedo.setText(bundle.getString("Wiederherstellen"));
        ButtonRedo.setEnabled(false);
        jPanel1.add(ButtonRedo);

        // No gridx or gridy is set, so this first component added lands in cell 0,0; gridy 1 stays
        // empty and the next row starts at gridy 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(jPanel1, gridBagConstraints);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonGroup1.add(ToggleButtonFloodFill);
        // Flood fill is the preselected tool; buttonGroup1 lets at most one tool be selected at a
        // time.
        ToggleButtonFloodFill.setSelected(true);
        ToggleButtonFloodFill.setText(bundle.getString("Fuellen"));
        jPanel2.add(ToggleButtonFloodFill);

        buttonGroup1.add(ToggleButtonPen);
        ToggleButtonPen.setText(bundle.getString("Stift"));
        jPanel2.add(ToggleButtonPen);

        buttonGroup1.add(ToggleButtonReduce);
        ToggleButtonReduce.setText(bundle.getString("Verschlanken"));
        jPanel2.add(ToggleButtonReduce);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        add(jPanel2, gridBagConstraints);

        jLabel2.setText(bundle.getString("Toleranz"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 0, 5);
        add(jLabel2, gridBagConstraints);

        // Four decimals are shown, which is finer than the 0.001 arrow step, so values typed
        // between steps are kept as entered.
        SpinnerTol.setEditor(new JSpinner.NumberEditor(SpinnerTol, "0.0000"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 15);
        add(SpinnerTol, gridBagConstraints);

        // The item order must match the compare constants, because getFloodFillMode returns the
        // selected index itself and setFloodFillSuggestion uses it as an array index: 0 hue, 1
        // saturation, 2 brightness.
        ComboBoxMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{
            bundle.getString("Farbton"), bundle.getString("Saettigung"), bundle.getString("Helligkeit")}));
        // Brightness, at index 2, is selected initially.
        ComboBoxMode.setSelectedIndex(2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 0, 15);
        add(ComboBoxMode, gridBagConstraints);

        buttonGroup2.add(RadioButtonRelativ);
        // Relative is preselected, so getFloodFillBezug starts out returning COMPARE_RELATIV.
        RadioButtonRelativ.setSelected(true);
        RadioButtonRelativ.setText(bundle.getString("Relativ"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        add(RadioButtonRelativ, gridBagConstraints);

        buttonGroup2.add(RadioButtonAbsolut);
        RadioButtonAbsolut.setText(bundle.getString("Absolut"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(RadioButtonAbsolut, gridBagConstraints);

        jLabel3.setText(bundle.getString("Nachbarpunkte"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 0, 5);
        add(jLabel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 15);
        add(SpinnerNeighbours, gridBagConstraints);

        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        ButtonReduce.setText(bundle.getString("Schlanker"));
        jPanel3.add(ButtonReduce);

        ButtonClean.setText(bundle.getString("Aufraeumen"));
        jPanel3.add(ButtonClean);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        add(jPanel3, gridBagConstraints);

        ButtonSaveSymbol.setText(bundle.getString("Symbol speichern"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 15);
        add(ButtonSaveSymbol, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        // jPanel4 is an empty filler and the only cell with vertical weight. It takes all spare
        // height, so the controls stay at the top and the preview row is pushed to the bottom.
        gridBagConstraints.weighty = 1.0;
        add(jPanel4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 15, 5);
        // The previews share row 10: the bright one in column 0, the yellow one left-aligned in
        // column 1.
        add(previewSymbol1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 15, 15);
        add(previewSymbol2, gridBagConstraints);
    }

    /**
     * The controls are returned directly so callers can attach their listeners; the panel
     * registers no listeners of its own.
     */
    public JButton getButtonZoomIn() {
        return ButtonZoomIn;
    }

    public JButton getButtonZoomOut() {
        return ButtonZoomOut;
    }

    public JButton getButtonUndo() {
        return ButtonUndo;
    }

    public JButton getButtonRedo() {
        return ButtonRedo;
    }

    public JButton getButtonClean() {
        return ButtonClean;
    }

    public JToggleButton getToggleButtonFloodFill() {
        return ToggleButtonFloodFill;
    }

    public JToggleButton getToggleButtonPen() {
        return ToggleButtonPen;
    }

    public JToggleButton getToggleButtonReduce() {
        return ToggleButtonReduce;
    }

    public JButton getButtonReduce() {
        return ButtonReduce;
    }

    public JButton getButtonSaveSymbol() {
        return ButtonSaveSymbol;
    }

    /**
     * Fügt den KeyListener allen Buttons hinzu, damit z.B. Strg+Z auch wirkt, während ein Button den Fokus hat.
     */
    public void addButtonsKeyListener(KeyListener keyListener) {
        // Only these ten buttons get the listener. The spinners, combo box and radio buttons do
        // not, so keys pressed while one of them has focus never reach it. Calling this method
        // twice registers the listener twice.
        for (AbstractButton b : new AbstractButton[]{ButtonZoomIn, ButtonZoomOut, ButtonUndo, ButtonRedo,
            ToggleButtonFloodFill, ToggleButtonPen, ToggleButtonReduce, ButtonReduce, ButtonClean, ButtonSaveSymbol}) {
            b.addKeyListener(keyListener);
        }
    }

    /**
     * Setzt das Symbol der Vorschau.
     *
     * @param symbol anzuzeigendes Symbol
     */
    public void setPreviewSymbol(BufferedImage symbol) {
        // The same image object is given to both previews.
        previewSymbol1.setImage(symbol);
        previewSymbol2.setImage(symbol);
    }

    /**
     * Übernimmt den Vorschlag für die Toleranz des gewählten Vergleichs; darf außerhalb des Event-Threads
     * aufgerufen werden.
     *
     * @param suggestion Toleranzen, Index ist die Vergleichskonstante aus FloodFillOptions
     */
    public void setFloodFillSuggestion(final float[] suggestion) {
        // Runs later on the event thread. The mode is read when the runnable runs, not at call
        // time, and the suggestion array is read then as well, so changes made to it before that
        // point show up. The array needs an entry for each of the three combo indices.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Widening to double keeps the spinner value a Double like the numbers in its
                // model. Example: with mode 2 and suggestion {0.1f, 0.2f, 0.05f}, the spinner is
                // set to about 0.05.
                SpinnerTol.setValue((double) suggestion[getFloodFillMode()]);
            }
        });
    }

    @Override
    public double getFloodFillTol() {
        // Reads through Number, so this works whatever numeric type the model currently holds.
        return ((Number) SpinnerTol.getValue()).doubleValue();
    }

    @Override
    public int getFloodFillMode() {
        // die Liste steht in der Reihenfolge COMPARE_HUE, COMPARE_SATURATION, COMPARE_BRIGHTNESS
        return ComboBoxMode.getSelectedIndex();
    }

    @Override
    public int getFloodFillBezug() {
        // Any state in which absolut is not selected counts as relative.
        return RadioButtonAbsolut.isSelected() ? COMPARE_ABSOLUT : COMPARE_RELATIV;
    }

    @Override
    public int getReduceNeighbours() {
        // The model keeps this value within 1 to 49.
        return ((Number) SpinnerNeighbours.getValue()).intValue();
    }
}
