/*
 * Without the paying operator, MicroEmulator's billing refuses the send. Checks the limits on the
 * count, that nothing is unlocked or shared after the failure, and that right soft resets the SMS
 * page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: a locked level's SMS page; the billing stand-in answers unpaid. */
public class SmsUnlockTest {

	@Test
	public void unpaidSendUnlocksNothing() throws Exception {
		Phone.bootToMenu(false);
		Phone.openMenuItem(0);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		MenuScreen menu = Phone.menu();
		assertEquals(1, Phone.get(menu, "subMode"));
		// At a count of 1, left leaves pageIndex unchanged.
		Phone.press(Phone.LEFT);
		assertEquals("never below 1", 1, GameUtil.pageIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(2, GameUtil.pageIndex);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the refusal", () -> SmsPromotion.failed);
		assertTrue(menu.smsSent);
		assertFalse(SmsPromotion.succeeded);
		assertEquals(0, SmsPromotion.sentCount);
		// Reloading from the store makes the check see what was saved, not only the array in
		// memory.
		LevelStore.getInstance().load();
		assertEquals(0, LevelStore.getInstance().levels[1]);
		assertEquals(0, GameProgress.getInstance().shareCount);
		// Right soft leaves the page, returning subMode to 0, clearing both flags and putting the
		// count back to 1.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.get(menu, "subMode"));
		assertFalse(SmsPromotion.failed);
		assertFalse(menu.smsSent);
		assertEquals(1, GameUtil.pageIndex);
	}
}
