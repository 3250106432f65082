package unnamed;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.wireless.messaging.Message;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import com.src.Midlet;

/**
 * Starts the MIDlet in MicroEmulator's headless mode in this JVM (a fresh in-memory record store)
 * and drives the MainCanvas it shows with key presses. Surefire gives every test class a JVM of
 * its own, so each class starts from a fresh game.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static MainCanvas canvas;

	/** Starts the game, with any more emulator options, and waits for the sound prompt. */
	static void boot(String... options) throws Exception {
		String[] args = {"--appclassloader", "system", "--resizableDevice", "320", "240", "--propertiesjad", "game.jad"};
		String[] all = new String[args.length + options.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		all[all.length - 1] = "com.src.Midlet";
		Headless.main(all);
		waitUntil("the sound prompt", () -> Midlet.instance != null && menu() != null && menuState() == -2);
	}

	/** Boots, answers the sound prompt and waits for the main menu. */
	static void bootToMenu(boolean music, String... options) throws Exception {
		boot(options);
		press(music ? LEFT_SOFT : RIGHT_SOFT);
		waitUntil("the main menu", () -> menuState() == -3 && menuTakesKeys());
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/** Holds a key down for the given time. */
	static void hold(int key, long millis) throws InterruptedException {
		canvas.keyPressed(key);
		Thread.sleep(millis);
		canvas.keyReleased(key);
	}

	/** Steps the main menu to the item and opens it, waiting until its screen takes keys. */
	static void openMenuItem(final int item) {
		while (menu().menuIndex != item) {
			press(RIGHT);
		}
		press(FIRE);
		waitUntil("menu item " + item, () -> menu() != null && menuState() == item && menuTakesKeys());
	}

	/** From the main menu: picks the level in the level select and waits for its tip panel. */
	static void startLevel(int level) {
		openMenuItem(0);
		for (int i = 1; i < level; i++) {
			press(RIGHT);
		}
		press(FIRE);
		waitUntil("the tip panel", () -> game() != null && !GameUtil.animating && hudState() == 44 && GameUtil.slideState == 1);
	}

	/** Confirms the tip panel and waits until the level runs. */
	static void play() {
		press(FIRE);
		waitUntil("the level to run", () -> !GameScreen.paused);
	}

	/**
	 * Does what a closed loop does to every enemy that is not harmless: marks it as being destroyed,
	 * as the collider does, so its destroy animation and score follow.
	 */
	static void trapHarmfulEnemies() {
		SpriteManager enemies = GameScreen.enemies;
		for (int i = 0; i < enemies.stats.length; i++) {
			int kind = enemies.stats[i][6];
			if (enemies.active[i] && kind != 3 && kind != 4 && kind != 5 && kind != 9) {
				enemies.destroying[i] = true;
				enemies.lastActionTick[i] = GameScreen.tickCount;
			}
		}
	}

	/** A skater of the game's size, on a blank sheet; it also makes the shared trail and holes. */
	static GameState newSkater() {
		return new GameState(javax.microedition.lcdui.Image.createImage(36 * 33, 41), 36, 41, true);
	}

	/** Skates the trail along the corners in turn. */
	static void skate(int... corners) {
		for (int i = 2; i < corners.length; i += 2) {
			GameState.trail.addSegment((short) corners[i], (short) corners[i + 1], (short) corners[i - 2], (short) corners[i - 1]);
		}
	}

	/** Boots with the music off and plays level 1. */
	static void playLevelOne() throws Exception {
		bootToMenu(false);
		startLevel(1);
		play();
	}

	/** In play: a soft key opens the item shop (state 120) or the system menu (15). */
	static void openPanel(int softKey, final int state) {
		press(softKey);
		waitUntil("panel " + state, () -> hudState() == state && GameUtil.slideState == 1);
	}

	/** The menu takes keys once its wipe has run both halves. */
	static boolean menuTakesKeys() {
		return GameUtil.wipeInDone && !GameUtil.wipeOutActive;
	}

	static MenuScreen menu() {
		return canvas == null ? null : (MenuScreen) get(canvas, "menu");
	}

	static GameScreen game() {
		return (GameScreen) get(canvas, "game");
	}

	static int menuState() {
		return ((Byte) get(menu(), "state")).intValue();
	}

	static int hudState() {
		return ((Byte) get(game().hud, "state")).intValue();
	}

	/** Waits up to 30 seconds for the condition, failing with its name. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			if (canvas == null && Midlet.instance != null && MIDletBridge.getCurrentMIDlet() == Midlet.instance) {
				canvas = (MainCanvas) Display.getDisplay(Midlet.instance).getCurrent();
			}
			if (canvas != null && condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Reads a field, private ones included. */
	static Object get(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets a field, private ones included. */
	static void set(Object owner, String name, Object value) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner instanceof Class ? null : owner, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Test-only operator that bills every message: registered for "sms://" in place of the
	 * unpaid billing stand-in, it counts the messages instead of refusing them.
	 */
	static void payForMessages() {
		ImplFactory.registerGCF("sms", new ConnectorAdapter() {
			public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) {
				return new org.microemu.cldc.sms.Connection() {
					public void send(Message message) throws IOException {
					}
				};
			}
		});
	}
}
