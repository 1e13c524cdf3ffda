/*
 * Implements the PicturePanelListener callbacks with empty bodies, so a listener can extend it and
 * override only the panel events it needs, such as undo or redo state changes.
 */
package PicturePanel;

public class PicturePanelAdapter implements PicturePanelListener {

	@Override
	public void symbolChanged(PicturePanelEvent ppEvent) {
	}

	@Override
	public void cutEnabled(PicturePanelEvent ppEvent) {
	}

	@Override
	public void undoEnabled(PicturePanelEvent ppEvent) {
	}

	@Override
	public void undoDisabled(PicturePanelEvent ppEvent) {
	}

	@Override
	public void redoEnabled(PicturePanelEvent ppEvent) {
	}

	@Override
	public void redoDisabled(PicturePanelEvent ppEvent) {
	}
}
