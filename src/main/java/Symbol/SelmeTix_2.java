/*
 * Runs a Swing desktop frame that turns loaded images into small BMP symbols (product mode, in
 * three size variants) or advertising banners (banner mode), and hands finished elements to a
 * package dialog. The frame starts on a fixed-size start screen; a start button or mode menu item
 * replaces it with a split pane whose right side is always the shared PicturePanel_2 and whose
 * left side is swapped between load, cut, background-finding and load-next panels as the user
 * moves through the workflow. The field modus and the gui mode held in imageSize together choose
 * the target folder, symbol sizes and radio selection. The enabled state of the save menu item
 * doubles as the "unsaved symbol" flag that closing, mode switches, opening and packaging all
 * check before they discard work. Only one picture-panel listener is registered at a time: each
 * new left panel removes the previous one first.
 */
package Symbol;

import PicturePanel.PicturePanelAdapter;
import PicturePanel.PicturePanelEvent;
import PicturePanel.PicturePanelListener;
import PicturePanel.PicturePanel_2;

import SelmeTix.PackageDialog.PackageDialog;
import SelmeTix.PackageDialog.PackageDialogBanner;

import Tools.BoolContainer;
import Tools.ImageSize;

import WaitDialog.WaitDialog_2;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * <p>
 * Frame-Klasse</p>
 * <p>
 * Bezeichnung: SelmeTix</p>
 */
public class SelmeTix_2 extends JFrame {

    /**
     * Values of modus: the start screen, product editing, and banner editing.
     */
    private static final int MODUS_START = 0;
    private static final int MODUS_PRODUCT = 1;
    private static final int MODUS_BANNER = 2;
    /**
     * Default split-pane divider position in pixels; the third gui mode (value 2) uses 350 instead
     * because its left panel needs more room.
     */
    private static final int PREFERED_DIVIDER_LOCATION = 228;
    private JSplitPane jSplitPane1;
    private PicturePanel_2 picturePanel;
    /**
     * Banner preview dialog, created lazily on the first preview request and reused afterwards.
     */
    private ImageDialog previewDialog = null;
    /**
     * Base name of the symbol file being edited, without suffix; null means the next save creates
     * a fresh temp-named file, otherwise the save overwrites files built from this name.
     */
    private String filename = null;
    /**
     * Shared zoom handlers, attached to the zoom buttons of every cut and background panel so each
     * panel drives the same picture panel.
     */
    private ActionListener listenerZoomIn, listenerZoomOut;
    /**
     * The listener currently registered on picturePanel; kept so it can be removed before a new
     * left panel installs its own.
     */
    private PicturePanelListener picturePanelListener = null;
    /**
     * Application data folder under which the Produkt and Werbung subfolders hold saved elements;
     * null when user.home is not set.
     */
    private File directory;
    private Preferences userPrefs;
    /**
     * Starts on the start screen; formWindowClosed relies on this value to skip saving window
     * bounds.
     */
    private int modus = MODUS_START;
    /**
     * Holds the gui mode (0, 1 or 2) and the big and small symbol edge lengths used for cutting,
     * saving and packaging.
     */
    private ImageSize imageSize;

