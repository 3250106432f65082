/*
 * Opens the shop's SMS page with no hearts, picks a count and sends; the send is refused and
 * nothing is stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 16: the shop's SMS page; the billing stand-in answers unpaid and nothing is added. */
public class ItemSmsTest {

	@Test
	public void unpaidSendAddsNothing() throws Exception {
		Phone.playLevelOne();
		Phone.openPanel(Phone.LEFT_SOFT, 120);
		Phone.press(Phone.FIRE);
		assertEquals(2, GameMenuScreen.phase);
		Phone.press(Phone.LEFT);
		assertEquals(1, GameUtil.pageIndex);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		// The send fails before any message goes out, so sentCount stays 0 and neither hearts nor
		// shares are written.
		Phone.waitUntil("the refusal", () -> SmsPromotion.failed);
		assertEquals(0, SmsPromotion.sentCount);
		GameProgress.getInstance().load();
		assertEquals(0, GameProgress.getInstance().heartCount);
		assertEquals(0, GameProgress.getInstance().shareCount);
		// Closing the page returns to phase 1, clears failed and sets the pick back to 1.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, GameMenuScreen.phase);
		assertFalse(SmsPromotion.failed);
		assertEquals(1, GameUtil.pageIndex);
	}
}
