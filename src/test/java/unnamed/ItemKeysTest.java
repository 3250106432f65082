/*
 * Checks the in-play item keys: with nothing stored a hint shows; with one of each item stored,
 * each key spends one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: item keys in play spend a stored item each; with none left the hint shows. */
public class ItemKeysTest {

	@Test
	public void itemKeysSpendStoredItems() throws Exception {
		Phone.playLevelOne();
		GameState skater = GameScreen.player;
		// With no hearts stored, 7 only shows hint popup 10.
		Phone.press('7');
		assertEquals("the hint popup", 10, skater.popups[0][3]);
		assertEquals(0, GameProgress.getInstance().heartCount);
		// One of each item is stored and then spent. 7 heals, 9 shields, 0 stuns the enemies, *
		// raises the speed cap and # adds time. Reloading the store shows all five counts back at
		// 0.
		GameProgress.save(1, 1, 1, 1, 1, 0, 0);
		skater.takeDamage();
		Phone.press('7');
		assertEquals(8, Phone.get(skater, "hp"));
		Phone.press('9');
		assertTrue(GameState.frozen);
		Phone.press('0');
		assertTrue(SpriteManager.delayActive);
		Phone.press('*');
		assertEquals(6, GameState.speedCap);
		int time = GameScreen.timeLeft;
		Phone.press('#');
		assertTrue(GameScreen.timeLeft >= time + 99);
		GameProgress progress = GameProgress.getInstance();
		progress.load();
		assertEquals(0, progress.heartCount + progress.shadowCount + progress.speedCount + progress.thunderCount + progress.timeCount);
	}
}
