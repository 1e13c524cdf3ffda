/*
 * Tests the package dialog: filling slots from archived symbols with Ctrl+C, Ctrl+X, Ctrl+V and
 * Delete; saving .tgz packages in TC, go and banner mode; deleting and editing archived symbols;
 * and reading index.txt. Symbol BMPs are written into the data folders before the application
 * starts. The saved archive is read back by a small tar reader and compared byte by byte with the
 * symbol files, the prgimg templates and UTF-16LE index lines.
 */
package Symbol;

import SelmeTix.PackageDialog.PackageDialog;
import SelmeTix.PackageDialog.SourceSymbol;
import SelmeTix.PackageDialog.TargetSymbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Pakete füllen und speichern, archivierte Symbole löschen und bearbeiten */
class PackageJobsTest extends GuiTestSupport {

    private static final int CTRL = InputEvent.CTRL_DOWN_MASK;
    /**
     * Archive folder of the banner mode.
     */
    private static final File WERBUNG = new File(new File(DATA, "Werbung"), "Elemente");

    /**
     * Set by openDialog: the open dialog, its archived symbols and its package slots.
     */
    private PackageDialog dialog;
    private List<SourceSymbol> archive;
    private List<TargetSymbol> slots;

    /**
     * White square with a filled circle in the given colour, written as BMP; parent folders are
     * created.
     */
    private static void bmp(File f, int w, int h, Color c) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(c);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        f.getParentFile().mkdirs();
        ImageIO.write(im, "bmp", f);
    }

    /** Ein gespeichertes Symbolpaar im Ordner von MIWE TC */
    private static void symbol(String name, Color c) throws IOException {
        symbol(ELEMENTE, name, 52, c);
    }

    /**
     * A symbol is a pair of files: name_0.bmp at the small side and name_1.bmp at 200×200.
     */
    private static void symbol(File folder, String name, int small, Color c) throws IOException {
        bmp(new File(folder, name + "_0.bmp"), small, small, c);
        bmp(new File(folder, name + "_1.bmp"), 200, 200, c);
    }

    /**
     * Collects components of the type in component order and does not descend into a matched
     * component. Slot indexes in the tests rely on this order.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                all((Container) c, type, found);
            }
        }
        return found;
    }

    private void openDialog(String startButton) throws Exception {
        start();
        startButton(startButton);
        assertTrue(button(frame, res("Neues Paket")).isEnabled());
        // invokeLater leaves the test thread free to find the dialog while it is shown.
        SwingUtilities.invokeLater(button(frame, res("Neues Paket"))::doClick);
        dialog = (PackageDialog) waitFor(x -> x instanceof PackageDialog);
        archive = all(dialog, SourceSymbol.class, new ArrayList<>());
        slots = all(dialog, TargetSymbol.class, new ArrayList<>());
    }

    /** Strg+C auf dem Archivsymbol, Strg+V auf dem Paketplatz (1-basiert) */
    private void copy(int archiveIndex, int slot) throws Exception {
        key(archive.get(archiveIndex), KeyEvent.VK_C, CTRL);
        key(slots.get(slot - 1), KeyEvent.VK_V, CTRL);
    }

    private void savePackage(File tgz, Object... more) throws Exception {
        // The chooser receives the target file first; further answers such as "Ja" or "OK" follow
        // in order.
        List<Object> steps = new ArrayList<>(List.of(tgz));
        steps.addAll(List.of(more));
        Thread t = answer(steps.toArray());
        click(dialog, "Paket Speichern");
        join(t);
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Polls every 50 ms and fails after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Zustand kommt nicht");
            }
            sleep(50);
        }
    }

    /** Einträge eines .tgz: Name -> Inhalt */
    private static Map<String, byte[]> tgz(File f) throws IOException {
        // Reads 512-byte tar headers until one starts with a zero byte, the end marker. The name
        // is in bytes 0..99 and the octal size in bytes 124..135. LinkedHashMap keeps the archive
        // order, which the key-list assertions check.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(f)))) {
            byte[] h = new byte[512];
            while (true) {
                in.readFully(h);
                if (h[0] == 0) {
                    return entries;
                }
                String name = new String(h, 0, 100, StandardCharsets.US_ASCII).replace('\0', ' ').trim();
                int size = Integer.parseInt(new String(h, 124, 12, StandardCharsets.US_ASCII).replace('\0', ' ').trim(), 8);
                byte[] b = new byte[size];
                in.readFully(b);
                // Content is padded to a multiple of 512. For 1200 bytes, (512 − 176) % 512 = 336
                // bytes are skipped; for 1024 bytes, 0.
                in.skipNBytes((512 - size % 512) % 512);
                entries.put(name, b);
            }
        }
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    @Test
    void fillSaveAndReopenProductPackage() throws Exception {
        symbol("TCsymbA", Color.RED);
        symbol("TCsymbB", Color.BLUE);
        openDialog("MIWE TC");
        assertEquals(2, archive.size());
        assertEquals(200, slots.size());
        // The archive order is not fixed, so a is the index of TCsymbA.
        int a = archive.get(0).getSymbolFiles().get(0).getName().startsWith("TCsymbA") ? 0 : 1;

        // After these steps slot 1 holds A and slot 5 holds B; slots 2 and 3 are empty.
        copy(a, 1);
        copy(1 - a, 3);
        key(slots.get(2), KeyEvent.VK_X, CTRL);   // Ausschneiden aus Platz 3 ...
        key(slots.get(4), KeyEvent.VK_V, CTRL);   // ... nach Platz 5
        key(slots.get(0), KeyEvent.VK_C, CTRL);   // Kopieren aus Platz 1 ...
        key(slots.get(1), KeyEvent.VK_V, CTRL);   // ... nach Platz 2
        key(slots.get(1), KeyEvent.VK_DELETE, 0); // und wieder löschen
        assertNull(slots.get(2).getSymbolImage());
        assertNull(slots.get(1).getSymbolImage());

        File tgz = new File(HOME, "paket.tgz");
        // The chooser gets "paket" without an extension; the file appears as paket.tgz.
        savePackage(new File(HOME, "paket"));
        // The file now exists with invalid content. The second save must ask about overwriting,
        // and "Ja" replaces it with a readable archive.
        Files.writeString(tgz.toPath(), "alt");
        savePackage(new File(HOME, "paket"), "Ja"); // überschreiben
        Map<String, byte[]> entries = tgz(tgz);
        // Only filled slots are archived, as User<slot>_0/_1.bmp, with prgimg.txt last.
        assertEquals(List.of("User1_0.bmp", "User1_1.bmp", "User5_0.bmp", "User5_1.bmp", "prgimg.txt"),
                new ArrayList<>(entries.keySet()));
        assertArrayEquals(Files.readAllBytes(new File(ELEMENTE, "TCsymbB_1.bmp").toPath()), entries.get("User5_1.bmp"));
        byte[] template = getClass().getResourceAsStream("/prgimg_orig.txt").readAllBytes();
        // prgimg.txt is the template followed by one line per filled slot, numbered 32 + slot:
        // slot 1 gives 33 and slot 5 gives 37.
        assertArrayEquals(concat(template, utf16("33\tUser1\r\n37\tUser5\r\n")), entries.get("prgimg.txt"));
        // index.txt in the Produkt folder maps each slot to its symbol name, one CRLF line each
        // after a BOM.
        assertArrayEquals(utf16("\ufeff1\tTCsymbA\r\n5\tTCsymbB\r\n"),
                Files.readAllBytes(new File(ELEMENTE.getParentFile(), "index.txt").toPath()));

        onEdt(dialog::dispose);
        SwingUtilities.invokeLater(button(frame, res("Neues Paket"))::doClick);
        // x != dialog keeps the disposed dialog from being matched. The new dialog rebuilds the
        // slots from index.txt, with getSymbolFiles index 0 for _0 and index 1 for _1.
        dialog = (PackageDialog) waitFor(x -> x instanceof PackageDialog && x != dialog);
        slots = all(dialog, TargetSymbol.class, new ArrayList<>());
        assertEquals("TCsymbA_1.bmp", slots.get(0).getSymbolFiles().get(1).getName());
        assertEquals("TCsymbB_0.bmp", slots.get(4).getSymbolFiles().get(0).getName());
        assertNull(slots.get(1).getSymbolImage());

        click(dialog, "Paket leeren");
        // "Paket leeren" empties all 200 slots.
        assertTrue(slots.stream().allMatch(s -> s.getSymbolImage() == null));
    }

    @Test
    void goPackageHoldsTheTemplateAlone() throws Exception {
        // The go mode archive lives in Elemente2, with a 96 px small side.
        symbol(new File(ELEMENTE.getParentFile(), "Elemente2"), "TCsymbG", 96, Color.RED);
        openDialog("MIWE go");
        copy(0, 1);
        File tgz = new File(HOME, "go.tgz");
        savePackage(tgz);
        Map<String, byte[]> entries = tgz(tgz);
        assertEquals(List.of("User1_0.bmp", "User1_1.bmp", "prgimg.txt"), new ArrayList<>(entries.keySet()));
        // In go mode prgimg.txt equals its template, with no lines appended.
        assertArrayEquals(getClass().getResourceAsStream("/prgimg_orig_go.txt").readAllBytes(), entries.get("prgimg.txt"));
    }

    @Test
    void fillAndSaveBannerPackage() throws Exception {
        bmp(new File(WERBUNG, "TCbannA.bmp"), 800, 416, Color.GREEN);
        // An empty file is unreadable, so the archive shows only TCbannA.
        Files.write(new File(WERBUNG, "TCbannX.bmp").toPath(), new byte[0]); // nicht lesbar
        openDialog("Werbebanner");
        assertEquals(1, archive.size());
        assertEquals(12, slots.size());
        assertEquals(150, archive.get(0).getSymbolImage().getWidth());
        // The archive preview keeps the aspect ratio: 800×416 scaled to width 150 gives
        // 416·150/800 = 78.
        assertEquals(78, archive.get(0).getSymbolImage().getHeight());

        copy(0, 2);
        File tgz = new File(HOME, "werbung.tgz");
        savePackage(tgz);
        Map<String, byte[]> entries = tgz(tgz);
        // In banner mode the entry is named werbung<slot>.bmp, slot 2 here, and werbung.bin
        // follows.
        assertEquals(List.of("werbung2.bmp", "werbung.bin"), new ArrayList<>(entries.keySet()));
        assertArrayEquals(Files.readAllBytes(new File(WERBUNG, "TCbannA.bmp").toPath()), entries.get("werbung2.bmp"));
        assertArrayEquals(new byte[1200], entries.get("werbung.bin"));
        assertArrayEquals(utf16("\ufeff2\tTCbannA\r\n"),
                Files.readAllBytes(new File(WERBUNG.getParentFile(), "index.txt").toPath()));
    }

    /** Bearbeitbare Symbole aus nur einer Datei: Bearbeiten nimmt diese Datei */
    @Test
    void editSymbolOfOneFile() throws Exception {
        File banner = new File(WERBUNG, "TCbannA.bmp");
        bmp(banner, 800, 416, Color.GREEN);
        start();
        onEdt(() -> {
            // Built directly with its own preference node, MIWE/Test, which cleanHome removes
            // along with MIWE.
            dialog = new PackageDialog(frame, false, WERBUNG.getParentFile(), Preferences.userRoot().node("MIWE/Test"),
                    12, true, new Dimension(150, 78), false);
            dialog.setVisible(true);
        });
        key(all(dialog, SourceSymbol.class, new ArrayList<>()).get(0), KeyEvent.VK_ENTER, 0);
        // A single-file symbol is edited from that very file.
        assertEquals(banner, dialog.editSymbolFile);
    }

    @Test
    void deleteArchivedSymbolAlsoEmptiesItsSlots() throws Exception {
        symbol("TCsymbA", Color.RED);
        openDialog("MIWE TC");
        copy(0, 1);
        copy(0, 3);

        // Delete asks for confirmation. OK removes both BMP files and the archive entry, and
        // empties slots 1 and 3 that held the symbol.
        Thread t = answer("OK");
        key(archive.get(0), KeyEvent.VK_DELETE, 0);
        join(t);
        assertEquals(res("FrageSymbolLoeschen"), messages.get(messages.size() - 1));
        assertEquals(0, files(ELEMENTE, ".bmp").length);
        assertTrue(all(dialog, SourceSymbol.class, new ArrayList<>()).isEmpty());
        assertNull(slots.get(0).getSymbolFiles());
        assertNull(slots.get(2).getSymbolFiles());
    }

    @Test
    void editArchivedSymbolRightAfterStart() throws Exception {
        symbol("TCsymbA", Color.RED);
        openDialog("MIWE TC");
        key(archive.get(0), KeyEvent.VK_ENTER, 0);
        // Editing is ready when the dialog has closed, the cutting view with "Schlanker" is shown
        // and no wait dialog is up. The fill tool is then preselected.
        waitUntil(() -> !dialog.isShowing() && find(frame, JButton.class, x -> res("Schlanker").equals(x.getText())) != null
                && noWaitDialog());
        assertTrue(button(frame, res("Fuellen")).isSelected());

        // Saving under the same name keeps two files, each an 8-bit RLE8 BMP.
        Thread t = answer("OK");
        click("Symbol speichern");
        join(t);
        assertEquals(2, files(ELEMENTE, ".bmp").length);
        for (String suffix : new String[]{"_1.bmp", "_0.bmp"}) {
            File f = new File(ELEMENTE, "TCsymbA" + suffix);
            assertArrayEquals(new int[]{8, 1}, bmpDepthAndCompression(f));
            ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            // bfSize at offset 2 must equal the file length, so the rewritten file is truncated to
            // its new size.
            assertEquals(f.length(), header.getInt(2)); // bfSize: kein Rest der alten, längeren Datei
        }
    }

    @Test
    void editWithUnsavedSymbolAsksFirst() throws Exception {
        symbol("TCsymbA", Color.RED);
        File pic = picture("bild.png", 300, 300);
        start();
        click("MIWETC");
        open(pic);
        drag(50, 50, 250, 250, 300);
        SwingUtilities.invokeLater(button(frame, res("Neues Paket"))::doClick);
        dialog = (PackageDialog) waitFor(x -> x instanceof PackageDialog);
        archive = all(dialog, SourceSymbol.class, new ArrayList<>());

        // Cancel in the unsaved-symbol prompt leaves the package dialog open.
        Thread t = answer("Abbrechen");
        key(archive.get(0), KeyEvent.VK_ENTER, 0);
        join(t);
        assertTrue(dialog.isShowing());

        // "Ja" first saves the cut symbol, making a second _0 file next to TCsymbA_0, and then
        // opens the archived symbol for editing.
        t = answer("Ja");
        key(archive.get(0), KeyEvent.VK_ENTER, 0);
        join(t);
        waitUntil(() -> !dialog.isShowing() && find(frame, JButton.class, x -> res("Schlanker").equals(x.getText())) != null
                && noWaitDialog());
        assertEquals(2, files(ELEMENTE, "_0.bmp").length); // das ungespeicherte Symbol ist gespeichert
        assertTrue(button(frame, res("Symbol speichern")).isEnabled());
    }

    @Test
    void packageWithMissingFilesReportsIt() throws Exception {
        symbol("TCsymbA", Color.RED);
        openDialog("MIWE TC");
        copy(0, 1);
        // The small file goes missing after it was placed, so saving fails. The error message
        // starts with the package error text and ends with the missing-picture text, and "OK"
        // closes it.
        new File(ELEMENTE, "TCsymbA_0.bmp").delete();
        savePackage(new File(HOME, "paket.tgz"), "OK");
        String message = (String) messages.get(messages.size() - 1);
        assertTrue(message.startsWith(res("FehlerPaketSpeichern")));
        assertTrue(message.endsWith(res("FehlerBildNichtGefunden")));
    }

    @Test
    void indexLineThatIsNoNumberIsSkipped() throws Exception {
        symbol("TCsymbA", Color.RED);
        // The line "x" is not a number and is skipped; the line "2" puts TCsymbA into slot 2.
        Files.write(new File(ELEMENTE.getParentFile(), "index.txt").toPath(), utf16("\ufeffx\tTCsymbA\r\n2\tTCsymbA\r\n"));
        openDialog("MIWE TC");
        assertNull(slots.get(0).getSymbolImage());
        assertNotNull(slots.get(1).getSymbolImage());
    }

    private static boolean noWaitDialog() {
        // True when no WaitDialog_2 window is showing.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof WaitDialog.WaitDialog_2 && w.isShowing()) {
                return false;
            }
        }
        return true;
    }
}
