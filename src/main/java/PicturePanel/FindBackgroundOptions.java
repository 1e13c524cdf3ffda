/*
 * Supplies flood-fill tolerance, mode, Bezug and neighbour-reduction settings on top of the
 * FloodFillOptions constants.
 */
package PicturePanel;

public interface FindBackgroundOptions extends FloodFillOptions {
	public double getFloodFillTol();
	
	public int getFloodFillMode();
	
	public int getFloodFillBezug();
	
	public int getReduceNeighbours();
}
