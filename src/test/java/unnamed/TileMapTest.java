/*
 * Feeds TileMap one-tile maps and reads getCollisionDirection for a 10 by 10 box. directionOn
 * swaps in a single-byte tileMap and sets the private mapRows and mapCols to 1 by reflection, so
 * the tile under test is the whole map. A return of 0 means no push, and 1 to 4 name a side.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** TileMap: which way a blocking tile pushes a box back. */
public class TileMapTest {
	private static TileMap map;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		map = new TileMap();
	}

	private static byte directionOn(int tile, int x, int y) {
		map.tileMap = new byte[][] {{(byte) tile}};
		Phone.set(map, "mapRows", Byte.valueOf((byte) 1));
		Phone.set(map, "mapCols", Byte.valueOf((byte) 1));
		return map.getCollisionDirection(x, y, 10, 10);
	}

	@Test
	public void squareTilesPushTowardTheBoxSide() {
		// Which corner of the tile the box sits on decides the direction for square tiles; tile 6
		// gives 0 here, and tile 1 gives 0 once the box is at x 60.
		assertEquals(3, directionOn(1, 5, 5));
		assertEquals(1, directionOn(2, 35, 35));
		assertEquals(2, directionOn(3, 5, 35));
		assertEquals(4, directionOn(10, 35, 5));
		assertEquals(0, directionOn(6, 20, 20));
		assertEquals(0, directionOn(1, 60, 20));
	}

	@Test
	public void cornerTilesBlockOnOneSideOfTheirArc() {
		// Corner tiles block on one side only: 4 blocks at (30,30) but not at the origin, while 5
		// and 16 block at the origin and not farther in.
		assertEquals(3, directionOn(4, 30, 30));
		assertEquals(0, directionOn(4, 0, 0));
		assertEquals(1, directionOn(5, 0, 0));
		assertEquals(0, directionOn(5, 30, 30));
		assertEquals(1, directionOn(16, 0, 0));
		assertEquals(0, directionOn(16, 38, 38));
	}

	@Test
	public void levelOneIsWalledAndOpenInside() {
		// Level 1 is 700 pixels wide, open at (300,300), and gives 2 for a 26-wide box at
		// (640,326).
		map.loadLevel((byte) 1);
		assertEquals(700, map.getPixelWidth());
		assertEquals(0, map.getCollisionDirection(300, 300, 13, 10));
		assertEquals(2, map.getCollisionDirection(640, 326, 26, 10));
	}
}
