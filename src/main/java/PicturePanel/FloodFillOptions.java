/*
 * Holds int codes that choose which pixel value a flood fill compares (hue, saturation or
 * brightness) and whether its tolerance is relative or absolute.
 */
package PicturePanel;

public interface FloodFillOptions {
	public static final int COMPARE_HUE = 0;
	public static final int COMPARE_SATURATION = 1;
	public static final int COMPARE_BRIGHTNESS = 2;
	
	public static final int COMPARE_RELATIV = 11;
	public static final int COMPARE_ABSOLUT = 12;
}
