package SelmeTix.PackageDialog;

import com.ice.tar.InvalidHeaderException;
import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

/**
 * Save dialog that packs each symbol's single image into a gzip-compressed tar (.tgz) and writes a
 * tab-separated index.txt into the dialog's folder.
 */
public class PackageDialogBanner extends PackageDialog {
    private File directory;
    
    public PackageDialogBanner(Frame parent, boolean modal, File aFolder, Preferences aNodeFrame, int anSlots, boolean aEditable, Dimension aSize, boolean aSmall) {
        super(parent, modal, aFolder, aNodeFrame, anSlots, aEditable, aSize, aSmall);  
        directory = aFolder;
    }

    @Override
    protected void savePackage() {
        if (jFileChooser1.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        TarOutputStream tarOutputStream = null;
        OutputStreamWriter writer = null;
        GZIPOutputStream zipOutputStream = null;
        FileInputStream fis = null;
        
        // Tar-Archiv erzeugen und direkte einzelne Bilder hinzufügen,
        // erstelle dazu eine temporäre Datei, welche anschließend
        // gezippt werden kann
        try {
            // Nutzerfeuerzeugter Dateiname anpassen, wenn nicht .tgz vorhanden ist
            // und die Dateierkennung übernehmen.
            String name = jFileChooser1.getSelectedFile().getAbsolutePath();
            // The adjusted name is written back to the chooser because the gzip step later reads
            // the target file from the chooser, not from this variable.
            if (! name.endsWith(".tgz")) {
                name += ".tgz";
                jFileChooser1.setSelectedFile(new File(name));
            }
            
            File file = null;
            try {
                // The tar is built uncompressed in a temp file first and gzipped into the target
                // in a second pass. deleteOnExit removes it only when the JVM ends.
                file = File.createTempFile("TCtar", null);
                file.deleteOnExit();
                tarOutputStream = new TarOutputStream(new FileOutputStream(file));
            } catch (IOException exc) {
                showErrorMessageTGZ("Fehler TAR-Archiv oeffnen", exc.getLocalizedMessage());
                return;
            } catch (SecurityException exc) {
                showErrorMessageTGZ("FehlerTAR-ArchivRechte");
                return;
            }
            
            // Buffer für Dateioperationen
            byte[] buf = new byte [1024];
            
            // einzelnen Bilder durchlaufen und aufnehemen
            int n = 1;
            boolean ioIndexFile = false;
            boolean ioImageFile = false;
            boolean headerImageFile = false;
            boolean notFoundImageFile = false;
            
            // index-Datei, die das verzeichns enthält, vorbereiten
            try {
                // The index goes into this folder, not into the archive, so the folder is created
                // if missing.
                if (! directory.exists())
                    directory.mkdirs();
                writer = new OutputStreamWriter(new FileOutputStream(new File(directory, "index.txt")), "UTF-16LE");
                // Writes 0xFEFF as the byte order mark so readers can detect UTF-16LE.
                writer.write(0xfeff);
            } catch (Exception exc) {
                // ab jetzt nicht mehr in Datei sichern
                ioIndexFile = true;
            }
            
            // n advances in the finally block, so skipped symbols still use up a number. If the
            // second of three symbols is skipped, the entries are werbung1.bmp and werbung3.bmp,
            // and the index lines are 1 and 3.
            for (Symbol_2 symbol : getPackageSymbols()) {
                // Bild hinzufügen
                try {
                    List<File> aktFiles = symbol.getSymbolFiles();
                   
                    if (aktFiles != null) {
                        // nur ein Bild pro AW-Symbol unterstützen
                        if (aktFiles.size() != 1) {
                            // Symbols with zero or several files are skipped silently and raise no
                            // error flag.
                            continue;
                        }
                        File aktFile = aktFiles.get(0);
                        if (aktFile != null) {
                        File file2;
                        fis  = null;
                        try {
                            // Header size and time come from the source file. The stored name is
                            // always werbung<n>.bmp, whatever the source extension.
                            TarEntry tar = new TarEntry(aktFile);
                            file2 = new File("werbung" + n + ".bmp");
                            tar.setName(file2.getName());
                            fis = new FileInputStream(aktFile);
                            tarOutputStream.putNextEntry(tar);
                            int r;
                            while(fis.available() > 0) {
                                r = fis.available() >= 1024 ?
                                    1024 : fis.available();
                                fis.read(buf, 0, r);
                                tarOutputStream.write(buf, 0, r);
                            }
                            fis.close();
                            tarOutputStream.closeEntry();
                            
                            // erfolgreich Dateinahme in Index übernehmen
                            try {
                                // Drops the last four characters as the extension, for example
                                // "3\tlogo" for logo.bmp. A name shorter than four characters, or
                                // a writer that failed to open, throws here and sets ioIndexFile.
                                String line = n + "\t" + aktFile.getName().substring(0, aktFile.getName().length() - 4);
                                writer.write(line, 0, line.length());
                                // CR LF line ending.
                                writer.write(13);
                                writer.write(10);
                            } catch (Throwable exc) {
                                exc.printStackTrace();
                                ioIndexFile = true;
                            }
                        } catch (FileNotFoundException exc) {
                            notFoundImageFile = true;
                        } catch (InvalidHeaderException exc) {
                            headerImageFile = true;
                        } catch (IOException exc) {
                            ioImageFile = true;
                        } finally {
                            // Closes again after a failure mid-copy. Errors from these repeated
                            // closes are ignored.
                            try {
                                fis.close();
                            } catch (Throwable t) {

                            }
                            try {
                                tarOutputStream.closeEntry();
                            } catch (Throwable t) {

                            }
                        }
                        }
                    }
                } finally {
                    n++;
                }
                
            }
            // leeren Eintrag werbung.bin anhängen
            try {
                // A 1200-byte zero-filled werbung.bin is always appended, even when no image was
                // added. Its size must be set before putNextEntry because it has no backing file.
                TarEntry tar = new TarEntry("werbung.bin");
                byte[] bb = new byte[1200];
                Arrays.fill(bb, (byte)0);
                tar.setSize(bb.length);
                tarOutputStream.putNextEntry(tar);
                tarOutputStream.write(bb);
                tarOutputStream.closeEntry();
                // Closing writes the tar end blocks and flushes the temp file before it is read
                // for gzip.
                tarOutputStream.close();
            } catch (IOException exc) {
                showErrorMessageTGZ("FehlerVerzeichnisTAR");
                return;
            }
            
            // jetzt die erzeugte temporäre Datei zippen und in die gewählte Datei schreiben
            try {
                zipOutputStream = new GZIPOutputStream(new FileOutputStream(jFileChooser1.getSelectedFile()));
                fis = new FileInputStream(file);
                int r;
                while(fis.available() > 0) {
                    r = fis.available() >= 1024 ?
                        1024 : fis.available();
                    fis.read(buf, 0, r);
                    zipOutputStream.write(buf, 0, r);
                }
                // finish writes the gzip trailer. The repeat in finally also runs when the stream
                // never opened, and that error is swallowed.
                zipOutputStream.finish();
            } catch (FileNotFoundException exc) {
                showErrorMessageTGZ("FehlerZipErstellen", exc.getLocalizedMessage());
                return;
            } catch (IOException exc) {
                showErrorMessageTGZ("FehlerZipSchreiben", exc.getLocalizedMessage());
                return;
            } catch (SecurityException exc) {
                showErrorMessageTGZ("FehlerZipRechte");
                return;
            } finally {
                try {
                    zipOutputStream.finish();
                } catch (Throwable t) {

                }
            }
            // Only one message is shown, chosen in this priority order: index, header, missing
            // image, image I/O.
            if (ioIndexFile) {
                showErrorMessageTGZ("FehlerVerzeichnisSchreiben");
            } else if (headerImageFile) {
                showErrorMessageTGZ("FehlerTARHeader");
            } else if (notFoundImageFile) {
                showErrorMessageTGZ("FehlerBildNichtGefunden");
            } else if (ioImageFile) {
                showErrorMessageTGZ("FehlerBildTARSchreiben");
            }
        } catch (Exception uExc) {
            showErrorMessageTGZ(null, uExc.getLocalizedMessage());
            return;
        } finally {
            // Any stream may still be null here. Every close failure is ignored.
            try {
                tarOutputStream.close();
            } catch (Throwable t) {

            }
            try {
                writer.close();
            } catch (Throwable t) {

            }
            try {
                zipOutputStream.close();
            } catch (Throwable t) {

            }
            try {
                fis.close();
            } catch (Throwable t) {

            }
        }
    }
}
