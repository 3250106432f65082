package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: the sound option turns the music on and off. */
public class SoundOptionTest {

	@Test
	public void softKeysTurnTheMusicOnAndOff() throws Exception {
		Phone.bootToMenu(false);
		assertFalse(MusicPlayer.playing);
		Phone.openMenuItem(2);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(MusicPlayer.playing);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3 && GameUtil.inputOpen);
		Phone.openMenuItem(2);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MusicPlayer.playing);
	}
}
