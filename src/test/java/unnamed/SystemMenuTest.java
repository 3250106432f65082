/*
 * Plays level one and works the in-game system menu with key presses: the right soft key opens the
 * panel, fire on the first item resumes play, the next item toggles the music on each fire, and
 * the one after opens the introduction pages. A final panel, one down and fire leave no game and
 * return to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: the system menu in play: continue, music, the introduction, quit. */
public class SystemMenuTest {

	@Test
	public void systemMenuItems() throws Exception {
		Phone.playLevelOne();
		Phone.openPanel(Phone.RIGHT_SOFT, 15);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("play to continue", () -> !GameScreen.paused);
		Phone.openPanel(Phone.RIGHT_SOFT, 15);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(MusicPlayer.playing);
		Phone.press(Phone.FIRE);
		assertFalse(MusicPlayer.playing);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the introduction", () -> Phone.hudState() == 2 && GameUtil.slideState == 1);
		GameMenuScreen hud = Phone.game().hud;
		// RIGHT turns from page 1 to 2; after two LEFT presses the page is 1.
		Phone.press(Phone.RIGHT);
		assertEquals(2, hud.currentPage);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals(1, hud.currentPage);
		Phone.openPanel(Phone.RIGHT_SOFT, 15);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the main menu", () -> Phone.game() == null && Phone.menuState() == -3);
	}
}
