/*
 * Checks on a fresh store that only level 1 is open, that moves stop at the grid's edges, that a
 * locked level leads to its SMS page, and that level 1 starts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the level select on a fresh store. */
public class LevelSelectTest {

	private static int selected() {
		return ((Integer) Phone.get(Phone.menu(), "selectedIndex")).intValue();
	}

	@Test
	public void onlyLevelOneIsOpenAndMovesStopAtTheEdges() throws Exception {
		Phone.bootToMenu(false);
		Phone.openMenuItem(0);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Phone.menu().levelUnlocked);
		// Up and left from the first level both stay at 0, so the grid does not wrap.
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT);
		assertEquals(0, selected());
		for (int i = 0; i < 12; i++) {
			Phone.press(Phone.RIGHT);
		}
		// Twelve rights and a down stop at 11, the last level. Up from there lands on 8, one row
		// of three back.
		Phone.press(Phone.DOWN);
		assertEquals(11, selected());
		Phone.press(Phone.UP);
		assertEquals(8, selected());
		// Level index 8 is locked. Right soft closes its SMS page first, and a second right soft
		// leaves the level select.
		Phone.press(Phone.FIRE);
		assertEquals("a locked level opens its SMS page", 1, Phone.get(Phone.menu(), "subMode"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.get(Phone.menu(), "subMode"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3 && Phone.menuTakesKeys());
		Phone.openMenuItem(0);
		// Pressing up twice and left twice returns the selection to 0, the only open level.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("level 1 to start", () -> Phone.game() != null && GameScreen.currentLevel == 1);
	}
}
