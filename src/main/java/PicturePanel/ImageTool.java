/*
 * Provides pixel operations on BufferedImages: scaled cropping, sharpening, colour masking,
 * transparency, flood filling and cleanup of a foreground region against a background colour. The
 * targetColor field, set via setTargetColor, is shared state. transparent, blackToWhite,
 * biggestSurvive, eliminateFringes and the image floodFill use it as an AND mask, and blackToWhite
 * and floodFill also write it as the fill colour. getFloodFillSuggestion returns a tolerance on
 * the 0 to 1 scale that floodFill accepts.
 */
package PicturePanel;

import Tools.BoolContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Stack;

public class ImageTool implements FloodFillOptions {
	/**
	 * Mask and fill colour shared by the methods below; it is 0 until setTargetColor is called.
	 */
	private int targetColor;

	public void setTargetColor(int targetColor) {
		this.targetColor = targetColor;
	}
	
	/**
	 * schneidet ein Rechteck aus dem uebergebenen Bild aus.
	 * 
	 * @param sourceIm
	 *            Bild aus dem das Rechteck ausgeschnitten werden soll
	 * @param cutout
	 *            Bereich der ausgeschnitten werden soll (dieser Bereich soll in
	 *            Bilddarstellung gleich im neuen Bild sein)
	 * @param newSize
	 *            soll die neue Bilddimension darstellen (die geaenderten Pixel
	 *            dieses Bereiches)
	 * @param background
	 *            Hintergrundfarbe des neuen Bildes
	 * @return ausgeschnittenes Rechteck
	 */
	public BufferedImage cutImage(BufferedImage sourceIm, Rectangle cutout,
			Dimension newSize, Color background) {
		// Negating the origin gives the translation that moves the cutout corner to (0,0); e.g.
		// cutout (10,20,100,50) into 200x100 gives tx -10, ty -20 and a scale of 2.
		return cutImage(sourceIm, -cutout.x, -cutout.y, cutout.width,
				cutout.height, newSize, background);
	}

