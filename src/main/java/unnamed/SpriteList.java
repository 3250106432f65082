/*
 * Fixed registry of up to 168 drawables addressed by ids 1 to 168, with order holding the live ids
 * packed at the front. add and remove keep order dense, sortByDepth reorders it by each sprite's
 * depthKey, and the two draw methods pass each sprite its own id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteList {
	/**
	 * Slot 0 is never filled, so an id of 0 can mean no sprite.
	 */
	public Screen[] sprites = new Screen[169];
	public int count = 0;
	public short[] order = new short[168];
	public short[] keys = new short[168];
	public short tmp;

	/**
	 * After clear the arrays are null, so any further use of this list fails.
	 */
	public final void clear() {
		count = 0;
		order = null;
		keys = null;
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				sprites[i] = null;
			}
			sprites = null;
		}
	}

	public final void drawShadows(Graphics g) {
		for (int i = 0; i < count; ++i) {
			sprites[order[i]].drawOverlay(g, order[i]);
		}
	}

	public final void drawSprites(Graphics g) {
		for (int i = 0; i < count; ++i) {
			sprites[order[i]].draw(g, order[i]);
		}
	}

	/**
	 * Each sprite's depthKey gives its depth key; ascending keys put lower sprites later so they
	 * draw on top. Equal keys keep their order.
	 */
	public final void sortByDepth() {
		for (int i = 0; i < count; ++i) {
			keys[i] = (short) sprites[order[i]].depthKey(order[i]);
		}
		// bubble sort by key, stopping early once a pass makes no swap
		for (int i = 0; i < count; ++i) {
			boolean swapped;
			swapped = false;
			for (int j = 0; j < count - 1 - i; ++j) {
				if (keys[j] <= keys[j + 1])
					continue;
				tmp = order[j];
				order[j] = order[j + 1];
				order[j + 1] = tmp;
				tmp = keys[j];
				keys[j] = keys[j + 1];
				keys[j + 1] = tmp;
				swapped = true;
			}
			if (swapped)
				continue;
			return;
		}
	}

	public final short add(Screen obj) {

		// Takes the lowest free id; returns 0 when all 168 are taken.
		for (short i = 1; i <= 168; ++i) {
			if (sprites[i] != null)
				continue;
			sprites[i] = obj;
			order[this.count] = i;
			++this.count;
			return i;
		}

		return 0;
	}

	public final int remove(int id) {
		if (id < 1 || sprites[id] == null)
			return 0;
		sprites[id] = null;
		for (int i = 0; i < this.count; ++i) {
			if (order[i] != id)
				continue;
			// Moves the last entry into the gap, so draw order is shuffled until the next sort.
			order[i] = order[this.count - 1];
			order[this.count - 1] = 0;
			--this.count;
			break;
		}
		return 0;
	}

}
