package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16, paid: 10 hearts or 20 of another item per send; every third share adds a gift pack. */
public class ItemSmsPaidTest {

	private static void buy(int moves) {
		final GameMenuScreen shop = Phone.game().hud;
		for (int i = 0; i < moves; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the reward", () -> shop.messageSent);
		Phone.press(Phone.RIGHT_SOFT);
		// the list copies the stored counts when it is painted, before the next key acts on them
		Phone.waitUntil("the list", () -> shop.shareCount == GameProgress.getInstance().shareCount);
	}

	@Test
	public void paidSendsAddItems() throws Exception {
		Phone.payForMessages();
		Phone.playLevelOne();
		Phone.openPanel(Phone.LEFT_SOFT, 120);
		buy(0);
		GameProgress progress = GameProgress.getInstance();
		assertEquals(10, progress.heartCount);
		assertEquals(1, progress.shareCount);
		buy(1);
		assertEquals(20, progress.shadowCount);
		buy(1);
		assertEquals(20, progress.thunderCount);
		assertEquals(3, progress.shareCount);
		assertEquals(1, progress.giftsLeft);
	}
}
