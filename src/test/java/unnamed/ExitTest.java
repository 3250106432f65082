/*
 * Chooses exit from the main menu, then checks that the MIDlet is gone, that the frame loop's
 * running flag is down, and that no rating page was requested on the way out.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.src.Midlet;

/** Job 10: exit ends the loop and the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.bootToMenu(false);
		final Midlet midlet = Midlet.instance;
		// Left from the first item wraps to the last one, which is exit.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the MIDlet to exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(MainCanvas.running);
		assertFalse(midlet.rateRequested);
	}
}
