/*
 * Wraps a symbol image and its file list for drag and drop, offering the file list first and the
 * image second. A requested flavor is matched by MIME type alone and answered with the stored
 * object as is.
 */
package SelmeTix.PackageDialog;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class SymbolTransfer implements Transferable {
    private Image image = null;

    @SuppressWarnings("rawtypes")
	private List files = null;
    
    @SuppressWarnings("rawtypes")
	public SymbolTransfer(Image im, List imageFiles) {
        image = im;
        files = imageFiles;
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] flavors = { DataFlavor.javaFileListFlavor, DataFlavor.imageFlavor};
        return flavors;
    }
    
    /**
     * Any flavor with a file-list or image MIME type counts, whatever its representation class.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor df : getTransferDataFlavors())
            if (df.isMimeTypeEqual(flavor))
                return true;
        return false;
    }
    
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.isMimeTypeEqual(DataFlavor.imageFlavor)) {
            // An advertised flavor whose data is null fails with IOException instead of returning
            // null.
            if (image == null)
                throw new IOException();
            return image;
        } else if (flavor.isMimeTypeEqual(DataFlavor.javaFileListFlavor)) {
            if (files == null)
                throw new IOException();
            return files;
        } else
            throw new UnsupportedFlavorException(flavor);
        
    }
}
