/*
 * Drives one shared skater directly, with no frame loop. Each test resets him and then calls
 * update, push, takeDamage, render or onPickup by hand. It reads private fields through Phone.get.
 * Some tests set GameScreen's static backdrop, level, enemies and player for the call under test
 * and set them back to null afterwards, so later tests start without them.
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

/** GameState, the skater: steering, pushes, damage, falling into a hole, pickups. */
public class GameStateTest {
	private static GameState skater;
	private static Graphics g;
	private long clock = 100000;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		skater = Phone.newSkater();
		g = Image.createImage(320, 240).getGraphics();
	}

	@Before
	public void fresh() {
		// The skater is static and shared by every test, so each test starts from the same spot,
		// at rest and at tick 1.
		skater.resetTo(300, 300);
		skater.velX = 0;
		skater.velY = 0;
		skater.tick = 1;
	}

	private int speed() {
		return ((Integer) Phone.get(skater, "speed")).intValue();
	}

	private void step(int updates) {
		for (int i = 0; i < updates; i++) {
			// Each update moves the clock 70 ms, more than the 61 ms movement step, so every call
			// can move him.
			clock += 70;
			skater.update(skater.tick + 1, clock);
		}
	}

	@Test
	public void keysTurnTheSkaterStepwiseAndSpeedHimUp() {
		skater.onKeyPressed(Phone.RIGHT);
		step(1);
		// Facing turns one step per update, 5 after the first, and reaches 3 after six more. Speed
		// has then built to 4, all of it in velX.
		assertEquals("one step from down toward right", 5, Phone.get(skater, "facing"));
		step(6);
		assertEquals(3, Phone.get(skater, "facing"));
		assertEquals(4, speed());
		assertEquals(4, skater.velX);
		assertTrue(skater.posX > 300);
		skater.onKeyReleased(Phone.RIGHT);
		// Once the key is released, speed drops by one per 5 ticks: it is 3 within five updates
		// and 2 on the sixth.
		step(5);
		assertEquals("friction", 3, speed());
		step(1);
		assertEquals("one less every 5 ticks", 2, speed());
	}

	@Test
	public void theSkaterMovesOnlyOnSixtyOneMillisecondSteps() {
		// Four 30 ms updates cover 90 ms after the first, which holds only one 61 ms step.
		skater.push(5, 5, true);
		int moves = 0;
		for (int i = 0; i < 4; i++) {
			int x = skater.posX;
			clock += 30;
			skater.update(skater.tick + 1, clock);
			if (skater.posX != x) {
				moves++;
			}
		}
		assertEquals("one step in 90 ms of updates", 1, moves);
	}

	@Test
	public void pushesSteerByTheAngleTableAndBounceWhenNothingIsLeft() {
		// Velocities are zeroed between pushes so each push is read on its own. The same push (5,
		// 5) gives speed 6 from an enemy but is capped at 1 otherwise.
		skater.push(0, 0, false);
		assertEquals(3, speed());
		assertEquals("back, opposite the facing", -3, skater.velY);
		skater.velX = 0;
		skater.velY = 0;
		skater.push(5, 5, true);
		assertEquals(6, speed());
		assertEquals(5, skater.velX);
		assertEquals(3, skater.velY);
		skater.velX = 0;
		skater.velY = 0;
		skater.push(2, 6, true);
		assertEquals(3, skater.velX);
		assertEquals(5, skater.velY);
		skater.velX = 0;
		skater.velY = 0;
		skater.push(5, 5, false);
		assertEquals("non-enemy pushes are capped at 1", 1, speed());
	}

	@Test
	public void damageStopsAtZeroAndEndsTheGame() {
		// Nine hits against 8 hp leave hp at 0 rather than below it, and gameOver is set.
		for (int i = 0; i < 9; i++) {
			skater.takeDamage();
		}
		assertEquals(0, Phone.get(skater, "hp"));
		assertTrue(GameState.gameOver);
	}

	@Test
	public void anExpiredHitEffectGivesUpItsOwnKey() {
		// The first effect, from tick 1, has expired by tick 30, and the one from tick 20 has not.
		// Drawing id 2 leaves slot 2 holding the skater and slot 1 empty.
		SpriteList backdrop = GameScreen.backdrop = new SpriteList();
		skater.addHitEffect(300, 300);
		skater.tick = 20;
		skater.addHitEffect(300, 300);
		skater.tick = 30;
		skater.draw(g, 2);
		GameScreen.backdrop = null;
		assertTrue("the live effect keeps its key", backdrop.sprites[2] == skater);
		assertTrue("the expired one is gone", backdrop.sprites[1] == null);
	}

	@Test
	public void fallingIntoTheOwnHoleCostsTwoAndRespawnsOnTheTrail() {
		skater.resetTo(120, 120);
		skater.tick = 10;
		// The trail closes a square around the skater at (120, 120). The first render after it
		// finds him fallen, and he is inactive.
		Phone.skate(100, 100, 140, 100, 140, 140, 100, 140, 100, 99);
		skater.render(g);
		assertFalse(skater.active);
		// Rendering through ticks 11 to 74 lets the fall play out. The update at tick 75 brings
		// him back with 6 hp, two below the full 8, at a spot whose 5x5 box holds no radar ping.
		for (int t = 11; t < 75; t++) {
			skater.tick = t;
			skater.render(g);
		}
		skater.update(75, clock);
		assertTrue(skater.active);
		assertEquals(6, Phone.get(skater, "hp"));
		assertFalse(GameState.radarPings.checkRect(skater.posX - 3, skater.posY - 3, 5, 5, false));
	}

	@Test
	public void propsArePickedUpAndApplied() {
		GameScreen.backdrop = new SpriteList();
		GameScreen.level = new TileMap();
		GameScreen.enemies = new SpriteManager();
		GameScreen.player = skater;
		PropSprite props = new PropSprite();
		props.loadLevel((byte) 1);
		GameScreen.timeLeft = 50;
		// The hit box lies over level 1's first prop, so drawing that prop picks it up. Its field
		// 3 drops to 0 and the clock gains 100 seconds, from 50 to 150.
		skater.hitBox = new int[] {105, 155, 13, 10};
		props.draw(g, props.props[0][4]);
		assertEquals(0, props.props[0][3]);
		assertEquals("a clock adds 100 seconds", 150, GameScreen.timeLeft);
		// One hit first, so the heart has something to heal back up to 8.
		skater.takeDamage();
		skater.onPickup(3);
		assertEquals("a heart heals, up to 8", 8, Phone.get(skater, "hp"));
		skater.onPickup(6);
		assertTrue("stuns the enemies", SpriteManager.delayActive);
		skater.onPickup(7);
		assertTrue("shields the skater", GameState.frozen);
		skater.onPickup(11);
		assertEquals(6, GameState.speedCap);
		int score = GameState.score;
		skater.onPickup(5);
		assertEquals(score + 200, GameState.score);
		GameScreen.backdrop = null;
		GameScreen.level = null;
		GameScreen.enemies = null;
		GameScreen.player = null;
	}
}
