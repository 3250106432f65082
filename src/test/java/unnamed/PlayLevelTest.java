/*
 * Plays level 1 by holding arrow keys. Right, down, left and up trace a closed loop from the
 * start, and the test waits for a nonzero radar ping timestamp as the sign of a hole. It then
 * waits for the timer to count down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the tip panel, then steering the skater; a closed loop makes a hole. */
public class PlayLevelTest {

	@Test
	public void theSkaterSteersAndALoopMakesAHole() throws Exception {
		Phone.bootToMenu(false);
		Phone.startLevel(1);
		assertEquals("\u7b2c 1 \u5173", GameMenuScreen.levelText);
		Phone.play();
		GameState skater = GameScreen.player;
		assertEquals(280, skater.posX);
		assertTrue(GameScreen.enemies.active[0]);
		// posX starts at 280, so after 900 ms moving right it must pass 300, and the trail must
		// have grown past 20 points.
		Phone.hold(Phone.RIGHT, 900);
		assertTrue(skater.posX > 300);
		assertTrue(GameState.trail.length > 20);
		Phone.hold(Phone.DOWN, 600);
		Phone.hold(Phone.LEFT, 400);
		Phone.hold(Phone.UP, 1000);
		Phone.waitUntil("a hole", () -> {
			for (int i = 0; i < GameState.radarPings.timestamps.length; i++) {
				if (GameState.radarPings.timestamps[i] != 0) {
					return true;
				}
			}
			return false;
		});
		Phone.waitUntil("the timer", () -> GameScreen.timeLeft < 210);
	}
}
