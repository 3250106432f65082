/*
 * Drives a fresh SpriteManager against one shared skater GameState, one update call at a time, and
 * checks the stats rows it keeps for each spawned enemy. The skater is made once for the class,
 * while before every test a new manager is built, the skater's hit box is moved to (-100,-100) out
 * of reach, its position is zeroed and the static frozen and delayActive flags are cleared. Each
 * update receives an absolute tick, so the gaps between the numbers passed decide which timed
 * steps fire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SpriteManager: how each kind moves, charges, lifts and drops, turns at walls and hurts. */
public class SpriteManagerTest {
	/**
	 * Made once after the boot; freshField resets only the fields the tests move, so hp, tick and
	 * popups carry over, which is why hp is read at the start of the test rather than assumed.
	 */
	private static GameState skater;
	private SpriteManager enemies;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		skater = Phone.newSkater();
	}

	@Before
	public void freshField() {
		enemies = new SpriteManager();
		skater.hitBox = new int[] {-100, -100, 13, 10};
		skater.posX = 0;
		skater.posY = 0;
		GameState.frozen = false;
		SpriteManager.delayActive = false;
	}

	/**
	 * Counts only active rows whose column 6 matches, so a row that has been deactivated no longer
	 * counts even though its kind is still stored.
	 */
	private int count(int kind) {
		int n = 0;
		for (int i = 0; i < enemies.stats.length; i++) {
			if (enemies.active[i] && enemies.stats[i][6] == kind) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void kindsMoveAndKindSevenCharges() {
		enemies.spawn(1, 100, 100);
		enemies.spawn(3, 200, 100);
		int charger = enemies.spawn(7, 100, 300);
		// With the skater at (200,334) the kind 7 row's column 1 reads 4 after tick 1; once the
		// skater is back at x 0, tick 53 brings it to 1.
		skater.posX = 200;
		skater.posY = 334;
		enemies.update(1, skater);
		// In one update, kind 1 moved from x 100 to 101, while kind 3 stays at 200.
		assertEquals(101, enemies.stats[0][3]);
		assertEquals("ice blocks stand still", 200, enemies.stats[1][3]);
		assertEquals("the player ahead: a charge", 4, enemies.stats[charger][1]);
		skater.posX = 0;
		enemies.update(53, skater);
		assertEquals(1, enemies.stats[charger][1]);
		assertFalse(enemies.onlyHarmlessRemain());
	}

	@Test
	public void kindEightLiftsDropsAndLands() {
		enemies.spawn(8, 300, 300);
		// Column 9 of the kind 8 row steps 1, 3, 1, 2, 0 over ticks 62, 103, 133, 263 and 302,
		// with one kind 9 live at 103 and none at 263.
		enemies.update(1, skater);
		enemies.update(62, skater);
		assertEquals(1, enemies.stats[0][9]);
		enemies.update(103, skater);
		assertEquals(3, enemies.stats[0][9]);
		assertEquals("a dropped kind 9", 1, count(9));
		enemies.update(133, skater);
		assertEquals(1, enemies.stats[0][9]);
		enemies.update(263, skater);
		assertEquals(2, enemies.stats[0][9]);
		assertEquals("the drop has landed and gone", 0, count(9));
		enemies.update(302, skater);
		assertEquals(0, enemies.stats[0][9]);
	}

	@Test
	public void aWallTurnsTheEnemyBack() {
		// The static level lets update test walls; it is set back to null before the asserts, so a
		// failing assert leaves no level for later tests.
		GameScreen.level = new TileMap();
		GameScreen.level.loadLevel((byte) 1);
		enemies.spawn(1, 620, 300);
		// With columns 7 and 8 also at the spawn point, one update near the right edge of the
		// 700-pixel level leaves column 3 at 620 and column 1 at -1.
		enemies.stats[0][7] = 620;
		enemies.stats[0][8] = 300;
		enemies.update(1, skater);
		GameScreen.level = null;
		assertEquals(-1, enemies.stats[0][1]);
		assertEquals(620, enemies.stats[0][3]);
	}

	@Test
	public void contactHurtsOncePerTwentyTicks() {
		enemies.spawn(0, 200, 200);
		skater.hitBox = new int[] {210, 225, 13, 10};
		int hp = ((Integer) Phone.get(skater, "hp")).intValue();
		// Ticks 500, 510 and 521: the contact at 510 comes 10 ticks after the first hit and costs
		// nothing, while 521 comes 21 after it and costs one more hp.
		enemies.update(500, skater);
		assertEquals(hp - 1, Phone.get(skater, "hp"));
		enemies.update(510, skater);
		assertEquals(hp - 1, Phone.get(skater, "hp"));
		enemies.update(521, skater);
		assertEquals(hp - 2, Phone.get(skater, "hp"));
		// While frozen is set, the contact at tick 600 costs no hp.
		GameState.frozen = true;
		enemies.update(600, skater);
		assertEquals("the shield", hp - 2, Phone.get(skater, "hp"));
		enemies.spawn(3, 200, 200);
		GameState.frozen = false;
		enemies.update(601, skater);
		assertTrue("an ice block makes the skater slide", ((Boolean) Phone.get(skater, "bursting")).booleanValue());
	}

	@Test
	public void aHoleDestroysTheEnemiesInsideForTheirScore() {
		// draw uses GameScreen.backdrop, which is cleared again before the asserts.
		GameScreen.backdrop = new SpriteList();
		int row = enemies.spawn(0, 100, 70);
		int slot = enemies.stats[row][5];
		skater.tick = 50;
		// At skater tick 50, skates a closed loop spanning x 90 to 150 and y 79 to 130, which
		// leaves a hole over the kind 0 row.
		Phone.skate(90, 80, 150, 80, 150, 130, 90, 130, 90, 79);
		Graphics g = Image.createImage(320, 240).getGraphics();
		enemies.update(100, skater);
		enemies.draw(g, slot);
		assertTrue(enemies.destroying[row]);
		int score = GameState.score;
		// 21 ticks after destroying starts, the row is inactive, the score has grown by 100 and
		// popup column 3 reads 2.
		enemies.update(121, skater);
		enemies.draw(g, slot);
		GameScreen.backdrop = null;
		assertFalse(enemies.active[row]);
		assertEquals("kind 0 is worth 100", score + 100, GameState.score);
		assertEquals("and shows the 100 popup", 2, skater.popups[1][3]);
	}

	@Test
	public void scheduledEventsSpawnIceBallsInTurn() {
		// Kind 5 ice balls appear in turn: none by tick 41, one at 42, still one through 82, and a
		// second at 83.
		enemies.spawnMoving(-50, 100, 3, 0, 40, 0);
		enemies.update(41, skater);
		assertEquals(0, count(5));
		enemies.update(42, skater);
		assertEquals(1, count(5));
		enemies.update(60, skater);
		enemies.update(82, skater);
		assertEquals(1, count(5));
		enemies.update(83, skater);
		assertEquals(2, count(5));
		assertTrue("ice balls are harmless", enemies.onlyHarmlessRemain());
	}
}
