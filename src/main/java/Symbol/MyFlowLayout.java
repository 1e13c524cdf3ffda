package Symbol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;

/**
 * FlowLayout, das die Höhe des Containers an die Lage seiner Komponenten
 * anpasst. Ändert sich die Höhe, wird der übergebene Parent neu gelegt;
 * ohne Parent wird revalidate() auf dem Container aufgerufen.
 */
public class MyFlowLayout extends FlowLayout {

    protected JComponent parent = null;

    public MyFlowLayout() {
    }

    public MyFlowLayout(JComponent parent) {
        this.parent = parent;
    }

    @Override
    public void layoutContainer(Container target) {
        // The order matters: getMinimumSize reads the component bounds that the layout has just
        // set.
        super.layoutContainer(target);
        int height = getMinimumSize(target).height;
        // Re-layout is needed when either the preferred height or the actual height differs from
        // the computed one.
        boolean reval =
                height != target.getPreferredSize().height || height != target.getSize().height;
        target.setPreferredSize(new Dimension(target.getPreferredSize().width, height));
        target.setSize(new Dimension(target.getSize().width, height));

        if (reval) {
            if (parent != null) {
                // The parent is laid out directly, not revalidated, so its new size for this
                // container takes effect at once.
                parent.getLayout().layoutContainer(parent);
            } else {
                // A target that is not a JComponent fails the cast; the failure is only printed.
                try {
                    ((JComponent) target).revalidate();
                } catch (Throwable t) {
                    System.out.println("nix revalidate");
                }
            }
        }
    }

    /**
     * Liefert als Mindestgröße die Werte aus getMinimumSize.
     **/
    @Override
    public java.awt.Dimension minimumLayoutSize(Container target) {
        Dimension min = getMinimumSize(target);
        return new Dimension(min.width, min.height);
    }

    @Override
    public java.awt.Dimension preferredLayoutSize(Container target) {
        // Keeps the FlowLayout width but at least the height that the current positions need, so
        // wrapped rows are not cut off.
        Dimension min = getMinimumSize(target);
        Dimension d = super.preferredLayoutSize(target);
        d = new Dimension(d.width, Math.max(min.height, d.height));
        return d;
    }

    /**
     * Berechnet die Mindestgröße aus den Komponenten: die Breite aus der
     * breitesten Komponente plus beidseitigem Abstand, die Höhe aus der am
     * weitesten unten liegenden Komponente plus einem Abstand.
     *
     * @param target Container, dessen Komponenten ausgewertet werden
     * @return die berechnete Mindestgröße
     */
    protected Dimension getMinimumSize(Container target) {
        Dimension min = new Dimension(0, 0);
        Component[] tarComps = target.getComponents();
        for (Component c : tarComps) {
            min.width = Math.max(min.width, c.getPreferredSize().width + 2 * getHgap());
            min.height = Math.max(min.height, c.getBounds().y + c.getPreferredSize().height + getHgap());
        }
        return min;
    }
}
