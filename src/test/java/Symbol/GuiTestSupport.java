/*
 * Base for the Swing tests of the main window. It starts SelmeTix_2 on the event thread, finds
 * buttons and menu items by their resource text, answers modal dialogs from a daemon thread, and
 * sends synthetic mouse and key events to the picture panel's view. Before each test it empties
 * the home folder (keeping .java) and removes the MIWE preference node. After each test it
 * disposes every window. A static security manager turns System.exit on the event thread into a
 * SecurityException and records the status, so the JVM keeps running when the application quits.
 */
package Symbol;

import PicturePanel.PicturePanel_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Gemeinsame Hilfen der Oberflächentests: Programm starten wie main, Knöpfe und Menüpunkte über
 * ihre Texte finden, Dialoge aus einem Hilfsthread beantworten, Maus auf dem Bildpanel.
 * user.home zeigt (pom.xml) auf target/home.
 */
public abstract class GuiTestSupport {

    /**
     * HOME comes from user.home. DATA and ELEMENTE are the application's folders below it, where
     * tests look for written symbols and index files.
     */
    protected static final File HOME = new File(System.getProperty("user.home"));
    protected static final File DATA = new File(HOME, ".MIWE myTC");
    protected static final File ELEMENTE = new File(new File(DATA, "Produkt"), "Elemente");

    /** Status des letzten System.exit; das Programm beendet sich beim Schließen des Hauptfensters */
    protected static volatile Integer exitStatus;

