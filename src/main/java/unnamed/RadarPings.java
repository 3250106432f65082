/*
 * Turns sections of a point trail into filled shapes stored in 36 numbered slots, then draws them
 * and answers hit queries against them. tryAddPing collects the trail points, rejects small
 * shapes, scans the shape row by row into spans and hands them to buildSlot. buildSlot merges
 * those spans, folds stacked spans into boxes and copies the result into a free slot sized for the
 * span count. A zero timestamp marks a free slot; draw frees slots older than 200 ticks, and
 * checkRect, checkSlot, isPointCovered and scoreVisibility ignore slots older than 170. After
 * release the arrays are null, so the drawing and query methods can no longer run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RadarPings {
	private Graphics graphics;
	/**
	 * Scratch copy of the walked trail points as x,y pairs, allocated at 640 entries on the first
	 * tryAddPing and reused.
	 */
	public short[][] points;
	/**
	 * Per-slot count of all walked points, fresh or not, written by tryAddPing.
	 */
	public short[] strengths;
	/**
	 * Per-slot tick at which the ping was added; zero means the slot is free for findFreeSlot.
	 */
	public int[] timestamps;
	/**
	 * Per-slot x, y, width, height, where width and height are max minus min, so points spanning x
	 * 10 to 19 give width 9.
	 */
	public short[][] bounds;
	/**
	 * Per-slot spans as start x, row y, end x; inner arrays come from findFreeSlot and keep their
	 * size when the slot is reused.
	 */
	public short[][][] segments;
	public short[] segmentCounts;
	/**
	 * Per-slot boxes as x, y, width, height, already sized for fillRect.
	 */
	public short[][][] extraSegments;
	public short[] extraCounts;
	/**
	 * Ten fade colors built in initArrays and indexed by ping age in draw.
	 */
	public short[][] colorTable;
	private int barHeight;
	/**
	 * Scratch spans as start x, row, end x, filled row by row in tryAddPing and compacted in place
	 * by buildSlot.
	 */
	public short[][] spans;
	/**
	 * Parallel to spans: true spans are later drawn as bars by fillBar, false ones as lines by
	 * drawLine.
	 */
	public boolean[] spanFlags;
	/**
	 * Number of valid entries in prevRuns and prevRunTypes; set to runCount after each row, so a
	 * row with no points leaves zero.
	 */
	private int entryCount;
	/**
	 * Runs of the row being scanned as first point index, start x, y, last point index, end x.
	 */
	public short[][] runs = null;
	public int runCount = 0;

	/**
	 * The runs of the row just scanned, which the next row is classified against.
	 */
	public short[][] prevRuns = null;
	public short[] indices = null;
	private int segmentCount;
	public short swapTemp;
	public short bucketSize = 0;
	/**
	 * Scratch boxes built by buildSlot as x, y, width minus one, rows minus one.
	 */
	public short[][] extras;
	public GameState state;
	private int offsetY;
	public byte[] runTypes, prevRunTypes;

	private int offsetX;
	private int colorIndex;

	public RadarPings(GameState game) {
		initArrays(game);
	}

	/**
	 * Zeroing every timestamp frees all slots but keeps their arrays, so findFreeSlot reuses them
	 * without allocating.
	 */
	public final void clearTimestamps() {
		for (int i = 0; i < timestamps.length; i++) {
			timestamps[i] = 0;
		}
	}

	/**
	 * Allocates only arrays that are still null; the inner per-slot arrays are left for
	 * findFreeSlot to create on demand.
	 */
	private void initArrays(GameState game) {
		this.state = game;
		if (strengths == null) {
			strengths = new short[36];
		}
		if (runs == null) {
			runs = new short[20][5];
		}
		if (prevRuns == null) {
			prevRuns = new short[20][5];
		}
		if (runTypes == null) {
			runTypes = new byte[20];
		}
		if (prevRunTypes == null) {
			prevRunTypes = new byte[20];
		}
		if (timestamps == null) {
			timestamps = new int[36];
		}
		if (bounds == null) {
			bounds = new short[36][4];
		}
		if (segments == null) {
			segments = new short[36][][];
		}
		if (extraSegments == null) {
			extraSegments = new short[36][][];
		}
		if (flags == null) {
			flags = new boolean[36][];
		}
		if (segmentCounts == null) {
			segmentCounts = new short[36];
		}
		if (extraCounts == null) {
			extraCounts = new short[36];
		}
		if (colorTable == null) {
			colorTable = new short[10][3];
			// Integer division gives entry i6 - 1; red at i6 = 1 is 138 - 122 / 10 = 126, so the
			// table runs from (126, 206, 233) to (16, 186, 255), and the last entry equals the
			// steady color draw uses.
			byte i6 = 1;
			while (i6 < 11) {
				colorTable[i6 - 1][0] = (short) (138 - 122 * i6 / 10);
				colorTable[i6 - 1][1] = (short) (208 - 22 * i6 / 10);
				colorTable[i6 - 1][2] = (short) (231 - -24 * i6 / 10);
				i6++;
			}
		}
	}
	/**
	 * Per-slot span flags parallel to segments.
	 */
	public boolean[][] flags;

	/**
	 * Clears every reference, including the inner per-slot arrays; draw and the query methods then
	 * throw NullPointerException on timestamps.
	 */
	public final void release() {
		points = null;
		strengths = null;
		timestamps = null;
		bounds = null;
		for (int i = 0; i < segments.length; i++) {
			segments[i] = null;
		}
		segments = null;
		for (int i = 0; i < extraSegments.length; i++) {
			extraSegments[i] = null;
		}
		extraSegments = null;
		segmentCounts = null;
		extraCounts = null;

		if (flags != null) {
			byte n6 = 0;
			while (n6 < this.flags.length) {
				if (this.flags[n6] != null) {
					this.flags[n6] = null;
				}
				n6++;
			}
			this.flags = null;
		}

		spanFlags = null;
		spans = null;
		extras = null;
		runs = null;
		indices = null;
		prevRuns = null;
		runTypes = null;
		prevRunTypes = null;
	}

	/**
	 * Returns true only when the shape passes both size checks and buildSlot finds a slot. Example
	 * with a trail of 10: first 7, last 2 walks 7, 8, 9, 0, 1, 2 when wholeRing is set and 7, 8,
	 * 9, 0, 1 when it is not.
	 */
	public final boolean tryAddPing(int first, int last, boolean wholeRing, short[][] trail,
			boolean[][] collided) {
		short pointCount = 0;
		short freshCount = 0;
		if (points == null) {
			points = new short[640][2];
		}
		int i = first;
		// When wholeRing is true the walk covers the whole ring from first back to last inclusive;
		// otherwise it stops before last. Indices wrap modulo trail.length.
		while (wholeRing || i != last) {
			// collided[i][0] marks a point already consumed by an earlier ping; collided[i][1] marks
			// one that does not count toward the 13-point minimum.
			if (!collided[i][0]) {
				points[pointCount][0] = trail[i][0];
				points[pointCount][1] = trail[i][1];
				pointCount++;
				if (!collided[i][1]) {
					freshCount++;
				}
			}
			if (wholeRing && i == last) {
				break;
			}
			i++;
			i %= trail.length;
		}
		// Fewer than 13 fresh points rejects the ping before anything in collided is changed.
		if (freshCount < 13) {
			return false;
		}
		// Minimums start at 999 and maximums at 0, which bounds points whose coordinates lie
		// between 0 and 999.
		short minY = 999;
		short maxY = 0;
		short minX = 999;
		short maxX = 0;
		for (int j = 0; j < pointCount; j++) {
			if (points[j][1] < minY) {
				minY = points[j][1];
			}
			if (points[j][1] > maxY) {
				maxY = points[j][1];
			}
			if (points[j][0] < minX) {
				minX = points[j][0];
			}
			if (points[j][0] > maxX) {
				maxX = points[j][0];
			}
		}
		// Shapes narrower or shorter than 3 pixels are rejected, still before collided is marked.
		if (Math.abs(minX - maxX) < 3 || Math.abs(minY - maxY) < 3) {
			return false;
		}
		// Only after both checks pass are the walked points marked consumed, so a rejected ping
		// leaves collided untouched.
		int k = first;
		while (wholeRing || k != last) {
			if (!collided[k][0]) {
				collided[k][0] = true;
				collided[k][1] = true;
			}
			if (wholeRing && k == last) {
				break;
			}
			k++;
			k %= trail.length;
		}
		// Span scratch arrays are allocated once, on the first ping that passes the checks, and
		// reused.
		if (spanFlags == null) {
			spanFlags = new boolean[640];
		}
		if (spans == null) {
			spans = new short[640][3];
		}
		if (indices == null) {
			indices = new short[320];
		}
		short spanCount = 0;
		short prevRowStart = 0;
		short rowStart = 0;
		int i2;
		// Rows run top to bottom because classifying and splitting one row reads the runs and
		// spans left by the row above.
		for (i2 = minY; i2 <= maxY; i2 = (short) (i2 + 1)) {
			// prevRowStart..rowStart are the previous row's spans, rowStart..spanCount the current
			// row's
			prevRowStart = rowStart;
			rowStart = spanCount;
			runCount = 0;
			bucketSize = 0;
			// collect the points on this row
			short n12;
			for (n12 = 0; n12 < pointCount; n12 = (short) (n12 + 1)) {
				if (points[n12][1] == i2) {
					indices[bucketSize] = n12;
					bucketSize++;
				}
			}
			// sort by x
			short n13 = (short) (bucketSize - 1);
			n12 = 0;
			// Bubble sort of the row's point indices by x, stopping after a pass with no swaps;
			// each pass shortens the unsorted range by one.
			while (true) {
				while (n12 < bucketSize) {
					int n14 = 0;
					for (int n15 = 0; n15 < n13 - n12; n15 = (short) (n15 + 1)) {
						if (points[indices[n15]][0] > points[indices[n15 + 1]][0]) {
							swapTemp = indices[n15];
							indices[n15] = indices[n15 + 1];
							indices[n15 + 1] = swapTemp;
							n14 = 1;
						}
					}
					if (n14 == 0) {
						break;
					}
					n12 = (short) (n12 + 1);
				}
				break;
			}
			// build runs
			n12 = 0;
			// Points whose x differs from the previous sorted point by 0 or 1 join one run, so x
			// values 3, 4, 4, 5, 8 give runs 3..5 and 8..8.
			while (n12 < bucketSize) {
				runs[runCount][0] = indices[n12];
				runs[runCount][1] = points[indices[n12]][0];
				runs[runCount][2] = points[indices[n12]][1];
				for (n12 = (short) (n12 + 1); n12 < bucketSize
						&& (0 == points[indices[n12]][0]
								- points[indices[n12 - 1]][0]
						|| 1 == points[indices[n12]][0]
								- points[indices[n12 - 1]][0]); n12++)
					;
				n12--;
				runs[runCount][3] = indices[n12];
				runs[runCount][4] = points[indices[n12]][0];
				runCount++;
				n12 = (short) (n12 + 1);
			}
			int n16 = 0;
			int j3 = 0;
			while (j3 < runCount) {
				int n17 = 0;
				// The first row and the first run of each row get type 2; later runs are typed by
				// looking at the run before them.
				if (i2 == minY || j3 <= 0) {
					n17 = 2;
				} else {
					int n18 = 0;
					int n19 = 0;
					int n20 = 0;
					byte b2 = -1;
					byte b3 = -1;
					byte b4 = -1;
					// For the run before this one, n18 and n19 record whether the pixel just left
					// of its start or just right of its end lies in a previous-row run (b3, b4 the
					// last such), n20 whether it overlaps one (b2 the last).
					for (byte b5 = 0; b5 < entryCount; b5 = (byte) (b5 + 1)) {
						if (runs[j3 - 1][1] - 1 <= prevRuns[b5][4]
								&& runs[j3 - 1][1] - 1 >= prevRuns[b5][1]) {
							n18 = 1;
							b3 = b5;
						}
						if (runs[j3 - 1][4] + 1 <= prevRuns[b5][4]
								&& runs[j3 - 1][4] + 1 >= prevRuns[b5][1]) {
							n19 = 1;
							b4 = b5;
						}
						if (runs[j3 - 1][1] <= prevRuns[b5][4]
								&& runs[j3 - 1][4] >= prevRuns[b5][1]) {
							b2 = b5;
							n20 = 1;
						}
					}
					// With an overlap, type 1 when a neighbour pixel touches a different previous
					// run than the overlapped one, or the same one while the next previous run has
					// type 1; type 3 when neither touches and the next has type 0; otherwise 2.
					if (n20 != 0) {
						if (n18 != 0 && b3 != b2) {
							n17 = 1;
						} else if (n19 != 0 && b4 != b2) {
							n17 = 1;
						} else if (n18 != 0 && b3 == b2 && b2 + 1 < entryCount
								&& prevRunTypes[b2 + 1] == 1) {
							n17 = 1;
						} else if (n19 != 0 && b4 == b2 && b2 + 1 < entryCount
								&& prevRunTypes[b2 + 1] == 1) {
							n17 = 1;
						} else if (n18 == 0 && n19 == 0 && b2 + 1 < entryCount
								&& prevRunTypes[b2 + 1] == 0) {
							n17 = 3;
						} else {
							n17 = 2;
						}
					} else if (n18 != 0) {
						if (n19 != 0) {
							n17 = 1;
						} else {
							n17 = 2;
						}
					} else if (n19 != 0) {
						n17 = 2;
					} else {
						n17 = 0;
					}
				}
				runTypes[j3] = (byte) n17;
				// The gap before this run becomes an unflagged span when j3 plus n16 (earlier runs
				// of type other than 2) is odd and this type is 2, or even and it is not. Example:
				// at j3 = 1, n16 is 0, so a type 2 run fills the gap.
				boolean b6 = false;
				if ((j3 + n16) % 2 == 1) {
					if (n17 == 2) {
						b6 = true;
					}
				} else if (n17 != 2) {
					b6 = true;
				}
				if (b6 && j3 > 0) {
					spans[spanCount][0] = (short) (runs[j3 - 1][4] + 1);
					spans[spanCount][1] = runs[j3 - 1][2];
					spans[spanCount][2] = (short) (runs[j3][1] - 1);
					spanFlags[spanCount] = false;
					spanCount++;
				}
				if (n17 != 2) {
					n16++;
				}
				// Top-row runs are always flagged; a run one column wide is flagged only when no
				// span of the row above overlaps it.
				if (runs[j3][2] == minY) {
					setSpan(spanCount, j3);
					spanFlags[spanCount] = true;
					spanCount++;
				} else if (runs[j3][1] == runs[j3][4]) {
					int m = prevRowStart;
					while (m < rowStart
							&& (runs[j3][4] < spans[m][0] || runs[j3][1] > spans[m][2])) {
						m++;
					}
					if (m == rowStart) {
						spanFlags[spanCount] = true;
					} else {
						spanFlags[spanCount] = false;
					}
					setSpan(spanCount, j3);
					spanCount++;
				} else {
					// A wider run is split against the row above: parts under a span there are
					// unflagged, uncovered parts flagged. Example: run 10..20 below span 13..15
					// gives 10..12 flagged, 13..15 unflagged, 16..20 flagged.
					short n21 = runs[j3][1];
					short n22 = runs[j3][4];
					int m = prevRowStart;
					while (m < rowStart && n21 <= n22) {
						if (n22 >= spans[m][0] && n21 <= spans[m][2]) {
							short n23 = (short) ((n21 >= spans[m][0]) ? n21
									: spans[m][0]);
							short n24 = (short) ((n22 <= spans[m][2]) ? n22
									: spans[m][2]);
							if (n21 < n23) {
								spans[spanCount][0] = n21;
								spans[spanCount][1] = runs[j3][2];
								spans[spanCount][2] = (short) (n23 - 1);
								spanFlags[spanCount] = true;
								spanCount++;
							}
							spans[spanCount][0] = n23;
							spans[spanCount][1] = runs[j3][2];
							spans[spanCount][2] = n24;
							spanFlags[spanCount] = false;
							spanCount++;
							n21 = (short) (n24 + 1);
						}
						m++;
					}
					if (n21 <= n22) {
						spans[spanCount][0] = n21;
						spans[spanCount][1] = runs[j3][2];
						spans[spanCount][2] = n22;
						spanFlags[spanCount] = true;
						spanCount++;
					}
				}
				j3++;
			}
			// Saving this row's runs and types lets the next row classify against them.
			int r = 0;
			while (r < runCount) {
				for (short i4 = 0; i4 < 5; i4++) {
					prevRuns[r][i4] = runs[r][i4];
				}
				prevRunTypes[r] = runTypes[r];
				r++;
			}
			entryCount = runCount;
		}
		Runtime.getRuntime().freeMemory();
		int slotIndex;
		// A negative result means no free slot of the needed size, and the ping is dropped with
		// collided already marked.
		if ((slotIndex = buildSlot(spanCount)) < 0) {
			return false;
		}
		// The slot is live from this tick; every age check compares state.tick against it.
		timestamps[slotIndex] = state.tick;
		strengths[slotIndex] = pointCount;
		bounds[slotIndex][0] = minX;
		bounds[slotIndex][1] = minY;
		bounds[slotIndex][2] = (short) (maxX - minX);
		bounds[slotIndex][3] = (short) (maxY - minY);
		Runtime.getRuntime().freeMemory();
		return true;
	}

	/**
	 * Returns the slot index filled with the compacted spans and boxes, or -1 when the size tier
	 * has no free slot.
	 */
	private int buildSlot(int spanCount) {
		int mergedCount = 0;
		int n3 = 0;
		int n4 = 0;
		// merge adjacent spans on the same row with the same flag
		while (n4 < spanCount) {
			// Example: unflagged spans 5..7 and 8..10 on one row merge into 5..10; a flag change,
			// row change or gap ends the group.
			for (n3 = n4 + 1; n3 != spanCount
					&& spans[n4][1] == spans[n3][1]
					&& spanFlags[n4] == spanFlags[n3]
					&& spans[n3 - 1][2] + 1 == spans[n3][0]; n3++)
				;
			n3--;
			spans[mergedCount][0] = spans[n4][0];
			spans[mergedCount][1] = spans[n4][1];
			spans[mergedCount][2] = spans[n3][2];
			spanFlags[mergedCount] = spanFlags[n4];
			mergedCount++;
			n4 = n3 + 1;
		}
		int n5 = mergedCount;
		int n6 = 0;
		int n7 = 0;
		if (extras == null) {
			extras = new short[80][4];
		}
		for (int i = 0; i < n5; i++) {
			int n8 = 0;
			// An unflagged span that sits directly below an existing box's last row, with the same
			// start and end, only grows that box by one row and is dropped.
			if (!spanFlags[i]) {
				while (n8 < n7) {
					if (extras[n8][0] == spans[i][0]
							&& extras[n8][0] + extras[n8][2] == spans[i][2]
							&& extras[n8][1] + extras[n8][3] + 1 == spans[i][1]) {
						extras[n8][3]++;
						break;
					} else {
						n8++;
					}
				}
				if (n8 != n7) {
					continue;
				}
			}
			if (!spanFlags[i]) {
				// Otherwise an unflagged span with an identical unflagged span on the next row
				// starts a new box and is dropped. Example: span 10..14 on rows 20, 21 and 22
				// becomes box [10, 20, 4, 2], stored as a 5 by 3 rectangle.
				boolean b = false;
				int j = i + 1;
				while (j != n5) {
					if (spans[i][1] != spans[j][1]) {
						if (spans[i][1] + 1 < spans[j][1]) {
							break;
						}
						if (!spanFlags[j] && spans[i][0] == spans[j][0]
								&& spans[i][2] == spans[j][2]) {
							extras[n7][0] = spans[i][0];
							extras[n7][1] = spans[i][1];
							extras[n7][2] = (short) (spans[i][2] - spans[i][0]);
							extras[n7][3] = 0;
							n7++;
							b = true;
							break;
						}
					}
					j++;
				}
				if (b) {
					continue;
				}
			}
			// Surviving spans are compacted to the front; n6 never exceeds i, so no unread span is
			// overwritten.
			spans[n6][0] = spans[i][0];
			spans[n6][1] = spans[i][1];
			spans[n6][2] = spans[i][2];
			spanFlags[n6] = spanFlags[i];
			n6++;
		}
		int n10;
		// Over 160 spans use slots 0 to 3 with 288 rows, over 80 slots 4 to 12 with 160, over 40
		// slots 13 to 20 with 80, the rest slots 21 to 35 with 40. Example: 100 spans take the
		// first free slot in 4..12.
		if (n6 > 160) {
			n10 = findFreeSlot(0, 4, 288);
		} else if (n6 > 80) {
			n10 = findFreeSlot(4, 13, 160);
		} else if (n6 > 40) {
			n10 = findFreeSlot(13, 21, 80);
		} else {
			n10 = findFreeSlot(21, timestamps.length, 40);
		}
		if (n10 < 0) {
			return -1;
		}
		segmentCounts[n10] = (short) n6;
		for (short s = 0; s < n6; s = (short) (s + 1)) {
			segments[n10][s][0] = spans[s][0];
			segments[n10][s][1] = spans[s][1];
			segments[n10][s][2] = spans[s][2];
			flags[n10][s] = spanFlags[s];
		}
		// Width and row count are stored plus one so fillBox and isVisibleAt get full sizes.
		for (short s2 = 0; s2 < n7; s2 = (short) (s2 + 1)) {
			extraSegments[n10][s2][0] = extras[s2][0];
			extraSegments[n10][s2][1] = extras[s2][1];
			extraSegments[n10][s2][2] = (short) (extras[s2][2] + 1);
			extraSegments[n10][s2][3] = (short) (extras[s2][3] + 1);
		}
		extraCounts[n10] = (short) n7;
		return n10;
	}

	/**
	 * Returns 0 unless a live slot overlaps the rectangle with at least half its width and height;
	 * the score itself tests five sample points against every live slot through isPointCovered,
	 * not only the slot found.
	 */
	public final int scoreVisibility(int x, int y, int width, int height) {
		// Find the first active slot whose bounds overlap the rect and are at
		// least half its size.
		int k;
		for (k = 0; k < timestamps.length; k++) {
			if (timestamps[k] == 0) {
				continue;
			}
			if (state.tick - timestamps[k] > 170) {
				continue;
			}
			if (!GameUtil.rectsOverlap(x, y, width, height, bounds[k][0], bounds[k][1],
					bounds[k][2], bounds[k][3])) {
				continue;
			}
			if (bounds[k][2] < width / 2 || bounds[k][3] < height / 2) {
				continue;
			}
			break; // found a slot that overlaps enough
		}
		if (k == timestamps.length) {
			return 0;
		}

		// Sample 5 points, track which are covered
		int total = 0;
		int score = 0;

		// The center adds 4; the points at one fifth and four fifths of width and height each add
		// to the corner count.
		boolean coverCenter = false;
		if (coverCenter = isPointCovered(x + width / 2, y + height / 2)) {
			total += 4;
		}
		boolean coverBR = false;
		if (coverBR = isPointCovered(x + width * 4 / 5, y + height * 4 / 5)) {
			score++;
		}
		boolean coverBL = false;
		if (coverBL = isPointCovered(x + width / 5, y + height * 4 / 5)) {
			score++;
		}
		boolean coverTL = false;
		if (coverTL = isPointCovered(x + width / 5, y + height / 5)) {
			score++;
		}
		boolean coverTR = isPointCovered(x + width * 4 / 5, y + height / 5);
		if (coverTR) {
			score++;
		}

		// Score based on coverage
		if (score == 4) {
			total += 1 + GameUtil.randomInt(4);
		} else if (score == 3) {
			if (!coverBR) {
				total += 1;
			} else if (!coverBL) {
				total += 2;
			} else if (!coverTL) {
				total += 3;
			} else {
				total += 4;
			}
		} else if (score == 2) {
			if (coverBR) {
				if (coverBL) {
					total += 3 + GameUtil.randomInt(2);
				} else if (coverTL) {
					total += 2 + GameUtil.randomInt(2) * 2;
				} else {
					total += 2 + GameUtil.randomInt(2);
				}
			} else {
				if (coverBL) {
					if (coverTL) {
						total += 1 + GameUtil.randomInt(2) * 3;
					} else {
						total += 1 + GameUtil.randomInt(2) * 2;
					}
				} else {
					total += 1 + GameUtil.randomInt(2);
				}
			}
		} else if (score == 1) {
			// With one corner, the center's 4 is dropped and the covered corner alone picks a
			// value from 1 to 4.
			if (total == 4) {
				total = 0;
			}
			if (coverBR) {
				total += 3;
			} else if (coverBL) {
				total += 4;
			} else if (coverTL) {
				total += 1;
			} else {
				total += 2;
			}
		} else if (total == 4) {
			// With no corners, a covered center becomes 1 + randomInt(4); with nothing covered the
			// result stays 0.
			total = 1 + GameUtil.randomInt(4);
		}
		return total;
	}

	/**
	 * Copies a run's start x, row and end x into the given spans row.
	 */
	private void setSpan(short span, int run) {
		spans[span][0] = runs[run][1];
		spans[span][1] = runs[run][2];
		spans[span][2] = runs[run][4];
	}

	/**
	 * Searches slots first up to end-1 for a free one, allocating its arrays on first use with
	 * spanRows span rows and 80 box rows.
	 */
	private int findFreeSlot(int first, int end, int spanRows) {
		int j = first;
		if (first < 0) {
			return -1;
		}
		while (j < end) {
			if (timestamps[j] == 0) {
				// Arrays are allocated only on a slot's first use; each slot belongs to one tier,
				// so its sizes still fit on reuse.
				if (segments[j] == null) {
					segments[j] = new short[spanRows][3];
					flags[j] = new boolean[spanRows];
					extraSegments[j] = new short[80][4];
				}
				return j;
			}
			j++;
		}
		return -1;
	}

	/**
	 * Walks slots from last to first and frees any older than 200 ticks, so draw is what ends a
	 * slot's life.
	 */
	public final void draw(Graphics g, int x, int y) {
		offsetX = x;
		offsetY = y;
		graphics = g;

		for (int i = timestamps.length - 1; i >= 0; i--) {
			if (state.tick - timestamps[i] > 200) {
				timestamps[i] = 0;
			}

			if (timestamps[i] != 0) {
				colorIndex = 0;

				// Under 40 ticks the index is age / 4, so age 20 gives 1000 / 200 = 5; over 133 it
				// is (200 - age) * 30 / 200, so age 134 gives 9. In between, the fixed color
				// equals the table's last entry.
				if (state.tick - timestamps[i] < 40) {
					colorIndex = (state.tick - timestamps[i]) * 50 / 200;
					if (colorIndex < 0 || colorIndex >= colorTable.length) {
						// skip
					} else {
						g.setColor(colorTable[colorIndex][0],
								colorTable[colorIndex][1],
								colorTable[colorIndex][2]);
					}
				} else if (state.tick - timestamps[i] > 133) {
					colorIndex = (200 - (state.tick - timestamps[i])) * 30 / 200;
					if (colorIndex < 0 || colorIndex >= colorTable.length) {
						// skip
					} else {
						g.setColor(colorTable[colorIndex][0],
								colorTable[colorIndex][1],
								colorTable[colorIndex][2]);
					}
				} else {
					g.setColor(16, 186, 255);
				}

				// Boxes and unflagged spans use the fade color; flagged spans follow as bars in a
				// fixed color.
				int j6 = 0;
				while (j6 < extraCounts[i]) {
					fillBox(extraSegments[i][j6]);
					j6++;
				}

				segmentCount = segmentCounts[i];
				int n5 = 0;
				while (n5 < segmentCount) {
					if (!flags[i][n5]) {
						drawLine(segments[i][n5]);
					}
					n5++;
				}

				// Bars are 1 pixel high when the ping is under 33 or over 166 ticks old, and 2
				// otherwise.
				if (state.tick - timestamps[i] > 166) {
					barHeight = 1;
				} else if (state.tick - timestamps[i] <= 133) {
					if (state.tick - timestamps[i] < 33) {
						barHeight = 1;
					} else if (state.tick - timestamps[i] < 66) {
						barHeight = 2;
					} else {
						barHeight = 2;
					}
				} else {
					barHeight = 2;
				}

				g.setColor(7714510);
				int j7 = 0;
				while (j7 < segmentCount) {
					if (flags[i][j7]) {
						fillBar(segments[i][j7]);
					}
					j7++;
				}
			}
		}
	}

	/**
	 * Subtracts the draw offset and skips boxes outside a 320 by 240 area before filling.
	 */
	private void fillBox(short[] array) {
		if (GameUtil.rectsOverlap(array[0] - offsetX, array[1] - offsetY,
				array[2], array[3], 0, 0, 320, 240)) {
			this.graphics.fillRect(array[0] - offsetX, array[1] - offsetY,
					array[2], array[3]);
		}
	}

	/**
	 * Draws a span as a horizontal line from start to end x on its row, skipped when it misses the
	 * 320 by 240 area.
	 */
	private void drawLine(short[] array) {
		if (GameUtil.lineCrossesRect(0, 0, 320, 240, array[0] - offsetX, array[1]
				- offsetY, array[2] - array[0])) {
			this.graphics.drawLine(array[0] - offsetX, array[1] - offsetY,
					array[2] - offsetX, array[1] - offsetY);
		}
	}

	/**
	 * The bar covers end - start + 1 pixels, so a span one column wide still fills one column.
	 */
	private void fillBar(short[] array) {
		if (GameUtil.rectsOverlap(array[0] - offsetX, array[1] - offsetY,
				array[2] - array[0] + 1, barHeight, 0, 0, 320, 240)) {
			this.graphics.fillRect(array[0] - offsetX, array[1] - offsetY,
					array[2] - array[0] + 1, barHeight);
		}
	}

	/**
	 * Returns true on the first live slot whose bounds overlap the rectangle and whose checkSlot
	 * passes; with setHitSlot its index goes to state.kind.
	 */
	public final boolean checkRect(int x, int y, int width, int height,
			boolean setHitSlot) {
		for (int i = 0; i < timestamps.length; i++) {
			if (timestamps[i] == 0) {
				continue;
			}
			if (this.state.tick - timestamps[i] > 170) {
				continue;
			}
			if (!GameUtil.rectsOverlap(x, y, width, height, bounds[i][0],
					bounds[i][1], bounds[i][2], bounds[i][3])) {
				continue;
			}
			if (checkSlot((byte) i, x, y, width, height, setHitSlot)) {
				if (setHitSlot) {
					this.state.kind = (byte) i;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * All four corners must hit this one slot through isVisibleAt, so a rectangle straddling two
	 * slots fails here even when each corner is covered.
	 */
	public final boolean checkSlot(byte slot, int x, int y, int width,
			int height, boolean setHitSlot) {
		if (timestamps[slot] == 0) {
			return false;
		}
		if (state.tick - timestamps[slot] > 170) {
			return false;
		}

		if (isVisibleAt(slot, x, y) && isVisibleAt(slot, x + width, y)
				&& isVisibleAt(slot, x, y + height)
				&& isVisibleAt(slot, x + width, y + height)) {

			if (setHitSlot) {
				state.kind = slot;
			}
			return true;
		}

		return false;
	}

	/**
	 * True when any live slot both bounds the point and has a span or box containing it.
	 */
	private boolean isPointCovered(int x, int y) {
		for (int i = 0; i < timestamps.length; i++) {
			if (timestamps[i] == 0) {
				continue;
			}
			if (this.state.tick - timestamps[i] > 170) {
				continue;
			}
			if (GameUtil.pointInRect(x, y, bounds[i][0], bounds[i][1],
					bounds[i][2], bounds[i][3])) {
				if (isVisibleAt(i, x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The point must lie on a stored span, flagged or not, or inside a box; the bounds test is
	 * only a quick reject.
	 */
	private boolean isVisibleAt(int slot, int x, int y) {
		if (timestamps[slot] == 0) {
			return false;
		}
		if (state.tick - timestamps[slot] > 170) {
			return false;
		}
		if (state.tick - timestamps[slot] > 170) {
			return false;
		}
		if (!GameUtil.pointInRect(x, y, bounds[slot][0], bounds[slot][1],
				bounds[slot][2], bounds[slot][3])) {
			return false;
		}

		segmentCount = segmentCounts[slot];
		int n3 = 0;
		while (n3 < segmentCount) {
			if (GameUtil.pointOnLine(x, y, segments[slot][n3][0],
					segments[slot][n3][1], segments[slot][n3][2]
							- segments[slot][n3][0])) {
				return true;
			}
			n3++;
		}

		segmentCount = extraCounts[slot];
		n3 = 0;
		while (n3 < segmentCount) {
			if (GameUtil.pointInRect(x, y, extraSegments[slot][n3][0],
					extraSegments[slot][n3][1], extraSegments[slot][n3][2],
					extraSegments[slot][n3][3])) {
				return true;
			}
			n3++;
		}

		return false;
	}

}
