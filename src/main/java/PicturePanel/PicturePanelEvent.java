/*
 * Event object carrying only its source, passed to PicturePanelListener callbacks.
 */
package PicturePanel;

import java.util.EventObject;

public class PicturePanelEvent extends EventObject {
	public PicturePanelEvent(Object source) {
		super(source);
	}
}
