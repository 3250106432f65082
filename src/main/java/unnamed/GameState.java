/*
 * Drives a player-controlled sprite: key presses set held-direction flags, and update() records a
 * trail segment and handles death, respawn and game-over before updateState() turns the held keys
 * into a 12-step facing and a speed, then into a per-step velocity using fixed-point sine and
 * cosine. Boundary contact calls push(), which adds a knockback to the velocity and picks a
 * steering direction that overrides facing until speed drops to zero. render() draws the sprite,
 * the freeze and hurt blinking and the burst overlay, and walks back along the trail to find a
 * free respawn point. Popups and hit effects live in small timestamped slot arrays that expire
 * after a fixed number of ticks, and the static fields are shared by all instances and cleared by
 * release().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Both a Sprite, whose frame and position are set on every render, and a Screen registered with
 * GameScreen.backdrop, which passes a key to draw and depthKey so the body and each hit effect
 * are handled under their own keys.
 */
public final class GameState extends Sprite implements Screen {
  /**
   * Set by triggerBurst and cleared by render 49 ticks later; while true, held keys are ignored
   * and updateStepTimer slows the speed decay.
   */
  private boolean bursting = false;
  /**
   * Clock time of the last speed boost; updateState puts speedCap back to 4 once 20000 ms have
   * passed.
   */
  public long boostStart;

  private int effectFrame;
  /**
   * Health from 0 to 8; drawHpBar draws 10 px per point.
   */
  private int hp = 8;
  /**
   * Stun and freeze are separate timers that both hold frozen; render clears frozen only when each
   * has expired or is unset (freeze after 8000 ms, stun after 20000 ms).
   */
  private long stunStart;
  public Image[] burstImages;
  public boolean appearing;
  public boolean dying;
  /**
   * Tick when the sprite went inactive; updateFrame times the spawn animation and the end of
   * appearing from it.
   */
  private int hitStartTick;
  public int frameOffset;
  private boolean respawning;
  /**
   * Trail index probed by render's respawn search; it moves backwards and wraps to the trail
   * capacity below zero.
   */
  private int searchIndex;
  private long freezeStart;
  public Image[] popupImages;

  /**
   * Counts render calls while hurt; only the first nine calls blink.
   */
  private short blinkTimer;
  private int burstStart;
  public int launchVelX, launchVelY;

  public static boolean frozen;
  /**
   * Highest speed updateFacing allows: 4 normally, 6 during a boost.
   */
  public static int speedCap = 4;
  public static int score = 0;
  public static boolean playerDead = false;
  public static boolean gameOver = false;
  public static TrailRenderer trail;
  public static RadarPings radarPings;
  /**
   * Position at the start of the previous update; with posX/posY it forms the segment added to the
   * trail.
   */
  public short prevX = 120, prevY = 120;

  /**
   * {x, y, width, height} in world coordinates, rebuilt by updateHitBox on every updateState.
   */
  public int[] hitBox;
  public Image effectImage, shadowImage;

  /**
   * Travel direction saved when the sprite went inactive, or -1; a respawn faces the opposite way.
   */
  private int queuedDir = -1;

  /**
   * 0 to 11 clockwise in 30-degree steps: 0 moves up (velY = -speed), 3 right, 6 down, 9 left.
   */
  private int facing = 6;
  public int prevFacing;

  /**
   * Last result of level.getCollisionDirection; 1 to 4 select a diagonal push, 0 or less means no
   * contact.
   */
  private byte boundary;

  private int speed = 0;

  public byte kind;
  public short posX = 120, posY = 120;

  public int frameWidth, frameHeight;

  /**
   * Row 0 holds one screen-fixed message, rows 1 to 3 hold world popups; each row is {startTick,
   * x, y, imageIndex}, and startTick 0 marks a free row.
   */
  public int[][] popups;

  public int slot;
  /**
   * Snapshot of the held keys that movement reads; forced false while appearing, dying, bursting
   * or steering.
   */
  private boolean prevLeft = false, prevRight = false, prevUp = false;
  private boolean prevDown = false;
  public boolean active = true, stepped;
  public int moveDx;
  public int moveDy;
  public boolean moveLeft = false, moveRight = false, moveUp = false;
  public boolean moveDown = false;

  /**
   * Direction chosen by push; updateVelocity uses it instead of facing while steering is true.
   */
  private int velDir;
  public int lastStepTick = 0;
  /**
   * stepRemainder carries each step's overshoot so steps average 61 ms.
   */
  public long stepRemainder = 0, stepStart = 0;
  private boolean turnReady, steering = false;
  public boolean stepping;
  private boolean hurt;
  public int spawnTick = 0;
  public int velX = 0, velY = 0;
  public Sprite hitSprite;
  private short targetY;
  private short targetX;
  private long clock;
  public int tick;

  /**
   * Death frames play 4 ticks each; the two spawn frames alternate every 6 ticks.
   */
  public static final byte[] dieFrames = { 26, 27, 28, 29, 30, 31, 32 };
  public static final byte[] spawnFrames = { 24, 25 };
  /**
   * Local copies of the GameProgress counters, refreshed on every key press and written back after
   * an item is spent.
   */
  public int heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount, shareCount;
  public int savedScore;
  public int dyingStartTick;

