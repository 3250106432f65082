package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What SpriteList holds in its slots: each registered id is drawn, shadowed and depth-sorted
 * through these three calls.
 */
public interface Screen {

	void draw(Graphics g, int id);

	void drawOverlay(Graphics g, int id);

	/**
	 * Returns the depth key of the given id; SpriteList draws lower keys first.
	 */
	int depthKey(int id);
}
