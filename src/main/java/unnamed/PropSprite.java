/*
 * Loads a level's pickup items from a binary resource, registers each one in the shared sprite
 * list GameScreen.backdrop, and draws it with a bobbing offset and a shadow. The sprite list calls
 * depthKey, draw and drawOverlay with the id that add returned, and each method finds the matching
 * props row by that id. draw also tests whether the player overlaps the item and collects it,
 * which unregisters the item and marks it inactive. updateBob is called separately to move the bob
 * offsets, and props, bobOffset and bobDirection are indexed in parallel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PropSprite implements Screen {

	/**
	 * Per-item bob state. Offsets start at 0 to 8 and then swing between -8 and 8, since the
	 * direction flips only after passing -7 or 7.
	 */
	private boolean[] bobDirection;
	private byte[] bobOffset;
	public int[][] props = null;
	public Image[][] frames = null;
	public Image shadow;
	/**
	 * Shared buffer: 26 is the length of the prefix, so loadLevel cuts off the previous level
	 * number and suffix before appending new ones.
	 */
	public static StringBuffer pathPrefix = new StringBuffer("/com/res/map/mapdata/props");

	public PropSprite() {
		this.loadImages();
	}

	private void loadImages() {
		if (this.shadow == null) {
			this.shadow = GameUtil.loadImage("/com/res/prop/shadow0.png");
		}

		if (this.frames == null) {
			// Rows are indexed by item type; only column 0 of each row is given an image.
			this.frames = new Image[12][2];
		}
		this.frames[0][0] = GameUtil.loadImage("/com/res/menu/clock.png");
		this.frames[3][0] = GameUtil.loadImage("/com/res/prop/hongxin1.png");
		this.frames[6][0] = GameUtil.loadImage("/com/res/prop/frozen.png");
		this.frames[7][0] = GameUtil.loadImage("/com/res/prop/hide.png");
		this.frames[1][0] = GameUtil.loadImage("/com/res/prop/binqilin1.png");
		this.frames[2][0] = GameUtil.loadImage("/com/res/prop/qiaokeli1.png");
		this.frames[4][0] = GameUtil.loadImage("/com/res/prop/binqilin2.png");
		this.frames[5][0] = GameUtil.loadImage("/com/res/prop/qiaokeli2.png");
		this.frames[9][0] = GameUtil.loadImage("/com/res/prop/qiaokeli4.png");
		this.frames[10][0] = GameUtil.loadImage("/com/res/prop/binqilin3.png");
		this.frames[11][0] = GameUtil.loadImage("/com/res/prop/xiezi.png");
	}

	public final void dispose() {
		// Must run before props is cleared, because the sprite ids are read from props.
		this.releaseIds();
		this.shadow = null;
		this.bobOffset = null;
		this.bobDirection = null;
		this.props = null;
		if (this.frames != null) {
			for (int i = 0; i < this.frames.length; i++) {
				this.frames[i][0] = null;
				this.frames[i][1] = null;
			}
			this.frames = null;
		}
	}

	public final void releaseIds() {
		if (this.props != null) {
			for (int i = 0; i < this.props.length; ++i) {
				// An id of 0 means no slot is registered, since add returns ids from 1 up and 0
				// only when the list is full.
				if (this.props[i][4] != 0) {
					GameScreen.backdrop.remove(this.props[i][4]);
				}
				this.props[i][4] = 0;
			}
		}
	}

	public final boolean loadLevel(byte level) {
		pathPrefix.setLength(26);
		String path = pathPrefix.append(level).append(TileMap.fileSuffix).toString();

		this.props = null;
		this.bobOffset = null;
		this.bobDirection = null;

		DataInputStream dIS = null;
		InputStream in;
		// A missing resource returns false and leaves props null, so the draw methods must not be
		// reached for this level.
		if ((in = this.getClass().getResourceAsStream(path)) == null) {
			GameUtil.log(this.getClass().toString());
			GameUtil.log(GameScreen.loadErrorText);
			return false;
		}
		try {
			dIS = new DataInputStream(in);
			// The header holds the item count and the number of fields per item, as signed bytes;
			// each field that follows is one signed byte. At least 3 fields are needed because
			// columns 0 to 2 are read.
			byte count = dIS.readByte();
			byte fields = dIS.readByte();

			int[][] raw = new int[count][fields];
			this.bobDirection = new boolean[count];
			this.bobOffset = new byte[count];
			// Rows have fields + 2 columns, and only columns 0 to 4 are used.
			this.props = new int[count][fields + 2];

			for (int i = 0; i < count; i++) {
				for (int j = 0; j < fields; j++) {
					raw[i][j] = dIS.readByte();
				}
			}

			// props[i]: x, y, type, active flag, sprite list id
			for (int i = 0; i < count; i++) {
				// Positions are stored in half tiles, so a raw x of 5 becomes 5 * tileWidth / 2
				// pixels.
				this.props[i][0] = raw[i][0] * TileMap.tileWidth / 2;
				this.props[i][1] = raw[i][1] * TileMap.tileHeight / 2;
				this.props[i][2] = raw[i][2];
				this.props[i][3] = 1;
				// Registering makes the sprite list call this object back with the returned id.
				this.props[i][4] = GameScreen.backdrop.add(this);
				// Props start at bob phases 0 to 8 in turn, so neighbours do not move in step.
				this.bobOffset[i] = (byte) (i % 9);
				this.bobDirection[i] = true;
			}
			dIS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void tryPickup(int index, GameState player) {
		if (player == null)
			return;
		// The player's hitBox is x, y, width, height. It is tested against the item image's
		// rectangle, moved 25 pixels down from the item position.
		if (this.props[index][3] == 1
				&& (GameUtil.rectsOverlap(player.hitBox[0], player.hitBox[1], player.hitBox[2],
						player.hitBox[3], this.props[index][0], this.props[index][1] + 25,
						this.frames[this.props[index][2]][0].getWidth(),
						this.frames[this.props[index][2]][0].getHeight()))) {
			player.onPickup(this.props[index][2]);
			GameScreen.backdrop.remove(this.props[index][4]);
			this.props[index][4] = 0;
			// A cleared active flag makes depthKey, draw, drawOverlay and updateBob skip the item
			// from then on.
			this.props[index][3] = 0;
		}
	}

	public final int depthKey(int id) {
		for (int i = 0; i < this.props.length; i++) {
			if (this.props[i][3] != 0 && this.props[i][4] == id) {
				// The depth key is 30 below the item's y; -1 means the id belongs to no active
				// item.
				return this.props[i][1] + 30;
			}
		}
		return -1;
	}


	public final void draw(Graphics g, int id) {
		for (int i = 0; i < this.props.length; i++) {
			if (this.props[i][3] != 0 && this.props[i][4] == id) {
				int type = this.props[i][2];

				// Drawing is skipped unless the bobbing image, in screen coordinates (world minus
				// camera), overlaps the 320 by 240 screen.
				if (GameUtil.rectsOverlap(this.props[i][0] - GameScreen.level.cameraX,
						this.props[i][1] - GameScreen.level.cameraY + this.bobOffset[i],
						this.frames[type][0].getWidth(), this.frames[type][0].getHeight(), 0, 0, 320, 240))
					
					g.drawImage(this.frames[type][0], this.props[i][0] - GameScreen.level.cameraX,
							this.props[i][1] - GameScreen.level.cameraY + this.bobOffset[i], 0);

				// The pickup test runs even when the item is off screen.
				this.tryPickup(i, GameScreen.player);
			}
		}

	}

	public final void drawOverlay(Graphics g, int id) {
		for (int i = 0; i < this.props.length; i++) {
			// The shadow sits at a fixed offset of (3, 30) and does not bob.
			if (this.props[i][3] != 0 && this.props[i][4] == id
					&& GameUtil.rectsOverlap(this.props[i][0] - GameScreen.level.cameraX + 3,
							this.props[i][1] - GameScreen.level.cameraY + 30, this.shadow.getWidth(),
							this.shadow.getHeight(), 0, 0, 320, 240)) {
				g.drawImage(this.shadow, this.props[i][0] - GameScreen.level.cameraX + 3,
						this.props[i][1] - GameScreen.level.cameraY + 30, 0);
			}
		}
	}

	/**
	 * Moves each active item one pixel per call.
	 */
	public final void updateBob() {
		if (this.props != null) {
			for (int i = 0; i < this.props.length; i++) {
				if (this.props[i][3] != 0) {
					if (this.bobDirection[i]) {
						this.bobOffset[i]--;
						if (this.bobOffset[i] < -7) {
							this.bobDirection[i] = false;
						}
					} else {
						this.bobOffset[i]++;
						if (this.bobOffset[i] > 7) {
							this.bobDirection[i] = true;
						}
					}
				}
			}
		}
	}

}
