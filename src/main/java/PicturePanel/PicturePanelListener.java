/*
 * Listener contract with one callback per panel event: the symbol changed, cutting became
 * available, and undo and redo each became enabled or disabled.
 */
package PicturePanel;

import java.util.EventListener;

/**
 * Empfänger der PicturePanelEvents.
 */
public interface PicturePanelListener extends EventListener {

    void symbolChanged(PicturePanelEvent evt);

    void cutEnabled(PicturePanelEvent evt);

    void undoEnabled(PicturePanelEvent evt);

    void undoDisabled(PicturePanelEvent evt);

    void redoEnabled(PicturePanelEvent evt);

    void redoDisabled(PicturePanelEvent evt);
}
