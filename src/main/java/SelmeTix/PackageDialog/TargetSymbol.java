/*
 * Extends the symbol panel into an editable slot with a context popup for cut, copy, paste and
 * delete, matching Ctrl+X, Ctrl+C, Ctrl+V and Delete keys, dragging out, and dropping in. The
 * constructor builds the menus first, then hands the first popup's four items to the superclass
 * for keyboard navigation, and installs the drag source, drop target and key listener. The
 * binSource flag marks the span of a drag started here, so the panel refuses its own drag and a
 * successful move clears it. Dropping and pasting both need a file list and an image in one
 * transfer, and drops from outside this JVM are refused.
 */
package SelmeTix.PackageDialog;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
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
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class TargetSymbol extends Symbol_2 {

    /**
     * True from the start of a drag out of this panel until dragDropEnd.
     */
    boolean binSource = false;

    public TargetSymbol() {
        super();
        this.initComponents();
        // Array order matches popup order so Up and Down follow what is shown; this must follow
        // initComponents, before which the items are null.
        this.popupMenuItems = new JMenuItem[]{jMenuItem1,jMenuItem2,jMenuItem3,jMenuItem4};
        this.jPopupMenu = jPopupMenu1;

        DragGestureListener dragGestureListener = new DragGestureListener() {

            @Override
            public void dragGestureRecognized(DragGestureEvent e) {
                // only a left-button drag, ignoring modifier keys, starts a drag
                if (symbol != null && imageFiles != null && (e.getTriggerEvent().getModifiersEx() & ~InputEvent.ALT_DOWN_MASK & ~InputEvent.ALT_GRAPH_DOWN_MASK &~InputEvent.CTRL_DOWN_MASK &~InputEvent.META_DOWN_MASK &~InputEvent.SHIFT_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK) {
                    // Example: Ctrl plus a left drag has BUTTON1 and CTRL set, masked down to
                    // BUTTON1, so it passes; a left plus right drag keeps BUTTON3 and fails. The
                    // flag is set before startDrag so this panel's own dragEnter already sees it.
                    binSource = true;
                    DragSourceListener dsl = new DragSourceListener() {

                        @Override
                        public void dragEnter(DragSourceDragEvent dsde) {
                        }

                        @Override
                        public void dragOver(DragSourceDragEvent dsde) {
                        }

                        @Override
                        public void dropActionChanged(DragSourceDragEvent dsde) {
                        }

                        @Override
                        public void dragExit(DragSourceEvent dse) {
                        }

                        @Override
                        public void dragDropEnd(DragSourceDropEvent dsde) {
                            binSource = false;
                            // Only a successful move empties the panel; a copy or a failed move
                            // leaves the image and list in place.
                            if (dsde.getDropAction() == DnDConstants.ACTION_MOVE && dsde.getDropSuccess()) {
                                setSymbolImage(null, null);
                                repaint();
                            }

                        }
                    };
                    // The transfer wraps the current image and list; the image also serves as the
                    // drag image at the drag origin, and a null cursor lets the drag source choose
                    // its default cursors.
                    SymbolTransfer trans = new SymbolTransfer(symbol, imageFiles);
                    e.startDrag(null, symbol, e.getDragOrigin(), trans, dsl);
                }
            }
        };
        DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);

        DropTargetListener dropTargetListener = new DropTargetListener() {

            @Override
            public void dragEnter(DropTargetDragEvent e) {
                // A drag that started on this panel cannot be dropped back onto it.
                if (binSource)
                    e.rejectDrag();
            }

            @Override
            public void dragExit(DropTargetEvent e) {
            }

            @Override
            public void dragOver(DropTargetDragEvent e) {
            }

            @Override
            public void drop(DropTargetDropEvent e) {
                List<?> files = null;
                BufferedImage bIm = null;
                boolean accept = false;
                try {
                    // Only transfers from within the same JVM are taken, such as a drag from
                    // another symbol panel.
                    if (!e.isLocalTransfer()) {
                        e.rejectDrop();
                        return;
                    }
                    Transferable tr = e.getTransferable();
                    DataFlavor[] flavors = tr.getTransferDataFlavors();
                    // acceptDrop is called at most once, on the first file-list or image flavor,
                    // using the proposed action; later matching flavors only read their data, and
                    // a repeated flavor overwrites the earlier value.
                    for (int i = 0; i < flavors.length; i++) {
                        if (flavors[i].isMimeTypeEqual(DataFlavor.javaFileListFlavor)) {
                            if (!accept) {
                                e.acceptDrop(e.getDropAction());
                                accept = true;
                            }
                            files = (List<?>)tr.getTransferData(flavors[i]);
                        } else if (flavors[i].isMimeTypeEqual(DataFlavor.imageFlavor)) {
                            if (!accept) {
                                e.acceptDrop(e.getDropAction());
                                accept = true;
                            }
                            bIm = (BufferedImage)tr.getTransferData(flavors[i]);
                        }
                    }
                } catch (Throwable t) {t.printStackTrace();}
                // Either no usable flavor means rejection; accepted with both parts means success;
                // accepted with one part missing, or a failed read after accepting, completes as a
                // failure.
                if (!accept) {
                    e.rejectDrop();
                } else if (files != null && bIm != null) {
                    setSymbolImage(bIm, files);
                    // Taking focus shows the highlight border and enables the keyboard shortcuts
                    // at once.
                    requestFocusInWindow();
                    e.dropComplete(true);
                } else {
                    e.dropComplete(false);
                }
            }

            @Override
            public void dropActionChanged(DropTargetDragEvent e) {
            }
        };
        new DropTarget(this, dropTargetListener);
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_C:
                        // The test compares modifiers for equality, so Ctrl+Shift+C does not copy,
                        // while Delete below clears regardless of modifiers.
                        if (e.getModifiers()==InputEvent.CTRL_MASK) copy();
                        break;
                    case KeyEvent.VK_V:
                        if (e.getModifiers()==InputEvent.CTRL_MASK) paste();
                        break;
                    case KeyEvent.VK_X:
                        if (e.getModifiers()==InputEvent.CTRL_MASK) cut();
                        break;
                    case KeyEvent.VK_DELETE:
                        setSymbolImage(null, null);
                        repaint();
                        break;
                }
            }
        });
    }

    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JPopupMenu jPopupMenu1;
    private JPopupMenu jPopupMenu2;
    private JMenuItem jMenuItem5;
    private JMenuItem jMenuItem6;
    private JSeparator jSeparator1;
    private JMenuItem jMenuItem7;

    /**
     * Builds two popup menus, but only jPopupMenu1 is attached to the panel, at the end.
     */
    private void initComponents() {
        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jPopupMenu2 = new JPopupMenu();
        jMenuItem5 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jSeparator1 = new JSeparator();
        jMenuItem7 = new JMenuItem();

        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        // Menu texts come from the TCSymbolRes resource bundle by key; a missing bundle or key
        // throws MissingResourceException and aborts construction.
        jMenuItem1.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Ausschneiden"));
        jMenuItem1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        jMenuItem2.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Kopieren"));
        jMenuItem2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem2);

        jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        jMenuItem3.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Einfuegen"));
        jMenuItem3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem3);

        // The Delete accelerator takes no modifier, matching the key listener's Delete case.
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        jMenuItem4.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Loeschen"));
        jMenuItem4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem4);

        jMenuItem5.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Hierher kopieren"));
        jPopupMenu2.add(jMenuItem5);

        jMenuItem6.setFont(new Font("Tahoma", Font.BOLD, 11));
        jMenuItem6.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Hierher verschieben"));
        jPopupMenu2.add(jMenuItem6);
        jPopupMenu2.add(jSeparator1);

        jMenuItem7.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Abbrechen"));
        jPopupMenu2.add(jMenuItem7);

        // The panel has no child components; the image is painted directly.
        setLayout(null);
        // Swing shows this popup on the platform's popup trigger, such as a right click.
        this.setComponentPopupMenu(jPopupMenu1);
    }

    /**
     * Clears both the image and the list and repaints, since setSymbolImage does not repaint.
     */
    private void jMenuItem4ActionPerformed(ActionEvent evt) {
        this.setSymbolImage(null, null);
        this.repaint();
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        this.paste();
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        this.copy();
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        this.cut();
    }

    /**
     * Reads the system clipboard and replaces the content only when both a file list and an image
     * were found; otherwise the panel stays as it was.
     */
    protected void paste() {
        List<?> files = null;
        BufferedImage bIm = null;
        try {
            // Any failure here, including an empty clipboard returning null or a read error, lands
            // in the catch below and leaves files or bIm null, so nothing is replaced.
            Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (DataFlavor f : flavors) {
                if (f.isMimeTypeEqual(DataFlavor.javaFileListFlavor)) {
                    files = (List<?>) tr.getTransferData(f);
                } else if (f.isMimeTypeEqual(DataFlavor.imageFlavor)) {
                    bIm = (BufferedImage)tr.getTransferData(f);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (files != null && bIm != null) {
            this.setSymbolImage(bIm, files);
            this.repaint();
        }
    }
}
