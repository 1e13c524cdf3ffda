package Tools;

/**
 * Veränderbarer Wahrheitswert, z.B. als Abbruchmarke, die ein anderer Thread setzt.
 */
public class BoolContainer {
	public volatile boolean value;

	public BoolContainer(boolean value) {
		this.value = value;
	}
}
