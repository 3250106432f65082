/*
 * Records the path of a moving point. addSegment breaks each move into one-pixel steps stored in a
 * 640-slot ring (points, pointTimes, collided) described by head and length. It also stores raw
 * positions in a 128-slot history ring described by historyStart, historyEnd and historyCount.
 * Each new step point is compared with earlier ring points, and pairs within one pixel are handed
 * to GameState.radarPings.tryAddPing. draw drops entries older than 65 ticks from both rings and
 * draws the history as lines that fade after 45 ticks. Timestamps come from world.tick, and start
 * seeds the history ring.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrailRenderer {
	/**
	 * head indexes the oldest point in the ring and length counts the points; readers take head
	 * modulo the capacity.
	 */
	public int head = 0;
    public int length = 0;
    public int writePos = 0;
    private short[][] points;
    /**
     * A time of 0 marks an empty slot.
     */
    public int[] pointTimes;
    /**
     * Flags shared with tryAddPing. A set flag at index 1 removes that point from later proximity
     * checks.
     */
    public boolean[][] collided;
    public short[][] history;
    public int[] historyTimes;
    public int historyStart = 0;
    public int historyCount = 0;
    public int historyEnd = 0;
    public short dx;
    public short dy;
    public short steps;
    public int fadeLevel;
    private int offsetY;
    private int offsetX;
    private Graphics graphics;
    public GameState world;
    public short[][] palette;
    public boolean collisionEnabled = true;
    private int reused;

    public TrailRenderer(GameState world) {
        this.initBuffers(world);
    }

    public final void addSegment(short x, short y, short prevX, short prevY) {
        this.dx = (short) (x - prevX);
        this.dy = (short) (y - prevY);
        // Only real moves go into history. A zero move also makes steps 0, so no points are added.
        if (this.dx != 0 || this.dy != 0) {
            this.history[this.historyEnd][0] = x;
            this.history[this.historyEnd][1] = y;
            this.historyTimes[this.historyEnd] = this.world.tick;
            ++this.historyCount;
            ++this.historyEnd;
            this.historyEnd %= this.history.length;
        }
        // Steps equals the larger axis distance, so each point moves at most one pixel per axis.
        // Example: from (0,0) to (4,2) the points are (1,0), (2,1), (3,1), (4,2).
        if (Math.abs(this.dx) > Math.abs(this.dy)) {
            this.steps = (short) Math.abs(this.dx);
        } else {
            this.steps = (short) Math.abs(this.dy);
        }
        this.reused = 0;
        for (int i = 1; i <= this.steps; ++i) {
            boolean collisionOff = !this.collisionEnabled;
            this.points[this.writePos][0] = (short) (prevX + i * this.dx / this.steps);
            this.points[this.writePos][1] = (short) (prevY + i * this.dy / this.steps);

            // A nonzero time means the ring wrapped onto one of its oldest points; the count moves
            // head past it afterwards.
            if (this.pointTimes[this.writePos] != 0) {
                ++this.reused;
            }
            this.pointTimes[this.writePos] = this.world.tick;
            this.collided[this.writePos][0] = false;
            this.collided[this.writePos][1] = false;
            if (!collisionOff) {
                // walk back through earlier trail points looking for one touching the new point
                int idx = (this.head + this.length - 2) % this.points.length;
                // The reused oldest slots now hold this segment's points, so the walk stops short
                // of them.
                int checks = this.length - 1 - this.reused;
                for (int j = 0; j < checks; ++j) {

                    boolean hit;
                    if (!this.collided[idx][1]) {
                        int dist_x = Math.abs(this.points[idx][0] - this.points[this.writePos][0]);
                        int dist_y = Math.abs(this.points[idx][1] - this.points[this.writePos][1]);
                        // Only points within one pixel on both axes, including the same spot, go
                        // to tryAddPing.
                        if (dist_x > 1 || dist_y > 1) {
                            // Skip
                        } else {
                    	    // For an exact overlap, a refused ping marks the old point so it is
                    	    // never compared again.
                    	    if (dist_x == 0 && dist_y == 0) {
                                boolean samePointHit = GameState.radarPings.tryAddPing(idx, this.writePos, false, this.points, this.collided);
                                if (!samePointHit) {
                                    this.collided[idx][1] = true;
                                }
                     		    hit = samePointHit;
                            } else {
                     		    hit = GameState.radarPings.tryAddPing(idx, this.writePos, true, this.points, this.collided);
                            }
                            // The first accepted ping ends the walk for this point.
                            if (hit) {
                                break;
                            }
                        }
                    }
                    // Steps backward, wrapping from slot 0 to the last slot.
                    if (--idx >= 0) continue;
                    idx += this.points.length;
                }
            }

            ++this.writePos;
            this.writePos %= this.points.length;
        }
        // Points written over old slots replace them, so the net growth is steps minus reused.
        this.length += this.steps;
        this.length -= this.reused;
        this.head += this.reused;
    }

    /**
     * Removes every point with a timestamp, which empties the trail. The --n offsets the ++n
     * because length shrinks by one with each removal.
     */
    public final void trimTrail() {
        int n = 0;
        int pos = this.head;
        while (n < this.length) {
            pos %= this.points.length;
            if (this.pointTimes[pos] > 0) {
                this.pointTimes[pos] = 0;
                ++this.head;
                this.head %= this.points.length;
                --this.length;
                --n;
            }
            ++n;
            ++pos;
        }
    }

    /**
     * Setting every flag makes all existing points skip the proximity check.
     */
    public final void clearFlags() {
        for (int i = 0; i < this.points.length; ++i) {
            this.collided[i][0] = true;
            this.collided[i][1] = true;
        }
    }

    public final int getLastIndex() {
        return (this.head + this.length - 1) % this.points.length;
    }

    public final int getCapacity() {
        return this.points.length;
    }

    public final short getX(int index) {
        return this.points[index][0];
    }

    public final short getY(int index) {
        return this.points[index][1];
    }

    /**
     * Arrays are created only when null. Only the constructor calls this, so buffers cleared by
     * release are not recreated.
     */
    private void initBuffers(GameState gameState) {
        this.world = gameState;
        if (this.history == null) {
            this.history = new short[128][2];
        }
        if (this.historyTimes == null) {
            this.historyTimes = new int[128];
        }
        if (this.points == null) {
            this.points = new short[640][2];
        }
        if (this.pointTimes == null) {
            this.pointTimes = new int[640];
        }
        if (this.collided == null) {
            this.collided = new boolean[640][2];
        }
        if (this.palette == null) {
            this.palette = new short[10][3];
            for (byte b = 1; b < 11; b = (byte) (b + 1)) {
                // Subtracting a negative adds: b = 1 gives (143, 210, 233) and b = 10 gives (188,
                // 236, 255), because integer division truncates toward zero.
                this.palette[b - 1][0] = (short) (138 - -50 * b / 10);
                this.palette[b - 1][1] = (short) (208 - -28 * b / 10);
                this.palette[b - 1][2] = (short) (231 - -24 * b / 10);
            }
        }
    }

    public final void release() {
        this.points = null;
        this.history = null;
        this.pointTimes = null;
        this.historyTimes = null;
        this.collided = null;
    }

    public final void draw(Graphics g, int x, int y) {
        int seenHistory;
        this.offsetX = x;
        this.offsetY = y;
        this.graphics = g;
        int seen = 0;
        int pos = this.head;
        while (seen < this.length) {
            pos %= this.points.length;
            // Expires points older than 65 ticks, using the same counter adjustment as trimTrail.
            if (this.pointTimes[pos] != 0 && this.world.tick - this.pointTimes[pos] > 65) {
                this.pointTimes[pos] = 0;
                ++this.head;
                this.head %= this.points.length;
                --this.length;
                --seen;
            }
            ++seen;
            ++pos;
        }
        seenHistory = 0;
        pos = this.historyStart;
        while (seenHistory < this.historyCount) {
            pos %= this.historyTimes.length;
            if (this.historyTimes[pos] != 0) {
                if (this.world.tick - this.historyTimes[pos] > 65) {
                    this.historyTimes[pos] = 0;
                    ++this.historyStart;
                    this.historyStart %= this.history.length;
                    --this.historyCount;
                    --seenHistory;
                }
                if (this.historyTimes[pos] != 0) {
                    if (this.world.tick - this.historyTimes[pos] > 45) {
                        // older segments fade through the palette
                        this.fadeLevel = (65 - (this.world.tick - this.historyTimes[pos])) * 10 / 20;
                        if (this.fadeLevel >= 0 && this.fadeLevel < this.palette.length) {
                            this.graphics.setColor(this.palette[this.fadeLevel][0], this.palette[this.fadeLevel][1], this.palette[this.fadeLevel][2]);
                        }
                    } else {
                        // Segments aged 45 ticks or less use one fixed color.
                        this.graphics.setColor(-4395777);
                    }
                    // the oldest point has no predecessor to connect to
                    if (pos == this.historyStart) ;
                    else if (pos == 0) {
                        // At slot 0 the previous history point is in the last slot, because the
                        // ring wraps.
                        this.graphics.drawLine(this.history[this.history.length - 1][0] - this.offsetX, this.history[this.history.length - 1][1] - this.offsetY,
                                this.history[pos][0] - this.offsetX, this.history[pos][1] - this.offsetY);
                    } else {
                        this.graphics.drawLine(this.history[pos - 1][0] - this.offsetX, this.history[pos - 1][1] - this.offsetY,
                                this.history[pos][0] - this.offsetX, this.history[pos][1] - this.offsetY);
                    }
                }
            }
            ++seenHistory;
            ++pos;
        }
    }

    /**
     * Resets the history ring to the single point (x, y) and leaves the point ring as it is.
     */
    public final void start(short x, short y) {
        this.historyStart = 0;
        this.historyEnd = 0;
        this.history[this.historyEnd][0] = x;
        this.history[this.historyEnd][1] = y;
        this.historyTimes[this.historyEnd] = this.world.tick;
        ++this.historyEnd;
        this.historyEnd %= this.history.length;
        this.historyCount = 1;
    }

}
