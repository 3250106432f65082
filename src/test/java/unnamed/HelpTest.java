/*
 * Walks the help pages past both ends to show where paging stops, then leaves with right soft.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: the help text turns pages within its range. */
public class HelpTest {

	@Test
	public void pagesTurnWithinTheirRange() throws Exception {
		Phone.bootToMenu(false);
		Phone.openMenuItem(3);
		MenuScreen menu = Phone.menu();
		assertTrue(menu.helpPageCount > 0);
		Phone.press(Phone.LEFT);
		assertEquals(1, menu.helpPage);
		// Pressing right more times than there are pages stops at helpPageCount + 1, and the
		// earlier left stopped at 1. Pages therefore run from 1 to helpPageCount + 1.
		for (int i = 0; i < menu.helpPageCount + 3; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(menu.helpPageCount + 1, menu.helpPage);
		Phone.press(Phone.LEFT);
		assertEquals(menu.helpPageCount, menu.helpPage);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3);
	}
}
