/*
 * Runs a pool of 41 enemies and hazards: each tick it moves and steers them, checks their contact
 * with the player and fires timed spawns from up to 10 repeating events, and each draw animates
 * them, paints shadows and tests them against the collider. Each entity is a stats row plus
 * parallel flag and tick arrays sharing one index, and stats column 6 picks one of ten kinds that
 * index the frame, hitbox and size tables. update stores the player and tick that drawing reads,
 * and drawSprite saves the position that turnAtWall restores, so the two passes depend on each
 * other. A static delay flag pauses most kinds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteManager implements Screen {

    /**
     * Row in use; spawn takes the first false row, and deactivate or the end of a destroy
     * animation clears it.
     */
    public boolean[] active;// 活动
    /**
     * Each 10-short row holds [0] score tier from setScoreTier, [1] x velocity, [2] y velocity, [3] x,
     * [4] y, [5] draw slot from the backdrop (0 when none), [6] kind 0 to 9, [7] and [8] the
     * position saved at the end of drawSprite, and [9] the phase used by kinds 8 and 9.
     */
    public short[][] stats;// 各个敌人信息表
    /**
     * Start tick of the current phase, charge or destroy animation; 0 means unset, and the next
     * update replaces it with the current tick, so animation frames also start from 0.
     */
    public int[] lastActionTick;// 最后活动时间
    /**
     * Tick of the last damage this row dealt to the player; damage repeats only after more than 20
     * ticks of contact.
     */
    public int[] lastHitTick;
    /**
     * Rows with this set take no part in movement or player contact.
     */
    public boolean[] dying;
    /**
     * Tick at which startCooldown(false) began the 200-tick delay; 0 when that timer is stopped.
     */
    private int cooldownA;
    /**
     * Same for startCooldown(true), whose delay lasts 400 ticks.
     */
    private int cooldownB;
    /**
     * Set when the collider destroys a row; drawSprite then plays FRAMES_DEATH and after 1 or 20
     * ticks, depending on kind, frees the row and awards score, while update skips the row.
     */
    public boolean[] destroying;
    /**
     * Static, so shared by every SpriteManager; while true only kinds 5, 8 and 9 keep acting, and
     * a cloud is drawn above the paused kinds.
     */
    public static boolean delayActive;
    /**
     * Per event: 0 marks a free slot, otherwise the tick the current wait began (1 right after
     * spawnMoving, so the first spawn comes as soon as the tick passes the delay).
     */
    public int[] eventTick;
    /**
     * Armed flag per event: a spawn fires only while it is true, and it is re-armed half a delay
     * after each firing.
     */
    public boolean[] eventFlag;
    /**
     * Per event: [0] x, [1] y, [2] x velocity and [3] y velocity of the kind-5 row it spawns, [4]
     * delay in ticks, [5] spawn chance compared with randomInt(100), where 0 means always.
     */
    public short[][] eventData;
    /**
     * One Sprite per kind, shared by every row of that kind and built lazily by loadSprite, so
     * each draw sets its frame and position before painting.
     */
    public Sprite[] sprites;
    /**
     * Number of kinds; the length of the sprites and loadedImages arrays.
     */
    public static int spriteCount = 10;
    /**
     * Holds a sheet only while loadSprite builds its Sprite; the entry is cleared right after.
     */
    private Image[] loadedImages;
    /**
     * Single-frame sequence for kinds with no animation in that state.
     */
    public static final byte[] NO_FRAMES = {0};
    /**
     * Frame sequences indexed by kind: the normal walk, kind 1 moving right, kind 2 moving down,
     * kind 7 at normal speed and kind 8 in phase 0.
     */
    public static final byte[][] FRAMES_WALK = {
            {0, 1, 2, 3},
            {0, 1, 2, 3, 4, 5, 6, 7},
            {4, 5},
            NO_FRAMES,
            NO_FRAMES,
            {0, 1, 2, 1},
            {0, 1, 2, 3, 4, 3},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
            {0, 1, 2, 1},
            NO_FRAMES,
    };

    /**
     * Second sequence per kind: kind 1 moving left or still, kind 2 moving up or still, kind 7
     * while charging, kind 8 while lifted and kind 9 in phase 1; kinds without a second sequence
     * reuse the walk arrays.
     */
    public static final byte[][] FRAMES_ALT = {
            FRAMES_WALK[0],
            {0, 7, 6, 5, 4, 3, 2, 1},
            {2, 3},
            NO_FRAMES,
            NO_FRAMES,
            FRAMES_WALK[5],
            FRAMES_WALK[6],
            {12, 13, 14, 15, 16, 17, 18, 19},
            {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17},
            {1, 2, 3},
    };
    /**
     * Frames played while a row is being destroyed, stepped every 6 ticks.
     */
    public static final byte[][] FRAMES_DEATH = {
            {4, 2},
            {8, 9},
            {0, 1},
            NO_FRAMES,
            NO_FRAMES,
            FRAMES_WALK[5],
            {5, 6},
            {20, 21},
            NO_FRAMES,
            NO_FRAMES,
    };
    /**
     * Per kind {x offset, y offset, width, height} of the collision box measured from the sprite's
     * top-left; used for tile, collider and player tests and as the centre for aiming and chasing.
     */
    public static final byte[][] HITBOXES = {
            {4, 24, 33, 10},
            {11, 26, 26, 10},
            {13, 9, 27, 34},
            {3, 20, 30, 12},
            {11, 30, 37, 23},
            {2, 25, 40, 24},
            {11, 36, 26, 20},
            {9, 24, 52, 20},
            {13, 35, 30, 25},
            {26, 26, 17, 12},
    };
    /**
     * Per kind frame {width, height} passed to the Sprite constructor; also used to centre
     * shadows, the cloud and dropped kind-9 rows, and for the off-view test of kind 5.
     */
    public static final byte[][] SIZES = {
            {42, 33},
            {50, 40},
            {52, 46},
            {36, 36},
            {60, 54},
            {45, 45},
            {47, 56},
            {71, 45},
            {59, 60},
            {69, 48},
    };
    /**
     * Shadow for kinds 0, 1, 6 and 8; kinds 2, 5 and 7 use shadowLarge.
     */
    public Image shadowSmall;
    public Image shadowLarge;
    /**
     * Player from the latest update; it supplies the position, velocity and hit test and receives
     * damage, pushes, effects and popups.
     */
    public GameState player;
    /**
     * Tick when flashOn was last cleared; flashOn turns true once more than 24 ticks have passed
     * since then.
     */
    private int lastFlashTick = 0;
    public long frameStartTime;       // 帧计时起点
    public long frameRemainder;       // 帧时间余数
    /**
     * Cloud strip of three 11-pixel rows, shown above rows paused by delayActive.
     */
    private Image cloudImage;
    /**
     * Screen position of the cloud in the latest drawSprite; only read inside that call.
     */
    private int cloudX;
    private int cloudY;
    private boolean moveThisFrame;
    /**
     * One-update pulse: set at the end of an update once 24 ticks have passed and cleared at the
     * start of the next, so kind 6 chases and turns, and kind 8 chases, about every 25 ticks.
     */
    private boolean flashOn;
    /**
     * Tick from the latest update; every timer in this class is compared against it.
     */
    private int now;
    private int viewWidth = 240;            // 更新视图宽度
    private int viewHeight = 320;           // 更新视图高度
    public int aimDx;                 // 更新瞄准 x 方向速度
    public int aimDy;                 // 更新瞄准 y 方向速度

    /**
     * Allocates the row and event arrays and loads the cloud and shadow images; sprite sheets wait
     * until a kind is first drawn.
     */
    public SpriteManager() {
        this.loadImages();
    }

    /**
     * Each field is created only when null, so a repeated call keeps existing rows; 41 rows and 10
     * events are the pool sizes.
     */
    private void loadImages() {
        if (this.cloudImage == null) {
            this.cloudImage = GameUtil.loadImage("/com/res/effects/yun.png");
        }

        if (this.shadowSmall == null) {
            this.shadowSmall = GameUtil.loadImage("/com/res/sprite/shadow2.png");
        }

        if (this.shadowLarge == null) {
            this.shadowLarge = GameUtil.loadImage("/com/res/sprite/shadow3.png");
        }

        if (this.destroying == null) {
            this.destroying = new boolean[41];
        }

        // Both delay timers start stopped.
        this.cooldownA = 0;
        this.cooldownB = 0;
        if (this.lastHitTick == null) {
            this.lastHitTick = new int[41];
        }

        if (this.dying == null) {
            this.dying = new boolean[41];
        }

        if (this.lastActionTick == null) {
            this.lastActionTick = new int[41];
        }

        if (this.active == null) {
            this.active = new boolean[41];
        }

        if (this.stats == null) {
            this.stats = new short[41][10];
        }

        if (this.eventTick == null) {
            this.eventTick = new int[10];
        }

        if (this.eventFlag == null) {
            this.eventFlag = new boolean[10];
        }

        if (this.eventData == null) {
            this.eventData = new short[10][6];
        }

    }

    /**
     * Drops every image, sprite and array. Only the constructor allocates the arrays, so update,
     * draw, spawn and reset must not be called on this instance afterwards.
     */
    public final void clear() {
        this.cloudImage = null;
        this.shadowSmall = null;
        this.shadowLarge = null;
        this.destroying = null;
        this.dying = null;
        this.lastHitTick = null;
        this.lastActionTick = null;
        this.active = null;
        this.stats = null;
        int index;
        if (this.sprites != null) {
            for (index = 0; index < spriteCount; ++index) {
                this.sprites[index] = null;
            }
        }

        this.sprites = null;
        if (this.loadedImages != null) {
            for (index = 0; index < spriteCount; ++index) {
                this.loadedImages[index] = null;
            }
        }

        this.loadedImages = null;
        this.eventTick = null;
        this.eventFlag = null;
        this.eventData = null;
    }

    /**
     * Starts one delay timer from the tick of the latest update: false starts cooldownA (200
     * ticks), true starts cooldownB (400 ticks). Both can run at once and delayActive stays set
     * until both end; A at 1000 and B at 1100 keep it set until tick 1501.
     */
    public final void startCooldown(boolean fromItem) {
        delayActive = true;
        if (!fromItem) {
            this.cooldownA = this.now;
        } else {
            this.cooldownB = this.now;
        }

    }

    /**
     * Builds the Sprite for a kind on first use, cutting the sheet into frames of SIZES[kind]; if
     * the image fails to load the sprite stays null and the next call tries again.
     */
    private void loadSprite(int kind) {
        if (this.loadedImages == null) {
            this.loadedImages = new Image[spriteCount];
        }

        if (this.sprites == null) {
            this.sprites = new Sprite[spriteCount];
        }

        if (this.sprites[kind] == null) {
            switch (kind) {
                case 0:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy0.png");
                    break;
                case 1:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy1.png");
                    break;
                case 2:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy2.png");
                    break;
                case 3:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/bing1.png");
                    break;
                case 4:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/xueren.png");
                    break;
                case 5:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/iceball.png");
                    break;
                case 6:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy6.png");
                    break;
                case 7:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy7.png");
                    break;
                case 8:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy8.png");
                    break;
                case 9:
                    this.loadedImages[kind] = GameUtil.loadImage("/com/res/sprite/enemy9.png");
                    break;
            }

            if (this.loadedImages[kind] == null) {
                return;
            }

            this.sprites[kind] = new Sprite(this.loadedImages[kind], SIZES[kind][0], SIZES[kind][1]);
            // Only the Sprite needs the sheet from here on, so the slot is cleared.
            this.loadedImages[kind] = null;
        }

    }

    /**
     * Finds the first row, active or not, whose draw slot equals key and returns the bottom of its
     * hitbox in world y (y + box top + box height), or -1 when none matches; a key of 0 matches a
     * row holding no slot. Example: kind 0 at y 100 gives 100 + 24 + 10 = 134.
     */
    public final int depthKey(int key) {
        int index;
        for (index = 0; index < this.stats.length; ++index) {
            if (this.stats[index][5] == key) {
                return this.stats[index][4] + HITBOXES[this.stats[index][6]][1] + HITBOXES[this.stats[index][6]][3];
            }
        }

        return -1;
    }

    /**
     * True when every active row is kind 3, 4, 5 or 9, and also when no row is active; any other
     * kind, unknown ones included, returns false.
     */
    public final boolean onlyHarmlessRemain() {
        for (int index = 0; index < this.stats.length; ++index) {
            if (this.active[index]) {
                switch (this.stats[index][6]) {
                    case 3:
                    case 4:
                    case 5:
                    case 9:
                        break;
                    case 6:
                    case 7:
                    case 8:
                    default:
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * One tick of behaviour: advances the flash pulse and delay timers, moves and steers every
     * live row, checks player contact and fires scheduled spawns. The player and tick are stored
     * before the early return, so drawing while GameScreen.paused is set still sees current
     * values.
     */
    public final void update(int now, GameState player) {
        this.player = player;
        this.now = now;
        if (GameScreen.paused) {
            return;
        }
        int kind;
        int offset;
        // The pulse set at the end of the previous update is cleared here and the flash clock
        // restarts, so it lasts one update plus the draws after it.
        if (this.flashOn) {
            this.lastFlashTick = this.now;
            this.flashOn = false;
        }

        if (this.now - this.lastFlashTick > 24) {
            this.flashOn = true;
        }

        // A timer at 0 is already stopped; a running one started at 1000 stops at tick 1201, and
        // delayActive clears only when the other timer is also 0.
        if (delayActive) {
            if (this.now - this.cooldownA > 200) {
                this.cooldownA = 0;
                if (this.cooldownB == 0) {
                    delayActive = false;
                }
            }

            if (this.now - this.cooldownB > 400) {
                this.cooldownB = 0;
                if (this.cooldownA == 0) {
                    delayActive = false;
                }
            }
        }

        // The frame clock starts on the first update after reset.
        if (this.frameStartTime == 0L) {
            this.frameStartTime = GameScreen.elapsed;
        }

        this.moveThisFrame = false;
        // Carries the overshoot past the 61-unit period into the next check: with remainder 0 and
        // 70 elapsed, the remainder becomes 9 and the next period needs only 52.
        if (GameScreen.elapsed - this.frameStartTime >= 61L - this.frameRemainder) {
            this.frameRemainder = GameScreen.elapsed - this.frameStartTime - (61L - this.frameRemainder);
            this.frameStartTime = GameScreen.elapsed;
            this.moveThisFrame = true;
        }
        this.moveThisFrame = true;
        int index;
        // Fresh rows have lastActionTick 0; stamping them here starts their timers and animation
        // at the current tick.
        for (index = 0; index < this.stats.length; ++index) {
            if (this.lastActionTick[index] == 0) {
                this.lastActionTick[index] = this.now;
            }

            if (this.active[index] && !this.dying[index] && !this.destroying[index]) {
                kind = this.stats[index][6];
                // While delayActive only kinds 5, 8 and 9 act, and kinds 3 and 4 never move, steer
                // or check tiles.
                if ((!delayActive || kind == 5 || kind == 8 || kind == 9) && kind != 3 && kind != 4) {
                    switch (kind) {
                        case 5:
                            // Kind 5 is removed once fully outside the view while still moving
                            // away on that axis, e.g. x above viewWidth with positive x velocity,
                            // or x plus frame width below 0 with negative.
                            if (this.stats[index][3] > this.viewWidth && this.stats[index][1] > 0 || this.stats[index][3] + SIZES[kind][0] < 0 && this.stats[index][1] < 0 || this.stats[index][4] > this.viewHeight && this.stats[index][2] > 0 || this.stats[index][4] + SIZES[kind][1] < 0 && this.stats[index][2] < 0) {
                                this.deactivate(index);
                            }
                            break;
                        case 6:
                            // Kind 6 re-aims only on the flash pulse.
                            if (this.flashOn) {
                                this.chasePlayer(index, kind);
                            }
                            break;
                        case 7:
                            // Kind 7 charges when slow (|vx| under 3) and the player is active,
                            // not frozen, within 20 pixels of the hitbox centre height and up to
                            // 100 pixels ahead of the frame centre in its direction of travel; its
                            // speed is multiplied by 4 and the tick stamped.
                            if (3 > Math.abs(this.stats[index][1]) && this.player.active && !GameState.frozen && Math.abs(this.stats[index][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 2 - this.player.posY) < 20 && (this.stats[index][1] > 0 && this.stats[index][3] + SIZES[kind][0] / 2 < this.player.posX && this.player.posX < this.stats[index][3] + SIZES[kind][0] / 2 + 100 || this.stats[index][1] < 0 && this.stats[index][3] + SIZES[kind][0] / 2 > this.player.posX && this.player.posX > this.stats[index][3] + SIZES[kind][0] / 2 - 100)) {
                                this.stats[index][1] *= 4;
                                this.lastActionTick[index] = this.now;
                            } else if (2 < Math.abs(this.stats[index][1]) && this.now - this.lastActionTick[index] > 50) {
                                this.stats[index][1] = (short) (this.stats[index][1] / 4);
                                this.lastActionTick[index] = this.now;
                            }
                            break;
                        case 8:
                            // Kind 8 cycles through phases in [9]: 0 waits on the ground, 1 and 3
                            // rise and drop kind-9 rows, 2 comes back down.
                            switch (this.stats[index][9]) {
                                case 0:
                                    // Phase 0 holds still for over 60 ticks with zero velocity,
                                    // and will not start rising while delayActive.
                                    if (this.now - this.lastActionTick[index] > 60 && !delayActive) {
                                        this.stats[index][9] = 1;
                                        this.lastActionTick[index] = this.now;
                                    } else {
                                        this.resetVelocity(index);
                                    }
                                    break;
                                case 1:
                                    // Integer division truncates toward 0, so offset is 0 from 41
                                    // to 49 ticks after rising began and 12 from 105 to 109; on
                                    // such a tick the row drops one kind-9 row centred under its
                                    // frame and switches to phase 3, which prevents a second drop
                                    // in the same window.
                                    offset = (this.now - this.lastActionTick[index] - 45) / 5;
                                    if (offset % 12 == 0) {
                                        this.stats[index][9] = 3;
                                        this.spawn(9, this.stats[index][3] + SIZES[kind][0] / 2 - SIZES[9][0] / 2, this.stats[index][4] + SIZES[kind][1] - SIZES[9][1]);
                                    }
                                // Phase 1 falls through into these checks in the same update.
                                // (ticks - 75) / 5 is a multiple of 12 from 71 to 79 and 135 to
                                // 139 ticks, which returns the row to phase 1, so drops land near
                                // 41, 105 and 165 ticks; past 200 it switches to phase 2.
                                case 3:
                                    offset = (this.now - this.lastActionTick[index] - 75) / 5;
                                    if (offset % 12 == 0) {
                                        this.stats[index][9] = 1;
                                    }

                                    if (this.now - this.lastActionTick[index] > 200) {
                                        this.stats[index][9] = 2;
                                    }

                                    if (this.flashOn) {
                                        this.chasePlayer(index, kind);
                                    }
                                    break;
                                case 2:
                                    // Phase 2 lasts until 240 ticks after rising began, while the
                                    // drawn lift falls from 120 to 0; the row then returns to
                                    // phase 0 with a fresh stamp.
                                    if (this.now - this.lastActionTick[index] >= 240) {
                                        this.stats[index][9] = 0;
                                        this.lastActionTick[index] = this.now;
                                    }

                                    if (this.flashOn) {
                                        this.chasePlayer(index, kind);
                                    }
                            }
                            break;
                        case 9:
                            // Kind 9 falls for 24 ticks in phase 0, then lies for 7 more in phase
                            // 1 before removal.
                            switch (this.stats[index][9]) {
                                case 0:
                                    if (this.now - this.lastActionTick[index] > 24) {
                                        this.stats[index][9] = 1;
                                        this.lastActionTick[index] = this.now;
                                    }
                                    break;
                                case 1:
                                    if (this.now - this.lastActionTick[index] > 7) {
                                        this.deactivate(index);
                                    }
                            }
                    }

                    // Without a delay every acting row moves; during one only kind 5 and a kind 8
                    // off the ground (phase above 0) still move. Positions are shorts, so a sum
                    // past 32767 wraps.
                    if (!delayActive || kind == 5 || kind == 8 && this.stats[index][9] > 0) {
                        this.moveThisFrame = true;
                        if (this.moveThisFrame) {
                            this.stats[index][3] += this.stats[index][1];
                            this.stats[index][4] += this.stats[index][2];
                        }
                    }

                    // A positive tile result under the hitbox is a direction code for turnAtWall;
                    // kinds 5 and 9 pass through tiles, and offset is reused to hold the code.
                    if (kind != 5 && kind != 9 && GameScreen.level != null && 0 < (offset = GameScreen.level.getCollisionDirection(this.stats[index][3] + HITBOXES[kind][0], this.stats[index][4] + HITBOXES[kind][1], HITBOXES[kind][2], HITBOXES[kind][3]))) {
                        this.turnAtWall(index, offset);
                    }
                }
            }
        }

        // Player contact is checked only while the player is active.
        if (this.player.active) {
            for (index = 0; index < this.stats.length; ++index) {
                if (this.active[index] && !this.dying[index] && !this.destroying[index]) {
                    if (this.lastActionTick[index] == 0) {
                        this.lastActionTick[index] = this.now;
                    }

                    kind = this.stats[index][6];
                    // lift repeats the height that drawSprite draws for kinds 8 and 9; other
                    // kinds stay at 0.
                    int lift = 0;
                    switch (kind) {
                        case 8:
                            switch (this.stats[index][9]) {
                                case 1:
                                case 3:
                                    // Rising gains 3 pixels per tick up to 120 at 40 ticks; 10
                                    // ticks in gives 30.
                                    if (this.now - this.lastActionTick[index] >= 0 && this.now - this.lastActionTick[index] <= 40) {
                                        lift = (this.now - this.lastActionTick[index]) * 3;
                                    } else {
                                        lift = 120;
                                    }
                                    break;
                                case 2:
                                    lift = 120 - (this.now - this.lastActionTick[index] - 200) * 3;
                            }
                            break;
                        case 9:
                            switch (this.stats[index][9]) {
                                case 0:
                                    // A kind-9 row starts 120 up and falls 5 per tick, reaching 0
                                    // at 24 ticks.
                                    lift = 120 - (this.now - this.lastActionTick[index]) * 5;
                                    break;
                                case 1:
                                    lift = 0;
                            }
                    }

                    boolean touching;
                    // A lifted kind 8 or 9 touches the player only once 40 or less above the
                    // ground, e.g. kind 9 from its 16th tick of falling.
                    if ((kind != 9 || lift <= 40) && (kind != 8 || lift <= 40)) {
                        touching = this.player.hitTest(this.stats[index][3] + HITBOXES[kind][0], this.stats[index][4] + HITBOXES[kind][1], HITBOXES[kind][2], HITBOXES[kind][3]);
                    } else {
                        touching = false;
                    }

                    if (touching) {
                        // A frozen player takes no damage or bursts, but kind 4 still pushes.
                        if (!GameState.frozen) {
                            switch (kind) {
                                case 0:
                                case 1:
                                case 2:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    // Damage comes at most once per more than 20 ticks per row;
                                    // since lastHitTick starts at 0 the first contact hits at
                                    // once.
                                    if (this.now - this.lastHitTick[index] > 20) {
                                        this.lastHitTick[index] = this.now;
                                        this.player.takeDamage();
                                    }

                                    // Every contact pushes the player along the aim vector, with
                                    // the row's own velocity included, whether or not damage was
                                    // dealt.
                                    this.aimAtPlayer(index);
                                    this.player.push(this.aimDx, this.aimDy, true);
                                    break;
                                case 3:
                                    this.player.triggerBurst();
                                    break;
                                case 4:
                                    this.aimAtPlayer(index);
                                    this.player.push(this.aimDx, this.aimDy, false);
                            }
                        } else if (kind == 4) {
                            this.aimAtPlayer(index);
                            this.player.push(this.aimDx, this.aimDy, false);
                        }
                    }
                }
            }
        }

        // Each event alternates: while armed it waits more than delay ticks, then disarms,
        // restarts its wait and may spawn a kind-5 row; while disarmed it re-arms after more than
        // half the delay. With delay 40 a spawn comes every 41 ticks, re-arming 21 ticks after
        // each.
        for (index = 0; index < this.eventData.length; ++index) {
            if (this.eventTick[index] != 0) {
                if (this.eventFlag[index]) {
                    if (this.now - this.eventTick[index] > this.eventData[index][4]) {
                        this.eventFlag[index] = false;
                        this.eventTick[index] = this.now;
                        // prob 0 spawns every time; other values are compared with
                        // GameUtil.randomInt(100). The spawn does nothing when all 41 rows are in
                        // use.
                        if (this.eventData[index][5] == 0 || GameUtil.randomInt(100) < this.eventData[index][5]) {
                            this.spawn(5, this.eventData[index][0], this.eventData[index][1], this.eventData[index][2], this.eventData[index][3]);
                        }
                    }
                } else if (this.now - this.eventTick[index] > this.eventData[index][4] / 2) {
                    this.eventFlag[index] = true;
                }
            }
        }

    }

    /**
     * Draws only the first active row holding this slot; slots below 1 are ignored because 0 marks
     * rows without one.
     */
    public final void draw(Graphics g, int slot) {
        if (slot >= 1) {
            for (int index = 0; index < this.stats.length; ++index) {
                if (this.active[index] && this.stats[index][5] == slot) {
                    this.drawSprite(g, index);
                    return;
                }
            }

        }
    }

    /**
     * Besides painting, advances the destroy animation, tests the row against the collider and
     * saves its position, so it must run every frame for every live row: an undrawn row keeps a
     * stale previous position and does not react to the collider that frame.
     */
    private void drawSprite(Graphics g, int idx) {
        // World position minus camera gives screen position; with no level the camera is at 0, 0.
        int scrollX = this.stats[idx][3] - (GameScreen.level != null ? GameScreen.level.cameraX : 0);
        int scrollY = this.stats[idx][4] - (GameScreen.level != null ? GameScreen.level.cameraY : 0);
        int floaterY = 0;
        int kind = this.stats[idx][6];
        this.loadSprite(kind);
        byte[] frames = null;
        // The destroy frame steps every 6 ticks; kind 1 after 7 ticks shows FRAMES_DEATH[1][1],
        // frame 9.
        if (this.destroying[idx]) {
            frames = FRAMES_DEATH[kind];
            this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 6 % frames.length]);
            boolean done = false;
            switch (kind) {
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                    // Kinds 3, 4, 5, 8 and 9 vanish after 2 ticks; 6, 7 and the rest after 21.
                    if (this.now - this.lastActionTick[idx] > 1) {
                        done = true;
                    }
                    break;
                case 6:
                case 7:
                default:
                    if (this.now - this.lastActionTick[idx] > 20) {
                        done = true;
                    }
            }

            // Finishing frees the row and its slot, adds the hit effect at the hitbox centre moved
            // left 24 and up 40, and a popup near the box top-left. Tier [0] gives 25, 50, 100 or
            // 200 points for 0 to 3, so kind 0 is worth 100 and kinds 6 to 8 are worth 200.
            if (done) {
                this.destroying[idx] = false;
                this.active[idx] = false;
                if (GameScreen.backdrop != null) {
                    GameScreen.backdrop.remove(this.stats[idx][5]);
                }

                this.stats[idx][5] = 0;
                this.player.addHitEffect(this.stats[idx][3] + HITBOXES[kind][0] + HITBOXES[kind][2] / 2 - 24, this.stats[idx][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 2 - 40);
                this.player.addPopup(this.stats[idx][3] + HITBOXES[kind][0] - 10, this.stats[idx][4] + HITBOXES[kind][1] - 40, this.stats[idx][0]);
                switch (this.stats[idx][0]) {
                    case 0:
                        GameState.score += 25;
                        break;
                    case 1:
                        GameState.score += 50;
                        break;
                    case 2:
                        GameState.score += 100;
                        break;
                    case 3:
                        GameState.score += 200;
                }
            }
        } else {
            switch (kind) {
                case 0:
                    frames = FRAMES_WALK[kind];
                    // Frame index is elapsed ticks divided by the kind's step, wrapped by the
                    // sequence length: kind 0 after 23 ticks shows 23 / 5 % 4 = 0.
                    this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 5 % frames.length]);
                    break;
                case 1:
                    // Kind 1 picks its sequence by x direction and kind 2 below by y direction;
                    // zero velocity uses FRAMES_ALT.
                    if (this.stats[idx][1] > 0) {
                        frames = FRAMES_WALK[kind];
                    } else {
                        frames = FRAMES_ALT[kind];
                    }

                    this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 2 % frames.length]);
                    break;
                case 2:
                    if (this.stats[idx][2] > 0) {
                        frames = FRAMES_WALK[kind];
                    } else {
                        frames = FRAMES_ALT[kind];
                    }

                    this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 6 % frames.length]);
                    break;
                // Kinds 3 and 4 never change frame, so they show the sprite's first frame.
                case 3:
                case 4:
                default:
                    break;
                case 5:
                    frames = FRAMES_WALK[kind];
                    this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 6 % frames.length]);
                    break;
                case 6:
                    frames = FRAMES_WALK[kind];
                    this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 4 % frames.length]);
                    break;
                case 7:
                    // Kind 7 uses FRAMES_ALT while charging (|vx| above 2) and is mirrored with
                    // Sprite transform 2 while moving left; the transform is set on every draw
                    // because all kind-7 rows share one sprite.
                    if (Math.abs(this.stats[idx][1]) > 2) {
                        frames = FRAMES_ALT[kind];
                    } else {
                        frames = FRAMES_WALK[kind];
                    }

                    if (this.stats[idx][1] < 0) {
                        this.sprites[kind].setTransform(2);
                    } else {
                        this.sprites[kind].setTransform(0);
                    }

                    this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 4 % frames.length]);
                    break;
                case 8:
                    // floaterY lifts only the painted sprite; the stored y, the hitbox and the
                    // shadow stay on the ground.
                    switch (this.stats[idx][9]) {
                        case 0:
                            frames = FRAMES_WALK[kind];
                            this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 6 % frames.length]);
                            break;
                        case 1:
                        case 3:
                            if (this.now - this.lastActionTick[idx] >= 0 && this.now - this.lastActionTick[idx] <= 40) {
                                floaterY = (this.now - this.lastActionTick[idx]) * 3;
                            } else {
                                floaterY = 120;
                            }

                            frames = FRAMES_ALT[kind];
                            this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 4 % frames.length]);
                            break;
                        case 2:
                            floaterY = 120 - (this.now - this.lastActionTick[idx] - 200) * 3;
                            frames = FRAMES_ALT[kind];
                            this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 4 % frames.length]);
                    }
                    break;
                case 9:
                    switch (this.stats[idx][9]) {
                        case 0:
                            // Kind 9 in phase 0 is painted 120 pixels up at spawn and reaches its
                            // stored position after 24 ticks.
                            floaterY = 120 - (this.now - this.lastActionTick[idx]) * 5;
                            this.sprites[kind].setFrame(0);
                            break;
                        case 1:
                            frames = FRAMES_ALT[kind];
                            this.sprites[kind].setFrame(frames[(this.now - this.lastActionTick[idx]) / 3 % frames.length]);
                    }
            }
        }

        // Paint only when the frame overlaps the 320 by 240 screen.
        this.sprites[kind].setPosition(scrollX, scrollY - floaterY);
        if (GameUtil.rectsOverlap(scrollX, scrollY - floaterY, this.sprites[kind].getWidth(), this.sprites[kind].getHeight(), 0, 0, 320, 240)) {
            this.sprites[kind].paint(g);
        }

        cloud:
        {
            // While delayed, kinds 0, 1, 2, 6, 7 and a grounded kind 8 show the cloud above the
            // head; the labelled block lets the other kinds skip it.
            if (delayActive) {
                switch (kind) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 9:
                    default:
                        break cloud;
                    case 8:
                        if (floaterY > 0) {
                            break cloud;
                        }
                }

                // The cloud is 23 by 11, centred on the frame and 6 pixels above its top.
                this.cloudX = scrollX + SIZES[kind][0] / 2 - 11;
                this.cloudY = scrollY - 6;
                if (GameUtil.rectsOverlap(this.cloudX, this.cloudY, 23, 11, 0, 0, 320, 240)) {
                    // The clip shows one 11-pixel row of the strip, cut at the right and bottom
                    // screen edges, and is reset to the full screen afterwards.
                    g.setClip(this.cloudX > 0 ? this.cloudX : 0, this.cloudY > 0 ? this.cloudY : 0, this.cloudX + 23 < 320 ? 23 : 320 - this.cloudX, this.cloudY + 11 < 240 ? 11 : 240 - this.cloudY);
                    // The row comes from ticks since the running timer began (cooldownA, else
                    // cooldownB) / 4 % 3; 10 ticks gives row 2, drawn 22 pixels up.
                    g.drawImage(this.cloudImage, this.cloudX, this.cloudY - (this.now - (this.cooldownA == 0 ? this.cooldownB : this.cooldownA)) / 4 % 3 * 11, 0);
                    g.setClip(0, 0, 320, 240);
                }
            }
        }

        // Collider tests run only for rows not already being destroyed.
        if (!this.destroying[idx]) {
            int hit;
            switch (kind) {
                case 5:
                    // Kind 5 tests a box shrunk to the middle three fifths of its hitbox: for {2,
                    // 25, 40, 24} that is x + 10, y + 29, 24 by 14; any overlap destroys it.
                    if (GameState.radarPings.checkRect(this.stats[idx][3] + HITBOXES[kind][0] + HITBOXES[kind][2] / 5, this.stats[idx][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 5, HITBOXES[kind][2] * 3 / 5, HITBOXES[kind][3] * 3 / 5, false)) {
                        this.destroying[idx] = true;
                        this.lastActionTick[idx] = this.now;
                    }
                    break;
                case 6:
                default:
                    // hitTest codes 1 to 4 are wall directions for turnAtWall, 5 to 8 destroy the
                    // row, and others are ignored.
                    hit = GameState.radarPings.scoreVisibility(this.stats[idx][3] + HITBOXES[kind][0], this.stats[idx][4] + HITBOXES[kind][1], HITBOXES[kind][2], HITBOXES[kind][3]);
                    switch (hit) {
                        case 0:
                        default:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.turnAtWall(idx, hit);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            this.destroying[idx] = true;
                            this.lastActionTick[idx] = this.now;
                    }
                    break;
                case 7:
                    hit = GameState.radarPings.scoreVisibility(this.stats[idx][3] + HITBOXES[kind][0], this.stats[idx][4] + HITBOXES[kind][1], HITBOXES[kind][2], HITBOXES[kind][3]);
                    switch (hit) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // A charging kind 7 (|vx| above 2) does not turn at walls.
                            if (2 >= Math.abs(this.stats[idx][1])) {
                                this.turnAtWall(idx, hit);
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            this.destroying[idx] = true;
                            this.lastActionTick[idx] = this.now;
                    }
                    break;
                case 8:
                    // A lifted kind 8 (phases 1 and 3) skips the collider. Descending in phase 2,
                    // codes 5 to 8 act as walls 1 to 4 instead of destroying it; in phase 0 walls
                    // are ignored.
                    if (this.stats[idx][9] != 1 && this.stats[idx][9] != 3) {
                        hit = GameState.radarPings.scoreVisibility(this.stats[idx][3] + HITBOXES[kind][0], this.stats[idx][4] + HITBOXES[kind][1], HITBOXES[kind][2], HITBOXES[kind][3]);
                        switch (hit) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (this.stats[idx][9] == 2) {
                                    this.turnAtWall(idx, hit);
                                }
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                if (this.stats[idx][9] == 2) {
                                    this.turnAtWall(idx, hit - 4);
                                } else {
                                    this.destroying[idx] = true;
                                    this.lastActionTick[idx] = this.now;
                                }
                        }
                    }
                    break;
                case 9:
                    // Kind 9 is tested only once landed (drawn lift 1 or less) and in its first 2
                    // ticks of phase 1, and only codes 5 to 8 count, destroying it.
                    if ((this.stats[idx][9] != 0 || floaterY <= 1) && (this.stats[idx][9] != 1 || this.now - this.lastActionTick[idx] <= 2)) {
                        hit = GameState.radarPings.scoreVisibility(this.stats[idx][3] + HITBOXES[kind][0], this.stats[idx][4] + HITBOXES[kind][1], HITBOXES[kind][2], HITBOXES[kind][3]);
                        switch (hit) {
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                this.destroying[idx] = true;
                                this.lastActionTick[idx] = this.now;
                        }
                    }
            }
        }

        // Saved after every collision response; turnAtWall restores these when the row hits a
        // wall.
        this.stats[idx][7] = this.stats[idx][3];
        this.stats[idx][8] = this.stats[idx][4];
    }

    /**
     * Draws the shadow of the row in this slot; unlike draw, slot 0 is not excluded, so it matches
     * the first active row holding no slot.
     */
    public final void drawOverlay(Graphics g, int slot) {
        for (int index = 0; index < this.stats.length; ++index) {
            if (this.active[index] && this.stats[index][5] == slot) {
                this.drawShadow(g, index);
                return;
            }
        }

    }

    /**
     * Shadows sit at the frame's bottom centre from the stored position, so lifted kinds 8 and 9
     * keep their shadow on the ground.
     */
    private void drawShadow(Graphics g, int idx) {
        int kind = this.stats[idx][6];
        int scrollX = GameScreen.level != null ? GameScreen.level.cameraX : 0;
        int scrollY = GameScreen.level != null ? GameScreen.level.cameraY : 0;
        this.loadSprite(kind);
        switch (kind) {
            case 2:
                // Kind 2 moving down places its shadow 20 above the frame bottom, otherwise 30.
                if (GameUtil.rectsOverlap(this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 20, this.stats[idx][4] - scrollY + SIZES[kind][1] - (this.stats[idx][2] > 0 ? 20 : 30), this.shadowLarge.getWidth(), this.shadowLarge.getHeight(), 0, 0, 320, 240)) {
                    g.drawImage(this.shadowLarge, this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 20, this.stats[idx][4] - scrollY + SIZES[kind][1] - (this.stats[idx][2] > 0 ? 20 : 30), 0);
                }
                return;
            // Kinds 3 and 4 have no shadow.
            case 3:
            case 4:
                return;
            case 5:
            case 7:
                if (GameUtil.rectsOverlap(this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 22, this.stats[idx][4] - scrollY + SIZES[kind][1] - 18, this.shadowLarge.getWidth(), this.shadowLarge.getHeight(), 0, 0, 320, 240)) {
                    g.drawImage(this.shadowLarge, this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 22, this.stats[idx][4] - scrollY + SIZES[kind][1] - 18, 0);
                }
                return;
            case 9:
                // A landed kind 9 (phase 1) shows no shadow; while falling it uses the player's
                // shadow image.
                if (this.stats[idx][9] == 1) {
                    return;
                }
                if (GameUtil.rectsOverlap(this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 15, this.stats[idx][4] - scrollY + SIZES[kind][1] - 18, this.player.shadowImage.getWidth(), this.player.shadowImage.getHeight(), 0, 0, 320, 240)) {
                    g.drawImage(this.player.shadowImage, this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 15, this.stats[idx][4] - scrollY + SIZES[kind][1] - 18, 0);
                }
                return;
            default:
                if (GameUtil.rectsOverlap(this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 15, this.stats[idx][4] - scrollY + SIZES[kind][1] - 18, this.shadowSmall.getWidth(), this.shadowSmall.getHeight(), 0, 0, 320, 240)) {
                    g.drawImage(this.shadowSmall, this.stats[idx][3] - scrollX + SIZES[kind][0] / 2 - 15, this.stats[idx][4] - scrollY + SIZES[kind][1] - 18, 0);
                }

        }
    }

    /**
     * Takes the first inactive row and sets position (cast to short), slot, kind, phase 0, score
     * tier and default velocity, clearing the flags; lastActionTick 0 lets the next update stamp
     * the start tick. Returns the row, or -1 when all 41 are in use.
     */
    public final int spawn(int kind, int x, int y) {
        for (int index = 0; index < this.stats.length; ++index) {
            if (!this.active[index]) {
                this.active[index] = true;
                this.stats[index][3] = (short) x;
                this.stats[index][4] = (short) y;
                // Without a backdrop the row gets slot 0, which draw never matches.
                this.stats[index][5] = (GameScreen.backdrop != null) ? GameScreen.backdrop.add(this) : 0;
                this.stats[index][6] = (short) kind;
                this.stats[index][9] = 0;
                this.setScoreTier(index);
                this.resetVelocity(index);
                this.dying[index] = false;
                this.destroying[index] = false;
                this.lastHitTick[index] = 0;
                this.lastActionTick[index] = 0;
                return index;
            }
        }

        return -1;
    }

    /**
     * Same as spawn, then replaces the kind's default velocity; nothing is set when no row is
     * free.
     */
    public final int spawn(int kind, int x, int y, int vx, int vy) {
        int idx = this.spawn(kind, x, y);
        if (idx >= 0) {
            this.stats[idx][1] = (short) vx;
            this.stats[idx][2] = (short) vy;
        }

        return idx;
    }

    /**
     * Stores a repeating event in the first free slot, doing nothing if all 10 are busy. update
     * spawns a kind-5 row at x, y with velocity vx, vy.
     */
    public final void spawnMoving(int x, int y, int vx, int vy, int delay, int prob) {
        for (int index = 0; index < this.eventData.length; ++index) {
            if (this.eventTick[index] == 0) {
                // Tick 1 marks the slot used and starts the first wait already armed.
                this.eventTick[index] = 1;
                this.eventFlag[index] = true;
                this.eventData[index][0] = (short) x;
                this.eventData[index][1] = (short) y;
                this.eventData[index][2] = (short) vx;
                this.eventData[index][3] = (short) vy;
                this.eventData[index][4] = (short) delay;
                this.eventData[index][5] = (short) prob;
                return;
            }
        }

    }

    /**
     * Empties the field: stops both timers and the shared delay, frees every row and its slot,
     * clears events and drops the sprites, which are rebuilt on the next draw. Unlike clear, the
     * arrays and shadow images are kept.
     */
    public final void reset() {
        this.frameStartTime = 0L;
        this.frameRemainder = 0L;
        this.lastFlashTick = 0;
        this.cooldownA = 0;
        this.cooldownB = 0;
        delayActive = false;
        this.flashOn = false;
        int index;
        for (index = 0; index < this.stats.length; ++index) {
            this.lastHitTick[index] = 0;
            this.destroying[index] = false;
            this.dying[index] = false;
            this.deactivate(index);
        }

        for (index = 0; index < this.eventData.length; ++index) {
            this.eventTick[index] = 0;
        }

        if (this.sprites != null) {
            for (index = 0; index < this.sprites.length; ++index) {
                this.sprites[index] = null;
            }
        }

        this.sprites = null;
        if (this.loadedImages != null) {
            for (index = 0; index < this.loadedImages.length; ++index) {
                this.loadedImages[index] = null;
            }
        }

        this.loadedImages = null;
    }

    /**
     * Sets the bounds used to remove kind-5 rows that leave the view.
     */
    public final void setViewport(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Sets aimDx and aimDy to a push from the row's hitbox centre toward the player: the longer
     * axis gets the kind's speed and the other is scaled by their ratio in thousandths, then the
     * row's own velocity is added. Example: dx 30, dy 10 at speed 7 gives ratio 333, so 7 and 2.
     */
    private void aimAtPlayer(int idx) {
        short kind = this.stats[idx][6];
        byte baseSpeed = 7;
        switch (kind) {
            case 0:
            case 9:
                baseSpeed = 4;
                break;
            case 1:
            case 2:
            case 8:
                baseSpeed = 6;
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                break;
            case 4:
                baseSpeed = 5;
        }

        this.aimDx = this.player.posX - (this.stats[idx][3] + HITBOXES[kind][0] + HITBOXES[kind][2] / 2);
        this.aimDy = this.player.posY - (this.stats[idx][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 2);
        int ratio;
        // When |dy| is at least |dx| the ratio is 1000 or more, so the divisor is never 0; dx 10,
        // dy 30 gives ratio 3000, so aimDx 2 and aimDy 7.
        if (this.aimDx != 0 && this.aimDy != 0) {
            ratio = Math.abs(this.aimDy * 1000 / this.aimDx);
            if (Math.abs(this.aimDx) > Math.abs(this.aimDy)) {
                this.aimDx = baseSpeed * (this.aimDx > 0 ? 1 : -1);
                this.aimDy = this.aimDy > 0 ? ratio * baseSpeed / 1000 : -ratio * baseSpeed / 1000;
            } else {
                this.aimDx = (this.aimDx > 0 ? baseSpeed * 1000 / ratio : -baseSpeed * 1000 / ratio);
                this.aimDy = baseSpeed * (this.aimDy > 0 ? 1 : -1);
            }
        } else if (this.aimDx == 0 && this.aimDy == 0) {
            this.aimDx = -this.player.velX;
            this.aimDy = -this.player.velY;
        } else if (this.aimDx == 0) {
            if (this.aimDy > 0) {
                this.aimDy = baseSpeed;
            } else {
                this.aimDy = -baseSpeed;
            }
        } else if (this.aimDx > 0) {
            this.aimDx = baseSpeed;
        } else {
            this.aimDx = -baseSpeed;
        }

        this.aimDx += this.stats[idx][1];
        this.aimDy += this.stats[idx][2];
    }

    /**
     * Frees the row and returns its slot to the backdrop; slot 0 means none was held.
     */
    private void deactivate(int idx) {
        this.active[idx] = false;
        if (this.stats[idx][5] != 0 && GameScreen.backdrop != null) {
            GameScreen.backdrop.remove(this.stats[idx][5]);
        }

        this.stats[idx][5] = 0;
    }

    /**
     * Default velocity by kind: 0 and 6 get a random diagonal with each axis -1 or +1
     * (randomInt(2) * 2 - 1), 1 and 7 move right, 2 moves down, 5 moves right at 3, and the rest
     * stand still.
     */
    private void resetVelocity(int idx) {
        switch (this.stats[idx][6]) {
            case 0:
            case 6:
                this.stats[idx][1] = (short) (GameUtil.randomInt(2) * 2 - 1);
                this.stats[idx][2] = (short) (GameUtil.randomInt(2) * 2 - 1);
                break;
            case 1:
            case 7:
                this.stats[idx][1] = 1;
                this.stats[idx][2] = 0;
                break;
            case 2:
                this.stats[idx][1] = 0;
                this.stats[idx][2] = 1;
                break;
            case 3:
            case 4:
            case 8:
            case 9:
                this.stats[idx][1] = 0;
                this.stats[idx][2] = 0;
                break;
            case 5:
                this.stats[idx][1] = 3;
                this.stats[idx][2] = 0;
                break;
            default:
                this.stats[idx][1] = 0;
                this.stats[idx][2] = 0;
        }

    }

    /**
     * Handles a wall touch, where direction is 1 (+x,+y), 2 (-x,+y), 3 (-x,-y) or 4 (+x,-y) as
     * setDirection reads it. On each axis where the row moves against that sign, the position
     * saved at the last draw is restored, then some kinds take a new heading.
     */
    private void turnAtWall(int idx, int direction) {
        short vx = this.stats[idx][1];
        short vy = this.stats[idx][2];
        short heading;
        // heading codes the current quadrant the same way with zero counted as negative; adding 2
        // mod 4 turns 1 into 3, 3 into 1, 4 into 2 and 2 into 0, and 0 changes nothing in
        // setDirection.
        if (vx > 0 && vy > 0) {
            heading = 1;
        } else if (vx > 0) {
            heading = 4;
        } else if (vy > 0) {
            heading = 2;
        } else {
            heading = 3;
        }

        heading = (short) ((heading + 2) % 4);
        // 撞墙时退回上一帧的位置
        if ((direction == 1 || direction == 4) && vx < 0 || (direction == 2 || direction == 3) && vx > 0) {
            this.stats[idx][3] = this.stats[idx][7];
        }

        if ((direction == 1 || direction == 2) && vy < 0 || (direction == 4 || direction == 3) && vy > 0) {
            this.stats[idx][4] = this.stats[idx][8];
        }

        // Kind 6 turns only on the flash pulse, though its position was still restored above.
        if (this.flashOn || this.stats[idx][6] != 6) {
            switch (this.stats[idx][6]) {
                case 0:
                case 6:
                    // Kinds 0 and 6 take the wall's direction unless it equals the reversed
                    // heading, then pick heading + 1 or heading + 3 mod 4 at random; reversed
                    // heading 3 gives 0 or 2.
                    if (heading != direction) {
                        this.setDirection(idx, direction);
                    } else {
                        this.setDirection(idx, (heading + 1 + 2 * GameUtil.randomInt(2)) % 4);
                    }

                    this.lastActionTick[idx] = this.now;
                    break;
                // Kinds 1 and 2 always take the wall's direction and restart their animation
                // clock; the fall-through only reaches break.
                case 1:
                case 2:
                    this.lastActionTick[idx] = this.now;
                    this.setDirection(idx, direction);
                case 3:
                case 4:
                case 5:
                case 8:
                default:
                    break;
                case 7:
                    // Kind 7 turns only when not charging.
                    if (Math.abs(this.stats[idx][1]) < 3) {
                        this.setDirection(idx, direction);
                    }
            }
        }

    }

    /**
     * Sets velocity signs for a direction code while keeping magnitudes, so a zero axis stays
     * zero; codes outside 1 to 4 change nothing.
     */
    private void setDirection(int idx, int dir) {
        switch (dir) {
            case 1:
            case 4:
                this.stats[idx][1] = (short) Math.abs(this.stats[idx][1]);
                break;
            case 2:
            case 3:
                this.stats[idx][1] = (short) (-Math.abs(this.stats[idx][1]));
        }

        switch (dir) {
            case 1:
            case 2:
                this.stats[idx][2] = (short) Math.abs(this.stats[idx][2]);
                break;
            case 3:
            case 4:
                this.stats[idx][2] = (short) (-Math.abs(this.stats[idx][2]));
        }

    }

    /**
     * Writes the score tier into [0]: kind 0 gets 2, kinds 1 and 2 get 1, kinds 6 to 8 get 3, all
     * others 0; drawSprite turns it into points and passes it to addPopup.
     */
    private void setScoreTier(int idx) {
        switch (this.stats[idx][6]) {
            case 0:
                this.stats[idx][0] = 2;
                break;
            case 1:
            case 2:
                this.stats[idx][0] = 1;
                break;
            case 3:
            case 4:
            case 5:
            case 9:
            default:
                this.stats[idx][0] = 0;
                break;
            case 6:
            case 7:
            case 8:
                this.stats[idx][0] = 3;
        }

    }

    /**
     * Within 108 pixels of the player on both axes, with the player active and the player not
     * frozen, sets a 1-pixel step per axis toward the player, stopping on an axis within 8 pixels;
     * dx 20, dy -5 gives 1, 0. Otherwise each axis gets a random -1, 0 or 1.
     */
    private void chasePlayer(int idx, int kind) {
        if (this.player.active && !GameState.frozen && Math.abs(this.player.posX - (this.stats[idx][3] + HITBOXES[kind][0] + HITBOXES[kind][2] / 2)) < 108 && Math.abs(this.player.posY - (this.stats[idx][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 2)) < 108) {
            if (this.player.posX - (this.stats[idx][3] + HITBOXES[kind][0] + HITBOXES[kind][2] / 2) > 8) {
                this.stats[idx][1] = 1;
            } else if (this.player.posX - (this.stats[idx][3] + HITBOXES[kind][0] + HITBOXES[kind][2] / 2) > -8) {
                this.stats[idx][1] = 0;
            } else {
                this.stats[idx][1] = -1;
            }

            if (this.player.posY - (this.stats[idx][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 2) > 8) {
                this.stats[idx][2] = 1;
            } else if (this.player.posY - (this.stats[idx][4] + HITBOXES[kind][1] + HITBOXES[kind][3] / 2) > -8) {
                this.stats[idx][2] = 0;
            } else {
                this.stats[idx][2] = -1;
            }

        } else {
            int index;
            int randomValue;
            // Index 1 and 2 are the x and y velocity columns of the row.
            for (index = 1; index < 3; ++index) {
                randomValue = GameUtil.randomInt(3);
                switch (randomValue) {
                    case 0:
                        this.stats[idx][index] = -1;
                        break;
                    case 1:
                        this.stats[idx][index] = 0;
                        break;
                    case 2:
                        this.stats[idx][index] = 1;
                }
            }

        }
    }
}
