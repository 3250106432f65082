/*
 * Tests for Trap: spawn lays out a bar of links from a pivot, update turns it by the clock, and
 * checkCollision hurts and pushes whoever touches it. One skater is booted once and shared; each
 * test sets the GameScreen clock and player statics before calling in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

/** Trap: the bar turns with the clock, and touching it hurts and pushes. */
public class TrapTest {
	private static GameState skater;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		skater = Phone.newSkater();
		GameScreen.backdrop = new SpriteList();
	}

	@Test
	public void theBarTurnsWithTheClock() {
		Trap traps = new Trap();
		traps.spawn(300, 300, 8, 45, false);
		// At 45 degrees the tip sits 45 right and 45 up from the pivot, about 64 along the bar.
		assertEquals("the last link of a 45 degree bar", 345, traps.segments[0][8][0]);
		assertEquals(255, traps.segments[0][8][1]);
		GameScreen.startTime = 0;
		// Turning 45 degrees over 36 * 45 of elapsed time makes 36 units per degree.
		GameScreen.elapsed = 36 * 45;
		traps.update();
		assertEquals("turned to 90 degrees", 364, traps.segments[0][8][0]);
		assertEquals(300, traps.segments[0][8][1]);
	}

	@Test
	public void touchingTheTrapHurtsAndPushesAway() {
		Trap traps = new Trap();
		traps.spawn(300, 300, 8, 0, false);
		GameScreen.player = skater;
		// The skater stands right of the pivot, so the push should point right.
		skater.resetTo(305, 310);
		GameScreen.startTime = 0;
		GameScreen.elapsed = 0;
		GameScreen.tickCount = 30;
		traps.checkCollision(300, 305, 13, 10, skater);
		// The second touch within the same tick must not hurt again.
		traps.checkCollision(300, 305, 13, 10, skater);
		// Cleared so the shared player does not leak into later tests.
		GameScreen.player = null;
		assertEquals("once per 20 ticks", 7, Phone.get(skater, "hp"));
		assertTrue("pushed away to the right", skater.velX > 0);
	}

	@Test
	public void thePushIsPerpendicularToTheBar() {
		Trap traps = new Trap();
		traps.spawn(300, 300, 8, 120, false);
		// The middle link of the bar.
		short[] link = traps.segments[0][4];
		GameScreen.player = skater;
		skater.resetTo(link[0], link[1]);
		GameScreen.startTime = 0;
		GameScreen.elapsed = 0;
		GameScreen.tickCount = 30;
		traps.checkCollision(link[0] - 5, link[1] - 5, 10, 10, skater);
		GameScreen.player = null;
		// The bar at 120 degrees runs along (sin 120, -cos 120), about (866, 500) per 1000.
		assertTrue(traps.pushX + ", " + traps.pushY, Math.abs(traps.pushX * 866 + traps.pushY * 500) < 1000);
	}
}
