/*
 * Drives the shared GameState trail and radarPings through Phone.skate and checks the holes that
 * closed loops leave. skateAfresh clears the ping timestamps, trims the trail and advances the
 * skater tick before skating, so each test starts with no holes, and holes counts the nonzero
 * timestamps. checkRect and scoreVisibility then test rectangles against the hole.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TrailRenderer with RadarPings: closed loops become holes that the game tests rectangles against. */
public class TrailTest {
	private static GameState skater;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		skater = Phone.newSkater();
	}

	/** Skates the corners in turn, starting fresh at the first one. */
	private static void skateAfresh(int... corners) {
		GameState.radarPings.clearTimestamps();
		GameState.trail.trimTrail();
		skater.tick++;
		Phone.skate(corners);
	}

	private static int holes() {
		int live = 0;
		for (int i = 0; i < GameState.radarPings.timestamps.length; i++) {
			// A zero timestamp marks an unused hole slot.
			if (GameState.radarPings.timestamps[i] != 0) {
				live++;
			}
		}
		return live;
	}

	@Test
	public void aClosedLoopMakesAHole() {
		// A 40 by 40 square from (100,100), closed one pixel above the start, makes one hole that
		// holds (110,110) but not (150,110), and the bounds for the skater's kind start at x 100.
		skateAfresh(100, 100, 140, 100, 140, 140, 100, 140, 100, 99);
		assertEquals(1, holes());
		assertTrue(GameState.radarPings.checkRect(110, 110, 5, 5, true));
		assertEquals(100, GameState.radarPings.bounds[skater.kind][0]);
		assertFalse(GameState.radarPings.checkRect(150, 110, 5, 5, true));
	}

	@Test
	public void smallOrThinLoopsMakeNoHole() {
		// A 3-pixel square gives too few points and a 1-pixel-high strip is too thin, so neither
		// leaves a hole.
		skateAfresh(100, 100, 103, 100, 103, 103, 100, 100);
		assertEquals("fewer than 13 fresh points", 0, holes());
		skateAfresh(100, 100, 140, 100, 140, 101, 100, 101, 100, 99);
		assertEquals("under 3 pixels high", 0, holes());
	}

	@Test
	public void aFullTrailNeverMeetsThePointsItIsWriting() {
		// A 600-pixel run out and back fills the trail to capacity, and no point's collided flag
		// in column 1 is set.
		skateAfresh(20, 20, 620, 20, 620, 30, 20, 30);
		assertEquals(GameState.trail.getCapacity(), GameState.trail.length);
		for (int i = 0; i < GameState.trail.getCapacity(); i++) {
			assertFalse("point " + i + " met no other point", GameState.trail.collided[i][1]);
		}
	}

	@Test
	public void aNewTrailDrawsItsFirstSegmentAfterAnOldOne() {
		// historyTimes[0] at 1 leaves an older trail on record; after start at (100,100), the new
		// segment to (140,100) must still draw, so the pixel at (120,100) reads 0xbcecff.
		GameState.trail.historyTimes[0] = 1;
		skater.tick = 100;
		GameState.trail.start((short) 100, (short) 100);
		skateAfresh(100, 100, 140, 100);
		Image screen = Image.createImage(320, 240);
		GameState.trail.draw(screen.getGraphics(), 0, 0);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 120, 100, 1, 1);
		assertEquals(0xbcecff, pixel[0] & 0xffffff);
	}

	@Test
	public void visibilityCodesTellInsideFromEdges() {
		skateAfresh(100, 100, 140, 100, 140, 140, 100, 140, 100, 99);
		// A box wholly inside the loop scores 5 to 8, one with only its lower right corner inside
		// scores 3, and one far away scores 0.
		int inside = GameState.radarPings.scoreVisibility(110, 110, 20, 20);
		assertTrue("inside: " + inside, inside >= 5 && inside <= 8);
		assertEquals("only the lower right corner inside: a wall", 3, GameState.radarPings.scoreVisibility(90, 90, 20, 20));
		assertEquals(0, GameState.radarPings.scoreVisibility(300, 300, 20, 20));
	}
}
