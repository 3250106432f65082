/*
 * Holds one level's tile grid and building list, slices a tileset into 50x50 tile images, and
 * draws the part visible on a 320x240 view around the player. The constructor slices tiles and
 * loads the building images; loadLevel must run before drawing or collision. drawTiles recomputes
 * cameraX and cameraY each frame, and both building passes reuse those values, so drawTiles must
 * come first in a frame. getCollisionDirection tests a rectangle against the solid tiles, using
 * distance checks for corner-shaped tile codes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	public static byte tileWidth = 50, tileHeight = 50;

	private byte mapCols, mapRows;

	private Image mapImage;

	private int tilesPerRow;

	private Image[] tileImages;

	public int cameraX, cameraY;

	/**
	 * Each building row holds x and y in half-tile units (multiplied by tileWidth / 2 when drawn),
	 * an index into buildingImages, and a layer. Layer 1 is drawn by drawFrontBuildings and layer
	 * 2 by drawBackBuildings.
	 */
	private int[][] buildings = null; // 二重数组->x,y,建筑索引,建筑方向

	private Image[] buildingImages = new Image[8];

	/**
	 * Indexed [row][col]. A value of 0 is an empty cell filled with the background color; any
	 * other value v draws tileImages[|v| − 1].
	 */
	public byte[][] tileMap = null;

	private boolean buildingsLoaded, mapLoaded;

	public static StringBuffer mapPathPrefix = new StringBuffer("/com/res/map/mapdata/map");

	public static StringBuffer buildPathPrefix = new StringBuffer("/com/res/map/mapdata/bulids");

	public static String fileSuffix = ".bin";

	public TileMap() {
		splitMapImage();
		buildingImages[0] = GameUtil.loadImage("/com/res/map/tree1.png");
		buildingImages[1] = GameUtil.loadImage("/com/res/map/tree2.png");
		buildingImages[2] = GameUtil.loadImage("/com/res/map/tree3.png");
		buildingImages[3] = GameUtil.loadImage("/com/res/map/tone1.png");
		buildingImages[4] = GameUtil.loadImage("/com/res/map/tone2.png");
		buildingImages[5] = GameUtil.loadImage("/com/res/map/tone3.png");
		buildingImages[6] = GameUtil.loadImage("/com/res/sprite/xueren.png");
		buildingImages[7] = GameUtil.loadImage("/com/res/sprite/bing1.png");
	}

	/**
	 * 加载地图
	 */
	public final boolean loadLevel(byte levelIndex) {

		// Truncating to 24 and 27 characters restores the original path prefixes, so repeated
		// loads do not keep appending. For example, level 3 reads "/com/res/map/mapdata/map3.bin".
		mapPathPrefix.setLength(24);
		buildPathPrefix.setLength(27);
		// 读取map数据
		mapLoaded = readTileMap(mapPathPrefix.append(levelIndex).append(fileSuffix).toString());
		// 读取建筑数据判断方向
		buildingsLoaded = readBuildings(buildPathPrefix.append(levelIndex).append(fileSuffix).toString());
		// Both files are always read; the map result is reported before the buildings result.
		if (!mapLoaded)
			return mapLoaded;
		else if (!buildingsLoaded)
			return buildingsLoaded;
		return true;
	}

	/**
	 * The file holds a column count byte, a row count byte, then rows × cols tile bytes in
	 * row-major order. Only a missing resource returns false.
	 */
	private boolean readTileMap(String mapFile) {
		try {
			tileMap = null;
			InputStream is = getClass().getResourceAsStream(mapFile);
			// 判断文件是否存在
			if (is == null) {
				GameUtil.log(this.getClass().toString());
				GameUtil.log(GameScreen.loadErrorText);
				return false;
			}
			DataInputStream dis = new DataInputStream(is);
			mapCols = dis.readByte();
			mapRows = dis.readByte();
			tileMap = new byte[mapRows][mapCols];
			for (int i = 0; i < mapRows; i++) {
				for (int j = 0; j < mapCols; j++) {
					tileMap[i][j] = dis.readByte();
				}
			}
			dis.close();
		} catch (IOException ex) { // IO错误
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * The first byte is the number of buildings and the second the values per building. Drawing
	 * reads indexes 0–3, so each entry needs at least four.
	 */
	private boolean readBuildings(String buildingFile) {
		try {
			buildings = null;
			InputStream is = getClass().getResourceAsStream(buildingFile);
			// 判断文件是否存在
			if (is == null) {
				GameUtil.log(this.getClass().toString());
				GameUtil.log(GameScreen.loadErrorText);
				return false;
			}
			DataInputStream dis = new DataInputStream(is);
			byte buildRows = dis.readByte();
			byte buildCols = dis.readByte();
			buildings = new int[buildRows][buildCols];
			for (int i = 0; i < buildRows; i++) {
				for (int j = 0; j < buildCols; j++) {
					buildings[i][j] = dis.readByte();
				}
			}
			dis.close();
		} catch (IOException ex) { // IO错误
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * 分割地图图片
	 */
	private void splitMapImage() {
		mapImage = GameUtil.loadImage("/com/res/map/map.png");
		// 地图图片的行块张数，可以这样算
		tilesPerRow = mapImage.getWidth() / tileWidth;
		// 需要分割得到Tile图片的长度
		tileImages = new Image[(mapImage.getWidth() / tileWidth) * (mapImage.getHeight() / tileHeight)];

		for (int i = 0; i < tileImages.length; i++) {
			// 新建一个tileWidth*tileHeight像素大小的空图像
			tileImages[i] = Image.createImage(tileWidth, tileHeight);
			/* 获取画笔，再通过该画笔将mapImage中对应区域的图像绘制到tile图像上。 */
			Graphics gt = tileImages[i].getGraphics();
			int imgX = (i % tilesPerRow) * tileWidth;
			int imgY = (i / tilesPerRow) * tileHeight;
			/* 绘制地图块图片 */
			gt.drawImage(mapImage, -imgX, -imgY, 0);
		}
		/* 使地图图片可被GC */
		mapImage = null;
	}

	/**
	 * 绘制地图块
	 *
	 * @param g Graphics
	 */
	public final void drawTiles(Graphics g) {

		// Subtracting half the 320x240 view centers the player before the camera is clamped to the
		// map edges.
		cameraX = GameScreen.player.posX - 160;
		cameraY = GameScreen.player.posY - 120;

		// This color fills the screen when no map is loaded and fills cells whose value is 0.
		g.setColor(0xFF8AD0E7);
		if (!mapLoaded) {
			g.fillRect(0, 0, 320, 240);
			return;
		}

		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > mapCols * tileWidth - 320) {
			cameraX = mapCols * tileWidth - 320;
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > mapRows * tileHeight - 240) {
			cameraY = mapRows * tileHeight - 240;
		}

		int startCol = cameraX / tileWidth; // 绘制起始列
		// The end column is exclusive, and the +1 covers a partly visible tile. For example,
		// cameraX = 30 draws columns 0 to 7; the bound is capped at mapCols.
		int drawCols = (cameraX + 320) / tileWidth + 1;
		if (drawCols > mapCols) {
			drawCols = mapCols;
		}

		int startRow = cameraY / tileHeight; // 起始行
		int drawRows = (cameraY + 240) / tileHeight + 1;
		if (drawRows > mapRows) {
			drawRows = mapRows;
		}

		for (int i = startRow; i < drawRows; i++) {
			for (int j = startCol; j < drawCols; j++) {
				if (tileMap[i][j] != 0) {
					g.drawImage(tileImages[Math.abs(tileMap[i][j]) - 1], j * tileWidth - cameraX, i * tileHeight - cameraY, 0);
				} else {
					g.fillRect(j * tileWidth - cameraX, i * tileHeight - cameraY, tileWidth, tileHeight);
				}
			}
		}
	}

	/**
	 * Draws only layer-1 buildings whose image rectangle overlaps the 320x240 view, positioned in
	 * half-tile units relative to the camera set by drawTiles.
	 */
	public final void drawFrontBuildings(Graphics g) {
		if (!buildingsLoaded)
			return;
		// 只绘制与屏幕相交的建筑
		for (int i = 0; i < buildings.length; i++) {
			if (buildings[i][3] == 1
					&& GameUtil.rectsOverlap(buildings[i][0] * tileWidth / 2 - cameraX, buildings[i][1] * tileHeight / 2
							- cameraY, buildingImages[buildings[i][2]].getWidth(),
							buildingImages[buildings[i][2]].getHeight(), 0, 0, 320, 240)) {
				g.drawImage(buildingImages[buildings[i][2]], buildings[i][0] * tileWidth / 2 - cameraX, buildings[i][1]
						* tileHeight / 2 - cameraY, 0);
			}
		}
	}

	/**
	 * Same culling and placement as drawFrontBuildings, for layer-2 buildings.
	 */
	public final void drawBackBuildings(Graphics g) {
		if (!buildingsLoaded)
			return;
		// 只绘制与屏幕相交的建筑
		for (int i = 0; i < buildings.length; i++) {
			if (buildings[i][3] == 2
					&& GameUtil.rectsOverlap(buildings[i][0] * tileWidth / 2 - cameraX, buildings[i][1] * tileHeight / 2
							- cameraY, buildingImages[buildings[i][2]].getWidth(),
							buildingImages[buildings[i][2]].getHeight(), 0, 0, 320, 240)) {
				g.drawImage(buildingImages[buildings[i][2]], buildings[i][0] * tileWidth / 2 - cameraX, buildings[i][1]
						* tileHeight / 2 - cameraY, 0);
			}
		}
	}

	/**
	 * 释放资源
	 */
	public final void release() {
		// Only the constructor fills the image arrays, so after this call loadLevel can refill
		// tileMap but not the images.
		if (tileImages != null) {
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = null;
			}
			tileImages = null;
		}
		if (buildingImages != null) {
			for (int i = 0; i < buildingImages.length; i++) {
				buildingImages[i] = null;
			}
			buildingImages = null;
		}
		tileMap = null;
	}

	public final int getPixelWidth() {
		return tileWidth * mapCols;
	}

	public final int getPixelHeight() {
		return tileHeight * mapRows;
	}

	/**
	 * Scans every tile in row-major order and returns the first hit, or 0 when nothing collides or
	 * no map is loaded. Codes 0, 6, 9, 11 and 14 are passable. Codes 1, 2, 3 and 10 are full
	 * blocks whose side comes from directionBetween. The remaining codes compare the squared
	 * distance between a tile corner and a rectangle corner against 2500 (50²) or 2601 (51²).
	 */
	public final byte getCollisionDirection(int x, int y, int w, int h) {
		if (tileMap == null)
			return 0;
		else {
			for (int i = 0; i < mapRows; i++) {
				for (int j = 0; j < mapCols; j++) {
					switch (tileMap[i][j]) {
					case 0:
					case 6:
					case 9:
					case 11:
					case 14:
						break;
					default:
						if (GameUtil.rectsOverlap(x, y, w, h, j * tileWidth, i * tileHeight, tileWidth, tileHeight)) {
							switch (tileMap[i][j]) {
							case 1:
							case 2:
							case 3:
							case 10:
								return directionBetween(x, y, w, h, j * tileWidth, i * tileHeight, tileWidth, tileHeight);
							case 4:
								if ((j * tileWidth + tileWidth - x - w) * (j * tileWidth + tileWidth - x - w) + (i * tileHeight
										+ tileHeight - y - h) * (i * tileHeight + tileHeight - y - h) < 2500) {
									return 3;
								}
								break;
							case 5:
								if ((j * tileWidth + tileWidth - x) * (j * tileWidth + tileWidth - x) + (i * tileHeight
										+ tileHeight - y) * (i * tileHeight + tileHeight - y) > 2601) {
									return 1;
								}
								break;
							case 7:
								if ((j * tileWidth - x - w) * (j * tileWidth - x - w) + (i * tileHeight + tileHeight - y)
										* (i * tileHeight + tileHeight - y) > 2601) {
									return 2;
								}
								break;
							case 8:
								if ((j * tileWidth - x) * (j * tileWidth - x) + (i * tileHeight + tileHeight - y - h)
										* (i * tileHeight + tileHeight - y - h) < 2500) {
									return 4;
								}
								break;
							case 12:
								if ((j * tileWidth + tileWidth - x - w) * (j * tileWidth + tileWidth - x - w) + (i
										* tileHeight - y)
										* (i * tileHeight - y) < 2500) {
									return 2;
								}
								break;
							case 13:
								if ((j * tileWidth + tileWidth - x) * (j * tileWidth + tileWidth - x)
										+ (i * tileHeight - y - h) * (i * tileHeight - y - h) > 2601) {
									return 4;
								}
								break;
							case 15:
								if ((j * tileWidth - x - w) * (j * tileWidth - x - w)
										+ (i * tileHeight - y - h) * (i * tileHeight - y - h) > 2601) {
									return 3;
								}
								break;
							case 16:
								if ((j * tileWidth - x) * (j * tileWidth - x) + (i * tileHeight - y)
										* (i * tileHeight - y) < 2500) {
									return 1;
								}
								break;
							default:
								break;
							}
						}
						break;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Compares the rectangle centers. The result is 1 when the first center is right of and below
	 * the second, 4 for right and above, 2 for left and below, and 3 for left and above. A zero
	 * difference counts as left or above. For example, centers (80, 30) and (25, 25) give 1.
	 */
	private static byte directionBetween(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		int disY = y + h / 2 - (y2 + h2 / 2);
		int disX = x + w / 2 - (x2 + w2 / 2);
		byte direction = 1;
		if (disX > 0) {// 在右边
			if (disY > 0) {// 在下边
				direction = 1;
			} else { // 在上边
				direction = 4;
			}
		} else {// 在左边
			if (disY > 0) {// 在下边
				direction = 2;
			} else { // 在上边
				direction = 3;
			}
		}

		return direction;
	}
}
