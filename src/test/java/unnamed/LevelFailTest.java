/*
 * Fails level 1 twice, first on time and then on health, picking retry the first time and quit the
 * second.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: time or health at 0 fails the level; retry restarts it, quit leaves it. */
public class LevelFailTest {

	@Test
	public void timeOutRetriesTheLevelAndHealthOutQuits() throws Exception {
		Phone.playLevelOne();
		GameState.score = 400;
		// With one second left, the time runs out within a few frames.
		GameScreen.timeLeft = 1;
		Phone.waitUntil("the fail panel", () -> Phone.hudState() == 11 && GameUtil.slideState == 1);
		Phone.press(Phone.FIRE);
		// Retry sets the score back to 0 and level 1's time back to 210.
		assertEquals("retry resets the score", 0, GameState.score);
		Phone.waitUntil("level 1 again", () -> !GameUtil.animating && Phone.hudState() == 44 && GameUtil.slideState == 1);
		assertEquals(1, GameScreen.currentLevel);
		assertEquals(210, GameScreen.timeLeft);
		Phone.play();
		// Eight hits take a full 8 hp to 0 and open the same fail panel; down then selects quit.
		for (int i = 0; i < 8; i++) {
			GameScreen.player.takeDamage();
		}
		Phone.waitUntil("the fail panel", () -> Phone.hudState() == 11 && GameUtil.slideState == 1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the main menu", () -> Phone.game() == null && Phone.menuState() == -3);
	}
}
