package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the sound prompt, then the main menu with the title sprite drawing its trail. */
public class StartTest {

	@Test
	public void leftSoftKeyTurnsTheMusicOnAndOpensTheMenu() throws Exception {
		Phone.boot();
		assertFalse(MusicPlayer.playing);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3);
		assertTrue(MusicPlayer.playing);
		Phone.waitUntil("the title sprite's trail", () -> Phone.menu().player != null
				&& Phone.menu().player.posX < 340 && GameState.trail.historyCount > 3);
	}
}
