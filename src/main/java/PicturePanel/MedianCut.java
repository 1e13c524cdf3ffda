package PicturePanel;

import ij.process.ImageProcessor;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

/**
 * Reduziert ein RGB-Bild mit dem Median-Cut-Verfahren (von ImageJ) auf höchstens 256 Farben.
 */
public class MedianCut {
	private final int[] pixels;
	private final int width;
	private final int height;

	public MedianCut(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return Bild vom Typ TYPE_BYTE_INDEXED mit einer Palette von 256 Einträgen (8 Bit), wie sie
	 *         das RLE8-Format der BMP-Dateien braucht
	 */
	public BufferedImage convert(int maxColors) {
		ImageProcessor ip = new ij.process.MedianCut(pixels, width, height).convertToByte(maxColors);
		IndexColorModel icm = (IndexColorModel) ip.getColorModel();
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		icm.getReds(r);
		icm.getGreens(g);
		icm.getBlues(b);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 256, r, g, b));
		image.getRaster().setDataElements(0, 0, width, height, ip.getPixels());
		return image;
	}
}
