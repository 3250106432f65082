/*
 * Registers the paying operator, then buys locked levels in the level select. It checks the
 * unlocks, the messages sent, the share count and the gift pack added on the third share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4, paid: the level unlocks, the share count rises, every third share adds a gift pack. */
public class SmsUnlockPaidTest {

	private static void buyNextLevel(int count) {
		// The menu is captured before the keys, so the wait keeps reading this same MenuScreen.
		final MenuScreen menu = Phone.menu();
		// Right moves to the next level and fire opens its SMS page, and each further right raises
		// the count. With count 2, sentCount is 1 message per order times 2, giving 2.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		for (int i = 1; i < count; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the reward", () -> SmsPromotion.succeeded && menu.smsDone);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void paidSendsUnlockTheLevelAndCountShares() throws Exception {
		Phone.payForMessages();
		Phone.bootToMenu(false);
		Phone.openMenuItem(0);
		buyNextLevel(2);
		assertEquals("one send of two messages", 2, SmsPromotion.sentCount);
		assertEquals(1, LevelStore.getInstance().levels[1]);
		assertEquals(1, GameProgress.getInstance().shareCount);
		assertEquals(0, GameProgress.getInstance().giftsLeft);
		// Two more single buys unlock the next two levels and bring shares to 3, which adds one
		// gift pack.
		buyNextLevel(1);
		buyNextLevel(1);
		assertEquals(1, LevelStore.getInstance().levels[3]);
		assertEquals(3, GameProgress.getInstance().shareCount);
		assertEquals(1, GameProgress.getInstance().giftsLeft);
	}
}
