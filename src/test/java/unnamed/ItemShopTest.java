/*
 * Checks the item shop: a row with no stock opens the SMS page, a stocked row spends one item, and
 * the gift pack row adds items and unlocks levels.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: the item shop uses items, opens the SMS page with none left, and opens gift packs. */
public class ItemShopTest {

	@Test
	public void shopUsesItemsAndGiftPacks() throws Exception {
		Phone.playLevelOne();
		Phone.openPanel(Phone.LEFT_SOFT, 120);
		final GameMenuScreen shop = Phone.game().hud;
		// Up wraps selectedRow to 139 and down brings it back to 29, the hearts row.
		Phone.press(Phone.UP);
		assertEquals(139, shop.selectedRow);
		Phone.press(Phone.DOWN);
		assertEquals(29, shop.selectedRow);
		Phone.press(Phone.FIRE);
		assertEquals("no hearts: the SMS page", 2, GameMenuScreen.phase);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, GameMenuScreen.phase);
		// The shop copies the stored counts when it is painted, so the test waits until it shows
		// the two hearts.
		GameProgress.save(2, 0, 0, 0, 0, 1, 0);
		Phone.waitUntil("the counts", () -> shop.heartCount == 2);
		GameScreen.player.takeDamage();
		Phone.press(Phone.FIRE);
		assertEquals(8, Phone.get(GameScreen.player, "hp"));
		assertEquals(1, GameProgress.getInstance().heartCount);
		Phone.waitUntil("play again", () -> !GameScreen.paused);
		Phone.openPanel(Phone.LEFT_SOFT, 120);
		// Up moves to the gift pack row. Opening the pack adds 30 of each item, which leaves 31
		// hearts after the one already used, and unlocks all twelve levels.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		GameProgress progress = GameProgress.getInstance();
		assertArrayEquals(new int[] {31, 30, 30, 30, 30, 0}, new int[] {progress.heartCount, progress.shadowCount,
				progress.speedCount, progress.thunderCount, progress.timeCount, progress.giftsLeft});
		LevelStore.getInstance().load();
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, LevelStore.getInstance().levels);
	}
}
