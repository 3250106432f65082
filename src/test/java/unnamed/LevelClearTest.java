/*
 * Clears level 1 by trapping the harmful enemies, then checks the score, the unlock and the start
 * of level 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: clearing a level adds the time bonus, unlocks the next level and starts it. */
public class LevelClearTest {

	@Test
	public void clearingLevelOneOpensAndStartsLevelTwo() throws Exception {
		Phone.playLevelOne();
		Phone.trapHarmfulEnemies();
		Phone.waitUntil("the clear panel", () -> Phone.hudState() == 19 && GameUtil.slideState == 1);
		int kills = ((Integer) Phone.get(Phone.game(), "coinsBase")).intValue();
		// The score is coinsBase plus three times the skater's savedScore.
		assertEquals(kills + 3 * GameScreen.player.savedScore, GameState.score);
		LevelStore.getInstance().load();
		assertEquals(1, LevelStore.getInstance().levels[1]);
		// Confirm on the clear panel starts level 2, whose tip panel shows that level's title.
		Phone.press(Phone.FIRE);
		Phone.waitUntil("level 2's tip panel", () -> GameScreen.currentLevel == 2 && !GameUtil.animating
				&& Phone.hudState() == 44 && GameUtil.slideState == 1);
		assertEquals("\u7b2c 2 \u5173", GameMenuScreen.levelText);
	}
}
