package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Trap implements Screen {
    private static final int MAX_TRAPS = 10;

    private Image trapImage;    // trapcore.png – center ring sprite
    private Image partImage;    // trappart.png – chain link sprite

    // Each trap has a center position and a rotation angle (from which all
    // the chain segments are computed).  [index][0]=x, [1]=y, [2]=number of
    // chain links on each side of center, [3]=angle.
    public short[][] trapData;

    public boolean[] active;        // whether the slot is occupied

    // Per-segment data: [trapIndex][segmentIndex][0]=x, [1]=y, [2]=sprite id
    // segmentIndex 0  = center spinning ring
    // segmentIndex 1..2N = chain links, where N = linkCount
    public short[][][]  segments;

    public boolean[] reversed;    // rotation direction
    public int[]     lastHitTime; // frame of the last registered hit

    // Push direction computed during checkCollision
    public int pushX, pushY;

    // Scratch fields reused by trigonometric helpers
    private int stepX;
    private int stepY;
    private int deltaY;
    private int deltaX;
    private int tableValue;

    public Trap() {
        init();
    }

    /** Lazy-initialise all per-trap arrays and load sprite images. */
    private void init() {
        if (trapImage == null) {
            trapImage = GameUtil.loadImage("/com/res/sprite/trapcore.png");
        }
        if (partImage == null) {
            partImage = GameUtil.loadImage("/com/res/sprite/trappart.png");
        }
        if (reversed == null)    reversed    = new boolean[MAX_TRAPS];
        if (active == null)      active      = new boolean[MAX_TRAPS];
        if (lastHitTime == null) lastHitTime = new int[MAX_TRAPS];
        if (trapData == null)    trapData    = new short[MAX_TRAPS][4];
        if (segments == null)    segments    = new short[MAX_TRAPS][][];
    }

    /** Release sprites and arrays to free memory. */
    public final void release() {
        // clear() runs before the arrays are nulled because it reads active, trapData and
        // segments. After this, only the constructor's init() can make the object usable again.
        clear();
        trapImage     = null;
        partImage     = null;
        lastHitTime   = null;
        this.reversed = null;
        active        = null;
        if (segments != null) {
            for (byte b = 0; b < MAX_TRAPS; ++b) {
                if (segments[b] != null) segments[b] = null;
            }
            segments = null;
        }
        trapData = null;
    }

    /**
     * Add a new trap.
     * @param x     center x-coordinate
     * @param y     center y-coordinate
     * @param count number of chain links on each side (N, at most 15); total segments = 2N+1
     * @param angle initial rotation angle in degrees
     * @param flag  true = rotate in the reversed direction
     */
    public final void spawn(int x, int y, int count, int angle, boolean flag) {
        // Slots are taken first-free. When all MAX_TRAPS slots are active, the spawn is silently
        // dropped.
        for (byte b = 0; b < MAX_TRAPS; ++b) {
            if (!active[b]) {
                // Claim this slot.
                active[b]        = true;
                reversed[b]      = flag;
                lastHitTime[b]   = 0;
                trapData[b][0]   = (short) x;
                trapData[b][1]   = (short) y;
                // The clamp keeps 2N+1 within the 31 rows of segments[b]. Those rows are allocated
                // once and reused by later spawns in the same slot.
                if (count > 15) count = 15; // clamp chain link count
                trapData[b][2]   = (short) count;
                // Java's % keeps the sign, so a negative angle stays negative here. computeOffset
                // normalises it later.
                trapData[b][3]   = (short) (angle % 360);
                if (segments[b] == null) {
                    // links + center ring
                    segments[b] = new short[31][3];
                }
                buildSegments(b, trapData[b][0], trapData[b][1],
                              trapData[b][2], trapData[b][3], true);
                return;
            }
        }
    }

    /**
     * (Re)compute pixel positions of all segments of the trap, optionally
     * allocating sprite slots for rendering.
     */
    private void buildSegments(int index, int cx, int cy, int linkCount, int angle, boolean allocateSprites) {
        // The half-bar length is 8 px per link. With 15 links, stride is 120, so stride squared
        // times 400 stays well inside int range.
        computeOffset(angle, linkCount * 8, true);
        stepX = deltaX;
        stepY = deltaY;

        // Segment 0: the center spinning ring.
        segments[index][0][0] = (short) cx;
        segments[index][0][1] = (short) cy;
        if (allocateSprites) {
            segments[index][0][2] = GameScreen.backdrop.add(this);
        }

        // Segments run 0..2N, which is 2N+1 in total. With N capped at 15 that is 31, which
        // matches the row count allocated in spawn.
        int linkTotal = linkCount * 2 + 1;

        for (byte seg = 1; seg < linkTotal; ++seg) {
            if (seg <= linkCount) {
                // First half: interpolate outward from center.
                segments[index][seg][0] = (short) (cx + stepX * seg / linkCount);
                segments[index][seg][1] = (short) (cy + stepY * seg / linkCount);
            } else {
                // Second half: extend outward on the opposite side.
                segments[index][seg][0] = (short) (cx - stepX * (seg - linkCount) / linkCount);
                segments[index][seg][1] = (short) (cy - stepY * (seg - linkCount) / linkCount);
            }
            if (allocateSprites) {
                segments[index][seg][2] = GameScreen.backdrop.add(this);
            }
        }
    }

    /**
     * Compute rotation offset (deltaX, deltaY) for a given angle and stride.
     * Cardinal angles give axis-aligned offsets; other angles use the lookup
     * table and FixedMath.sqrt().
     *
     * @param angle  angle in degrees
     * @param stride pixel length
     * @param scale  true = use lookupFine, false = use lookupCoarse
     */
    private void computeOffset(int angle, int stride, boolean scale) {
        while (angle < 0) angle += 360;
        angle %= 360;
        deltaX = 0;
        deltaY = 0;

        // Multiples of 90 return early. That keeps the MAX_VALUE table entries at 0 and 180 out of
        // the sqrt formula, where they would overflow.
        if (angle % 90 == 0) {
            // Cardinal directions: axis-aligned result.
            switch (angle) {
                case 0:   deltaY = -stride; return;
                case 90:  deltaX =  stride; return;
                case 180: deltaY =  stride; return;
                case 270: deltaX = -stride; return;
                default:  return;
            }
        }

        // Non-cardinal: compute using the lookup table and FixedMath.sqrt().
        int fine;
        if (scale) {
            fine = lookupFine(angle);
        } else {
            fine = lookupCoarse(angle);
        }

        if (angle > 0 && angle < 45) {
            // Solves for the major axis component from the stride and the table value (a ratio
            // scaled by 1000). fine/50 squared over 400 equals (fine/1000) squared, so the result
            // is stride^2 / (1 + ratio^2). Worked example: fine=1000 gives stride^2/2, about
            // 0.707*stride. The order of the divisions matters for integer truncation.
            deltaY = -FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            // The minor component is the major one times the ratio / 1000. The sign of each axis
            // is chosen per octant in the branches below.
            deltaX = -fine * deltaY / 1000;
        } else if (angle >= 45 && angle < 90) {
            deltaX = FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaY = -fine * deltaX / 1000;
        } else if (angle > 90 && angle < 135) {
            deltaX = FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaY = fine * deltaX / 1000;
        } else if (angle >= 135 && angle < 180) {
            deltaY = FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaX = fine * deltaY / 1000;
        } else if (angle > 180 && angle < 225) {
            deltaY = FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaX = -fine * deltaY / 1000;
        } else if (angle >= 225 && angle < 270) {
            deltaX = -FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaY = -fine * deltaX / 1000;
        } else if (angle > 270 && angle < 315) {
            deltaX = -FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaY = fine * deltaX / 1000;
        } else if (angle >= 315 && angle < 360) {
            deltaY = -FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(stride * stride * 400 / (fine / 50 * fine / 50 + 400))));
            deltaX = fine * deltaY / 1000;
        }
    }

    /** Remove all traps: reset state and free sprite slots. */
    public final void clear() {
        for (byte t = 0; t < MAX_TRAPS; ++t) {
            if (active[t]) {
                lastHitTime[t] = 0;
                // Frees the same 2N+1 sprite slots that spawn allocated, using the stored link
                // count. That count must not change while the trap is active.
                int linkTotal = trapData[t][2] * 2 + 1;
                for (byte slot = 0; slot < linkTotal; ++slot) {
                    GameScreen.backdrop.remove(segments[t][slot][2]);
                }
            }
        }
        // Every slot is marked inactive even if it was already free. Freeing only happens for
        // active slots, so a slot is never freed twice.
        for (byte k = 0; k < MAX_TRAPS; ++k) {
            active[k] = false;
        }
    }

    /** Rotate each active trap's chain links each frame and reposition them. */
    public final void update() {
        for (byte t = 0; t < MAX_TRAPS; ++t) {
            if (active[t]) {
                // Angles are recomputed from elapsed time instead of being accumulated. This gives
                // the same position regardless of frame rate, and computePush can repeat the same
                // angle. No sprites are allocated here, so ids from spawn are kept.
                buildSegments(t, trapData[t][0], trapData[t][1],
                              trapData[t][2],
                              trapData[t][3] + (short) ((int) ((GameScreen.elapsed - GameScreen.startTime) / 36L % 360L) * (this.reversed[t] ? -1 : 1)),
                              false);
            }
        }
    }

    /**
     * Returns the y-coordinate of the active trap segment drawn with the
     * given sprite id, or 0 if no segment uses it.
     */
    public final int depthKey(int spriteId) {
        for (byte t = 0; t < MAX_TRAPS; ++t) {
            if (!active[t]) continue;

            // The center ring is checked first, then the links. The first match wins.
            if (segments[t][0][2] == spriteId) {
                return segments[t][0][1];
            }
            int linkTotal = trapData[t][2] * 2 + 1;
            for (byte slot = 1; slot < linkTotal; ++slot) {
                if (segments[t][slot][2] == spriteId) {
                    return segments[t][slot][1];
                }
            }
        }
        return 0;
    }

    /** Draw the trapcore (center ring) or trappart (chain link) segment owning the given sprite id. */
    public final void draw(Graphics g, int spriteId) {
        for (byte t = 0; t < MAX_TRAPS; ++t) {
            if (!active[t]) continue;

            if (segments[t][0][2] == spriteId) {
                // The 11/13 and 5/9 offsets shift the image anchor from the segment's center to
                // the sprite's top-left corner, in camera space.
                g.drawImage(this.trapImage, segments[t][0][0] - 11 - GameScreen.level.cameraX, segments[t][0][1] - 13 - GameScreen.level.cameraY, 0);
                return;
            }
            int linkTotal = trapData[t][2] * 2 + 1;
            for (byte slot = 1; slot < linkTotal; ++slot) {
                if (segments[t][slot][2] == spriteId) {
                    g.drawImage(this.partImage, segments[t][slot][0] - 5 - GameScreen.level.cameraX, segments[t][slot][1] - 9 - GameScreen.level.cameraY, 0);
                    return;
                }
            }
        }
    }

    /** No overlay pass for this entity. */
    public final void drawOverlay(Graphics g, int spriteId) { }

    /**
     * Hit-test the given area against every segment of every trap.
     * The center ring is tested against a 20×20 box;
     * chain links are tested against a 10x10 box.
     * Only one collision registered per trap per 20 frames (cooldown).
     */
    public final void checkCollision(int px, int py, int pw, int ph, GameState player) {
        for (byte t = 0; t < MAX_TRAPS; ++t) {
            if (!active[t]) continue;

            boolean hit = false;
            int linkTotal = trapData[t][2] * 2 + 1;

            // Stops at the first touching segment. The center uses a 20x20 box around its point
            // and the links use 10x10.
            for (byte slot = 0; slot < linkTotal && !hit; ++slot) {
                if (slot == 0) {
                    hit = GameUtil.rectsOverlap(segments[t][slot][0] - 10, segments[t][slot][1] - 10, 20, 20, px, py, pw, ph);
                } else {
                    hit = GameUtil.rectsOverlap(segments[t][slot][0] - 5, segments[t][slot][1] - 5, 10, 10, px, py, pw, ph);
                }
            }

            // A hit registers only when more than 20 frames have passed since the last one. Until
            // then, a player touching the trap is ignored. A fresh trap starts at 0.
            if (hit && GameScreen.tickCount - lastHitTime[t] > 20) {
                lastHitTime[t] = GameScreen.tickCount;
                computePush(t);
                player.push(pushX, pushY, true);
                player.takeDamage();
            }
        }
    }

    /**
     * Compute the push applied to the player when hit by a trap,
     * perpendicular to the trap's bar on the player's side.
     */
    private void computePush(int index) {
        int angle;
        // Adds the same time-driven rotation as update(), so the push is based on the bar's angle
        // at this moment. One angle step every 36 time units, wrapped at 360 and negated for
        // reversed traps. The empty loop body only lifts a negative sum into range.
        for (angle = (int) (trapData[index][3] + (GameScreen.elapsed - GameScreen.startTime) / 36L % 360L * (this.reversed[index] ? -1 : 1)); angle < 0; angle += 360) { }
        angle %= 360;
        // At non-cardinal angles, lookupCoarse is the inverse-tangent-style ratio from the
        // vertical. Dividing by 20 turns it into a small slope weight for the side test below.
        int slope = lookupCoarse(angle) / 20;
        int scaleX = 0, cardinal = 0;

        // The sign of scaleX follows the quadrant parity, so the line scaleX*x + 50*y tracks the
        // bar's direction for the which-side test.
        if ((angle > 0 && angle < 90) || (angle > 180 && angle < 270)) {
            scaleX = slope;
            cardinal = 50;
        } else if ((angle > 90 && angle < 180) || (angle > 270 && angle < 360)) {
            scaleX = -slope;
            cardinal = 50;
        }

        // For a vertical bar, the push is horizontal, away from the center. Its size is 10 plus or
        // minus 1, depending on the rotation direction and whether the player is below or above.
        if (angle == 0 || angle == 180) {
            if (GameScreen.player.posX > trapData[index][0]) {
                pushX = 10 + ((this.reversed[index]) ? (-1) : (1)) * ((GameScreen.player.posY > trapData[index][1]) ? (1) : (-1));
                pushY = 0;
            } else {
                pushX = 10 + ((this.reversed[index]) ? (-1) : (1)) * ((GameScreen.player.posY > trapData[index][1]) ? (-1) : (1));
                pushX = -pushX;
                pushY = 0;
            }
        } else if (angle == 90 || angle == 270) {
            if (GameScreen.player.posY > trapData[index][1]) {
                pushY = 10 + ((this.reversed[index]) ? (-1) : (1)) * ((GameScreen.player.posX > trapData[index][0]) ? (1) : (-1));
                pushX = 0;
            } else {
                pushY = 10 + ((this.reversed[index]) ? (-1) : (1)) * ((GameScreen.player.posX > trapData[index][0]) ? (-1) : (1));
                pushY = -pushY;
                pushX = 0;
            }
        } else {
            int threshold = scaleX * trapData[index][0] + cardinal * trapData[index][1];
            // The push is perpendicular to the bar, +90 or -90 degrees depending on the player's
            // side. It is computed with stride 300 and divided by 30, giving a magnitude near 10.
            int directedAngle = (scaleX * GameScreen.player.posX + GameScreen.player.posY * cardinal > threshold) ? (90) : (-90);
            computeOffset((angle % 180 + directedAngle), 300, true);
            pushX = deltaX / 30;
            pushY = deltaY / 30;
        }

        // A push of zero would leave the player stuck inside the trap. In that case the player's
        // own velocity is reversed.
        if (pushX == 0 && pushY == 0) {
            pushX = -GameScreen.player.velX;
            pushY = -GameScreen.player.velY;
        }
    }

    /** Table value for the angle, mirrored per octant; MAX_VALUE at 0 and 180, 0 at 90 and 270. */
    private int lookupFine(int angle) {
        while (angle < 0) angle += 360;
        angle %= 360;

        // Exact multiples of 90 get fixed values, so the table is only indexed with 1..44 in
        // lookupFine. A multiple of 90 outside the four cases would keep the previous tableValue,
        // but normalisation above rules that out.
        if (angle % 90 == 0) {
            switch (angle) {
                case 0:   tableValue = Integer.MAX_VALUE; break;
                case 90:  tableValue = 0;                 break;
                case 180: tableValue = Integer.MAX_VALUE; break;
                case 270: tableValue = 0;                 break;
            }
        } else if (angle > 0 && angle < 45) {
            // Indexing in lookupFine is mirrored per 45-degree octant, so it only reads entries
            // 0..44.
            tableValue = AngleTable.angles[angle - 1];
        } else if (angle >= 45 && angle < 90) {
            tableValue = AngleTable.angles[90 - angle - 1];
        } else if (angle > 90 && angle < 135) {
            tableValue = AngleTable.angles[angle - 90 - 1];
        } else if (angle >= 135 && angle < 180) {
            tableValue = AngleTable.angles[180 - angle - 1];
        } else if (angle > 180 && angle < 225) {
            tableValue = AngleTable.angles[angle - 180 - 1];
        } else if (angle >= 225 && angle < 270) {
            tableValue = AngleTable.angles[270 - angle - 1];
        } else if (angle > 270 && angle < 315) {
            tableValue = AngleTable.angles[angle - 270 - 1];
        } else if (angle >= 315 && angle < 360) {
            tableValue = AngleTable.angles[360 - angle - 1];
        }

        return tableValue;
    }

    /** Table value for the angle, mirrored per quadrant; MAX_VALUE at 0 and 180, 0 at 90 and 270. */
    private int lookupCoarse(int angle) {
        while (angle < 0) angle += 360;
        angle %= 360;

        if (angle % 90 == 0) {
            switch (angle) {
                case 0:   tableValue = Integer.MAX_VALUE; break;
                case 90:  tableValue = 0;                 break;
                case 180: tableValue = Integer.MAX_VALUE; break;
                case 270: tableValue = 0;                 break;
            }
        } else if (angle > 0 && angle < 90) {
            // lookupCoarse indexes up to 88, so AngleTable.angles must hold at least 89 entries.
            tableValue = AngleTable.angles[90 - angle - 1];
        } else if (angle > 90 && angle < 180) {
            tableValue = AngleTable.angles[angle - 90 - 1];
        } else if (angle > 180 && angle < 270) {
            tableValue = AngleTable.angles[270 - angle - 1];
        } else if (angle > 270 && angle < 360) {
            tableValue = AngleTable.angles[angle - 270 - 1];
        }

        return tableValue;
    }
}
