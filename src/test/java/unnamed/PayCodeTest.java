/*
 * Calls PayCodeUtil.createOrderInfo directly against the /dcn.bin on the test class path. It
 * checks the fields of one valid order, then the exception message for each kind of malformed
 * argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Job 19: the SMS order from /dcn.bin, and the messages for invalid arguments. */
public class PayCodeTest {

	private static void assertRejected(String message, String cpId, String gameId, String actionId, String modelId, String price) {
		try {
			PayCodeUtil.createOrderInfo(cpId, gameId, actionId, modelId, price);
			// fail is inside the try, but its AssertionError is not an IllegalArgumentException,
			// so it passes through the catch.
			fail("accepted " + cpId + " " + gameId + " " + actionId + " " + modelId + " " + price);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void createOrderInfoReadsTheConfiguration() {
		TrackInfo order = PayCodeUtil.createOrderInfo("001", "001", "01", "000", "2");
		assertEquals("12345678", order.album);
		assertEquals("PAY0010010100000", order.genre);
		assertEquals(1, order.durationSeconds);
		assertEquals(2, order.trackNumber);
		assertEquals("placeholder", order.comment);
	}

	@Test
	public void invalidArgumentsAreRejected() {
		// Each line breaks one rule: a two-digit CP id, a game id containing a letter, a one-digit
		// action id, a two-digit model id, and the prices 3 and 100.
		assertRejected("\u65e0\u6548\u5382\u5546\u3001\u6e38\u620fID\uff01", "01", "001", "01", "000", "2");
		assertRejected("\u65e0\u6548\u5382\u5546\u3001\u6e38\u620fID\uff01", "001", "0a1", "01", "000", "2");
		assertRejected("\u65e0\u6548\u52a8\u4f5cID\uff01", "001", "001", "1", "000", "2");
		assertRejected("\u65e0\u6548\u673a\u578bID\uff01", "001", "001", "01", "00", "2");
		assertRejected("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01", "001", "001", "01", "000", "3");
		assertRejected("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01", "001", "001", "01", "000", "100");
	}
}
