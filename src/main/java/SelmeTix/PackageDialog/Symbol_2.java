/*
 * A white, black-bordered panel that holds one image plus a list expected to contain files, paints
 * the image at its top-left corner, and can place both on the system clipboard by copy or cut. A
 * mouse press takes keyboard focus; focus swaps in a thick highlight border, and losing it
 * restores the thin black border and hides the popup. Subclasses supply popupMenuItems and
 * jPopupMenu; while that popup is visible, Up and Down move the armed item with wrap-around, Enter
 * fires the armed item, and Tab is swallowed.
 */
package SelmeTix.PackageDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class Symbol_2 extends JPanel {

	protected BufferedImage symbol = null;
	/**
	 * Kept as a wildcard list; getSymbolFiles filters it down to File elements when read.
	 */
	protected List<?> imageFiles = null;
	/**
	 * Filled by a subclass in popup order; while this or jPopupMenu is null, the keyboard
	 * navigation below does nothing.
	 */
	protected JMenuItem[] popupMenuItems = null;
	protected JPopupMenu jPopupMenu = null;

	public Symbol_2() {
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
		this.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// The highlight is copied into a plain Color at the moment focus arrives.
				setBorder(BorderFactory.createLineBorder(new Color(SystemColor.textHighlight.getRGB()), 3));
			}

			@Override
			public void focusLost(FocusEvent e) {
				setBorder(BorderFactory.createLineBorder(Color.BLACK));
				// The popup's keyboard handling lives on this panel, so a popup left open without
				// focus could no longer be driven by keys.
				if (jPopupMenu != null)
					jPopupMenu.setVisible(false);
			}
		});
		// keyboard navigation in the visible popup menu
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				if (jPopupMenu != null && popupMenuItems != null && jPopupMenu.isVisible()) {
					switch (evt.getKeyCode()) {
						case KeyEvent.VK_TAB:
							// Tab is consumed so focus cannot move away, which would fire
							// focusLost and close the popup.
							evt.consume();
							break;
						case KeyEvent.VK_ENTER:
							evt.consume();
							// Synthetic left-button mouseReleased events go to every listener of
							// the armed item, so it reacts as if clicked.
							for (int i = 0; i < popupMenuItems.length; i++) {
								if (popupMenuItems[i].isArmed()) {
									for (MouseListener ml : popupMenuItems[i].getMouseListeners()) {
										ml.mouseReleased(new MouseEvent(popupMenuItems[i], 0, evt.getWhen(), MouseEvent.BUTTON1, 0, 0, 1, false));
									}
								}
							}
							break;
						case KeyEvent.VK_UP:
							evt.consume();
							int i;
							// Up finds the armed item, disarms it and arms the one above; from
							// index 0 it wraps to the last, so with four items 0 goes to 3.
							for (i = 0; i < popupMenuItems.length; i++) {
								if (popupMenuItems[i].isArmed()) {
									popupMenuItems[i].setArmed(false);
									if (i==0) {
										setPopupMenuItemArmed(popupMenuItems[popupMenuItems.length-1], evt);
									} else
										setPopupMenuItemArmed(popupMenuItems[i-1], evt);
									break;
								}
							}
							// The loop ran to the end without a break only when no item was armed,
							// so Up starts at the bottom.
							if (i==popupMenuItems.length)
								setPopupMenuItemArmed(popupMenuItems[popupMenuItems.length-1], evt);
							break;
						case KeyEvent.VK_DOWN:
							evt.consume();
							// Down mirrors Up: with four items, an armed index 3 wraps to 0, and 1
							// moves to 2.
							for (i = 0; i < popupMenuItems.length; i++) {
								if (popupMenuItems[i].isArmed()) {
									popupMenuItems[i].setArmed(false);
									if (i==popupMenuItems.length-1) {
										setPopupMenuItemArmed(popupMenuItems[0], evt);
									} else
										setPopupMenuItemArmed(popupMenuItems[i+1], evt);
									break;
								}
							}
							// No item was armed, so Down starts at the top.
							if (i==popupMenuItems.length)
								setPopupMenuItemArmed(popupMenuItems[0], evt);
							break;
					}
				}
			}
		});
	}

    /**
     * Arms an item by sending it a synthetic mouseEntered instead of calling setArmed, so the item
     * reacts as it does to hover.
     */
    private void setPopupMenuItemArmed(JMenuItem mi, InputEvent evt) {
        for (MouseListener ml : mi.getMouseListeners()) {
            ml.mouseEntered(new MouseEvent(mi, 0, evt.getWhen(), 0, 0, 0, 0, false));
        }
    }

	/**
	 * Stores both references as given and does not repaint; callers repaint when the display must
	 * change.
	 */
	public void setSymbolImage(BufferedImage symb, List<?> files) {
		this.symbol = symb;
		this.imageFiles = files;
	}

	/**
	 * Returns null when no list is set; otherwise it builds a new Vector holding only the File
	 * elements, so a list of a File and a String yields just the File.
	 */
	public List<File> getSymbolFiles() {
		if (this.imageFiles == null)
			return null;
		Vector<File> files = new Vector<File>();
		for (Object item : this.imageFiles) {
			try {
				files.add((File) item);
			} catch (Exception e) {
			}
		}
		return files;
	}

	public BufferedImage getSymbolImage() {
		return this.symbol;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.symbol != null) {
			// Drawn unscaled at the origin; anything larger than the panel is clipped by its
			// bounds.
			g.drawImage(this.symbol, 0, 0, null);
		}
	}

	protected void copy() {
		// Copy needs both the image and the list; with either missing the clipboard is left
		// untouched.
		if (this.symbol != null && this.imageFiles != null) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new SymbolTransfer(this.symbol, this.imageFiles), null);
		}
	}

	protected void cut() {
		if (this.symbol != null && this.imageFiles != null) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new SymbolTransfer(this.symbol, this.imageFiles), null);
			// The panel is cleared only after the clipboard holds the transfer.
			this.setSymbolImage(null, null);
			this.repaint();
		}
	}
}
