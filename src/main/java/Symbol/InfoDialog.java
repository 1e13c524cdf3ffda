package Symbol;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InfoDialog extends JDialog {

    private JImagePane jImagePane1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;

    public InfoDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // An IOException from loading the picture is caught and ignored, so the dialog is still
        // created.
        try {
            jImagePane1.setImage("/MIWE_myTC24.gif");
        } catch (IOException e) {
        }
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jImagePane1 = new JImagePane();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // Closing disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("TCSymbolRes");
        setTitle(bundle.getString("Info"));
        setBounds(new Rectangle(0, 0, 0, 0));
        // Window.pack enlarges the dialog to this minimum, so it is at least 400 x 300 despite the
        // zero bounds above; not being resizable, it then keeps that packed size.
        setMinimumSize(new Dimension(400, 300));
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        GroupLayout jImagePane1Layout = new GroupLayout(jImagePane1);
        jImagePane1.setLayout(jImagePane1Layout);
        // The pane has no children; each axis gets one gap with minimum and preference 0 and
        // maximum Short.MAX_VALUE, so the layout itself requests no space.
        jImagePane1Layout.setHorizontalGroup(
                jImagePane1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        jImagePane1Layout.setVerticalGroup(
                jImagePane1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 0, 0);
        jPanel1.add(jImagePane1, gridBagConstraints);

        // Style 1 is Font.BOLD; the version text is fixed here rather than taken from the bundle.
        jLabel1.setFont(new Font("Tahoma", 1, 30)); // NOI18N
        jLabel1.setLabelFor(jImagePane1);
        jLabel1.setText(" 1.1.2");
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanel1.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // The picture row gets 60 px above and 100 px below inside the content pane.
        gridBagConstraints.insets = new java.awt.Insets(60, 0, 100, 0);
        getContentPane().add(jPanel1, gridBagConstraints);

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText(bundle.getString("Copyright"));
        jLabel2.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 15);
        getContentPane().add(jLabel2, gridBagConstraints);

        pack();
    }

    public static void main(String args[]) {

        // Builds the dialog on the event dispatch thread, modal, owned by a new hidden frame.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new InfoDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }
}