  /** Two frames per facing: moving frame, then standing frame. */
  public static final byte[] walkFrames = { 12, 13, 14, 15, 16, 17, 18, 19,
      20, 21, 22, 23, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
  /**
   * Clock time of the last facing change; updateState allows another turn 70 ms later.
   */
  private long lastTurnTime;
  /**
   * Five rows of {startTick, x, y, backdrop key}; a row is live for 27 ticks after startTick.
   */
  public int[][] hitEffects;

  /**
   * Registering with the backdrop yields the slot key that draw, depthKey and drawOverlay compare
   * against; initResources must run before the trail is touched.
   */
  public GameState(Image image, int frameW, int frameH, boolean flag) {
    super(image, frameW, frameH);
    frameWidth = frameW;
    frameHeight = frameH;
    if (GameScreen.backdrop != null) {
      slot = GameScreen.backdrop.add(this);
    }
    initResources();
    // trail is static, so this flag applies to every instance.
    trail.collisionEnabled = flag;
  }

  /**
   * Screen position of the health bar image.
   */
  private int barX = 110, barY = 222;

  /*-- Image cache ---------------------------------------------------*/
  private Image bloodImage = null;

  /**
   * Builds the shared helpers once and the per-instance buffers; the hit-effect sheet is cut into
   * 49x57 frames.
   */
  private void initResources() {
    if (radarPings == null) {
      radarPings = new RadarPings(this);
    }
    if (trail == null) {
      trail = new TrailRenderer(this);
    }
    if (shadowImage == null) {
      shadowImage = GameUtil.loadImage("/com/res/sprite/shadow1.png");
    }
    if (popups == null) {
      popups = new int[4][4];
    }
    if (hitSprite == null) {
      if (effectImage == null) {
        effectImage = GameUtil.loadImage("/com/res/effects/bo.png");
      }
      hitSprite = new Sprite(effectImage, 49, 57);
      effectImage = null;
    }
    if (hitEffects == null) {
      hitEffects = new int[5][4];
    }
    if (hitBox == null) {
      hitBox = new int[4];
    }
  }

  /**
   * Drops the shared helpers, image caches and buffers and zeroes score; because only the
   * constructor calls initResources, a new instance must be built before update or render run
   * again.
   */
  public final void release() {
    if (radarPings != null) {
      radarPings.release();
      radarPings = null;
    }
    if (trail != null) {
      trail.release();
      trail = null;
    }
    bloodImage = null;
    if (burstImages != null) {
      for (int i = 0; i < burstImages.length; i++) {
        burstImages[i] = null;
      }
      burstImages = null;
    }
    if (popupImages != null) {
      for (int i = 0; i < popupImages.length; i++) {
        popupImages[i] = null;
      }
      popupImages = null;
    }
    shadowImage = null;
    popups = null;
    hitEffects = null;
    hitSprite = null;
    score = 0;
  }

  /**
   * Only the first call takes effect until render clears bursting; a standing sprite is turned one
   * step clockwise, and speed 6 is never clamped because updateFacing returns early while keys are
   * suppressed.
   */
  public final void triggerBurst() {
    if (!bursting) {
      if (speed == 0)
        facing++;
      // Wraps facing 12 back to 0.
      facing %= 12;
      speed = 6;
      updateVelocity();
      burstStart = tick;
    }
    bursting = true;
  }

  /**
   * Loads each burst frame lazily, at most once; indexes 0 to 5 are valid.
   */
  private void loadBurstImage(int frameIndex) {
    if (burstImages == null) {
      burstImages = new Image[6];
    }
    if (burstImages[frameIndex] == null) {
      switch (frameIndex) {
        case 0:
          burstImages[0] = GameUtil.loadImage("/com/res/effects/1288.png");
          break;
        case 1:
          burstImages[1] = GameUtil.loadImage("/com/res/effects/1290.png");
          break;
        case 2:
          burstImages[2] = GameUtil.loadImage("/com/res/effects/1292.png");
          break;
        case 3:
          burstImages[3] = GameUtil.loadImage("/com/res/effects/1294.png");
          break;
        case 4:
          burstImages[4] = GameUtil.loadImage("/com/res/effects/1296.png");
          break;
        case 5:
          burstImages[5] = GameUtil.loadImage("/com/res/effects/1298.png");
          break;
      }
    }
  }

  /**
   * The trail segment is recorded before anything moves, so it always runs from the previous
   * update's position to the current one.
   */
  public final void update(int tickCount, long timestamp) {
    tick = tickCount;
    clock = timestamp;
    trail.addSegment(posX, posY, prevX, prevY);
    prevX = posX;
    prevY = posY;

    // Death / respawn logic
    if (!active) {
      if (tick - spawnTick > 60 && hp > 0) {
        respawnAtSpawn();
      } else {
        if (tick - spawnTick <= 60) {
          return;
        }
        gameOver = true;
      }
    } else if (!playerDead && !appearing && !bursting
        && GameScreen.timeLeft > 0 && !dying && GameScreen.enemies != null
        && GameScreen.enemies.onlyHarmlessRemain()) {
      startDeath();
    }

    updateState();
  }

  /**
   * While GameScreen.paused is false and hp is 2 or less, the bar shows for 6 ticks and hides for
   * 6 (visible while tick / 6 is even).
   */
  public final void renderHud(Graphics g) {
    if (null == bloodImage) {
      bloodImage = GameUtil.loadImage("/com/res/menu/blood.png");
    }

    // The bar blinks when health is low
    if (GameScreen.paused || hp > 2 || (tick / 6) % 2 == 0) {
      drawHpBar(g);
    }
  }

  private void drawHpBar(Graphics g) {
    g.drawImage(bloodImage, barX, barY, 0);
    g.setColor(0xfe, 0x21, 0x94);
    // Full health of 8 gives an 80 px bar starting 17 px right of the image.
    int barW = hp * 10;
    g.fillRect(barX + 17, barY + 2, barW, 7);
  }

  /**
   * Direction keys set held flags. Item keys spend one of a counter, apply the item, then save all
   * seven counters and reload; with a zero counter they show message popup 10 and return without
   * saving. Every key is ignored while GameUtil.animating is set, but the counters are still
   * refreshed.
   */
  public final void onKeyPressed(int keyCode) {
    heartCount = GameProgress.getInstance().heartCount;
    shadowCount = GameProgress.getInstance().shadowCount;
    speedCount = GameProgress.getInstance().speedCount;
    thunderCount = GameProgress.getInstance().thunderCount;
    timeCount = GameProgress.getInstance().timeCount;
    giftCount = GameProgress.getInstance().giftsLeft;
    shareCount = GameProgress.getInstance().shareCount;
    if (!GameUtil.animating)
      switch (keyCode) {
        case -4:
        case 54: // '6'
          moveRight = true;
          break;

        case -3:
        case 52: // '4'
          moveLeft = true;
          break;

        case -2:
        case 56: // '8'
          moveDown = true;
          break;

        case -1:
        case 50: // '2'
          moveUp = true;
          break;
        case 35: // '#'
          if (timeCount > 0) {
            timeCount--;
            applyItem(117);
          } else {
            addPopup(0, 0, 10);
            return;
          }

          GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount,
              shareCount);
          GameProgress.getInstance().load();
          break;
        case 42: // '*'
          if (speedCount > 0) {
            speedCount--;
            applyItem(95);
          } else {
            addPopup(0, 0, 10);
            return;
          }

          GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount,
              shareCount);
          GameProgress.getInstance().load();
          break;
        case 48: // '0'
          if (thunderCount > 0) {
            thunderCount--;
            applyItem(73);
          } else {
            addPopup(0, 0, 10);
            return;
          }
          GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount,
              shareCount);
          GameProgress.getInstance().load();
          break;

