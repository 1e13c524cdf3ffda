package Symbol;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Button, dessen Mindestgröße nicht unter einen einstellbaren Wert fällt.
 * Negative Werte lassen die jeweilige Richtung unverändert.
 */
public class MyButton extends JButton {

    private int minMinWidth = -1;
    private int minMinHeight = -1;

    /**
     * A negative limit leaves that direction as the look and feel computes it. Limits only raise
     * the value, never lower it.
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize();
        if (minMinWidth >= 0) {
            d.width = Math.max(d.width, minMinWidth);
        }
        if (minMinHeight >= 0) {
            d.height = Math.max(d.height, minMinHeight);
        }
        return d;
    }

    /**
     * Pass -1 for a direction that should not be limited.
     */
    public void setMinimumMinimumSize(int width, int height) {
        minMinWidth = width;
        minMinHeight = height;
    }
}
