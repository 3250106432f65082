/*
 * Steps through the seven main menu items in both directions and checks that keys are dropped
 * while the wipe runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 2: seven items that step and wrap; confirm opens the item after the wipe. */
public class MainMenuTest {

	@Test
	public void itemsWrapAndConfirmOpensTheItemAfterTheWipe() throws Exception {
		Phone.bootToMenu(false);
		MenuScreen menu = Phone.menu();
		// Left from 0 wraps to 6 and down wraps back to 0. Right twice and up then give 1, so left
		// and up step back while right and down step forward.
		Phone.press(Phone.LEFT);
		assertEquals(6, menu.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, menu.menuIndex);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP);
		assertEquals(1, menu.menuIndex);
		Phone.press(Phone.FIRE);
		assertFalse(GameUtil.wipeInDone);
		// The wipe has not finished, so this right press is dropped; the rankings, state 1, open
		// once the wipe ends.
		Phone.press(Phone.RIGHT);
		assertEquals("keys wait while the wipe runs", 1, menu.menuIndex);
		Phone.waitUntil("the rankings", () -> Phone.menuState() == 1);
	}
}
