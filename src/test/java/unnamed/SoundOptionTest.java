package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: the sound option turns the music on and off; a key pressed while the wipe clears from
 * its page leaves the game working.
 */
public class SoundOptionTest {

	@Test
	public void softKeysTurnTheMusicOnAndOff() throws Exception {
		Phone.bootToMenu(false);
		assertFalse(MusicPlayer.playing);
		Phone.openMenuItem(2);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(MusicPlayer.playing);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3 && Phone.menuTakesKeys());
		Phone.openMenuItem(2);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MusicPlayer.playing);

		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3 && Phone.menuTakesKeys());
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the wipe clearing from the sound option", () -> Phone.menuState() == 2
				&& GameUtil.wipeOutActive && GameUtil.wipeSize >= 2 && GameUtil.wipeSize <= 6);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("a screen that takes keys", Phone::menuTakesKeys);
		if (Phone.menuState() == 2) {
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3 && Phone.menuTakesKeys());
	}
}
