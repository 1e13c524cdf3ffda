/*
 * Shows a wait message while another thread works and closes itself by polling. A Swing timer
 * checks the volatile busy flag every 100 ms on the event thread and disposes of the dialog once
 * the worker has set the flag to false. The timer runs from setVisible(true) until dispose, and
 * every close path goes through dispose: the timer, the optional cancel button and the window's
 * own close action.
 */
package WaitDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Bitte-warten-Dialog. Er schließt sich selbst, sobald <code>busy</code> false ist.
 */
public class WaitDialog_2 extends JDialog {

    /**
     * Solange true, bleibt der Dialog offen; wird vom rechnenden Thread auf false gesetzt.
     */
    public volatile boolean busy = true;

    private final Timer timer;

    public WaitDialog_2(Frame owner, boolean modal, boolean cancelable) {
        super(owner, modal);
        ResourceBundle bundle = ResourceBundle.getBundle("TCSymbolRes");
        setTitle(bundle.getString("TCSymbol"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        JLabel jLabel1 = new JLabel(bundle.getString("BitteWarten"));
        jLabel1.setBorder(BorderFactory.createEmptyBorder(20, 30, 10, 30));
        getContentPane().add(jLabel1, BorderLayout.CENTER);

        // Cancelling only closes the dialog; busy is left unchanged.
        if (cancelable) {
            JPanel jPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            JButton jButton1 = new JButton(bundle.getString("Abbrechen"));
            jButton1.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            jPanel1.add(jButton1);
            getContentPane().add(jPanel1, BorderLayout.SOUTH);
        }

        // schließt den Dialog, sobald die Arbeit getan ist
        timer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!busy) {
                    dispose();
                }
            }
        });
        pack();
    }

    @Override
    public void setVisible(boolean b) {
        // The timer is started before super.setVisible because, for a modal dialog, that call
        // blocks until the dialog closes; a timer started afterwards would come too late to close
        // it.
        if (b) {
            timer.start();
        }
        super.setVisible(b);
    }

    @Override
    public void dispose() {
        // Stopping the timer first ends the polling, so a closed dialog is not disposed again on
        // every later tick.
        timer.stop();
        super.dispose();
    }
}