        case 55: // '7'
          if (heartCount > 0) {
            heartCount--;
            applyItem(29);
          } else {
            addPopup(0, 0, 10);
            return;
          }
          GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount,
              shareCount);
          GameProgress.getInstance().load();
          break;

        case 57: // '9'
          if (shadowCount > 0) {
            shadowCount--;
            applyItem(51);
          } else {
            addPopup(0, 0, 10);
            return;
          }
          GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount,
              shareCount);
          GameProgress.getInstance().load();

          break;
      }
  }

  /**
   * Not gated by GameUtil.animating, so a key released during an animation still clears its flag.
   */
  public final void onKeyReleased(int keyCode) {
    switch (keyCode) {
      case -4:
      case 54: // '6'
        moveRight = false;
        break;

      case -3:
      case 52: // '4'
        moveLeft = false;
        break;

      case -2:
      case 56: // '8'
        moveDown = false;
        break;

      case -1:
      case 50: // '2'
        moveUp = false;
        break;
      default:
        break;
    }

  }

  /**
   * Order matters: held keys are snapshotted, then step timing, facing and velocity, movement, and
   * finally the hit box, which the boundary and effect checks then use.
   */
  private void updateState() {
    // Hurt blinking ends once speed falls below 2.
    if (speed < 2)
      hurt = false;

    if (clock - boostStart > 20000L) {
      speedCap = 4;
    }

    if (speed == 0) {
      steering = false;
    }

    // Inputs are dropped during scripted sequences and while knockback steering runs, so the
    // player cannot turn until speed decays to zero.
    if (appearing || dying || bursting || steering) {
      prevLeft = prevRight = prevUp = prevDown = false;
    } else {
      prevLeft = moveLeft;
      prevRight = moveRight;
      prevUp = moveUp;
      prevDown = moveDown;
    }
    // Movement and deceleration run only while GameScreen.paused is false.
    if (!GameScreen.paused) {
      updateStepTimer();
      stepped = false;
      turnReady = false;

      if (stepStart == 0L) {
        stepStart = clock;
      }

      // Fixed 61 ms step, carrying over the overshoot
      if (clock - stepStart >= 61L - stepRemainder) {
        // Example: with stepRemainder 0, stepStart 1000 and clock 1065, a step fires with
        // remainder 4, so the next one needs only 57 ms.
        stepRemainder = clock - stepStart - (61L - stepRemainder);
        stepStart = clock;
        stepped = true;
      }
      // Limits turning to one 30-degree step per 70 ms.
      if (clock - lastTurnTime >= 70L) {
        turnReady = true;
      }

      // Facing and speed are settled before velocity is rebuilt from them.
      updateFacing();
      updateVelocity();

      if (stepped) {
        this.moveByVelocity();
      }
    }

    // Any boundary contact sends a diagonal knockback of step 5 through push, which caps the
    // result at speed 1 for non-enemy pushes.
    updateHitBox();

    if (GameScreen.level != null) {
      boundary = GameScreen.level.getCollisionDirection(hitBox[0], hitBox[1],
          hitBox[2], hitBox[3]);
      if (0 < boundary) {
        setLaunchVelocity(boundary, 5);
        push(launchVelX, launchVelY, false);
      }
    }

    if (GameScreen.effects != null) {
      GameScreen.effects.checkCollision(hitBox[0], hitBox[1], hitBox[2], hitBox[3], this);

    }
  }

  /**
   * A 13x10 box whose top-left sits 7 px left of and above the position; at (120,120) it covers x
   * 113 to 126 and y 113 to 123.
   */
  private void updateHitBox() {
    hitBox[0] = posX - 7;
    hitBox[1] = posY - 7;
    hitBox[2] = 13;
    hitBox[3] = 10;
  }

  /**
   * Each pickup shows a popup 70 px above the sprite; type 3 heals 3 capped at 8, so hp 7 becomes
   * 8.
   */
  public final void onPickup(int pickupType) {
    switch (pickupType) {
      case 0:
        addPopup(posX, posY - 70, 4);
        GameScreen.timeLeft += 100;
        break;
      case 1:
        addPopup(posX, posY - 70, 1);
        score += 50;
        break;
      case 2:
        addPopup(posX, posY - 70, 2);
        score += 100;
        break;
      case 3:
        addPopup(posX, posY - 70, 5);
        hp += 3;
        if (hp > 8)
          hp = 8;
        break;
      case 4:
        addPopup(posX, posY - 70, 0);
        score += 25;
        break;
      case 5:
        addPopup(posX, posY - 70, 3);
        score += 200;
        break;
      case 6:
        addPopup(posX, posY - 70, 6);
        GameScreen.enemies.startCooldown(false);
        break;
      case 7:
        addPopup(posX, posY - 70, 7);
        frozen = true;
        // A pickup freeze lasts 8000 ms in render, shorter than the 20000 ms item stun.
        freezeStart = clock;
        break;
      case 9:
        addPopup(posX, posY - 70, 3);
        score += 200;
        break;
      case 10:
        addPopup(posX, posY - 70, 0);
        score += 25;
        break;

      case 11:
        addPopup(posX, posY - 70, 8);
        speedCap = 6;
        boostStart = clock;
        break;
    }
  }

  /**
   * Item codes come from onKeyPressed; they share popups and effects with pickups, but code 29
   * fully heals and code 51 starts the 20000 ms stun timer.
   */
  public final void applyItem(int itemCode) {
    switch (itemCode) {
      case 29:
        addPopup(posX, posY - 70, 9);
        hp = 8;
        break;
      case 51:
        addPopup(posX, posY - 70, 7);
        frozen = true;
        stunStart = clock;
        break;
      case 73:
        addPopup(posX, posY - 70, 6);
        GameScreen.enemies.startCooldown(true);
        break;
      case 117:
        addPopup(posX, posY - 70, 4);
        GameScreen.timeLeft += 100;
        break;
      case 95:
        addPopup(posX, posY - 70, 8);
        speedCap = 6;
        boostStart = clock;
        break;
    }
  }

  /**
   * savedScore keeps GameScreen.timeLeft from the moment dying starts.
   */
  private void startDeath() {
    if (!playerDead) {
      dying = true;
      dyingStartTick = tick;
      savedScore = GameScreen.timeLeft;
    }
  }

  /**
   * The knockback magnitude is step times sin 45 degrees (about 3.5 for step 5 before conversion
   * to int); directions 1 to 4 give signs (+,+), (-,+), (-,-) and (+,-), and any other value keeps
   * the previous launch velocity.
   */
  private void setLaunchVelocity(int dir, int step) {
    int knockback = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.toFixed(step), FixedMath.sinFixed(FixedMath.toFixed(45))));
    switch (dir) {
      case 1:
        launchVelX = launchVelY = knockback;
        break;
      case 2:
        launchVelX = -knockback;
        launchVelY = knockback;
        break;
      case 3:
        launchVelX = launchVelY = -knockback;
        break;
      case 4:
        launchVelX = knockback;
        launchVelY = -knockback;
        break;
    }
  }

  /**
   * Movement stops once the game is over or the death animation runs.
   */
  private void moveByVelocity() {
    if (!gameOver && !dying) {
      posX += velX;
      posY += velY;
    }
  }

  /**
   * Tests a rectangle against the hit box built by the last updateState.
   */
  public final boolean hitTest(int x1, int y1, int x2, int y2) {
    return GameUtil.rectsOverlap(x1, y1, x2, y2, hitBox[0], hitBox[1], hitBox[2], hitBox[3]);
  }

  /**
   * Friction: with no keys held, speed drops by one every 5 ticks, or every 12 while bursting;
   * lastStepTick moves only when speed drops, so holding a key keeps stepping true.
   */
  private void updateStepTimer() {
    stepping = false;
    if (bursting) {
      if (tick - lastStepTick > 11) {
        stepping = true;
      }
    } else if (tick - lastStepTick > 4) {
      stepping = true;
    }
    if (stepping && speed > 0) {
      if (!prevRight && !prevLeft && !prevUp && !prevDown) {
        speed--;
        lastStepTick = tick;
      }
    }
  }

  // analyze key input
  private void updateFacing() {
    // Each key combination has a target facing: up 0, up-right 1, right 3, down-right 5, down 6,
    // down-left 7, left 9, up-left 11. When turnReady, facing turns one step the shorter way
    // toward it; at the target each call adds one to speed. Any held direction lifts speed from 0
    // to 1.
    prevFacing = facing;
    if (prevUp) {
      if (prevLeft) {
        if (facing > -1 && facing < 5 && turnReady) {
          facing--;
        } else if (facing > 4 && facing < 11 && turnReady) {
          facing++;
        } else if (facing == 11) {
          speed++;
        }
      } else if (prevRight) {
        if (facing > 1 && facing < 7 && turnReady) {
          facing--;
        } else if ((facing > 6 && facing < 12 || facing == 0) && turnReady) {
          facing++;
        } else if (facing == 1) {
          speed++;
        }
      } else if (facing > 0 && facing < 6 && turnReady) {
        facing--;
      } else if (facing >= 6 && facing < 12 && turnReady) {
        facing++;
      } else if (facing == 0) {
        speed++;
      }

      if (speed == 0) {
        speed++;
      }

    } else if (prevDown) {
      if (prevLeft) {
        if (facing > 0 && facing < 7 && turnReady) {
          facing++;
        } else if ((facing > 7 && facing < 12 || facing == 0) && turnReady) {
          facing--;
        } else if (facing == 7) {
          speed++;
        }
      } else if (prevRight) {
        if ((facing > -1 && facing < 5 || facing == 11) && turnReady) {
          facing++;
        } else if (facing > 5 && facing < 11 && turnReady) {
          facing--;
        } else if (facing == 5) {
          speed++;
        }
      } else if (facing >= 0 && facing < 6 && turnReady) {
        facing++;
      } else if (facing > 6 && facing < 12 && turnReady) {
        facing--;
      } else if (facing == 6) {
        speed++;
      }

      if (speed == 0) {
        speed++;
      }

    } else if (prevRight) {
      if (facing > 3 && facing < 9 && turnReady) {
        facing--;
      } else if (facing >= 3 && facing < 9 || !turnReady) {
        if (facing == 3) {
          speed++;
        }
      } else {
        facing++;
      }
      if (speed == 0) {
        speed++;
      }
    } else if (prevLeft) {
      if (facing >= 3 && facing < 9 && turnReady) {
        facing++;
      } else if (facing >= 3 && facing <= 9 || !turnReady) {
        if (facing == 9) {
          speed++;
        }
      } else {
        facing--;
      }
      if (speed == 0) {
        speed++;
      }
    } else
      return;

    // Wraps -1 to 11 and 12 to 0 after a single step of turning.
    facing = (facing + 12) % 12;
    if (speed > speedCap) {
      speed = speedCap;
    }

    // Only an actual change restarts the 70 ms turn delay.
    if (facing != prevFacing) {
      lastTurnTime = clock;
    }
  }

  /**
   * moveDx is speed times sin 30 and moveDy speed times cos 30 (for speed 4 about 2 and 3.46
   * before conversion); odd facings use the smaller part on x and even non-axis facings the larger
   * part, giving the 30 and 60 degree diagonals.
   */
  private void updateVelocity() {
    if (speed == 0) {
      velX = 0;
      velY = 0;
      return;
    }
    moveDx = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.toFixed(speed), FixedMath.sinFixed(FixedMath.toFixed(30))));
    moveDy = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.toFixed(speed), FixedMath.cosFixed(FixedMath.toFixed(30))));
    switch (steering ? velDir : facing) {
      case 0:
        velX = 0;
        velY = -speed;
        break;
      case 1:
        velX = moveDx;
        velY = -moveDy;
        break;
      case 2:
        velX = moveDy;
        velY = -moveDx;
        break;
      case 3:
        velX = speed;
        velY = 0;
        break;
      case 4:
        velX = moveDy;
        velY = moveDx;
        break;
      case 5:
        velX = moveDx;
        velY = moveDy;
        break;
      case 6:
        velX = 0;
        velY = speed;
        break;
      case 7:
        velX = -moveDx;
        velY = moveDy;
        break;
      case 8:
        velX = -moveDy;
        velY = moveDx;
        break;
      case 9:
        velX = -speed;
        velY = 0;
        break;
      case 10:
        velX = -moveDy;
        velY = -moveDx;
        break;
      case 11:
        velX = -moveDx;
        velY = -moveDy;
        break;
    }
  }

  /**
   * Components pointing against the allowed push direction for the current boundary are zeroed,
   * then the push is added to the velocity, its magnitude is capped at 6 for enemy pushes and 1
   * otherwise, and the nearest of the 12 directions becomes velDir.
   */
  public final void push(int targetVelX, int targetVelY, boolean isEnemyPush) {
    switch (boundary) {
      case 1:
        if (targetVelX < 0) {
          targetVelX = 0;
        }
        if (targetVelY < 0) {
          targetVelY = 0;
        }
        break;
      case 2:
        if (targetVelX > 0) {
          targetVelX = 0;
        }
        if (targetVelY < 0) {
          targetVelY = 0;
        }
        break;
      case 3:
        if (targetVelX > 0) {
          targetVelX = 0;
        }
        if (targetVelY > 0) {
          targetVelY = 0;
        }
        break;
      case 4:
        if (targetVelX < 0) {
          targetVelX = 0;
        }
        if (targetVelY > 0) {
          targetVelY = 0;
        }
        break;
    }
    steering = true;
    int effectiveStep;
    this.blinkTimer = 0;
    velX += targetVelX;
    velY += targetVelY;
    effectiveStep = FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(velX * velX + velY * velY)));
    int maxStepCap = isEnemyPush ? 6 : 1;
    if (effectiveStep > maxStepCap) {
      effectiveStep = maxStepCap;
    }
    speed = effectiveStep;
    if (velX != 0 && velY != 0) {
      // Find the table angle closest to the slope |dy/dx|
      int ratio = Math.abs(1000 * velY / velX);
      int angleIndex = 0;
      int minError = Integer.MAX_VALUE;

      for (int j = 0; j < 89; j++) {
        if (ratio == AngleTable.angles[j]) {
          angleIndex = j;
          break;
        }
        if (minError > 1000 * Math.abs(ratio - AngleTable.angles[j])
            / AngleTable.angles[j]) {
          minError = 1000 * Math.abs(ratio - AngleTable.angles[j])
              / AngleTable.angles[j];
          angleIndex = j;
        }
      }
      angleIndex++;

      // Nearer 60 picks the steeper diagonal (5, 1, 7, 11); nearer 30 or a tie at 45 picks the
      // flatter one (4, 2, 8, 10).
      if (Math.abs(angleIndex - 30) > Math.abs(angleIndex - 60)) {
        if (velX > 0 && velY > 0) {
          velDir = 5;
        } else if (velX > 0) {
          velDir = 1;
        } else if (velY > 0) {
          velDir = 7;
        } else {
          velDir = 11;
        }
      } else if (velX > 0 && velY > 0) {
        velDir = 4;
      } else if (velX > 0) {
        velDir = 2;
      } else if (velY > 0) {
        velDir = 8;
      } else {
        velDir = 10;
      }
    } else if (velX == 0 && velY == 0) // no velocity left: bounce back
    {
      // With no velocity left, the sprite bounces back at speed 3 opposite its facing; facing 2
      // gives velDir 8.
      speed = 3;
      velDir = (facing + 6) % 12;
    } else if (velX == 0) // vertical only
    {
      if (velY > 0) {
        velDir = 6;
      } else {
        velDir = 0;
      }
    } else // horizontal only
    {
      if (velX > 0) {
        velDir = 3;
      } else {
        velDir = 9;
      }
    }

    // A magnitude that converts to 0 also bounces back.
    if (speed == 0) {
      speed = 3;
      velDir = (facing + 6) % 12;
    }
    updateVelocity();
  }

  /**
   * hp never goes below 0, and reaching 0 ends the game at once.
   */
  public final void takeDamage() {
    hurt = true;
    if (hp > 0) {
      hp--;
    }
    if (hp <= 0) {
      gameOver = true;
    }
  }

  /**
   * If render's search has not fixed a target yet, the current trail point is taken; resetState
   * keeps respawning set so the search stays stopped.
   */
  private void respawnAtSpawn() {
    if (!respawning) {
      respawning = true;
      targetX = trail.getX(searchIndex);
      targetY = trail.getY(searchIndex);
    }
    resetState();
    prevX = posX = targetX;
    prevY = posY = targetY;
    if (queuedDir >= 0) {
      // Faces opposite the saved direction: 3 gives 9.
      facing = (queuedDir + 6) % 12;
      queuedDir = -1;
    } else {
      facing = 6;
    }
  }

  /**
   * Full restart at the given point: clears effects and popups, restarts the trail there, and
   * restores full health and the downward facing.
   */
  public final void resetTo(int x1, int y1) {
    clearAll();
    resetState();
    playerDead = false;
    gameOver = false;
    prevX = posX = (short) x1;
    prevY = posY = (short) y1;
    trail.start(posX, posY);
    facing = 6;
    queuedDir = -1;
    hp = 8;
  }

  /**
   * Ends every timed state and zeroes the timers so old timestamps cannot expire a new effect
   * early.
   */
  private void resetState() {
    respawning = true;
    frozen = appearing = dying = bursting = steering = false;
    active = true;
    speed = 0;
    burstStart = 0;
    boostStart = 0L;
    speedCap = 0;
    freezeStart = 0L;
    stunStart = 0L;
    stepStart = 0L;
    stepRemainder = 0L;
    blinkTimer = 0;
    savedScore = 0;
    lastStepTick = 0;
    lastTurnTime = 0;
    trail.clearFlags();
  }

  /**
   * The sprite is anchored so the position is its bottom centre, with 2 px of overlap.
   */
  public final void render(Graphics g) {
    if (active || appearing) {
      int camX = GameScreen.level != null ? GameScreen.level.cameraX
          : 0;
      int camY = GameScreen.level != null ? GameScreen.level.cameraY
          : 0;
      updateFrame();
      setPosition(posX - camX - frameWidth / 2, posY - camY - frameHeight + 2);

      if (frozen) {
        if (freezeStart > 0L && clock - freezeStart > 8000L) {
          freezeStart = 0L;
          if (stunStart == 0L || clock - stunStart > 20000L) {
            frozen = false;
          }
        }
        if (stunStart > 0L && clock - stunStart > 20000L) {
          stunStart = 0L;
          if (freezeStart == 0L || clock - freezeStart > 8000L) {
            frozen = false;
          }
        }
        // A frozen sprite draws on 6 of every 9 ticks (tick % 9 from 3 to 8).
        if (tick % 9 > 2) {
          paint(g);
        }
      } else if (hurt) {
        // Hurt blinking draws on blinkTimer values 0, 1, 4, 5 and 8, then steadily after 8.
        if (blinkTimer > 8) {
          paint(g);
        } else if (blinkTimer % 4 < 2) {
          paint(g);
        }
        blinkTimer++;
      } else {
        paint(g);
      }

      if (bursting) {
        // Burst frame 0 shows for ticks 0 to 29, then frames 1 to 5 for 4 ticks each (tick 46
        // gives frame 5), and the burst ends after tick 49.
        if (tick - burstStart > 49) {
          bursting = false;
        } else {
          if (tick - burstStart >= 30) {
            effectFrame = ((tick - burstStart - 30) / 4 % 5) + 1;
          } else {
            effectFrame = 0;
          }
          loadBurstImage(effectFrame);
          g.drawImage(burstImages[effectFrame],
              posX - camX - burstImages[effectFrame].getWidth() / 2,
              posY - camY - burstImages[effectFrame].getHeight(), 0);
        }
      }

      // When radarPings.checkSlot reports a hit here, the sprite goes inactive and starts
      // appearing, keeping its position and travel direction for the respawn.
      if (active) {
        if (!radarPings.checkRect(posX - 3, posY - 3, 5, 5, true)) {
          return;
        }
        active = false;
        spawnTick = tick;
        hitStartTick = tick;
        appearing = true;
        respawning = false;
        targetX = posX;
        targetY = posY;
        queuedDir = steering ? velDir : facing;
      } else if (!respawning && hp > 0) {
        // Walk back along the trail to find a free respawn point
        if (targetX == posX) {
          targetX = -100;
          searchIndex = trail.getLastIndex();
        }
        if (!radarPings.checkSlot(kind,
            trail.getX(searchIndex) - 3,
            trail.getY(searchIndex) - 3, 5, 5, false)) {
          respawning = true;
          targetX = trail.getX(searchIndex);
          targetY = trail.getY(searchIndex);
        }
        if (--searchIndex < 0) {
          searchIndex += trail.getCapacity();
        }
      }
    }
  }

  /**
   * The backdrop calls this with every key this instance registered: its own slot draws the body,
   * any other key draws the matching hit effect.
   */
  public final void draw(Graphics g, int key) {
    if (key == slot) {
      render(g);
    } else {
      renderHitFor(g, key);
    }
  }

  /**
   * Returns a y value for the key: the bottom of the hit box for the own slot, a live hit effect's
   * y plus 49, or 0 for an expired or unknown key.
   */
  public final int depthKey(int key) {
    int hitKey;
    if (key == slot) {
      hitKey = hitBox[1] + hitBox[3];
    } else {
      for (int i = 0; i < hitEffects.length; i++) {
        if (hitEffects[i][0] != 0
            && tick - hitEffects[i][0] < 27) {
          if (hitEffects[i][3] == key) {
            return hitEffects[i][2] + 49;
          }
        }
      }
      hitKey = 0;
    }
    return hitKey;
  }

  /**
   * Also sweeps expired rows, unregistering a key still held, so this only draws a row that is
   * live and matches the key.
   */
  private void renderHitFor(Graphics g, int key) {
    for (int j = 0; j < hitEffects.length; j++) {
      if (hitEffects[j][0] == 0 || tick - hitEffects[j][0] >= 27) {
        if (hitEffects[j][3] != 0) {
          GameScreen.backdrop.remove(hitEffects[j][3]);
          hitEffects[j][3] = 0;
        }
        hitEffects[j][0] = 0;
      } else if (hitEffects[j][3] == key) {
        renderHitEffect(g, j);
        return;
      }
    }
  }

  /**
   * Draws every live hit effect directly, without going through the backdrop keys.
   */
  public final void renderHitEffects(Graphics g) {
    for (int i = 0; i < hitEffects.length; i++) {
      if (hitEffects[i][0] == 0 || tick - hitEffects[i][0] >= 27) {
        hitEffects[i][0] = 0;
      } else {
        renderHitEffect(g, i);
      }
    }
  }

  private void renderHitEffect(Graphics g, int slot) {
    // Nine frames over 27 ticks; 13 ticks in gives frame 4.
    hitSprite.setFrame((tick - hitEffects[slot][0]) * 9 / 27);
    hitSprite.setPosition(hitEffects[slot][1]
        - (GameScreen.level != null ? GameScreen.level.cameraX : 0),
        hitEffects[slot][2]
            - (GameScreen.level != null ? GameScreen.level.cameraY : 0));
    hitSprite.paint(g);
  }

  /**
   * Takes the first free or expired row and registers it as a new backdrop key; when all five are
   * live the effect is dropped.
   */
  public final void addHitEffect(int px, int py) {
    int slot = 0;
    while (slot < hitEffects.length) {
      if (hitEffects[slot][0] != 0
          && tick - hitEffects[slot][0] < 27) {
        slot++;
      } else {
        hitEffects[slot][0] = tick;
        hitEffects[slot][1] = px;
        hitEffects[slot][2] = py;
        hitEffects[slot][3] = GameScreen.backdrop != null
            ? (int) GameScreen.backdrop.add(this) : 0;
        return;
      }
    }
  }

  /**
   * The shadow is drawn only for the body's own key.
   */
  public final void drawOverlay(Graphics g, int key) {
    if (key != slot) {
      return;
    }
    renderShadow(g);
  }

  /**
   * Draws the shadow 15 px left of and 12 px above the position, only while active.
   */
  public final void renderShadow(Graphics pGraphics) {
    if (!active) {
      return;
    }

    if (GameScreen.level != null) {
      pGraphics.drawImage(shadowImage,
          this.posX - GameScreen.level.cameraX - 15,
          this.posY - GameScreen.level.cameraY - 12, 0);
    } else {
      pGraphics.drawImage(shadowImage, this.posX - 15, this.posY - 12, 0);
    }
  }

  /**
   * Appearing plays the spawn frames (or the walk frame while bursting) and ends after 20 ticks,
   * or 4 when bursting, adding a hit effect and costing 2 hp floored at 0. Dying plays seven
   * frames of 4 ticks and sets playerDead after 70 ticks.
   */
  private void updateFrame() {
    if (appearing) {
      if (bursting) {
        frameOffset = (speed == 0) ? 1 : 0;
        setFrame(walkFrames[facing * 2 + frameOffset]);
      } else {
        setFrame(spawnFrames[(tick - hitStartTick) / 6 % 2]);
      }
      if (tick - hitStartTick > 20 || (bursting && tick - hitStartTick > 4)) {
        appearing = false;
        addHitEffect(posX - 23, posY - 43);
        hp -= 2;
        if (hp < 0) {
          hp = 0;
        }
      }
    } else if (dying) {
      setFrame(dieFrames[(tick - dyingStartTick) / 4 % 7]);
      if (tick - dyingStartTick > 70) {
        dying = false;
        GameState.playerDead = true;
      }
    } else {
      // Index is facing*2 + offset; facing 6 standing gives index 13, frame 1.
      frameOffset = (speed == 0) ? 1 : 0;
      setFrame(walkFrames[facing * 2 + frameOffset]);
    }
  }

  /**
   * Types above 3 take row 0, replacing any message there, and are drawn at a fixed screen point;
   * types 0 to 3 take the first free row from 1 to 3 whose popup is older than 40 ticks, and are
   * dropped when all three are newer.
   */
  public final void addPopup(int x, int y, int effectType) {
    if (effectType > 3) {
      popups[0][0] = tick;
      popups[0][1] = 0;
      popups[0][2] = 0;
      popups[0][3] = effectType;
      return;
    }
    int i = 1;
    while (i < popups.length) {
      if (popups[i][0] != 0 && tick - popups[i][0] <= 40) {
        ++i;
      } else {
        popups[i][0] = tick;
        popups[i][1] = x;
        popups[i][2] = y;
        popups[i][3] = effectType;
        return;
      }
    }
  }

  /**
   * World popups are offset by the camera, so GameScreen.level must be set here; each expires
   * after 40 ticks.
   */
  public final void renderPopups(Graphics g) {
    int slot;
    for (slot = 1; slot < popups.length; ++slot) {
      if (popups[slot][0] == 0 || tick - popups[slot][0] > 40) {
        popups[slot][0] = 0;
      } else {
        loadPopupImage(popups[slot][3]);
        g.drawImage(popupImages[popups[slot][3]],
            popups[slot][1] - GameScreen.level.cameraX,
            popups[slot][2] - GameScreen.level.cameraY, 0);
      }
    }
    if (popups[0][0] == 0 || tick - popups[0][0] > 40) {
      popups[0][0] = 0;
      return;
    }
    loadPopupImage(popups[0][3]);
    // The message shows for 9 of every 12 ticks, centred at (160,40) since anchor 3 is HCENTER
    // plus VCENTER.
    if (popupImages[popups[0][3]] != null
        && (tick - popups[0][0]) % 12 < 9) {
      g.drawImage(popupImages[popups[0][3]], 160, 40, 3);
    }
  }

  /**
   * Popup indexes 0 to 10 each map to one resource, loaded on first use and kept.
   */
  private void loadPopupImage(int idx) {
    if (popupImages == null) {
      popupImages = new Image[11];
    }
    if (popupImages[idx] == null) {
      switch (idx) {
        case 0:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/25.png");
          break;
        case 1:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/50.png");
          break;
        case 2:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/100.png");
          break;
        case 3:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/200.png");
          break;
        case 4:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/time.png");
          break;
        case 5:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/blood3.png");
          break;
        case 6:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/yunxuan.png");
          break;
        case 7:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/huanyin.png");
          break;
        case 8:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/sudu.png");
          break;
        case 9:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/bloodfull.png");
          break;
        case 10:
          popupImages[idx] = GameUtil.loadImage("/com/res/effects/tishi.png");
          break;
      }
    }
  }

  /**
   * Unregisters every hit-effect key from the backdrop and empties all hit-effect and popup rows,
   * along with the shared trail and ping timestamps.
   */
  private void clearAll() {
    radarPings.clearTimestamps();
    trail.trimTrail();
    for (int i = 0; i < hitEffects.length; i++) {
      if (GameScreen.backdrop != null) {
        GameScreen.backdrop.remove(hitEffects[i][3]);
      }
      hitEffects[i][3] = 0;
      hitEffects[i][0] = 0;
    }
    for (int i = 0; i < popups.length; i++) {
      popups[i][0] = 0;
    }
  }

}
