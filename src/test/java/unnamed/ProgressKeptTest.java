/*
 * Saves progress to the file-backed record store, then exits through the main menu. It relaunches
 * the MIDlet from MicroEmulator's launcher and checks that unlocked levels, item counts and
 * rankings were read back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Config;
import org.microemu.app.launcher.Launcher;

import com.src.Midlet;

/** Job 20: unlocked levels, item counts and rankings survive a restart of the MIDlet. */
public class ProgressKeptTest {

	@Test
	public void progressSurvivesARestart() throws Exception {
		// The file record store outlives a restart, unlike the memory one, which each start empties.
		File[] suites = Config.getConfigPath().listFiles();
		// Only stores inside suite- directories are removed, so files left by an earlier run
		// cannot pass the test.
		for (int i = 0; suites != null && i < suites.length; i++) {
			File[] stores = suites[i].getName().startsWith("suite-") ? suites[i].listFiles() : new File[0];
			for (int j = 0; j < stores.length; j++) {
				stores[j].delete();
			}
		}
		Phone.bootToMenu(false, "--rms", "file");
		// Registering the entry lets the launcher start the MIDlet again after it exits.
		Launcher.addMIDletEntry(new MIDletEntry("unnamed", Midlet.class));
		LevelStore.getInstance().load();
		LevelStore.getInstance().unlock(3);
		GameProgress.save(1, 2, 3, 4, 5, 6, 7);
		RankingData.getInstance().addScore(2800, "Kept");
		final Midlet first = Midlet.instance;
		// One step left from the first item, then fire, picks the item that ends the frame loop.
		// Midlet.run then calls notifyDestroyed, and the launcher becomes the current MIDlet.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the MIDlet to exit", () -> MIDletBridge.getCurrentMIDlet() != first);
		// A restart loads the classes anew: the singletons read the record stores again.
		Phone.set(LevelStore.class, "instance", null);
		Phone.set(GameProgress.class, "instance", null);
		Phone.set(RankingData.class, "instance", null);
		// With canvas cleared, waitUntil fetches the canvas of the relaunched MIDlet instead of
		// the old one.
		Phone.canvas = null;
		Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
		// Fires the launcher's launch command on its list, as a user picking the entry would.
		launcher.commandAction((javax.microedition.lcdui.Command) Phone.get(Launcher.class, "CMD_LAUNCH"),
				(javax.microedition.lcdui.Displayable) Phone.get(launcher, "menuList"));
		Phone.waitUntil("the sound prompt", () -> Midlet.instance != first && Phone.menuState() == -2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3 && Phone.menuTakesKeys());
		Phone.openMenuItem(0);
		// unlock(3) set index 2, and index 0 is open from the start.
		assertArrayEquals(new int[] {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Phone.menu().levelUnlocked);
		GameProgress progress = GameProgress.getInstance();
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, new int[] {progress.heartCount, progress.shadowCount, progress.speedCount,
				progress.thunderCount, progress.timeCount, progress.giftsLeft, progress.shareCount});
		// The score 2800 is expected in the second row of the rankings shown.
		assertEquals("Kept", ((String[]) Phone.get(Phone.menu(), "rankNames"))[1]);
	}
}
