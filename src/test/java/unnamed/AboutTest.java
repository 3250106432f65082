/*
 * Opens the about page, checks that it has text and that confirm leaves it in state 4, then checks
 * that right soft returns to the main menu (state -3).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the about page, left with the right soft key. */
public class AboutTest {

	@Test
	public void aboutShowsItsTextUntilRightSoft() throws Exception {
		Phone.bootToMenu(false);
		Phone.openMenuItem(4);
		assertTrue(Phone.menu().aboutText.size() > 0);
		Phone.press(Phone.FIRE);
		assertEquals(4, Phone.menuState());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3);
	}
}
