package Tools;

/**
 * Symbolgrößen des Produktbildes abhängig vom GUI-Modus:
 * 0 = MIWE TC, 1 = MIWE go, 2 = MIWE rollin.
 */
public class ImageSize {
	private static final int[] SMALL_IMAGE = { 52, 96, 150 };
	private static final int[] BIG_IMAGE = { 200, 200, 300 };

	private int guiModus = 0;

	public void setGuiModus(int guiModus) {
		this.guiModus = guiModus;
	}

	public int getGuiModus() {
		return guiModus;
	}

	/**
	 * @return Seitenlänge des kleinen Symbols (_0.bmp, Vorschau, Paketfeld) in Pixel
	 */
	public int getSmallImage() {
		return SMALL_IMAGE[guiModus];
	}

	/**
	 * @return Seitenlänge des großen Symbols (_1.bmp) in Pixel
	 */
	public int getBigImage() {
		return BIG_IMAGE[guiModus];
	}
}
