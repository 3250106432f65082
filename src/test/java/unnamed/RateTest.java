/*
 * Picks the item two steps left on the main menu and checks that the MIDlet exits with
 * rateRequested set and the frame loop stopped. A MicroEmulator message listener records the text
 * of each message it shows, and the last must end with the jad's rating address.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.src.Midlet;

/** Job 9: rate ends the loop, requests the rating page and exits. */
public class RateTest {

	@Test
	public void rateRequestsTheRatingPageAndExits() throws Exception {
		final Vector requests = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.addElement(text);
			}
		});
		Phone.bootToMenu(false);
		final Midlet midlet = Midlet.instance;
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		// The wait needs both a new current MIDlet and a recorded message, because platformRequest
		// runs just before notifyDestroyed.
		Phone.waitUntil("the MIDlet to exit", () -> MIDletBridge.getCurrentMIDlet() != midlet && !requests.isEmpty());
		assertTrue(midlet.rateRequested);
		assertEquals(false, MainCanvas.running);
		assertTrue(requests.toString(), requests.lastElement().toString().endsWith("http://localhost/rate"));
	}
}