    static {
        // Keeps the SecurityException from checkExit out of the log when it escapes the event
        // thread; other uncaught exceptions are still printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!(e instanceof SecurityException)) {
                e.printStackTrace();
            }
        });
        System.setSecurityManager(new SecurityManager() {
            // An empty override allows every permission other than exit.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Exit calls from threads other than the event thread, such as the test runner's,
                // go through unchanged.
                if (!java.awt.EventQueue.isDispatchThread()) {
                    return; // Surefire selbst
                }
                // The status is stored before throwing so a test can assert it. The field is
                // volatile because the event thread writes it and the test thread reads it.
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ") im Test");
            }
        });
    }

    /**
     * The window from the most recent start(); each call replaces it.
     */
    protected SelmeTix_2 frame;

    @BeforeEach
    void cleanHome() throws Exception {
        // Deletes everything in HOME except .java. listFiles returns null when HOME does not
        // exist, and that case is mapped to an empty array.
        File[] old = HOME.listFiles((d, n) -> !n.equals(".java"));
        for (File f : old == null ? new File[0] : old) {
            deleteTree(f.toPath());
        }
        // Removing the node drops remembered settings such as look and feel and window bounds.
        // flush writes the removal out before the test starts.
        Preferences.userRoot().node("MIWE").removeNode();
        Preferences.userRoot().flush();
    }

    @AfterEach
    void closeWindows() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    protected static void deleteTree(Path p) throws IOException {
        if (Files.exists(p)) {
            try (Stream<Path> s = Files.walk(p)) {
                // Reverse order sorts children before their parents, so each directory is already
                // empty when it is deleted. Failed deletions are ignored.
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /**
     * Unlike Runnable, lets the task throw checked exceptions, which onEdt passes back to the
     * caller.
     */
    protected interface EdtTask {
        void run() throws Exception;
    }

    protected static void onEdt(EdtTask task) throws Exception {
        AtomicReference<Exception> ex = new AtomicReference<>();
        // invokeAndWait blocks until the task has run. A caught exception is handed out through
        // the AtomicReference and rethrown on the calling thread, so it fails the test. It must
        // not be called from the event thread itself.
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                ex.set(e);
            }
        });
        if (ex.get() != null) {
            throw ex.get();
        }
    }

    /** Baut das Hauptfenster, wie main es baut, und zeigt es. */
    protected SelmeTix_2 start() throws Exception {
        onEdt(() -> {
            frame = new SelmeTix_2();
            frame.setVisible(true);
        });
        return frame;
    }

    protected static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // A JMenu keeps its items in its popup, which getComponents does not return, so menus are
        // searched through getMenuComponents. The search is depth-first and returns the first
        // match in pre-order, or null.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Knopf oder Menüpunkt mit genau diesem Text */
    protected static AbstractButton button(Container root, String text) {
        // Requires exact text equality and fails the test when nothing matches.
        AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull(b, "kein Knopf " + text);
        return b;
    }

    protected static String res(String key) {
        // A key missing from TCSymbolRes throws MissingResourceException.
        return java.util.ResourceBundle.getBundle("TCSymbolRes").getString(key);
    }

    /** Klickt den Knopf (oder Menüpunkt) mit dem Text des Schlüssels; kehrt zurück, wenn die Aktion fertig ist. */
    protected void click(Container root, String key) throws Exception {
        AbstractButton b = button(root, res(key));
        // doClick runs on the event thread and onEdt waits for it, so the action has finished on
        // return. A modal dialog opened by the action blocks until it closes, so answer must be
        // started before the click.
        onEdt(b::doClick);
    }

    /** Klickt den Startknopf mit diesem Text (der Menüpunkt Werbebanner trägt denselben) */
    protected void startButton(String text) throws Exception {
        // Searching only JButton skips the menu item with the same text.
        onEdt(find(frame, javax.swing.JButton.class, x -> text.equals(x.getText()))::doClick);
    }

    protected void click(String key) throws Exception {
        click(frame, key);
    }

    /** Die Meldungen der beantworteten Dialoge */
    protected static final List<Object> messages = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * Beantwortet der Reihe nach die kommenden Dialoge: ein String drückt den Knopf mit diesem Text,
     * eine Datei wird im Dateiauswahldialog gewählt. Wartet jeweils, bis der Dialog zu ist.
     */
    protected static Thread answer(Object... steps) {
        // Windows already answered, so a dialog that is still closing is not matched again by the
        // next step.
        List<Window> done = new ArrayList<>();
        Thread t = new Thread(() -> {
            for (Object step : steps) {
                // A File step waits for a window holding a JFileChooser. A String step waits for a
                // JOptionPane that contains a button with exactly that text.
                Window w = waitFor(win -> !done.contains(win) && (step instanceof File
                        ? find(win, JFileChooser.class, x -> true) != null
                        : find(win, JOptionPane.class, x -> true) != null
                        && find(win, AbstractButton.class, x -> step.equals(x.getText())) != null));
                done.add(w);
                // The chooser or the button is operated on the event thread; for a message dialog
                // its message is recorded first.
                SwingUtilities.invokeLater(() -> {
                    if (step instanceof File) {
                        JFileChooser fc = find(w, JFileChooser.class, x -> true);
                        fc.setSelectedFile((File) step);
                        fc.approveSelection();
                    } else {
                        messages.add(find(w, JOptionPane.class, x -> true).getMessage());
                        find(w, AbstractButton.class, x -> step.equals(x.getText())).doClick();
                    }
                });
                // Waits up to 10 s for the answered window to hide before taking the next step.
                long end = System.currentTimeMillis() + 10000;
                while (w.isShowing() && System.currentTimeMillis() < end) {
                    sleep(50);
                }
            }
        });
        // A daemon thread that is still waiting for a dialog does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    protected static Window waitFor(Predicate<Window> test) {
        // Polls the showing windows every 50 ms for up to 30 s, then fails.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && test.test(w)) {
                    return w;
                }
            }
            sleep(50);
        }
        fail("Fenster erscheint nicht");
        return null;
    }

    protected static void join(Thread t) throws InterruptedException {
        // If the thread is still alive after 30 s, at least one expected dialog never appeared.
        t.join(30000);
        if (t.isAlive()) {
            fail("nicht alle Dialoge kamen");
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Öffnet über Datei > Öffnen das Bild */
    protected void open(File picture) throws Exception {
        // The answer thread must be running before the click, which blocks while the modal file
        // chooser is open.
        Thread t = answer(picture);
        click("Oeffnen");
        join(t);
    }

    protected PicturePanel_2 picturePanel() {
        return find(frame, PicturePanel_2.class, x -> true);
    }

    /** Die Zeichenfläche des Bildpanels */
    protected Component view() {
        // The viewport's view is the component that receives the mouse events.
        return picturePanel().getViewport().getView();
    }

    /** Bildpunkt -> Punkt der Zeichenfläche, über deren Zoom */
    protected int dst(int src, int pictureSide) {
        // Scales a picture coordinate by the view's zoom. With a picture side of 300 and a view
        // width of 600, 50 becomes 100. Multiplying before dividing keeps integer precision.
        return src * view().getWidth() / pictureSide;
    }

    protected void mouse(int id, int x, int y, int clicks) throws Exception {
        Component v = view();
        // Drag events carry BUTTON1_DOWN_MASK so listeners see the left button held; press and
        // release carry no modifiers.
        int mods = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        onEdt(() -> v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), mods, x, y, clicks, false,
                MouseEvent.BUTTON1)));
    }

    /** Zieht mit der Maus ein Auswahlrechteck zwischen zwei Bildpunkten */
    protected void drag(int x0, int y0, int x1, int y1, int side) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, dst(x0, side), dst(y0, side), 1);
        // One intermediate drag point. From (100,100) to (900,516) it is (500,308), in picture
        // pixels before scaling.
        mouse(MouseEvent.MOUSE_DRAGGED, dst((x0 + x1) / 2, side), dst((y0 + y1) / 2, side), 0);
        mouse(MouseEvent.MOUSE_DRAGGED, dst(x1, side), dst(y1, side), 0);
        mouse(MouseEvent.MOUSE_RELEASED, dst(x1, side), dst(y1, side), 1);
    }

    protected static void key(Component c, int keyCode, int modifiers) throws Exception {
        // Only KEY_PRESSED is dispatched, with no typed or released event.
        onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
                keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Ein Bild: hellgrauer Verlauf als Grund, in der Mitte ein roter Kreis */
    protected static File picture(String name, int w, int h) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        for (int x = 0; x < w; x++) {
            // The grey rises from 225 towards 255. With w=300 the last column is 225 + 30·299/300
            // = 254.
            int v = 225 + 30 * x / w;
            g.setColor(new Color(v, v, v));
            g.drawLine(x, 0, x, h);
        }
        g.setColor(new Color(200, 30, 30));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        File f = new File(HOME, name);
        // Creates subfolders such as "bilder" that are part of the name.
        f.getParentFile().mkdirs();
        ImageIO.write(im, "png", f);
        return f;
    }

    protected static File[] files(File dir, String suffix) {
        File[] f = dir.listFiles((d, n) -> n.endsWith(suffix));
        // listFiles returns null for a missing folder, which is mapped to an empty array.
        return f == null ? new File[0] : f;
    }

    /** Bits je Pixel und Kompression aus dem Kopf einer BMP-Datei */
    protected static int[] bmpDepthAndCompression(File bmp) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(bmp, "r")) {
            byte[] h = new byte[34];
            raf.readFully(h);
            // In the BMP headers, the 14-byte file header is followed by the info header. Offset
            // 28 holds the 16-bit little-endian bit count and offset 30 the compression, where 1
            // is BI_RLE8. {8, 1} therefore means 8-bit RLE8.
            return new int[]{(h[28] & 0xFF) | (h[29] & 0xFF) << 8, h[30] & 0xFF};
        }
    }
}
