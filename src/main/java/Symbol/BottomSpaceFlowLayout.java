/*
 * Self-sizing flow layout whose minimum height ends below the lowest component with a margin equal
 * to the first component's left offset whenever that offset is larger than the horizontal gap.
 */
package Symbol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;

public class BottomSpaceFlowLayout extends MyFlowLayout {

    public BottomSpaceFlowLayout() {
    }

    public BottomSpaceFlowLayout(JComponent parent) {
        super(parent);
    }

    @Override
    protected Dimension getMinimumSize(Container target) {
        Dimension min = new Dimension(0, 0);
        Component[] tarComps = target.getComponents();
        for (Component c : tarComps) {
            min.width = Math.max(min.width, c.getPreferredSize().width + 2 * getHgap());
            min.height = Math.max(min.height, c.getBounds().y + c.getPreferredSize().height + getHgap());
        }
        int w = 0;
        if (tarComps.length > 0) {
            w = tarComps[0].getBounds().x;
        }
        // Swaps the hgap bottom margin for the first component's x if that is larger: hgap 5,
        // lowest bottom edge 100 and x 10 give 105 - 5 + 10 = 110.
        min.height = Math.max(min.height, min.height - getHgap() + w);
        return min;
    }
}