	/**
	 * verschiebt das Bildrechteck im neuen Bild um (tx, ty)
	 * 
	 * @param sourceIm
	 *            Bild mit dem Rechteck
	 * @param tx
	 *            Verschiebung in x-Richtung (nach rechts +, nach links -)
	 * @param ty
	 *            Verschiebung in y-Richtung (nach oben -, nach unten +)
	 * @param cutW
	 *            Breite des Rechtecks
	 * @param cutH
	 *            Hoehe des Rechtecks
	 * @param newSize
	 *            Dimension des neuen Bildes
	 * @param background
	 *            Hintergrundfarbe des neuen Bildes
	 * @return neues Bild mit dem Rechteck
	 */
	public BufferedImage cutImage(BufferedImage sourceIm, double tx, double ty,
			double cutW, double cutH, Dimension newSize, Color background) {
		BufferedImage image = new BufferedImage(newSize.width, newSize.height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = (Graphics2D) image.getGraphics();
		// Opaque

		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		// The translation is applied before the scale, so tx and ty are in source pixels; e.g.
		// cutW 100, width 200 and tx -10 map source x 10 to 0 and x 110 to 200.
		AffineTransform trans = AffineTransform.getScaleInstance(
				newSize.width / cutW, newSize.height / cutH);
		AffineTransform translate = AffineTransform.getTranslateInstance(tx, ty);
		trans.concatenate(translate);

		// Filled first so areas the scaled source does not cover keep the background colour.
		graphics.setColor(background);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

		graphics.drawImage(sourceIm, trans, null);

		graphics.dispose();
		return image;
	}

	/**
	 * Maskiert alle Pixel mit mask; Pixel, die danach schwarz sind, werden
	 * auf 0x010101 gesetzt.
	 * 
	 * @param image
	 * @param mask
	 */
	public void shadeXX(BufferedImage image, int mask) {
		int[] pixArray = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
				null, 0, image.getWidth());
		for (int i = 0; i < pixArray.length; i++) {
			int argb = pixArray[i] & mask;
			// Only the RGB bits are tested, so a result of 0xFF000000 also becomes 0x010101 and
			// loses its alpha; e.g. mask 0xFFF0F0F0 on 0xFF0A0B0C gives that value.
			if ((argb & 0xFFFFFF) == 0)
				argb = 0x010101;
			pixArray[i] = argb;
		}
		image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixArray, 0,
				image.getWidth());
	}

	public BufferedImage sharpen4Neighbour(BufferedImage image, float coeff) {
		// Edge weights of (1 - coeff) / 4 make the kernel sum to 1, so flat areas keep their
		// colour; e.g. coeff 5 gives factor -1.
		float factor = -(coeff - 1) / 4;

		float[] elements = new float[] { 0, factor, 0, factor, coeff, factor, 0,
				factor, 0 };
		Kernel kernel = new Kernel(3, 3, elements);
		ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);

		BufferedImage im = cop.filter(image, null);

		for (int x = 0; x < im.getWidth(); x++) {
			for (int y = 0; y < im.getHeight(); y++) {
				int argb1 = image.getRGB(x, y);
				int argb2 = im.getRGB(x, y);

				// Where the source pixel is not near white (red or blue below 248, or green below
				// 252), the sharpened pixel loses the low three bits of each colour, e.g.
				// 0xFF7F7F7F becomes 0xFF787878.
				if (((argb1 >> 16) & 0xFF) < 248 || ((argb1 >> 8) & 0xFF) < 252
						|| (argb1 & 0xFF) < 248) {
					im.setRGB(x, y, (argb2 & (0xFFFFFFFF - 0x070707)));
				}
			}
		}

		return im;
	}

	public BufferedImage transparent(BufferedImage image, int barrier) {
		// Each byte of barrier is a lower bound for that channel, alpha included; e.g. 0xFFF0F0F0
		// selects opaque pixels with every colour at least 0xF0, which are then ANDed with
		// targetColor.
		int alpha = (barrier >> 24) & 0xFF;
		int red = (barrier >> 16) & 0xFF;
		int green = (barrier >> 8) & 0xFF;
		int blue = (barrier) & 0xFF;

		int[] pixArray = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
				null, 0, image.getWidth());
		for (int i = 0; i < pixArray.length; i++) {
			int argb = pixArray[i];
			if (((argb >> 24) & 0xFF) >= alpha && ((argb >> 16) & 0xFF) >= red
					&& ((argb >> 8) & 0xFF) >= green && (argb & 0xFF) >= blue)
				pixArray[i] &= targetColor;
		}
		// A new TYPE_INT_ARGB image keeps the alpha left by the AND; the input is unchanged
		// because getRGB filled a fresh array.
		BufferedImage im = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_ARGB);

		im.setRGB(0, 0, im.getWidth(), im.getHeight(), pixArray, 0, im.getWidth());
		return im;
	}

	public void blackToWhite(BufferedImage image) {
		int[] pixArray = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
				null, 0, image.getWidth());
		// In place, pixels with zero RGB bits, whatever their alpha, and pixels equal to opaque
		// white both become targetColor.
		for (int i = 0; i < pixArray.length; i++) {
			if ((pixArray[i] & 0xFFFFFF) == 0)
				pixArray[i] = targetColor;
			if (pixArray[i] == Color.WHITE.getRGB())
				pixArray[i] = targetColor;
		}
		image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixArray, 0,
				image.getWidth());
	}

	/**
	 * Keeps only the largest 4-connected region whose masked colour differs from rgbBackground and
	 * paints every other such region with rgbBackground, in place. Each unvisited foreground pixel
	 * seeds a fill into the New buffers. The larger region is swapped into the Big buffers, and
	 * the other is erased and its marks cleared, so isFloodBig always marks exactly pointsBig.
	 * Ties keep the region found first, since swapping needs a strictly larger count.
	 */
	public void biggestSurvive(BufferedImage image, int rgbBackground) {
		int width = image.getWidth();
		int height = image.getHeight();

		boolean[][] isFloodBig = new boolean[width][height];
		boolean[][] isFloodNew = new boolean[width][height];
		for (int i = 0; i < isFloodBig.length; i++) {
			Arrays.fill(isFloodBig[i], false);
			Arrays.fill(isFloodNew[i], false);
		}

		Stack<Point> stack = new Stack<Point>();
		LinkedList<Point> pointsBig = new LinkedList<Point>();
		LinkedList<Point> pointsNew = new LinkedList<Point>();

		// Durchlauf durchs Bild (ist noch nicht gefloodfilled)
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (!isFloodBig[x][y]) {
					// Farbe des Punktes
					int rgb = image.getRGB(x, y) & targetColor;

					if (rgb != rgbBackground) {
						isFloodNew[x][y] = true;
						pointsNew.add(new Point(x, y));
						stack.push(new Point(x, y));

						// Marking before pushing puts each pixel on the stack once and keeps
						// pointsNew free of duplicates.
						while (!stack.isEmpty()) {
							Point oldP = stack.pop();
							Point[] points = new Point[] { new Point(oldP.x + 1, oldP.y),
									new Point(oldP.x, oldP.y + 1),
									new Point(oldP.x - 1, oldP.y),
									new Point(oldP.x, oldP.y - 1) };
							for (Point p : points) {
								if (p.x >= 0 && p.y >= 0 && p.x < width && p.y < height
										&& !isFloodNew[p.x][p.y]) {
									if ((image.getRGB(p.x, p.y) & targetColor) != rgbBackground) {
										isFloodNew[p.x][p.y] = true;
										pointsNew.add(new Point(p));
										stack.push(new Point(p));
									}
								}
							}
						}

						if (pointsNew.size() > pointsBig.size()) {
							boolean[][] tmp = isFloodBig;
							isFloodBig = isFloodNew;
							isFloodNew = tmp;
							LinkedList<Point> tmpList = pointsBig;
							pointsBig = pointsNew;
							pointsNew = tmpList;
						}

						// kleinere Flaeche in Hintergrund umwandeln und Markierungen zuruecksetzen
						for (Point p : pointsNew) {
							image.setRGB(p.x, p.y, rgbBackground);
							isFloodNew[p.x][p.y] = false;
						}

						pointsNew.clear();
					}
				}
			}
		}
	}

	/**
	 * Entfernt Randpunkte, in deren Umgebung (neighbourWidth Pixel in jede
	 * Richtung) mindestens neighbourMin Hintergrundpunkte liegen. Abschnitte
	 * einer Spalte, die ganz aus Hintergrund bestehen, werden uebersprungen.
	 * 
	 * @param image
	 *            Bild (wird veraendert)
	 * @param rgbBackground
	 *            Hintergrundfarbe in rbg Format
	 * @param neighbourWidth
	 *            Radius der betrachteten Umgebung
	 * @param neighbourMin
	 *            Mindestanzahl an Hintergrundpunkten in der Umgebung, ab der
	 *            ein Punkt entfernt wird
	 */
	public void eliminateFringes(BufferedImage image, int rgbBackground,
			int neighbourWidth, int neighbourMin) {
		int width = image.getWidth();
		int height = image.getHeight();
		int nWidth2 = neighbourWidth * 2;

		// Removals are recorded here and applied after the scan, so clearing one pixel never
		// changes the counts seen for later pixels.
		boolean[][] white = new boolean[width][height];

		for (int i = 0; i < white.length; i++) {
			Arrays.fill(white[i], false);
		}

		// Ring buffer with one slot per window row, each holding that row's background count over
		// columns x - neighbourWidth to x + neighbourWidth; the slot sum is the window's
		// background count, clipped at the image edges.
		int[] gewicht = new int[nWidth2 + 1];

		// Durchlauf durchs Bild (ist noch nicht gefloodfilled)
		int x = 0;
		int y = 0;
		for (x = 0; x < width; x++) {
			Arrays.fill(gewicht, 0);
			boolean ganzWeiss = false;
			int gIndex = 0;

			// Starting at -neighbourWidth primes rows 0 to neighbourWidth - 1; each iteration
			// zeroes the oldest slot and fills it with row y + neighbourWidth, so the buffer
			// covers rows y - neighbourWidth to y + neighbourWidth.
			for (y = -neighbourWidth; y < height; y++) {
				gewicht[gIndex] = 0;

				// ganzWeiss means column x is background from y to y + nWidth2. While it is true,
				// only the pixel entering at the bottom is checked, and once the range reaches the
				// last row it stays true; otherwise the whole range is rescanned.
				if (ganzWeiss && y + nWidth2 < height) {
					ganzWeiss = (image.getRGB(x, y + nWidth2) & targetColor) == rgbBackground;
				} else if (!ganzWeiss) {
					int max = (y + nWidth2 < height) ? y + nWidth2 : height - 1;
					ganzWeiss = true;
					for (int i = (y < 0) ? 0 : y; i <= max; i++) {
						if ((image.getRGB(x, i) & targetColor) != rgbBackground) {
							ganzWeiss = false;
							break;
						}
					}
				}

				// While ganzWeiss holds, pixel y is background and needs no test, and the entering
				// row is not counted, so its slot stays 0.
				if (!ganzWeiss) {
					// Neue Zeile einlesen
					if (y + neighbourWidth < height) {
						for (int dx = -neighbourWidth; dx <= neighbourWidth; dx++) {

							Point p = new Point(x + dx, y + neighbourWidth);
							if (p.x >= 0 && p.x < width) {
								// Farbe des Punktes
								int rgb = image.getRGB(p.x, p.y) & targetColor;
								if (rgb == rgbBackground) {
									gewicht[gIndex]++;
								}
							}
						}
					}

					if (y >= 0) {
						// Farbe des Punktes
						int rgb = image.getRGB(x, y) & targetColor;

						// Only non-background pixels are removed; e.g. with neighbourWidth 1 and
						// neighbourMin 4, a pixel with 4 background pixels among its 8 neighbours
						// is marked.
						if (rgb != rgbBackground) {
							int count = 0;
							for (int i = 0; i < gewicht.length; i++)
								count += gewicht[i];
							if (count >= neighbourMin)
								white[x][y] = true;
						}
					}
				}

				// The next iteration overwrites the oldest row, the one leaving the window.
				gIndex = (gIndex + 1) % gewicht.length;
			}
		}

		for (x = 0; x < width; x++) {
			for (y = 0; y < height; y++) {
				if (white[x][y])
					image.setRGB(x, y, rgbBackground);
			}
		}
	}

	/**
	 * Fuellt das Bild ab dem Punkt startPoint x,y auf. Wie der Wert eines
	 * Punktes mit den umliegenden verglichen wird, steht in compareValue und
	 * compareDiff. Verschiedene Abweichungen sind moeglich
	 * 
	 * @param image
	 * @param startPoint
	 *            Startpunkt des Flood Filling
	 * @param tolerance
	 *            groesste Abweichung der Farbe 0 - 1
	 * @param compareValue
	 *            zu vergleichendes, s. FloodFillOptions
	 * @param compareDiff
	 *            Bezug der Abweichung (relative, absolute)
	 */
	public void floodFill(BufferedImage image, Point startPoint, float tolerance,
			int compareValue, int compareDiff) {
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
				null, 0, image.getWidth());
		boolean[] flood = new boolean[image.getWidth() * image.getHeight()];
		// Pixels already holding every targetColor bit start as flooded, so the fill does not
		// spread through them, and afterwards every flooded pixel becomes targetColor; e.g. with
		// 0x00FFFFFF, existing white pixels bound the fill.
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & targetColor) == targetColor)
				flood[i] = true;
			else
				flood[i] = false;

		floodFill(pixels, flood, image.getWidth(), image.getHeight(), startPoint,
				tolerance, compareValue, compareDiff);

		for (int i = 0; i < pixels.length; i++)
			if (flood[i])
				pixels[i] = targetColor;

		image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0,
				image.getWidth());
	}

	/**
	 * Sets flood[y * width + x] for pixels reachable from startPoint through 8-connected
	 * neighbours within tolerance; entries already true are never entered, so they block the fill,
	 * and pixels is only read.
	 */
	public void floodFill(int[] pixels, boolean[] flood, int width, int height,
			Point startPoint, float tolerance, int compareValue, int compareDiff) {
		// Startpunkt ausserhalb des Bildes: nichts zu fuellen
		if (startPoint.x < 0 || startPoint.y < 0 || startPoint.x >= width
				|| startPoint.y >= height)
			return;

		// Farbe des Startpixels
		int argbStart = pixels[startPoint.y * width + startPoint.x];

		// Hue and saturation are 0 to 1 fractions, so tolerance stays as given; other codes use a
		// weighted sum of red, green and blue on the 0-255 scale, so tolerance is scaled, e.g. 0.1
		// to 25.5.
		float startVal;
		float[] hsb = new float[3];
		switch (compareValue) {
		case COMPARE_HUE:
			Color.RGBtoHSB((argbStart >> 16) & 0xFF, (argbStart >> 8) & 0xFF,
					argbStart & 0xFF, hsb);
			startVal = hsb[0];
			break;
		case COMPARE_SATURATION:
			Color.RGBtoHSB((argbStart >> 16) & 0xFF, (argbStart >> 8) & 0xFF,
					argbStart & 0xFF, hsb);
			startVal = hsb[1];
			break;
		default:
			tolerance *= 0xFF;
			startVal = ((argbStart >> 16) & 0xFF) * 0.229f
					+ ((argbStart >> 8) & 0xFF) * 0.587f + (argbStart & 0xFF) * 0.114f;
		}
		class ValuePoint extends Point {
			public float value = 0;

			public ValuePoint(Point p, float val) {
				super(p);
				this.value = val;
			}

			public ValuePoint() {
				// erzeugt einen leeren Punkt
			}

			public ValuePoint(int x, int y, float val) {
				super(x, y);
				this.value = val;
			}
		}

		Stack<ValuePoint> stack = new Stack<ValuePoint>();

		// Marked even if flood already held it, so the fill always starts here.
		flood[startPoint.y * width + startPoint.x] = true;
		stack.push(new ValuePoint(startPoint, startVal));

		while (!stack.isEmpty()) {
			ValuePoint vp = stack.pop();
			Point[] points = new Point[] { new Point(vp.x + 1, vp.y),
					new Point(vp.x, vp.y + 1), new Point(vp.x - 1, vp.y),
					new Point(vp.x, vp.y - 1), new Point(vp.x + 1, vp.y + 1),
					new Point(vp.x + 1, vp.y - 1), new Point(vp.x - 1, vp.y + 1),
					new Point(vp.x - 1, vp.y - 1) };

			for (Point p : points) {
				if (p.x >= 0 && p.y >= 0 && p.x < width && p.y < height
						&& !flood[p.y * width + p.x]) {
					// Farbe des Punktes
					int argb = pixels[p.y * width + p.x];

					float val;
					switch (compareValue) {
					case COMPARE_HUE:
						Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF,
								hsb);
						val = hsb[0];
						break;
					case COMPARE_SATURATION:
						Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF,
								hsb);
						val = hsb[1];
						break;
					default:
						val = ((argb >> 16) & 0xFF) * 0.229f
								+ ((argb >> 8) & 0xFF) * 0.587f + (argb & 0xFF) * 0.114f;
					}

					boolean inTol = false;
					// The default, covering COMPARE_RELATIV, compares with the pixel the neighbour
					// was reached from, so values may drift across the region; COMPARE_ABSOLUT
					// compares with the start value. E.g. with scaled tolerance 10 from 100,
					// relative mode can reach 108 and then 116, while absolute mode stops at 110.
					switch (compareDiff) {
					default:
						inTol = vp.value - tolerance <= val && val <= vp.value + tolerance;
						break;
					case COMPARE_ABSOLUT:
						inTol = startVal - tolerance <= val
								&& val <= startVal + tolerance;
						break;
					}

					if (inTol) {
						flood[p.y * width + p.x] = true;
						stack.push(new ValuePoint(p, val));
					}
				}
			}
		}
	}

	/**
	 * Sucht die kleinste Toleranz, mit der ein Floodfill von der Ecke links oben alle vier Ecken des
	 * Bildes erreicht, als Vorschlag für das Freistellen des Hintergrunds.
	 */
	public float getFloodFillSuggestion(BufferedImage image, int compareVal, BoolContainer stop) {
		// Treats each top-left sample as its own region, then repeatedly grows the region with the
		// cheapest frontier step, raising tol to that step when needed and merging regions that
		// touch. It stops when the region just grown owns at least cornerMin samples of every
		// corner, when no frontier is left, or when stop.value is true. Images need at least 3
		// pixels in each dimension, since a cornerLength of 0 makes the sample arrays' length
		// negative.
		long startTime = System.currentTimeMillis();
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
				null, 0, image.getWidth());
		int width = image.getWidth();

		// value is the compared quantity from 0 to 1, and delta is the difference recorded to an
		// adjacent pixel of its frontier's region, starting at 10. startP is the owning region and
		// startN the region whose frontier lists it; both are typed Object because the local class
		// StartPoint is not yet in scope. Sorting by delta keeps frontiers ascending.
		class ValuePoint implements Comparable<ValuePoint> {
			public float value;
			public Float delta;
			public int idx;
			public Object startP = null;
			public Object startN = null;

			public ValuePoint(float value, int idx) {
				this.value = value;
				this.idx = idx;
				delta = 10f;
			}

			@Override
			public int compareTo(ValuePoint anotherValuePoint) {
				return delta.compareTo(anotherValuePoint.delta);
			}
		}
		ValuePoint[] values = new ValuePoint[pixels.length];

		float[] hsb = new float[3];
		for (int i = 0; i < pixels.length; i++) {
			switch (compareVal) {
			case COMPARE_HUE:
				Color.RGBtoHSB((pixels[i] >> 16) & 0xFF, (pixels[i] >> 8) & 0xFF,
						pixels[i] & 0xFF, hsb);
				// COMPARE_HUE and COMPARE_SATURATION are 0 and 1, so compareVal indexes the
				// RGBtoHSB result.
				values[i] = new ValuePoint(hsb[compareVal], i);
				break;
			case COMPARE_SATURATION:
				Color.RGBtoHSB((pixels[i] >> 16) & 0xFF, (pixels[i] >> 8) & 0xFF,
						pixels[i] & 0xFF, hsb);
				values[i] = new ValuePoint(hsb[compareVal], i);
				break;
			default:
				// Dividing by 255 puts this value on the same 0 to 1 scale as hue and saturation.
				values[i] = new ValuePoint(
						(((pixels[i] >> 16) & 0xFF) * 0.229f
								+ ((pixels[i] >> 8) & 0xFF) * 0.587f + (pixels[i] & 0xFF)
								* 0.114f) / 255, i);
			}
		}

		float tol = 0;

		// Each corner contributes itself plus cornerLength - 1 pixels along each edge, and a
		// region must own cornerMin of them; e.g. 300x200 gives cornerLength 66, 131 samples and
		// cornerMin 99.
		int cornerLength = Math.min(width, image.getHeight()) / 3;
		int cornerMin = (int) (cornerLength * 1.5);

		ValuePoint[] starter = new ValuePoint[2 * cornerLength - 1];
		ValuePoint[] zielNE = new ValuePoint[2 * cornerLength - 1];
		ValuePoint[] zielSE = new ValuePoint[2 * cornerLength - 1];
		ValuePoint[] zielSW = new ValuePoint[2 * cornerLength - 1];
		starter[0] = values[0];
		zielNE[0] = values[width - 1];
		zielSE[0] = values[values.length - 1];
		zielSW[0] = values[values.length - width];
		// Odd slots step along the top or bottom row, even slots along the left or right column,
		// each moving away from its corner.
		for (int corner = 1; corner < cornerLength; corner++) {
			starter[2 * corner - 1] = values[corner];
			starter[2 * corner] = values[corner * width];
			zielNE[2 * corner - 1] = values[width - 1 - corner];
			zielNE[2 * corner] = values[width - 1 + corner * width];
			zielSE[2 * corner - 1] = values[values.length - 1 - corner];
			zielSE[2 * corner] = values[values.length - 1 - corner * width];
			zielSW[2 * corner - 1] = values[values.length - width + corner];
			zielSW[2 * corner] = values[values.length - width * (corner + 1)];
		}

		// A growing region: points are the pixels it owns and neighbours its frontier sorted by
		// delta, so index 0 is the cheapest step. After add, newN holds the anzNewN frontier
		// pixels that were added or given a smaller delta, which the caller reads straight away.
		class StartPoint {
			public LinkedList<ValuePoint> points;
			public ArrayList<ValuePoint> neighbours;
			ValuePoint[] neigh = new ValuePoint[8];

			ValuePoint[] newN = new ValuePoint[8];
			int anzNewN;

			public StartPoint() {
				points = new LinkedList<ValuePoint>();
				neighbours = new ArrayList<ValuePoint>();
			}

			/**
			 * The edge tests keep the scan inside the image, so border pixels get fewer than 8
			 * neighbours.
			 */
			public void add(ValuePoint point) {
				anzNewN = 0;
				neighbours.remove(point);

				point.startP = this;
				if (point.startN == this)
					point.startN = null;

				points.add(point);

				int anzNeigh = 0;

				int mod = point.idx % width;
				if (mod != 0) {
					neigh[anzNeigh++] = values[point.idx - 1];

					if (point.idx - width >= 0)
						neigh[anzNeigh++] = values[point.idx - width - 1];

					if (point.idx + width < values.length)
						neigh[anzNeigh++] = values[point.idx + width - 1];
				}

				if (mod != width - 1) {
					neigh[anzNeigh++] = values[point.idx + 1];

					if (point.idx - width >= 0)
						neigh[anzNeigh++] = values[point.idx - width + 1];

					if (point.idx + width < values.length)
						neigh[anzNeigh++] = values[point.idx + width + 1];
				}

				if (point.idx - width >= 0)
					neigh[anzNeigh++] = values[point.idx - width];

				if (point.idx + width < values.length)
					neigh[anzNeigh++] = values[point.idx + width];

				// Owned neighbours are skipped. One already on this frontier is updated only when
				// point is closer, and one on no frontier, or closer to point than its current
				// delta, is taken from its old frontier.
				for (int i = 0; i < anzNeigh; i++) {
					if (neigh[i].startP != this) {
						if (neigh[i].startN == this) {
							if (Math.abs(neigh[i].value - point.value) < neigh[i].delta) {

								neigh[i].delta = Math.abs(neigh[i].value - point.value);

								// Removed and re-inserted at its binary-search position so the
								// list stays sorted after its delta shrank.
								neighbours.remove(neigh[i]);
								int idx = Collections.binarySearch(neighbours, neigh[i]);
								if (idx < 0)
									neighbours.add(-idx - 1, neigh[i]);
								else
									neighbours.add(idx, neigh[i]);

								newN[anzNewN++] = neigh[i];
							}

						} else if (neigh[i].startN == null
								|| Math.abs(neigh[i].value - point.value) < neigh[i].delta) {
							if (neigh[i].startN != null)
								((StartPoint) neigh[i].startN).neighbours.remove(neigh[i]);

							neigh[i].startN = this;
							neigh[i].delta = Math.abs(neigh[i].value - point.value);

							int idx = Collections.binarySearch(neighbours, neigh[i]);
							if (idx < 0)
								neighbours.add(-idx - 1, neigh[i]);
							else
								neighbours.add(idx, neigh[i]);

							newN[anzNewN++] = neigh[i];
						}
					}
				}
			}
		}

		LinkedList<StartPoint> startPoints = new LinkedList<StartPoint>();
		StartPoint sp;
		for (ValuePoint vp : starter) {
			sp = new StartPoint();
			sp.add(vp);
			startPoints.add(sp);
		}

		StartPoint minStart = null;
		float min;
		int count = 0;
		int neighIdx;
		int count1 = 0;
		int countMeT = 0;

		Stack<ValuePoint> newPoints = new Stack<ValuePoint>();
		while (true) {
			if (stop != null && stop.value)
				return tol;

			count++;
			min = 10;
			minStart = null;
			// An empty frontier throws IndexOutOfBoundsException at get(0), which just skips that
			// region.
			for (StartPoint s : startPoints) {
				try {
					float f = s.neighbours.get(0).delta;
					if (f < min) {
						min = f;
						minStart = s;
					}
				} catch (IndexOutOfBoundsException e) {
				}
			}

			if (minStart == null) {
				System.out.println("minStart nicht gefunden");
				break;
			}

			// tol never decreases, and each raise is at least 0.0001; e.g. tol 0.05 with min
			// 0.05002 becomes 0.0501.
			if (min > tol) {
				tol = Math.max(tol + 0.0001f, min);
			} else {
				countMeT++;
			}

			try {
				neighIdx = 0;
				ValuePoint vp;
				// The exception at the end of the list ends the scan of the sorted prefix within
				// tol.
				while ((vp = minStart.neighbours.get(neighIdx)).delta <= tol) {
					newPoints.push(vp);
					neighIdx++;
				}
			} catch (IndexOutOfBoundsException e) {
			}

			// Each absorbed point pushes its new frontier pixels within tol, so growth spreads as
			// far as tol allows. A point owned by another region merges that region into minStart
			// and ends the round; points left on newPoints are popped in a later round.
			while (!newPoints.isEmpty()) {
				ValuePoint addPoint = newPoints.pop();
				if (addPoint.startP == minStart)
					continue;

				StartPoint oldSP = (StartPoint) addPoint.startP;
				minStart.add(addPoint);
				for (int k = 0; k < minStart.anzNewN; k++)
					if (minStart.newN[k].delta <= tol)
						newPoints.push(minStart.newN[k]);

				if (oldSP == null)
					continue;

				// add already put addPoint into minStart.points, so it is dropped here to avoid a
				// duplicate.
				oldSP.points.remove(addPoint);
				for (ValuePoint vp : oldSP.points)
					vp.startP = minStart;

				minStart.points.addAll(oldSP.points);
				minStart.neighbours.addAll(oldSP.neighbours);

				// Merged frontier entries now owned are dropped and the rest re-pointed at
				// minStart; sorting is needed because the appended frontier breaks the order.
				for (int j = 0; j < minStart.neighbours.size(); j++) {
					ValuePoint vp = minStart.neighbours.get(j);
					if (vp.startP == minStart) {
						vp.startN = null;
						minStart.neighbours.remove(j);
						j--;
					} else {
						vp.startN = minStart;
					}
				}
				Collections.sort(minStart.neighbours);

				startPoints.remove(oldSP);
				break;
			}

			// Only minStart changed this round, so only its share of each corner's samples is
			// counted.
			int count2 = 0;
			for (ValuePoint vp : zielSE) {
				if (vp.startP != null && vp.startP == minStart)
					count2++;
			}

			if (count2 >= cornerMin) {
				count1 = 0;
				for (ValuePoint vp : zielNE) {
					if (vp.startP != null && vp.startP == minStart)
						count1++;
				}

				if (count1 >= cornerMin) {
					int count3 = 0;
					for (ValuePoint vp : zielSW) {
						if (vp.startP != null && vp.startP == minStart)
							count3++;
					}
					if (count3 >= cornerMin) {
						int count4 = 0;
						for (ValuePoint vp : starter) {
							if (vp.startP != null && vp.startP == minStart)
								count4++;
						}
						if (count4 >= cornerMin)
							break;
					}
				}
			}
		}
		// Logs the elapsed milliseconds and the final tolerance to standard output.
		System.out.println("Dauer " + (System.currentTimeMillis() - startTime));
		System.out.println("tol " + tol);
		return tol;
	}
}
