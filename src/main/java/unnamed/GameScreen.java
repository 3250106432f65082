/*
 * Runs one level of the game: the constructor builds the shared world objects, render plays a
 * transition and then loads the level through startLevel, and update advances the clock, player,
 * enemies, effects and props on each call. Time is measured as wall time minus time spent paused,
 * so the second counter and the 50 ms tick count freeze while the overlay is open. The overlay in
 * hud drives level changes through returnState, which update handles once and resets to -999. Keys
 * go to the player while running and to the overlay while paused, and dispose releases everything
 * and clears the static references.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
   /**
    * Level chosen before construction; the constructor copies it into currentLevel.
    */
   public static byte startLevel;
   /**
    * Level being played; update increments it when the overlay returns 80, and the next transition
    * then loads it.
    */
   public static byte currentLevel;
   public GameMenuScreen hud = null;
   /**
    * These static references are shared by every instance; the constructor replaces them and
    * dispose sets them to null.
    */
   public static TileMap level = null;
   public static SpriteList backdrop;
   public static GameState player;
   public static SpriteManager enemies = null;
   public static Trap effects = null;
   public PropSprite projectiles = null;
   /**
    * Static, so it would outlive an instance; dispose sets it back to false.
    */
   public static boolean paused = false;
   /**
    * Value of elapsed at the last one-second tick.
    */
   public long lastTick;
   /**
    * Milliseconds by which the last tick came late, taken off the next one-second wait so ticks
    * stay on whole-second marks.
    */
   public long tickRemainder;
   /**
    * Wall time when the level loaded; tickCount counts 50 ms steps from it.
    */
   public static long startTime;
   /**
    * Seconds left; startLevel sets it per level, update lowers it by one per tick, and render
    * drains it by 3 per call after the level ends.
    */
   public static int timeLeft = 300;
   public static int tickCount = 0;
   public Image clockImage;
   /**
    * Wall time minus pausedTotal; it stops advancing while paused.
    */
   public static long elapsed;
   /**
    * Wall milliseconds spent paused since the level loaded.
    */
   private long pausedTotal;
   /**
    * Value of elapsed at the last unpaused update.
    */
   private long lastUpdate;
   public Image menuButton = GameUtil.loadImage("/com/res/menu/tp5.png");
   public Image rightButton = GameUtil.loadImage("/com/res/menu/tp6.png");
   /**
    * Set by startLevel from the tile and prop loads; while false, render blinks loadErrorText.
    */
   private boolean resourcesLoaded = true;
   public static String loadErrorText = "加载资源文件失败";
   /**
    * Score before the time bonus was added, used as the start of the shown count.
    */
   private int coinsBase;
   /**
    * Makes the time bonus go into the score once per level.
    */
   private boolean bonusCounted;
   /**
    * Keeps update from setting overlay state 11 again on every call while the game is over.
    */
   public boolean endSent = false;
   /**
    * Keeps the end-of-level branch in update from running more than once per level.
    */
   public boolean levelEnded = false;

   /**
    * Setting animating makes the first render run the transition, after which startLevel loads
    * currentLevel; the objects created here hold no level until then.
    */
   public GameScreen() {
      GameUtil.animating = true;
      currentLevel = startLevel;
      this.hud = new GameMenuScreen();
      level = new TileMap();
      backdrop = new SpriteList();
      player = new GameState(GameUtil.loadImage("/com/res/sprite/player.png"), 36, 41, true);
      enemies = new SpriteManager();
      this.projectiles = new PropSprite();
      effects = new Trap();
   }

   public final void update() {
      // while the overlay is shown, the time since the last update is added to the paused total
      if (paused) {
         // lastUpdate + pausedTotal is the wall time of the last unpaused update, so this grows
         // pausedTotal until elapsed equals lastUpdate again: with lastUpdate 5000, pausedTotal 0
         // and a wall clock of 8000, pausedTotal becomes 3000 and elapsed stays 5000.
         this.pausedTotal += System.currentTimeMillis() - (this.lastUpdate + this.pausedTotal);
      }

      elapsed = System.currentTimeMillis() - this.pausedTotal;
      // Overlay return codes are handled once and then set to -999; 80 moves on to the next level
      // and 122 clears the game-over flag, and both restart the transition so render reloads
      // currentLevel.
      if (this.hud.returnState == 80) {
         GameUtil.animating = true;
         ++currentLevel;
         this.hud.returnState = -999;
      } else if (this.hud.returnState == 122) {
         GameState.gameOver = false;
         GameUtil.animating = true;
         this.hud.returnState = -999;
      }

      // On game over the screen pauses and the overlay gets state 11 once; endSent is cleared
      // again when time runs out, so a later game over sends it anew.
      if (GameState.gameOver) {
         paused = true;
         if (!this.endSent) {
            this.hud.setState((byte)11);
            this.endSent = true;
         }
      }

      if (!paused) {
         // A tick fires once the wait since lastTick passes a second less the previous overshoot.
         // With lastTick 0 and remainder 0, elapsed 1030 fires with remainder 30, and the next
         // fires once elapsed passes 2000, so drift does not build up; at most one second is
         // counted per call.
         if (elapsed - this.lastTick > 1000L - this.tickRemainder) {
            this.tickRemainder = elapsed - this.lastTick - (1000L - this.tickRemainder);
            this.lastTick = elapsed;
            // The time stands still while the clear animation runs (player.dying).
            if (!player.dying) {
               --timeLeft;
            }

            // Running out of time sets gameOver; clearing endSent and levelEnded lets the
            // game-over block above send its overlay state on the next call.
            if (timeLeft <= 0) {
               GameState.gameOver = true;
               this.endSent = false;
               this.levelEnded = false;
            }
         }

         // lastUpdate is only set while running, which is what lets the pause adjustment above
         // hold elapsed at this value.
         this.lastUpdate = elapsed;
         // The cast applies to the difference before the division, giving 20 ticks per second:
         // 2500 ms since startTime gives 50.
         tickCount = (int)(elapsed - startTime) / 50;
      }

      // These updates run while paused too, but with tickCount and elapsed frozen.
      player.update(tickCount, elapsed);
      enemies.update(tickCount, player);
      effects.update();
      this.projectiles.updateBob();
      // When GameState.playerDead is set, the result is shown once: level 12 goes to overlay state
      // 119 with no unlock, and any other level unlocks the next one in LevelStore and goes to
      // state 19.
      if (GameState.playerDead && !this.levelEnded) {
         if (currentLevel == 12) {
            this.hud.setState((byte)119);
         } else {
            LevelStore.getInstance().load();
            LevelStore.getInstance().unlock(currentLevel + 1);
            this.hud.setState((byte)19);
         }

         paused = true;
         this.levelEnded = true;
      }

   }

   public final void render(Graphics g) {
      // During a transition no part of the level is drawn; a return of -100 from runTransition is
      // the point where currentLevel is loaded.
      if (GameUtil.animating) {
         if (GameUtil.runTransition(g) == -100) {
            this.startLevel(currentLevel, true);
         }
      } else {
         // Layers are drawn back to front, so each later call paints over earlier ones; sprites
         // are sorted by depth before their shadows and bodies are drawn, and the ping and trail
         // overlays are given the camera offset.
         level.drawTiles(g);
         level.drawFrontBuildings(g);
         backdrop.sortByDepth();
         backdrop.drawShadows(g);
         GameState.radarPings.draw(g, level.cameraX, level.cameraY);
         GameState.trail.draw(g, level.cameraX, level.cameraY);
         backdrop.drawSprites(g);
         level.drawBackBuildings(g);
         player.renderPopups(g);
         player.renderHud(g);
         // Loaded on first use; dispose drops it.
         if (this.clockImage == null) {
            this.clockImage = GameUtil.loadImage("/com/res/menu/clock.png");
         }

         g.drawImage(this.clockImage, 119, 4, 0);
         if (GameState.playerDead) {
            // The time bonus of 3 coins per second left (savedScore) is added to the stored coins
            // once. The shown value then counts up from them as timeLeft drains by 3 per frame.
            if (!this.bonusCounted) {
               this.bonusCounted = true;
               this.coinsBase = GameState.score;
               GameState.score += 3 * player.savedScore;
            }

            // The clamp below catches a value that the step of 3 passed: 1 becomes -2 and then 0.
            if (timeLeft > 0) {
               timeLeft -= 3;
            }

            if (timeLeft < 0) {
               timeLeft = 0;
            }

            // As timeLeft falls by 3 the shown value rises by 9; if savedScore equals timeLeft
            // when the bonus starts, it runs from coinsBase up to the new score.
            GameUtil.drawNumber(g, MenuScreen.digitsSmall, 320, 10, this.coinsBase + 3 * (player.savedScore - timeLeft), 12);
         } else {
            GameUtil.drawNumber(g, MenuScreen.digitsSmall, 320, 10, GameState.score, 12);
         }

         // the timer blinks when little time is left
         if (timeLeft >= 24 || GameState.playerDead || System.currentTimeMillis() / 200L % 3L == 0L) {
            GameUtil.drawNumber(g, MenuScreen.digitsLarge, 185, 8, timeLeft, 14);
         }

         g.drawImage(this.menuButton, 2, 10, 0);
         g.drawImage(this.rightButton, 44, 10, 0);
         GameUtil.drawNumber(g, MenuScreen.digitsSmall, 38, 10, currentLevel, 11);
         // The overlay takes the place of the two corner images while paused.
         if (paused) {
            this.hud.paint(g);
         } else {
            g.drawImage(GameUtil.systemImage, 262, 215, 0);
            g.drawImage(GameUtil.itemImage, 2, 215, 0);
         }

         // Shows the load error in red (the low 24 bits of -65536 are 0xFF0000) for 3 of every 9
         // ticks, i.e. 150 ms of each 450 ms.
         if (!this.resourcesLoaded && tickCount % 9 < 3) {
            g.setColor(-65536);
            g.drawString(loadErrorText, 10, 25, 0);
         }
      }

      // Drawn after both branches, so the wipe covers the transition and the level alike.
      GameUtil.drawWipe(g);
   }

   /**
    * Resets per-level flags and both clocks so the first tick comes a full second after loading.
    */
   private void startLevel(byte levelNumber, boolean reload) {
      this.endSent = false;
      this.levelEnded = false;
      tickCount = 0;
      this.lastUpdate = System.currentTimeMillis();
      this.lastTick = System.currentTimeMillis();
      this.tickRemainder = 0L;
      // A reload starts paused under overlay state 44, so update keeps elapsed frozen until paused
      // is cleared.
      if (reload) {
         this.pausedTotal = 0L;
         startTime = System.currentTimeMillis();
         paused = true;
         this.hud.setState((byte)44);
         // Prop ids are released before the new props load; props load only if the tile map
         // loaded, and either failure leaves resourcesLoaded false.
         this.projectiles.releaseIds();
         this.resourcesLoaded = level.loadLevel(levelNumber);
         if (this.resourcesLoaded) {
            this.resourcesLoaded = this.projectiles.loadLevel(levelNumber);
         }

         enemies.reset();
         // The enemy viewport is set from the level's pixel size, so it must come after loadLevel.
         enemies.setViewport(level.getPixelWidth(), level.getPixelHeight());
         effects.clear();
         // Lets the time bonus be added again for this level.
         this.bonusCounted = false;
         // Each case sets the time limit in seconds, the player's start point and the spawns. A
         // number outside 1 to 12 matches no case, so timeLeft and the start point keep their
         // previous values and nothing spawns. In the random spawns, randomInt(2) * 2 - 1 turns 0
         // or 1 into -1 or +1; it goes in the fourth argument for types 1 and 7 and the fifth for
         // type 2.
         switch(levelNumber) {
         case 1:
            timeLeft = 210;
            player.resetTo(280, 320);
            enemies.spawn(4, 500, 100);
            enemies.spawn(4, 100, 300);
            enemies.spawn(4, 550, 350);
            enemies.spawn(4, 150, 550);
            // Positions snap to fixed grids: 100 + randomInt(5) * 60 gives 100, 160 and so on up
            // to 340 when randomInt(5) returns 0 to 4.
            enemies.spawn(2, 150, 100 + GameUtil.randomInt(5) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 500, 300 + GameUtil.randomInt(5) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(1, 370 + GameUtil.randomInt(4) * 70, 140, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(5) * 70, 270, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 320 + GameUtil.randomInt(5) * 70, 380, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(4) * 70, 520, GameUtil.randomInt(2) * 2 - 1, 0);
            break;
         case 2:
            timeLeft = 210;
            player.resetTo(350, 200);
            enemies.spawn(1, 70 + GameUtil.randomInt(8) * 70, 90, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(8) * 70, 240, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(8) * 70, 390, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(8) * 70, 540, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(2, 100, 70 + GameUtil.randomInt(8) * 70, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 250, 70 + GameUtil.randomInt(8) * 70, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 400, 70 + GameUtil.randomInt(8) * 70, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 550, 70 + GameUtil.randomInt(8) * 70, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(3, 327, 57);
            enemies.spawn(3, 327, 327);
            enemies.spawn(3, 327, 607);
            enemies.spawn(3, 107, 107);
            enemies.spawn(3, 557, 107);
            enemies.spawn(3, 107, 557);
            enemies.spawn(3, 557, 557);
            enemies.spawn(3, 207, 207);
            enemies.spawn(3, 457, 207);
            enemies.spawn(3, 207, 457);
            enemies.spawn(3, 457, 457);
            enemies.spawn(3, 57, 327);
            enemies.spawn(3, 607, 327);
            break;
         case 3:
            timeLeft = 240;
            player.resetTo(75, 250);
            enemies.spawn(3, 107, 107);
            enemies.spawn(3, 107, 157);
            enemies.spawn(3, 507, 107);
            enemies.spawn(3, 157, 557);
            enemies.spawn(3, 557, 507);
            enemies.spawn(3, 557, 557);
            enemies.spawn(0, 340, 80);
            enemies.spawn(0, 340, 530);
            enemies.spawn(1, 70 + GameUtil.randomInt(8) * 70, 70, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(8) * 70, 570, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(2, 80, 150 + GameUtil.randomInt(6) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 140, 200 + GameUtil.randomInt(6) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 510, 150 + GameUtil.randomInt(6) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 570, 200 + GameUtil.randomInt(6) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            // Effects take a random multiple of 30 as the fourth argument, 0 to 330 for results 0
            // to 11, and a random boolean as the fifth.
            effects.spawn(250, 300, 8, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(450, 400, 8, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            break;
         case 4:
            timeLeft = 240;
            player.resetTo(75, 360);
            enemies.spawn(1, 70 + GameUtil.randomInt(4) * 70, 80, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 370 + GameUtil.randomInt(4) * 70, 560, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(2, 130, 50 + GameUtil.randomInt(10) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 180, 350 + GameUtil.randomInt(10) * 15, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 470, 150 + GameUtil.randomInt(10) * 15, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 520, 50 + GameUtil.randomInt(10) * 60, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(3, 277, 37);
            enemies.spawn(3, 297, 57);
            enemies.spawn(3, 317, 80);
            enemies.spawn(3, 317, 107);
            enemies.spawn(3, 357, 537);
            enemies.spawn(3, 357, 560);
            enemies.spawn(3, 367, 587);
            enemies.spawn(3, 387, 611);
            enemies.spawn(4, 81, 250);
            enemies.spawn(4, 81, 450);
            enemies.spawn(4, 570, 200);
            enemies.spawn(4, 570, 400);
            effects.spawn(400, 300, 8, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(300, 400, 8, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(125, 125, 10, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(575, 575, 10, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            break;
         case 5:
            timeLeft = 240;
            player.resetTo(340, 340);
            enemies.spawn(1, 150 + GameUtil.randomInt(5) * 70, 145, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 70 + GameUtil.randomInt(5) * 70, 555, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(3, 227, 477);
            enemies.spawn(3, 227, 507);
            enemies.spawn(3, 257, 477);
            enemies.spawn(3, 257, 507);
            enemies.spawn(3, 407, 477);
            enemies.spawn(3, 407, 507);
            enemies.spawn(3, 437, 477);
            enemies.spawn(3, 437, 507);
            enemies.spawn(0, 100, 150);
            enemies.spawn(0, 550, 150);
            enemies.spawn(0, 100, 450);
            enemies.spawn(0, 550, 450);
            enemies.spawn(0, 330, 550);
            // spawnMoving pairs a start coordinate of -50 with a step of +3 and one of 700 or 750
            // with -3 on the same axis.
            enemies.spawnMoving(-50, 102, 3, 0, 75, 80);
            enemies.spawnMoving(700, 202, -3, 0, 75, 80);
            enemies.spawnMoving(-50, 380, 3, 0, 50, 70);
            break;
         case 6:
            timeLeft = 240;
            player.resetTo(260, 260);
            enemies.spawn(0, 550, 100);
            enemies.spawn(0, 150, 350);
            enemies.spawn(0, 150, 550);
            enemies.spawn(0, 550, 550);
            enemies.spawn(1, 150 + GameUtil.randomInt(8) * 70, 195, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(2, 150, 50 + GameUtil.randomInt(10) * 50, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 450, 50 + GameUtil.randomInt(10) * 50, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(3, 107, 107);
            enemies.spawn(3, 507, 107);
            enemies.spawn(3, 257, 157);
            enemies.spawn(3, 457, 357);
            enemies.spawn(3, 107, 407);
            enemies.spawn(3, 557, 457);
            enemies.spawn(3, 207, 557);
            enemies.spawn(6, 350, 350);
            enemies.spawnMoving(-50, 500, 3, 0, 75, 80);
            enemies.spawnMoving(352, -50, 0, 3, 75, 80);
            break;
         case 7:
            timeLeft = 240;
            player.resetTo(480, 350);
            enemies.spawnMoving(250, -50, 0, 3, 100, 80);
            enemies.spawnMoving(400, 700, 0, -3, 101, 80);
            enemies.spawn(2, 150, 70 + GameUtil.randomInt(6) * 100, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 500, 70 + GameUtil.randomInt(6) * 100, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(7, 50 + GameUtil.randomInt(5) * 70, 150, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 150 + GameUtil.randomInt(5) * 70, 250, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 150 + GameUtil.randomInt(5) * 70, 375, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 70 + GameUtil.randomInt(5) * 70, 475, GameUtil.randomInt(2) * 2 - 1, 0);
            // These type-3 spawns step 25 pixels on both axes, making four diagonal rows of five.
            enemies.spawn(3, 132, 232);
            enemies.spawn(3, 157, 207);
            enemies.spawn(3, 182, 182);
            enemies.spawn(3, 207, 157);
            enemies.spawn(3, 232, 132);
            enemies.spawn(3, 432, 132);
            enemies.spawn(3, 457, 157);
            enemies.spawn(3, 482, 182);
            enemies.spawn(3, 507, 207);
            enemies.spawn(3, 532, 232);
            enemies.spawn(3, 132, 425);
            enemies.spawn(3, 157, 450);
            enemies.spawn(3, 182, 475);
            enemies.spawn(3, 207, 500);
            enemies.spawn(3, 232, 525);
            enemies.spawn(3, 432, 525);
            enemies.spawn(3, 457, 500);
            enemies.spawn(3, 482, 475);
            enemies.spawn(3, 507, 450);
            enemies.spawn(3, 532, 425);
            // The last four form a 50-pixel square around 332, 332.
            enemies.spawn(3, 307, 307);
            enemies.spawn(3, 357, 307);
            enemies.spawn(3, 307, 357);
            enemies.spawn(3, 357, 357);
            break;
         case 8:
            timeLeft = 240;
            player.resetTo(300, 300);
            enemies.spawnMoving(-50, 102, 3, 0, 101, 80);
            enemies.spawnMoving(252, 700, 0, -3, 102, 70);
            enemies.spawnMoving(402, -50, 0, 3, 103, 70);
            enemies.spawnMoving(700, 552, -3, 0, 104, 80);
            enemies.spawn(4, 100, 250);
            enemies.spawn(4, 550, 400);
            enemies.spawn(7, 50 + GameUtil.randomInt(5) * 70, 210, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 50 + GameUtil.randomInt(8) * 70, 310, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 50 + GameUtil.randomInt(8) * 70, 330, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 300 + GameUtil.randomInt(5) * 70, 430, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(2, 150, 100 + GameUtil.randomInt(3) * 100, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(2, 500, 350 + GameUtil.randomInt(3) * 100, 0, GameUtil.randomInt(2) * 2 - 1);
            break;
         case 9:
            timeLeft = 240;
            player.resetTo(300, 250);
            effects.spawn(200, 450, 10, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(450, 200, 10, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(450, 500, 12, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            enemies.spawn(1, 220 + GameUtil.randomInt(3) * 80, 145, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(1, 220 + GameUtil.randomInt(3) * 80, 545, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(2, 200, 150 + GameUtil.randomInt(9) * 50, 0, GameUtil.randomInt(2) * 2 - 1);
            enemies.spawn(6, 450, 250);
            enemies.spawn(6, 100, 400);
            enemies.spawn(6, 250, 550);
            enemies.spawn(6, 550, 400);
            break;
         case 10:
            timeLeft = 210;
            player.resetTo(300, 350);
            enemies.spawn(6, 300, 150);
            enemies.spawn(6, 350, 550);
            enemies.spawn(6, 100, 400);
            enemies.spawn(6, 550, 300);
            enemies.spawn(7, 50 + GameUtil.randomInt(8) * 70, 250, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(7, 50 + GameUtil.randomInt(8) * 70, 450, GameUtil.randomInt(2) * 2 - 1, 0);
            effects.spawn(400, 250, 7, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(200, 350, 7, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(500, 400, 7, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(300, 500, 7, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            enemies.spawn(3, 307, 340);
            enemies.spawn(3, 343, 340);
            enemies.spawn(3, 307, 370);
            enemies.spawn(3, 343, 370);
            break;
         case 11:
            timeLeft = 240;
            player.resetTo(300, 500);
            enemies.spawn(3, 507, 157);
            enemies.spawn(3, 507, 190);
            enemies.spawn(3, 157, 407);
            enemies.spawn(3, 157, 440);
            enemies.spawn(4, 150, 200);
            enemies.spawn(4, 200, 200);
            enemies.spawn(4, 450, 400);
            enemies.spawn(4, 500, 400);
            enemies.spawnMoving(-50, 350, 3, 0, 75, 70);
            enemies.spawnMoving(250, -50, 0, 3, 100, 50);
            enemies.spawnMoving(400, 700, 0, -3, 100, 50);
            enemies.spawn(6, 150, 150);
            enemies.spawn(6, 550, 150);
            enemies.spawn(6, 100, 450);
            enemies.spawn(6, 500, 450);
            enemies.spawn(8, 100, 150);
            enemies.spawn(8, 550, 450);
            effects.spawn(380, 300, 15, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            break;
         case 12:
            timeLeft = 240;
            player.resetTo(100, 500);
            enemies.spawn(3, 207, 40);
            enemies.spawn(3, 457, 40);
            enemies.spawn(3, 207, 657);
            enemies.spawn(3, 457, 657);
            enemies.spawn(3, 307, 157);
            enemies.spawn(3, 357, 157);
            enemies.spawn(3, 307, 290);
            enemies.spawn(3, 357, 290);
            enemies.spawn(3, 307, 407);
            enemies.spawn(3, 357, 407);
            enemies.spawn(3, 307, 540);
            enemies.spawn(3, 357, 540);
            enemies.spawn(3, 57, 207);
            enemies.spawn(3, 607, 207);
            enemies.spawn(3, 57, 507);
            enemies.spawn(3, 607, 507);
            enemies.spawn(4, 100, 100);
            enemies.spawn(4, 550, 100);
            enemies.spawn(4, 100, 600);
            enemies.spawn(4, 550, 600);
            enemies.spawnMoving(400, 750, 0, -3, 75, 70);
            enemies.spawnMoving(250, -50, 0, 3, 75, 70);
            enemies.spawn(6, 500, 100);
            enemies.spawn(6, 500, 350);
            enemies.spawn(6, 500, 600);
            enemies.spawn(7, 150 + GameUtil.randomInt(7) * 70, 340, GameUtil.randomInt(2) * 2 - 1, 0);
            enemies.spawn(8, 250, 100);
            enemies.spawn(8, 450, 100);
            enemies.spawn(8, 250, 600);
            enemies.spawn(8, 450, 600);
            effects.spawn(150, 360, 12, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
            effects.spawn(550, 360, 12, GameUtil.randomInt(12) * 30, GameUtil.randomInt(2) == 0);
         }
      }

   }

   /**
    * While running, the key goes to the player first, even when it also opens the overlay: -7
    * pauses with state 15 and -6 with state 120. While paused only the overlay sees it; 1 is
    * returned when its handler returns 1, and -1 otherwise.
    */
   public final int onKey(int key) {
      if (!paused) {
         player.onKeyPressed(key);
         if (key == -7) {
            paused = true;
            this.hud.setState((byte)15);
         } else if (key == -6) {
            paused = true;
            this.hud.setState((byte)120);
         }
      } else {
         if (this.hud.handleKey(key) == 1) {
            return 1;
         }
      }

      return -1;
   }

   /**
    * Passes a key release to the player whether paused or not.
    */
   public static void forwardKey(int key) {
      player.onKeyReleased(key);
   }

   /**
    * Each object is released and its reference dropped, and the null checks let dispose run more
    * than once; paused is reset because, being static, it would carry over to the next GameScreen.
    */
   public final void dispose() {
      paused = false;
      this.clockImage = null;
      if (player != null) {
         player.release();
         player = null;
      }

      if (this.hud != null) {
         this.hud.release();
         this.hud = null;
      }

      if (level != null) {
         level.release();
         level = null;
      }

      if (enemies != null) {
         enemies.clear();
         enemies = null;
      }

      if (effects != null) {
         effects.release();
         effects = null;
      }

      if (this.projectiles != null) {
         this.projectiles.dispose();
         this.projectiles = null;
      }

      if (backdrop != null) {
         backdrop.clear();
         backdrop = null;
      }

      this.endSent = false;
      // Asks the VM to collect the released images and objects.
      System.gc();
   }
}
