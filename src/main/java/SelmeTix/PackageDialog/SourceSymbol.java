/*
 * Displays a symbol that can be copied, deleted and, when built editable, edited, and that can be
 * dragged out but never accepts drops. The constructor builds the popup menu through
 * initComponents, then wires up keyboard, double-click and drag handlers. Ctrl+C and the copy item
 * call the inherited copy(). Delete, Enter and double-click become SourceSymbolEvents that
 * notifySourceSymbol sends to every registered SourceSymbolListener. The editable flag must be
 * stored before initComponents runs, because it decides whether the edit item and its separator
 * exist.
 */
package SelmeTix.PackageDialog;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class SourceSymbol extends Symbol_2 {

    /**
     * Registered listeners, guarded by this object's monitor and copied before each notification,
     * so listeners may add or remove themselves while being called.
     */
    private Vector<SourceSymbolListener> sourceSymbolListeners;
    /**
     * Fixed at construction; decides whether the edit item exists and whether Enter or a
     * double-click fire EDIT.
     */
    private boolean isEditable;
    
    public SourceSymbol(boolean editable) {
    	super();
    	// Must come before initComponents, which reads the flag; otherwise the edit item would
    	// stay null and the listener registration below would fail.
    	isEditable = editable;
        initComponents();      
        if (editable)
            jMenuItem3.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        notifySourceSymbol(SourceSymbolEvent.EDIT);
                    
                }
            });
        if (editable) {
            // Appended after copy and delete, so the edit entry sits last, below a separator.
            jPopupMenu1.add(jSeparator1);
            jPopupMenu1.add(jMenuItem3);
        }
        // Lists the same items the popup holds: two for read-only symbols, three for editable
        // ones.
        if (editable)
            popupMenuItems = new JMenuItem[] {jMenuItem1, jMenuItem2, jMenuItem3};
        else
            popupMenuItems = new JMenuItem[] {jMenuItem1, jMenuItem2};
        jPopupMenu = jPopupMenu1;
        
        // Initialise source symbol listeners vector.
        sourceSymbolListeners = new Vector<SourceSymbolListener>();
        
        // Listener für Dranggesten registrieren
        DragGestureListener dragGestureListener = new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent e) {
                // A drag starts only when the left button is the sole modifier held, so Shift or
                // Ctrl drags start nothing, and only when both symbol and imageFiles are present.
                if (symbol != null && imageFiles != null && e.getTriggerEvent().getModifiersEx() == InputEvent.BUTTON1_DOWN_MASK) {
                    Transferable trans = new SymbolTransfer(symbol, imageFiles);
                    // symbol is used as the drag image at offset (0,0); no drag source listener is
                    // attached.
                    e.startDrag(null, symbol, new Point(0, 0), trans, null);
                }
            }
        };
        DragSource dragSource = new DragSource();
        // Only the copy action is offered, so a drop elsewhere never moves this symbol away.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, dragGestureListener);
        
        // Drop Target setzen, Drop generell untersagen
        DropTargetListener dropTargetListener = new DropTargetListener() {
            // Every incoming drag is rejected on entry, so nothing can be dropped onto a symbol,
            // not even onto itself.
            public void dragEnter(DropTargetDragEvent e) { e.rejectDrag();}
            public void dragExit(DropTargetEvent e) {}
            public void dragOver(DropTargetDragEvent e) {}
            public void drop(DropTargetDropEvent e) {}
            public void dropActionChanged(DropTargetDragEvent e) {}
        };
        new DropTarget(this, dropTargetListener);
        
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Events already consumed elsewhere are ignored. Ctrl+C matches only with Ctrl as
                // the sole modifier. Delete fires regardless of editability, and Enter fires only
                // for editable symbols.
                if (! e.isConsumed()) {
                    // Strg + C = Kopieren
                    if (e.getKeyCode() == KeyEvent.VK_C && e.getModifiers() == InputEvent.CTRL_MASK)
                        copy();
                    else if (e.getKeyCode() == KeyEvent.VK_DELETE)
                        notifySourceSymbol(SourceSymbolEvent.DELETE);
                    else if (isEditable && e.getKeyCode() == KeyEvent.VK_ENTER)
                        notifySourceSymbol(SourceSymbolEvent.EDIT);
                }
            }
        });
        
        
        addMouseListener(new MouseAdapter() {
        
            public void mouseClicked(MouseEvent e) {
                // Only a click count of exactly 2 fires EDIT; a third click reports 3 and adds
                // nothing.
                if (isEditable && e.getClickCount() == 2)
                    notifySourceSymbol(SourceSymbolEvent.EDIT);
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        if (isEditable)
            jSeparator1 = new JSeparator();
        if (isEditable)
            jMenuItem3 = new JMenuItem();
        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();

        if (isEditable) {
            jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            // Label texts come from the TCSymbolRes bundle; a missing bundle or key throws while
            // the symbol is being built.
            jMenuItem3.setText(java.util.ResourceBundle.getBundle("TCSymbolRes").getString("Bearbeiten"));
        }

        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_MASK));
        jMenuItem1.setText(java.util.ResourceBundle.getBundle("TCSymbolRes").getString("Kopieren"));
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jPopupMenu1.add(jMenuItem1);

        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        jMenuItem2.setText(java.util.ResourceBundle.getBundle("TCSymbolRes").getString("Loeschen"));
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jPopupMenu1.add(jMenuItem2);

        setLayout(null);

        // Swing then shows the popup on the platform's popup trigger without a custom mouse
        // handler.
        setComponentPopupMenu(jPopupMenu1);
    }//GEN-END:initComponents

private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
    notifySourceSymbol(SourceSymbolEvent.DELETE);
}//GEN-LAST:event_jMenuItem2ActionPerformed

private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
    copy();
}//GEN-LAST:event_jMenuItem1ActionPerformed
    /** Add a SourceSymbolListener. This method is thread safe, although no
     * effort is made to ensure that the listener is added before any
     * events get fired.
     * @param ssl  A SourceSymbolListener instance.
     */
    public synchronized void addSourceSymbolListener(SourceSymbolListener ssl) {
        // Duplicates are kept, so a listener added twice is notified twice per event.
        sourceSymbolListeners.add(ssl);
    }

    /** Remove a SourceSymbolListener. This method is thread safe.
     * @param ssl  A SourceSymbolListener instance.
     */
    public synchronized void removeSourceSymbolListener(SourceSymbolListener ssl) {
        // Removes only the first occurrence, so a listener added twice stays registered once.
        sourceSymbolListeners.remove(ssl);
    }

    /** Notify all registered SourceSymbolListener listeners.
     * The listeners are called on a copy of the listener list.
     */
    protected void notifySourceSymbol(int modifiers) {
        // Within this class modifiers is always SourceSymbolEvent.DELETE or EDIT.
        SourceSymbolEvent ssEvent = new SourceSymbolEvent(this, modifiers);
        Vector<?> copyOnWriteList;
        synchronized (this) {
            // The snapshot taken under the lock means additions or removals made during delivery
            // take effect only from the next notification.
            copyOnWriteList = (Vector) sourceSymbolListeners.clone();
        }
        for (int i = 0; i < copyOnWriteList.size(); i++) {
            try {
                ((SourceSymbolListener) copyOnWriteList.elementAt(i)).actionPerformed(ssEvent);
            } catch (Throwable t) {
                // A failing listener is logged and skipped, so the remaining listeners still
                // receive the event.
                t.printStackTrace();
            }
        }
    }
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    /**
     * Stays null, like jSeparator1, for symbols built non-editable.
     */
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JSeparator jSeparator1;
    
}