    /**
     * Erzeugt ein neues Objekt der Klasse SelmeTix
     */
    public SelmeTix_2() {
        // Every setup step sits in one try so that a missing resource or any other startup failure
        // ends in an error dialog and exit code 1 instead of a half-built window.
        try {
            // Must run first, because all later steps use the components it creates.
            initComponents();
            try {
                // A missing start image is ignored; the start screen then shows only its buttons.
                jImagePane1.setImage("/startscreen.gif");
            } catch (IOException e) {
            }
            // Per-user preferences node shared by window bounds, the file chooser path, look and
            // feel and package dialog settings.
            userPrefs = Preferences.userRoot().node("MIWE").node("MIWE myTC");
            final Preferences mainframe = userPrefs.node("Hauptfenster");
            imageSize = new ImageSize();
            try {
                // Restores the last folder used in the open dialog, but only if it still exists as
                // a directory; failures leave the chooser at its default.
                String s = mainframe.get("BildOeffnenPfad", null); // Standardwert: null
                if (s != null) {
                    File f = new File(s);
                    if (f.isDirectory()) {
                        jFileChooser1.setCurrentDirectory(f);
                    }
                }
            } catch (Exception e) {
            }

            // The stored value is "Cross" or "System", defaulting to "System"; since
            // initComponents preselects the cross-platform item, only the system case needs to be
            // applied here, and the radio item is switched only if the look and feel was actually
            // set.
            String laf = userPrefs.get("LookAndFeel", "System");
            if (!laf.equals("Cross")) {
                if (jRadioButtonMenuItemLaFActionPerformed(jRadioButtonMenuItemLaFOS)) {
                    jRadioButtonMenuItemLaFOS.setSelected(true);
                }
            }

            setIconImage(ImageIO.read(getClass().getResource("/MIWE_myTC.bmp")));

            // One filter covers every listed extension in both cases and is made the active
            // filter, so the chooser opens showing image files only.
            FileNameExtensionFilter imageExtensionFilter = new FileNameExtensionFilter(ResourceBundle.getBundle("TCSymbolRes").getString("Alle Bilddateien"),
                    "bmp", "jpg", "JPG", "jpeg", "JPEG", "gif", "GIF", "png", "PNG", "wbmp", "WBMP");
            jFileChooser1.addChoosableFileFilter(imageExtensionFilter);
            jFileChooser1.setFileFilter(imageExtensionFilter);
            picturePanel = new PicturePanel_2();
            picturePanel.setEnabled(true);

            listenerZoomIn = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    picturePanel.zoomIn();
                }
            };
            listenerZoomOut = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    picturePanel.zoomOut();
                }
            };

            // Derives the application data folder: a system preference appdatapath, if present,
            // contributes its segment from the last '/' onward (for "C:/Data/Apps" that is
            // "/Apps"); otherwise os.name picks the layout, matching "linux" exactly and "windows"
            // as a substring, both case-insensitive, with a third layout for all other systems.
            String home = System.getProperty("user.home");
            if (home != null) {
                String dir = null;
                try {
                    dir = Preferences.systemRoot().node("MIWE").node("MIWE myTC").get("appdatapath", null);
                } catch (Exception e) {
                }
                if (dir == null) {
                    final String osname = System.getProperty("os.name"); //Betriebssystem
                    if (osname != null && osname.toLowerCase(Locale.ENGLISH).equals("linux")) {
                        directory = new File(home + File.separator + ".MIWE myTC");
                    } else if (osname != null && osname.toLowerCase(Locale.ENGLISH).contains("windows")) {
                        directory = new File(home +
                                File.separator + "Anwendungsdaten" + File.separator + "MIWE" +
                                File.separator + "MIWE myTC");
                    } else {
                        directory = new File(home + File.separator + "MIWE" + File.separator + "MIWE_myTC");
                    }
                } else {
                    directory = new File(home + File.separator +
                            dir.substring(dir.lastIndexOf('/')) +
                            File.separator + "MIWE" + File.separator + "MIWE myTC");
                }
            } else {
                directory = null;
            }
            // Packs to the start screen's preferred size before centering, so getSize below
            // returns the real size.
            pack();

            // Centers the frame; for a 1920x1080 screen and a 640x480 frame the origin is (640,
            // 300), and Math.max keeps the top edge on screen when the frame is taller than the
            // screen.
            final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            final Dimension frameSize = this.getSize();
            this.setLocation((d.width - frameSize.width) / 2,
                    Math.max(0, (d.height - frameSize.height) / 2));
        } catch (final MissingResourceException ex) {
            // The fallback title and message are used when the resource bundle itself cannot
            // supply them.
            String title = "myTC";
            try {
                title = ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol");
            } catch (Exception e) {
            }
            String message = "The Resourcefile is damaged";
            try {
                message = ResourceBundle.getBundle("TCSymbolRes").getString("FehlerResourceDatei");
            } catch (Exception e) {
            }
            jOptionPane1.showMessageDialog(this,
                    message,
                    title,
                    JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        } catch (final Exception ex) {
            String title = "myTC";
            try {
                title = ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol");
            } catch (Exception e) {
            }
            // Falls back to a fixed text when the exception carries no message, so the dialog is
            // never empty.
            String message = ex.getLocalizedMessage();
            if (message == null || message.length() == 0) {
                message = "Error!";
            }

            jOptionPane1.showMessageDialog(this,
                    message,
                    title,
                    JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jFileChooser1 = new javax.swing.JFileChooser();
        jOptionPane1 = new javax.swing.JOptionPane();
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jImagePane1 = new JImagePane();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItem4 = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItem5 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jRadioButtonMenuItemProduct = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemProduct1 = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItem2 = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBanner = new javax.swing.JRadioButtonMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenu4 = new javax.swing.JMenu();
        jRadioButtonMenuItemLaFOS = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemLaFSwing = new javax.swing.JRadioButtonMenuItem();
        jMenu5 = new javax.swing.JMenu();
        jMenuItem2 = new javax.swing.JMenuItem();

        // Closing is routed through windowClosing to closeWindow, which may ask to save and can
        // cancel; windowClosed then ends the process.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("TCSymbolRes"); // NOI18N
        setTitle(bundle.getString("TCSymbol")); // NOI18N
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new java.awt.Dimension(640, 480));
        // The start screen is fixed-size; loadOldBounds makes the frame resizable once editing
        // begins.
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jImagePane1.setLayout(new java.awt.GridBagLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.GridLayout(1, 0, 10, 0));

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new java.awt.GridLayout(2, 0, 0, 5));

        jButton1.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        jButton1.setText(bundle.getString("MIWETC")); // NOI18N
        jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton1);

        jButton3.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        jButton3.setText(bundle.getString("MIWEgo")); // NOI18N
        jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton3);

        jPanel1.add(jPanel2);

        jButton2.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        jButton2.setText(bundle.getString("Werbebanner")); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton2);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jImagePane1.add(jPanel1, gridBagConstraints);

        getContentPane().add(jImagePane1, java.awt.BorderLayout.CENTER);

        jMenu1.setText(bundle.getString("Datei")); // NOI18N

        jMenuItem1.setText(bundle.getString("Oeffnen")); // NOI18N
        // Open, save and package start disabled; loadOldBounds enables open, while save and
        // package follow the editing state.
        jMenuItem1.setEnabled(false);
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem3.setText(bundle.getString("Symbol speichern")); // NOI18N
        jMenuItem3.setEnabled(false);
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem3);
        jMenu1.add(jSeparator1);

        jMenuItem4.setText(bundle.getString("Neues Paket")); // NOI18N
        jMenuItem4.setEnabled(false);
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem4);
        jMenu1.add(jSeparator2);

        jMenuItem5.setText(bundle.getString("Beenden")); // NOI18N
        jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem5ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem5);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("myTC")); // NOI18N
        // The mode menu stays disabled until a start button has built the split pane that its
        // handlers use.
        jMenu2.setEnabled(false);

        buttonGroup2.add(jRadioButtonMenuItemProduct);
        jRadioButtonMenuItemProduct.setText(bundle.getString("ProduktbildMIWETC")); // NOI18N
        jRadioButtonMenuItemProduct.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemProductActionPerformed(evt);
            }
        });
        jMenu2.add(jRadioButtonMenuItemProduct);

        buttonGroup2.add(jRadioButtonMenuItemProduct1);
        jRadioButtonMenuItemProduct1.setText(bundle.getString("ProduktbildMIWEgo")); // NOI18N
        jRadioButtonMenuItemProduct1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemProduct1ActionPerformed(evt);
            }
        });
        jMenu2.add(jRadioButtonMenuItemProduct1);

        buttonGroup2.add(jRadioButtonMenuItem2);
        jRadioButtonMenuItem2.setText(bundle.getString("ProduktbildMIWErollin")); // NOI18N
        jRadioButtonMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItem2ActionPerformed(evt);
            }
        });
        jMenu2.add(jRadioButtonMenuItem2);

        buttonGroup2.add(jRadioButtonMenuItemBanner);
        jRadioButtonMenuItemBanner.setText(bundle.getString("Werbebanner")); // NOI18N
        jRadioButtonMenuItemBanner.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBannerActionPerformed(evt);
            }
        });
        jMenu2.add(jRadioButtonMenuItemBanner);

        jMenuBar1.add(jMenu2);

        jMenu3.setText(bundle.getString("Ansicht")); // NOI18N

        jMenu4.setText(bundle.getString("Look and Feel")); // NOI18N

        buttonGroup1.add(jRadioButtonMenuItemLaFOS);
        jRadioButtonMenuItemLaFOS.setText(bundle.getString("Betriebssystem")); // NOI18N
        jRadioButtonMenuItemLaFOS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemLaFOSActionPerformed(evt);
            }
        });
        jMenu4.add(jRadioButtonMenuItemLaFOS);

        buttonGroup1.add(jRadioButtonMenuItemLaFSwing);
        // Preselected to match Swing's default look and feel; the constructor may switch to the
        // system item.
        jRadioButtonMenuItemLaFSwing.setSelected(true);
        jRadioButtonMenuItemLaFSwing.setText(bundle.getString("Java")); // NOI18N
        jRadioButtonMenuItemLaFSwing.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemLaFSwingActionPerformed(evt);
            }
        });
        jMenu4.add(jRadioButtonMenuItemLaFSwing);

        jMenu3.add(jMenu4);

        jMenuBar1.add(jMenu3);

        jMenu5.setText(bundle.getString("Über")); // NOI18N

        jMenuItem2.setText(bundle.getString("Info...")); // NOI18N
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu5.add(jMenuItem2);

        jMenuBar1.add(jMenu5);

        setJMenuBar(jMenuBar1);

        // Reached only by dispose, which closeWindow calls after any save question is settled.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // wird aufgerufen, wenn das Fenster geschlossen wurde
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Fensterpositionen speichern
        if (modus != MODUS_START) {
            // Bounds are stored only after leaving the start screen, so the fixed start-screen
            // size never replaces the remembered editing bounds that loadOldBounds restores.
            try {
                final Preferences mainframe = userPrefs.node("Hauptfenster");
                mainframe.putInt("X", getLocation().x);
                mainframe.putInt("Y", getLocation().y);
                mainframe.putInt("Width", getSize().width);
                mainframe.putInt("Height", getSize().height);
                mainframe.put("BildOeffnenPfad", jFileChooser1.getCurrentDirectory().getAbsolutePath());
            } catch (Exception e) {
            }
        }
        // Ends the whole process, not only this frame.
        System.exit(0);		        // Fenster beenden
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        closeWindow();
    }

    private void jMenuItem5ActionPerformed(java.awt.event.ActionEvent evt) {

        closeWindow();
    }

    /**
     * With unsaved work (save item enabled) the user chooses: Yes closes only if the save
     * succeeds, No closes without saving, and Cancel or dismissing the dialog keeps the window
     * open.
     */
    private void closeWindow() {
        if (jMenuItem3.isEnabled()) {
            switch (showConfirmDialogSave()) {
                case JOptionPane.YES_OPTION:
                    try {
                        if (helpSave()) {
                            setVisible(false);      //Fenster schließen
                            dispose();
                        }
                    } catch (final Exception ex) {
                        // A save that throws leaves the window open after reporting the error.
                        showErrorMessageSave(null, ex.getLocalizedMessage());
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    setVisible(false);      //Fenster schließen
                    dispose();
                    break;
                default:
                    break;
            }
        } else {
            setVisible(false);      //Fenster schließen
            dispose();
        }
    }

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {
        final InfoDialog id = new InfoDialog(this, true);
        // Centers the modal info dialog over this frame before showing it.
        id.setLocation(getX() + (getWidth() - id.getWidth()) / 2, getY() + (getHeight() - id.getHeight()) / 2);
        id.setIconImage(getIconImage());
        id.setVisible(true);
    }

    private void jRadioButtonMenuItemBannerActionPerformed(java.awt.event.ActionEvent evt) {
        // Keeps the current gui mode, so returning to product mode later resumes the same size
        // variant.
        jRadioButtonMenuItemProductActionPerformed(MODUS_BANNER, imageSize.getGuiModus());
    }

    /**
     * Re-selects the radio item matching the current state; needed after a cancelled switch
     * because the button group already moved the selection to the clicked item.
     */
    private void setRadioButtonMenuItemModusSelected() {
        if (modus == MODUS_BANNER) {
            jRadioButtonMenuItemBanner.setSelected(true);
        } else {
            switch (imageSize.getGuiModus()) {
                case 0:
                    jRadioButtonMenuItemProduct.setSelected(true);
                    break;
                case 1:
                    jRadioButtonMenuItemProduct1.setSelected(true);
                    break;
                case 2:
                    jRadioButtonMenuItem2.setSelected(true);
                    break;
                default:
                    jRadioButtonMenuItemProduct.setSelected(true);
            }
        }
    }

    /**
     * Switches to a new mode and gui mode and resets the left panel to a fresh load panel; with
     * unsaved work it first asks to save, and a failed save, an exception or Cancel restores the
     * old radio selection and leaves everything unchanged.
     */
    private void jRadioButtonMenuItemProductActionPerformed(int newMode, int newGuiModus) {
        if (jMenuItem3.isEnabled()) {
            switch (showConfirmDialogSave()) {
                case JOptionPane.YES_OPTION:
                    try {
                        if (helpSave()) {
                            // A successful save finishes the current symbol, so the next one gets
                            // a new file name.
                            filename = null;
                        } else {
                            setRadioButtonMenuItemModusSelected();
                            return;
                        }
                    } catch (final Exception ex) {
                        showErrorMessageSave(null, ex.getLocalizedMessage());
                        setRadioButtonMenuItemModusSelected();
                        return;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    setRadioButtonMenuItemModusSelected();
                    return;
            }
        }
        imageSize.setGuiModus(newGuiModus); // erst nach dem Speichern im bisherigen Modus
        // Resets the divider, which the third gui mode may have moved to 350.
        jSplitPane1.setDividerLocation(PREFERED_DIVIDER_LOCATION);

        final LoadPanel lp = new LoadPanel();
        lp.getButtonLoad().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuItem1ActionPerformed(e);
            }
        });

        if (newMode == MODUS_BANNER) {
            lp.setInfoText(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungDateiOeffnenBanner"));
        }
        jSplitPane1.setLeftComponent(lp);
        // Clears the picture and disables saving, so the new mode starts with nothing to save.
        picturePanel.setPicture(null);
        getContentPane().validate();
        jMenuItem3.setEnabled(false);
        modus = newMode;
        // Runs after modus is set, because it picks the folder and pushes the gui mode to the
        // picture panel based on it.
        checkCreatePackage();
    }

    private void jRadioButtonMenuItemProductActionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonMenuItemProductActionPerformed(MODUS_PRODUCT, 0);
    }

    /**
     * Leaves the fixed start screen: enables resizing and the open item, then applies the stored
     * bounds, where each missing key falls back to the frame's current value.
     */
    private void loadOldBounds() {
        setResizable(true);
        jMenuItem1.setEnabled(true);
        final Preferences mainframe = userPrefs.node("Hauptfenster");
        final Rectangle r = getBounds();
        try {
            r.x = mainframe.getInt("X", r.x);
            r.y = mainframe.getInt("Y", r.y);
            r.width = mainframe.getInt("Width", r.width);
            r.height = mainframe.getInt("Height", r.height);
        } catch (Exception e) {
        }
        setBounds(r);
    }

    /**
     * Starts banner editing from the start screen by replacing the start content with a split
     * pane, the shared picture panel on the right and a load panel with banner instructions on the
     * left.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        loadOldBounds();

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        jSplitPane1 = new JSplitPane();
        jSplitPane1.setContinuousLayout(true);
        jSplitPane1.setDividerLocation(PREFERED_DIVIDER_LOCATION);
        getContentPane().add(jSplitPane1);
        jSplitPane1.setRightComponent(picturePanel);
        final LoadPanel lp = new LoadPanel();
        lp.getButtonLoad().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuItem1ActionPerformed(e);
            }
        });
        lp.setInfoText(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungDateiOeffnenBanner"));
        jSplitPane1.setLeftComponent(lp);
        getContentPane().validate();
        jMenu1.setEnabled(true);
        jMenu2.setEnabled(true);
        modus = MODUS_BANNER;
        checkCreatePackage();
        setRadioButtonMenuItemModusSelected();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        // The first start button chooses gui mode 0 before building the product editing layout.
        imageSize.setGuiModus(0);
        startImageEdit();
    }

    /**
     * Enables the package item only if the current mode's element folder exists with content: the
     * banner folder needs at least one entry, a product folder at least two.
     */
    private void checkCreatePackage() {
        if (modus == MODUS_BANNER) {
            File f = new File(new File(directory, "Werbung"), "Elemente");
            jMenuItem4.setEnabled(f.isDirectory() && f.list().length > 0);
        } else {
            // Also tells the picture panel the current gui mode, which is why mode switches call
            // this method.
            picturePanel.setGuiModus(imageSize.getGuiModus());
            File f;
            // Gui modes 0, 1 and 2 map to the Elemente, Elemente2 and Elemente3 subfolders; any
            // other value falls back to Elemente, matching helpSave.
            switch (imageSize.getGuiModus()) {
                case 0:
                    f = new File(new File(directory, "Produkt"), "Elemente");
                    break;
                case 1:
                    f = new File(new File(directory, "Produkt"), "Elemente2");
                    break;
                case 2:
                    f = new File(new File(directory, "Produkt"), "Elemente3");
                    break;
                default:
                    f = new File(new File(directory, "Produkt"), "Elemente");
            }
            jMenuItem4.setEnabled(f.isDirectory() && f.list().length > 1);
        }
    }

    /**
     * Persists the choice only if the look and feel was actually applied, and flushes so it is
     * stored right away.
     */
    private void jRadioButtonMenuItemLaFSwingActionPerformed(java.awt.event.ActionEvent evt) {
        if (jRadioButtonMenuItemLaFActionPerformed(evt.getSource())) {
            userPrefs.put("LookAndFeel", "Cross");
            try {
                userPrefs.flush();
            } catch (BackingStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void jRadioButtonMenuItemLaFOSActionPerformed(java.awt.event.ActionEvent evt) {
        if (jRadioButtonMenuItemLaFActionPerformed(evt.getSource())) {
            userPrefs.put("LookAndFeel", "System");
            try {
                userPrefs.flush();
            } catch (BackingStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Applies the look and feel belonging to the clicked radio item and returns whether it took
     * effect; an unknown source or a failure to set it returns false.
     */
    private boolean jRadioButtonMenuItemLaFActionPerformed(Object evtSource) {
        String laf = null;
        if (evtSource == jRadioButtonMenuItemLaFOS) {
            laf = UIManager.getSystemLookAndFeelClassName();
        } else if (evtSource == jRadioButtonMenuItemLaFSwing) {
            laf = UIManager.getCrossPlatformLookAndFeelClassName();
        } else {
            return false;
        }

        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Fenster aktualisieren
        for (Frame f : Frame.getFrames()) {
            SwingUtilities.updateComponentTreeUI(f);
            for (Window w : f.getOwnedWindows()) {
                SwingUtilities.updateComponentTreeUI(w);
            }
        }
        // The file chooser is refreshed separately, since it belongs to no window tree while it is
        // not shown.
        SwingUtilities.updateComponentTreeUI(jFileChooser1);
        if (modus == MODUS_START) {
            // Only the start screen is repacked, because editing mode keeps the user's window
            // size.
            pack();
        }
        return true;
    }

    // wird aufgerufen, wenn ein Paketerstellungsdialog geöffnet wird
    private void jMenuItem4ActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the modal package dialog for the current mode; after it closes, an element chosen
        // in it for editing is loaded straight into the background-finding stage.
        try {
            Preferences packDialog = null;
            // Banner and product packaging keep their dialog settings in separate preference
            // nodes; if the lookup fails the dialog gets null.
            try {
                if (modus == MODUS_BANNER) {
                    packDialog = userPrefs.node("WerbungPaketdialog");
                } else {
                    packDialog = userPrefs.node("ProduktPaketdialog");
                }
            } catch (Exception e) {
            }
            PackageDialog pd = null;
            if (modus == MODUS_BANNER) {
                pd = new PackageDialogBanner(this, true, new File(directory, "Werbung"),
                        packDialog, 12, false, new Dimension(150, 78), false);
            } else {
                pd = new PackageDialog(this, true, new File(directory, "Produkt"),
                        packDialog, 200, true, new Dimension(imageSize.getSmallImage(), imageSize.getSmallImage()), true, imageSize);
                // Tells the dialog whether an unsaved symbol exists, using the save item's enabled
                // state.
                pd.setParentUnsavedSymbol(jMenuItem3.isEnabled());
            }
            pd.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Blocks until the dialog is closed, because it is modal.
            pd.setVisible(true);
            // Re-evaluated after the dialog closes, so the package item matches the folder
            // contents at that point.
            checkCreatePackage();
            if (pd.editSymbolFile == null) {
                return;
            }
            jSplitPane1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            picturePanel.setDrawCursor(Cursor.WAIT_CURSOR);
            // When the dialog asks for the current symbol to be saved first, a failed save aborts
            // loading the chosen element.
            if (pd.getSaveSymbol()) {
                if (!helpSave()) {
                    return;
                }
            }
            BufferedImage image = null;
            try {
                image = ImageIO.read(pd.editSymbolFile);
            } catch (IOException ex) {
                jOptionPane1.showMessageDialog(this,
                        ResourceBundle.getBundle("TCSymbolRes").getString("FehlerDateiOeffnen"),
                        ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // ImageIO.read returns null for a readable file in an unsupported format, which is
            // reported as a format error.
            if (image != null) {
                FindBackgroundPanel fbp = new FindBackgroundPanel(imageSize.getSmallImage());
                // Installs the background panel before the picture is handed over, so its listener
                // receives the picture panel's events.
                helpCutSymbol(fbp);
                final String fileName = pd.editSymbolFile.getName();
                filename = null;
                try {
                    // Reuses the element's base name so saving overwrites its files: for
                    // "TCsymb4711_1.bmp" the dot is at index 12, and cutting at 10 drops "_1" to
                    // give "TCsymb4711"; a name too short for this leaves filename null and a new
                    // file is created.
                    filename = fileName.substring(0, fileName.lastIndexOf('.') - 2);
                } catch (IndexOutOfBoundsException e) {
                }
                picturePanel.setSymbolSize(new Dimension(imageSize.getBigImage(), imageSize.getBigImage()), imageSize.getSmallImage());
                picturePanel.setCuttedPicture(image, fbp);
                jMenuItem3.setEnabled(true);
                floodFillSuggestion(fbp);
            } else {
                jOptionPane1.showMessageDialog(this,
                        ResourceBundle.getBundle("TCSymbolRes").getString("FehlerDateiFormat"),
                        ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        } catch (Exception ex) {
            String message = ex.getLocalizedMessage();
            if (message == null) {
                message = ResourceBundle.getBundle("TCSymbolRes").getString("Fehler0");
            }
            jOptionPane1.showMessageDialog(this,
                    message,
                    ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs on every exit, including the early returns, so the wait cursors never stay set.
            jSplitPane1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            picturePanel.setDrawCursor(Cursor.CROSSHAIR_CURSOR);
        }
    }

    // wird aufgerufen, wenn ein Symbol gespeichert werden soll
    private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {
        // Saves the current symbol, confirms it, and moves the left side to a panel that offers
        // loading the next image or building a package.
        jSplitPane1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            if (helpSave()) {     // Speichern des Symbols
                // The symbol is done, so the next save starts a new file name.
                filename = null;
            } else {
                return;
            }
        } catch (final Exception ex) {
            // Resets the cursor before the error dialog so it is not shown under a wait cursor.
            jSplitPane1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            showErrorMessageSave(null, ex.getLocalizedMessage());
            return;
        } finally {
            jSplitPane1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        String info;
        if (modus == MODUS_BANNER) {
            info = ResourceBundle.getBundle("TCSymbolRes").getString("Banner gespeichert");
        } else {
            info = ResourceBundle.getBundle("TCSymbolRes").getString("Symbol gespeichert");
        }
        jOptionPane1.showMessageDialog(this,
                info,
                ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                JOptionPane.INFORMATION_MESSAGE);
        final LoadNextPanel lnp = new LoadNextPanel();
        lnp.getButtonCreatePackage().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuItem4ActionPerformed(e);
            }
        });
        lnp.getButtonLoad().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuItem1ActionPerformed(e);
            }
        });
        if (modus == MODUS_BANNER) {
            lnp.setInfoText1(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungBannerPaketErstellen1"));
            lnp.setInfoText2(ResourceBundle.getBundle("TCSymbolRes").getString("AnweisungBannerPaketErstellen2"));
        }
        // Replaces the editing panel; with the picture cleared and the save item disabled, nothing
        // unsaved remains.
        jSplitPane1.setLeftComponent(lnp);
        jSplitPane1.setDividerLocation(PREFERED_DIVIDER_LOCATION);
        jMenuItem3.setEnabled(false);
        picturePanel.setPicture(null);
    }

    /**
     * Writes the current symbol as run-length-encoded BMP into the mode's element folder and
     * returns true on success; on failure it reports the error, deletes files written so far and
     * returns false. Product mode writes a pair, symbols[1] as NAME_1.bmp and symbols[0] as
     * NAME_0.bmp; banner mode writes only symbols[1] as one file.
     */
    private boolean helpSave() {
        BufferedImage[] symbols = picturePanel.getSymbol();

        File folder;
        switch (imageSize.getGuiModus()) {
            case 0:
                folder = new File(new File(directory, "Produkt"), "Elemente");
                break;
            case 1:
                folder = new File(new File(directory, "Produkt"), "Elemente2");
                break;
            case 2:
                folder = new File(new File(directory, "Produkt"), "Elemente3");
                break;
            default:
                folder = new File(new File(directory, "Produkt"), "Elemente");
        }
        // Banner mode overrides the gui-mode folder choice.
        if (modus == MODUS_BANNER) {
            folder = new File(new File(directory, "Werbung"), "Elemente");
        }
        // Creates the folder, parents included, on first use.
        if (!folder.isDirectory()) {
            if (!folder.mkdirs()) {
                showErrorMessageSave("FehlerArchivAnlegen", null);
                return false;
            }
        }
        // Takes the first BMP writer and sets explicit BI_RLE8 compression; the same writer and
        // parameters are reused for the second file.
        final Iterator<ImageWriter> iterator = ImageIO.getImageWritersByFormatName("BMP");
        final ImageWriter imageWriter = iterator.next();
        final BMPImageWriteParam imageWriteParam = new BMPImageWriteParam();
        imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        imageWriteParam.setCompressionType("BI_RLE8");
        IIOImage iioImage = new IIOImage(symbols[1], null, null);
        File pic = null;
        // Without a base name a unique temp-named file is created in the folder and its name
        // becomes the base: "TCsymb4711_1.bmp" minus its last 6 characters gives "TCsymb4711".
        if (filename == null) {
            try {
                if (modus == MODUS_BANNER) {
                    pic = File.createTempFile("TCbann", ".bmp", folder);
                } else {
                    pic = File.createTempFile("TCsymb", "_1.bmp", folder);
                }
            } catch (final IOException ex) {
                showErrorMessageSave("FehlerBilddateiErzeugen", ex.getLocalizedMessage());
                return false;
            }
            filename = pic.getName().substring(0, pic.getName().length() - 6);
        } else if (modus == MODUS_BANNER) {
            pic = new File(folder, filename + ".bmp");
        } else {
            pic = new File(folder, filename + "_1.bmp");
        }
        ImageOutputStream ios;
        try {
            pic.delete(); // sonst bleibt der Rest einer längeren alten Datei stehen
            ios = ImageIO.createImageOutputStream(pic);
        } catch (IOException ex) {
            showErrorMessageSave("FehlerBilddateiOeffnen", ex.getLocalizedMessage());
            return false;
        }
        // The writer is pointed at the new stream before each write, because it keeps only one
        // output at a time.
        imageWriter.setOutput(ios);
        try {
            imageWriter.write(null, iioImage, imageWriteParam);
        } catch (IOException ex) {
            showErrorMessageSave("FehlerBilddateiSchreiben", ex.getLocalizedMessage());
            try {
                ios.close();
            } catch (Throwable t) {
            }
            pic.delete();
            return false;
        }
        try {
            ios.close();
        } catch (IOException ex) {
        }

        // Banners consist of one file, so the save is complete here.
        if (modus == MODUS_BANNER) {
            jMenuItem4.setEnabled(true);
            return true;
        }

        iioImage = new IIOImage(symbols[0], null, null);
        File pic1 = new File(folder, filename + "_0.bmp");
        try {
            pic1.delete(); // sonst bleibt der Rest einer längeren alten Datei stehen
            ios = ImageIO.createImageOutputStream(pic1);
        } catch (IOException ex) {
            showErrorMessageSave("FehlerBilddateiOeffnen", ex.getLocalizedMessage());
            // If the second file cannot be opened, the first is removed too, so no half pair is
            // left.
            pic.delete();
            return false;
        }
        imageWriter.setOutput(ios);
        try {
            imageWriter.write(null, iioImage, imageWriteParam);
        } catch (IOException ex) {
            showErrorMessageSave("FehlerBilddateiSchreiben", ex.getLocalizedMessage());
            try {
                ios.close();
            } catch (Throwable t) {
            }
            pic.delete();
            pic1.delete();
            return false;
        }
        try {
            ios.close();
        } catch (IOException ex) {
        }
        // A freshly saved element means a package can now be built.
        jMenuItem4.setEnabled(true);
        return true;
    }

    /**
     * Builds the error text as the fixed save-error line, then the text for key if it resolves,
     * then message, each on its own line; a missing key is silently skipped.
     */
    private void showErrorMessageSave(String key, String message) {
        String s = ResourceBundle.getBundle("TCSymbolRes").getString("FehlerSymbolSpeichern");
        if (key != null) {
            String part = null;
            try {
                part = ResourceBundle.getBundle("TCSymbolRes").getString(key);
            } catch (MissingResourceException e) {
            } catch (ClassCastException e) {
            }
            if (part != null) {
                s += '\n' + part;
            }
        }
        if (message != null) {
            s += '\n' + message;
        }
        jOptionPane1.showMessageDialog(this,
                s,
                ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Puts a background-finding panel on the left and wires its controls to the shared picture
     * panel, replacing the previous panel's listener with one that keeps this panel's preview and
     * undo/redo buttons current.
     */
    private void helpCutSymbol(final FindBackgroundPanel findBackPanel) {
        jSplitPane1.setLeftComponent(findBackPanel);
        // The third gui mode gets a wider left side.
        jSplitPane1.setDividerLocation(imageSize.getGuiModus() != 2 ? PREFERED_DIVIDER_LOCATION : 350);
        findBackPanel.addButtonsKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Ctrl+Y redoes and Ctrl+Z undoes, only when Ctrl is the sole modifier held; with
                // Shift also down the keys are ignored.
                if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_Y:
                            picturePanel.redo();
                            break;
                        case KeyEvent.VK_Z:
                            picturePanel.undo();
                            break;
                    }
                }
            }
        });
        findBackPanel.getButtonZoomIn().addActionListener(listenerZoomIn);
        findBackPanel.getButtonZoomOut().addActionListener(listenerZoomOut);
        findBackPanel.getButtonUndo().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                picturePanel.undo();
            }
        });
        findBackPanel.getButtonRedo().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                picturePanel.redo();
            }
        });
        findBackPanel.getButtonClean().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                picturePanel.cleanPicture();
            }
        });

        // Mausaktionen: 0 = keine, 1 = Fuellen, 2 = Freihand
        findBackPanel.getToggleButtonFloodFill().addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED event is handled, so the deselect event of the previously
                // active toggle does not reset the mouse action.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    picturePanel.setMouseAction(PicturePanel_2.MOUSE_FLOODFILL);
                }
            }
        });
        findBackPanel.getToggleButtonPen().addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    picturePanel.setMouseAction(PicturePanel_2.MOUSE_PEN);
                }
            }
        });
        ItemListener reduceListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    picturePanel.setMouseAction(PicturePanel_2.MOUSE_NOTHING);
                }
            }
        };
        findBackPanel.getToggleButtonReduce().addItemListener(reduceListener);
        findBackPanel.getButtonReduce().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                picturePanel.reducePicture();
            }
        });
        findBackPanel.getButtonSaveSymbol().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuItem3ActionPerformed(e);
            }
        });
        // Removes the old panel's listener before adding the new one, so events reach only the
        // panel now shown.
        this.picturePanel.removePicturePanelListener(picturePanelListener);
        // Bound to the given panel, so its preview and undo/redo buttons follow the picture
        // panel's events.
        class PicPanelAdapter extends PicturePanelAdapter {

            private FindBackgroundPanel findBackPan;

            public PicPanelAdapter(FindBackgroundPanel fbp) {
                this.findBackPan = fbp;
            }

            @Override
            public void symbolChanged(PicturePanelEvent ppEvent) {
                findBackPan.setPreviewSymbol(((PicturePanel_2) ppEvent.getSource())
                        .getSmallSymbol());
            }

            @Override
            public void undoEnabled(PicturePanelEvent ppEvent) {
                findBackPan.getButtonUndo().setEnabled(true);
            }

            @Override
            public void undoDisabled(PicturePanelEvent ppEvent) {
                findBackPan.getButtonUndo().setEnabled(false);
            }

            @Override
            public void redoEnabled(PicturePanelEvent ppEvent) {
                findBackPan.getButtonRedo().setEnabled(true);
            }

            @Override
            public void redoDisabled(PicturePanelEvent ppEvent) {
                findBackPan.getButtonRedo().setEnabled(false);
            }
        }
        picturePanelListener = new PicPanelAdapter(findBackPanel);
        this.picturePanel.addPicturePanelListener(picturePanelListener);
    }

    /**
     * Returns YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION; callers treat every value
     * other than Yes or No as cancel.
     */
    private int showConfirmDialogSave() {
        String question;
        if (modus == MODUS_BANNER) {
            question = ResourceBundle.getBundle("TCSymbolRes").getString("Aenderungen Banner speichern");
        } else {
            question = ResourceBundle.getBundle("TCSymbolRes").getString("Aenderungen speichern");
        }
        return jOptionPane1.showConfirmDialog(this,
                question,
                ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Computes a flood-fill suggestion on a worker thread while a modal wait dialog is shown;
     * closing the dialog sets the shared flag that is passed to the computation.
     */
    private void floodFillSuggestion(final FindBackgroundPanel findBackPanel) {
        // Floodfill-Vorschlag berechnen
        final WaitDialog_2 wd = new WaitDialog_2(this, true, true);
        wd.setLocation(getX() + (getWidth() - wd.getWidth()) / 2, getY() + (getHeight() - wd.getHeight()) / 2);

        final BoolContainer stopSuggestion = new BoolContainer(false);
        final Thread ffSuggestionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                findBackPanel.setFloodFillSuggestion(picturePanel.getFloodFillSuggestion(stopSuggestion));
                wd.busy = false;
            }
        });
        // Started before the dialog is shown, because setVisible on the modal dialog blocks until
        // it closes.
        ffSuggestionThread.start();
        wd.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                stopSuggestion.value = true;
            }
        });
        // Flood fill is made the active mouse action, and the preview is shown right away, while
        // the suggestion is being computed.
        picturePanel.setMouseAction(PicturePanel_2.MOUSE_FLOODFILL);
        findBackPanel.setPreviewSymbol(picturePanel.getSmallSymbol());
        wd.setVisible(true);
        // Runs only after the wait dialog has closed, ending the wait cursor set by the callers.
        jSplitPane1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Opens an image for cutting; with unsaved work it first asks to save, and any failure or
     * Cancel aborts before the file chooser is shown.
     */
    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {
        if (jMenuItem3.isEnabled()) {
            switch (showConfirmDialogSave()) {
                case JOptionPane.YES_OPTION:
                    try {
                        if (helpSave()) {
                            filename = null;
                        } else {
                            return;
                        }
                    } catch (final Exception ex) {
                        showErrorMessageSave(null, ex.getLocalizedMessage());
                        return;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return;
            }
        }
        final int fileChooserOption = jFileChooser1.showOpenDialog(this);
        if (fileChooserOption == JFileChooser.APPROVE_OPTION) {
            try {
                File f = jFileChooser1.getSelectedFile();
                BufferedImage image = null;
                try {
                    // An unreadable file is reported as an open error; a null result further down
                    // means an unsupported format.
                    image = ImageIO.read(f);
                } catch (IOException ex) {
                    jOptionPane1.showMessageDialog(this,
                            ResourceBundle.getBundle("TCSymbolRes").getString("FehlerDateiOeffnen"),
                            ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (image != null) {
                    filename = null;
                    // A new image starts a new symbol, so its base name is cleared as well.
                    jMenuItem3.setEnabled(false); // im neuen Bild ist noch nichts ausgewählt
                    if (modus == MODUS_BANNER) {
                        final CutPanelBanner cp = new CutPanelBanner();
                        // Cut and preview stay disabled until the picture panel reports, through
                        // cutEnabled, that an area can be cut.
                        cp.getButtonCut().setEnabled(false);
                        cp.getButtonPreview().setEnabled(false);

                        cp.getButtonCut().addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // In banner mode cutting is the same as saving: the selected area
                                // is written straight to a file.
                                jMenuItem3ActionPerformed(e);
                            }
                        });
                        cp.getButtonPreview().addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The preview dialog is created and centered only once; later
                                // requests just replace its image.
                                if (previewDialog == null) {
                                    previewDialog = new ImageDialog(SelmeTix_2.this, true);
                                    previewDialog.setImage(picturePanel.getPreview());
                                    previewDialog.setLocation(Math.max(0, getX() + (getWidth() - previewDialog.getWidth()) / 2),
                                            Math.max(0, getY() + (getHeight() - previewDialog.getHeight()) / 2));
                                } else {
                                    previewDialog.setImage(picturePanel.getPreview());
                                }
                                previewDialog.setVisible(true);
                            }
                        });
                        cp.getButtonZoomIn().addActionListener(listenerZoomIn);
                        cp.getButtonZoomOut().addActionListener(listenerZoomOut);
                        // The previous panel's listener is removed so only this cut panel reacts
                        // to the picture panel.
                        picturePanel.removePicturePanelListener(picturePanelListener);
                        class PicPanelAdapter extends PicturePanelAdapter {

                            private CutPanelBanner cutPanel;

                            public PicPanelAdapter(CutPanelBanner cp) {
                                this.cutPanel = cp;
                            }

                            @Override
                            public void cutEnabled(PicturePanelEvent ppEvent) {
                                cutPanel.getButtonCut().setEnabled(true);
                                cutPanel.getButtonPreview().setEnabled(true);
                                jMenuItem3.setEnabled(true);
                            }
                        }
                        picturePanelListener = new PicPanelAdapter(cp);
                        picturePanel.addPicturePanelListener(picturePanelListener);
                        // Sets the fixed banner size passed to the picture panel for cutting.
                        picturePanel.setSymbolSize(new Dimension(800, 416), 150);
                        // Widens the divider when the cut button needs more room: a 250-pixel-wide
                        // button gives max(228, 281) = 281.
                        jSplitPane1.setDividerLocation(Math.max(PREFERED_DIVIDER_LOCATION, cp.getButtonCut().getMinimumSize().width + 31));
                        jSplitPane1.setLeftComponent(cp);
                    } else {
                        // Product mode: the cut button leads to the background-finding stage
                        // instead of saving directly.
                        final CutPanel cp = new CutPanel(imageSize.getSmallImage());
                        cp.getButtonCut().setEnabled(false);
                        cp.getButtonCut().addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                jSplitPane1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                FindBackgroundPanel findBackPanel = new FindBackgroundPanel(imageSize.getSmallImage());
                                helpCutSymbol(findBackPanel);
                                // Cuts after the background panel and its listener are in place,
                                // so the cut's events update that panel.
                                picturePanel.cutSymbol(findBackPanel);
                                floodFillSuggestion(findBackPanel);
                            }
                        });

                        cp.getButtonZoomIn().addActionListener(listenerZoomIn);
                        cp.getButtonZoomOut().addActionListener(listenerZoomOut);
                        picturePanel.removePicturePanelListener(picturePanelListener);
                        class PicPanelAdapter extends PicturePanelAdapter {

                            private CutPanel cutPanel;

                            public PicPanelAdapter(CutPanel cp) {
                                this.cutPanel = cp;
                            }

                            @Override
                            public void symbolChanged(PicturePanelEvent ppEvent) {
                                BufferedImage bi = ((PicturePanel_2) ppEvent.getSource())
                                        .getSmallSymbol();
                                // Null images are skipped, so the cut panel keeps its last
                                // preview.
                                if (bi != null) {
                                    cutPanel.setCutPanelPreviewSymbol(bi);
                                }
                            }

                            @Override
                            public void cutEnabled(PicturePanelEvent ppEvent) {
                                cutPanel.getButtonCut().setEnabled(true);
                                jMenuItem3.setEnabled(true);
                            }
                        }
                        picturePanelListener = new PicPanelAdapter(cp);
                        picturePanel.addPicturePanelListener(picturePanelListener);
                        // Sets the product symbol size from the current gui mode.
                        picturePanel.setSymbolSize(new Dimension(imageSize.getBigImage(), imageSize.getBigImage()), imageSize.getSmallImage());

                        jSplitPane1.setLeftComponent(cp);
                        if (imageSize.getGuiModus() != 2) {
                            jSplitPane1.setDividerLocation(PREFERED_DIVIDER_LOCATION);
                        } else {
                            jSplitPane1.setDividerLocation(350);
                        }
                    }
                    // Set only after the new panel and listener are installed.
                    picturePanel.setPicture(image);
                    repaint();
                } else {
                    jOptionPane1.showMessageDialog(this,
                            ResourceBundle.getBundle("TCSymbolRes").getString("FehlerDateiFormat"),
                            ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            } catch (Exception ex) {
                // Any other error while opening is shown as a general open error plus the
                // exception text, if any.
                String message = ResourceBundle.getBundle("TCSymbolRes").getString("FehlerDateiOeffnenAllg");
                String s = ex.getLocalizedMessage();
                if (s != null) {
                    message += '\n' + s;
                }
                jOptionPane1.showMessageDialog(this,
                        message,
                        ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        // The second start button chooses gui mode 1 before building the product editing layout.
        imageSize.setGuiModus(1);
        startImageEdit();
    }

    private void jRadioButtonMenuItemProduct1ActionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonMenuItemProductActionPerformed(MODUS_PRODUCT, 1);
    }

    private void jRadioButtonMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonMenuItemProductActionPerformed(MODUS_PRODUCT, 2);
    }

    /**
     * Replaces the start screen with the product editing layout: restored bounds, a split pane
     * with the shared picture panel on the right and a load panel on the left, then menus enabled
     * and the mode radio synced.
     */
    private void startImageEdit() {
        loadOldBounds();

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        jSplitPane1 = new JSplitPane();
        jSplitPane1.setContinuousLayout(true);
        jSplitPane1.setDividerLocation(PREFERED_DIVIDER_LOCATION);
        getContentPane().add(jSplitPane1);
        jSplitPane1.setRightComponent(picturePanel);
        final LoadPanel lp = new LoadPanel();
        lp.getButtonLoad().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuItem1ActionPerformed(e);
            }
        });
        jSplitPane1.setLeftComponent(lp);
        getContentPane().validate();
        jMenu1.setEnabled(true);
        jMenu2.setEnabled(true);
        modus = MODUS_PRODUCT;
        // Sets up the package item and the picture panel's gui mode after modus becomes product.
        checkCreatePackage();
        setRadioButtonMenuItemModusSelected();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new SelmeTix_2().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JFileChooser jFileChooser1;
    private JImagePane jImagePane1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenu jMenu5;
    private javax.swing.JMenuBar jMenuBar1;
    /**
     * Open item, disabled until editing starts.
     */
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    /**
     * Save item; besides saving, its enabled state marks that an unsaved symbol exists and is
     * checked before discarding work.
     */
    private javax.swing.JMenuItem jMenuItem3;
    /**
     * Package item, enabled by checkCreatePackage and after each successful save.
     */
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;
    private javax.swing.JOptionPane jOptionPane1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItem2;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemBanner;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemLaFOS;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemLaFSwing;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemProduct;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemProduct1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    // End of variables declaration//GEN-END:variables
}
