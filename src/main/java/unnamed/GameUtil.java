/*
 * Shared helpers for a 320x240 MIDP screen: images and fonts loaded at class initialisation, hit
 * tests, a time-seeded random source, and frame-driven effects (intro, growing panel, tile wipe)
 * whose progress lives in public static fields, so each effect advances one step per call.
 * wrapText splits a string into a Vector of lines that drawLines or drawPage paint, while
 * drawWrappedText and drawPagedText measure and paint the raw string directly.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
	public static Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final java.util.Random random = new java.util.Random();
	public static final Image confirmImage = loadImage("/com/res/menu/queding.png");
	public static final Image backImage = loadImage("/com/res/menu/fanhui.png");
	public static final Image playImage = loadImage("/com/res/menu/dianbo.png");
	public static final Image itemImage = loadImage("/com/res/menu/daoju.png");
	public static final Image systemImage = loadImage("/com/res/menu/xitong.png");
	public static final Image closeImage = loadImage("/com/res/menu/x.png");

	/**
	 * Returns null after printing the path when the resource cannot be read, so any image field
	 * here may hold null.
	 */
	public static final Image loadImage(String res) {
		Image img = null;
		try {
			img = Image.createImage(res);
		}
		catch (IOException e) {
			System.out.println(res + "图片加载出错误");
		}
		return img;
	}

	/**
	 * Arguments run y, x, height, width for each rectangle. Edges are exclusive: rectangles that
	 * only touch, such as x1=0, w1=10 and x2=10, do not overlap.
	 */
	public static boolean rectsOverlap(int y1, int x1, int h1, int w1, int y2, int x2, int h2, int w2) {
		if (x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * True when the vertical segment at x2, spanning h2 pixels from y2, lies strictly inside the
	 * rectangle's x range and overlaps its y range; x2 equal to x1 does not count.
	 */
	public static boolean lineCrossesRect(int y1, int x1, int h1, int w1, int y2, int x2, int h2) {
		if (x1 < x2 && x1 + w1 > x2 && y1 + h1 > y2 && y1 < y2 + h2) {
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean pointInRect(int py, int px, int ry, int rx, int rh, int rw) {
		if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean pointOnLine(int py, int px, int y, int lineX, int length) {
		if (px == lineX && py >= y && py <= y + length) {
			return true;
		}
		else {
			return false;
		}
	}

	public static long randomSeed = 0L;

	/**
	 * Seeds the shared Random from the clock on first use, then maps a random int into 0..ubound-1
	 * by abs and modulo; ubound must be positive.
	 */
	public final static int randomInt(int ubound) {
		if (randomSeed == 0) {
			randomSeed = System.currentTimeMillis();
			random.setSeed(randomSeed);

		}
		return Math.abs(random.nextInt()) % ubound;
	}

	/**
	 * 开场动画用图片
	 */
	public static Image digitImage1 = loadImage("/com/res/menu/1.png");
	public static Image digitImage2 = loadImage("/com/res/menu/2.png");
	public static Image digitImage3 = loadImage("/com/res/menu/3.png");
	public static int frameCount = 0;
	public static boolean animating = false;
	public static int panelX = 94, imageX = panelX;
	public static int panelY = 94;
	public static int targetX = 160, targetY = 120;
	public static int currentX = targetX, currentY = targetY;;
	public static int slideOffsetX = 0, slideOffsetY = 0;
	public static int slideState = 0;
	public static boolean buttonPressed = false;
	public final static TextReveal textReveal = new TextReveal();
	public static Image topLeftImage = loadImage("/com/res/menu/tl.png");
	public static Image topRightImage = loadImage("/com/res/menu/tr.png");
	public static Image bottomLeftImage = loadImage("/com/res/menu/bl.png");
	public static Image bottomRightImage = loadImage("/com/res/menu/br.png");
	public static int wipeSize;
	public static boolean wipeInDone = true;
	public static boolean wipeOutStarted = false;
	public static boolean wipeOutActive = false;
	public static int pageIndex = 1;
	public static String[] pageLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};

	/**
	 * Draws one intro frame: clears to white, clips to the 140x38 panel and slides digitImage2
	 * left by 2 pixels per frame, so it has moved 136 pixels by frame 68, when imageX resets and
	 * -100 is returned. Frame 70 clears animating and frameCount. All other frames return -1.
	 */
	public static int runTransition(Graphics g) {
		frameCount++;
		g.setColor(16777215);
		g.fillRect(0, 0, 320, 240);
		g.setClip(panelX, panelY, 140, 38);
		g.drawImage(GameUtil.digitImage2, imageX, panelY + 9, 0);
		imageX -= 2;
		g.drawImage(GameUtil.digitImage1, panelX, panelY, 0);
		g.drawImage(GameUtil.digitImage3, panelX + 30, panelY + 10, 0);

		if (frameCount == 68) {
			imageX = panelX;
			return -100;
		}
		else if (frameCount == 70) {
			animating = false;
			frameCount = 0;
		}
		g.setClip(0, 0, 320, 240);
		return -1;
	}

	/**
	 * Runs as a per-frame state machine around (targetX, targetY). State 0 grows the panel, moving
	 * its corner by step and widening it by twice that, so it stays centred. State 1 waits for
	 * buttonPressed. State 2 shrinks the panel and returns 1 at the target, clearing buttonPressed;
	 * every other call returns -1. Vertical steps scale by height/width with integer division:
	 * width 80, height 60 and step 4 move 4 and 3 pixels per frame, and both axes finish after 20
	 * frames.
	 */
	public static int updateSlide(Graphics g, int width, int height, int step) {
		drawPanel(g, currentX, currentY, slideOffsetX, slideOffsetY, 0xff447877);

		switch (slideState) {
		case 0: // grow the panel from its center
			if (Math.abs(targetX - currentX) < width) {
				currentX -= step;
				slideOffsetX += 2 * step;
			}
			if (Math.abs(targetY - currentY) < height) {
				currentY -= (step * height) / width;
				slideOffsetY += 2 * ((step * height) / width);
			}
			if (Math.abs(targetX - currentX) >= width
					&& Math.abs(targetY - currentY) >= height)
				slideState = 1;
			break;
		case 1: // wait until buttonPressed is set
			if (buttonPressed)
				slideState = 2;
			break;
		case 2: // shrink the panel back
			if (Math.abs(targetX - currentX) > 0) {
				currentX += step;
				slideOffsetX -= 2 * step;
			}
			if (Math.abs(targetY - currentY) > 0) {
				currentY += (step * height) / width;
				slideOffsetY -= 2 * ((step * height) / width);
			}
			if (Math.abs(targetX - currentX) <= 0
					&& Math.abs(targetY - currentY) <= 0) {
				buttonPressed = false;
				return 1;
			}
			break;
		}
		return -1;
	}

	/**
	 * Three outlines stepped one pixel up-left thicken the top and left edges, and an inner
	 * outline sits 2 pixels in and 6 pixels smaller. The corner images go 3 pixels outside the
	 * top-left and 8 pixels in from the far edges.
	 */
	public static void drawPanel(Graphics g, int x, int y, int width,
			int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(0xffa0a0b4);
		g.drawRect(x, y, width, height);
		g.drawRect(x - 1, y - 1, width, height);
		g.drawRect(x - 2, y - 2, width, height);
		g.drawRect(x + 2, y + 2, width - 6, height - 6);
		g.drawImage(GameUtil.topLeftImage, x - 3, y - 3, 0);
		g.drawImage(GameUtil.topRightImage, (x - 8) + width, y - 3, 0);
		g.drawImage(GameUtil.bottomLeftImage, x - 3, (y - 8) + height, 0);
		g.drawImage(GameUtil.bottomRightImage, (x - 8) + width,
				(y - 8) + height, 0);
	}

	/**
	 * A caller starts the wipe by setting wipeInDone to false with wipeSize 0. Every third
	 * MainCanvas frame wipeSize grows by one, filling a square 2*wipeSize wide centred on each
	 * cell of a 21x16 grid of 16-pixel cells. At wipeSize 8 the squares span whole cells, and
	 * the out-phase takes over and shrinks them to 0 at the same rate.
	 */
	public static void drawWipe(Graphics g) {
		int i;
		int j;
		if (!wipeInDone) {
			g.setColor(16777215);
			if (MainCanvas.frameCount % 3L == 0L)
				wipeSize++;
			for (i = 15; i >= 0; i--) {
				for (j = 20; j >= 0; j--) {
					g.fillRect((j * 16 + 8) - wipeSize, (i * 16 + 8)
							- wipeSize, wipeSize << 1, wipeSize << 1);
				}
			}
			if (wipeSize << 1 >= 16) {
				wipeInDone = true;
				wipeOutActive = true;
				wipeOutStarted = true;
			}
		}
		if (wipeOutActive) {
			g.setColor(16777215);
			if (MainCanvas.frameCount % 3L == 0L) {
				wipeSize--;
			}
			for (i = 15; i >= 0; i--) {
				for (j = 20; j >= 0; j--) {
					g.fillRect((j * 16 + 8) - wipeSize, (i * 16 + 8)
							- wipeSize, wipeSize << 1, wipeSize << 1);
				}
			}
			if (wipeSize == 0) {
				wipeOutActive = false;
			}
		}
	}

	/**
	 * Each string goes one default-font line height below the previous one, starting at (x, y).
	 */
	public static void drawLines(Vector lines, Graphics g, int x, int y) {
		g.setColor(0xff44942c);
		g.setFont(Font.getDefaultFont());

		for (int i = 0; i < lines.size(); i++) {
			// 行为i，对应的文字为lines.elementAt(i)
			g.drawString((String) lines.elementAt(i), x, y
					+ Font.getDefaultFont().getHeight() * i,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Breaks each line at a newline if the text before it fits. Otherwise it steps from the
	 * previous line's length, one character shorter or longer, until the prefix fits and one more
	 * character would not. With breakChars it then backs up to just after the last break
	 * character, keeping the width break if none is found. An exception ends the loop and returns
	 * the lines built so far.
	 */
	public static Vector wrapText(String theText, int width, String breakChars) {
		Font wrapFont = Font.getDefaultFont();
		Vector lines = new Vector();
		// the width search starts from the previous line's length
		int start = 1;

		try {
			while (theText.equals("") == false) {
				int str_index = theText.indexOf("\n");
				if (str_index > 0
						&& wrapFont.stringWidth(theText.substring(0, str_index)) > width)
					str_index = -1;

				if (str_index == -1) {
					if (start >= theText.length() && wrapFont.stringWidth(theText) <= width)
						str_index = theText.length();
					else {
						str_index = Math.max(1, Math.min(start, theText.length() - 1));
						int direction;
						if (wrapFont.stringWidth(theText.substring(0, str_index)) > width) {
							direction = -1;
						}
						else {
							direction = 1;
						}
						if (str_index < theText.length()) {
							while (true) {
								if ((wrapFont.stringWidth(theText.substring(0,
										str_index)) <= width)
										&& (wrapFont.stringWidth(theText.substring(
												0, str_index + 1)) > width)) {
									break;
								}

								str_index += direction;

								if (str_index == theText.length()) {
									// Reached the end of the string
									break;
								}
							}
						}
					}

					// Example: if ten characters fit, "hello world foo" with breakChars " " first
					// breaks after "hello worl", then backs up past the space, giving "hello " and
					// "world foo".
					if (breakChars.equals("") == false) {
						int possibleBreak = str_index;

						if (str_index < theText.length()) {
							do {
								String overflowReal = theText.substring(
										str_index - 1, str_index);

								// break the line right after a break character
								if (breakChars.indexOf(overflowReal) != -1) {
									break;
								}
							} while (--str_index != 0);

							// no break character found: keep the width-based break
							if (str_index == 0)
								str_index = possibleBreak;
						}
					}
				}

				start = str_index;

				// We add the string up to <str_index>
				lines.addElement(theText.substring(0, str_index));

				// Check to see if this is the end of the text
				if (str_index == theText.length()) {
					theText = "";
				}
				else {

					// We cut the part of the string processed
					theText = theText.substring(str_index);
					String text1 = theText.substring(0, 1);

					// Drops the newline that ended this line so it does not start the next one.
					if (text1.equals("\n")) {
						theText = theText.substring(1);
					}
				}
			}
		}
		catch (Exception e) {
			System.out.println("getSubsection:" + e);
		}
		return lines;
	}

	/**
	 * pagenum is 1-based, and a page holds totalHeight / font height lines. Below the text,
	 * "current / total" is centred on MenuScreen.aboutWidth / 2, with the current number drawn
	 * only when up is 0. Both numbers must stay within 0..30, the range of pageLabels.
	 */
	public static void drawPage(Vector lines, Graphics g, int ntlX, int ntlY,
			int totalHeight, int pagenum, int up) {
		pagenum--; // 页码从 1 开始

		Font f = Font.getDefaultFont();
		g.setFont(f);

		int linesOnScreen = totalHeight / f.getHeight();
		for (int i = pagenum * linesOnScreen; i < ((pagenum * linesOnScreen)
				+ linesOnScreen) && i < lines.size(); i++) {
			if (pagenum == 0) {
				g.drawString((String) lines.elementAt(i), ntlX, ntlY
						+ f.getHeight() * i, Graphics.LEFT | Graphics.TOP);
			}
			else {
				g.drawString((String) lines.elementAt(i), ntlX, ntlY
						+ f.getHeight() * (i % (pagenum * linesOnScreen)),
						Graphics.LEFT | Graphics.TOP);
			}
		}

		if (up == 0) {
			g.drawString(pageLabels[(pagenum + 1)], ntlX + MenuScreen.aboutWidth / 2 - 10, ntlY
					+ totalHeight - f.getHeight() + 30 - 5, Graphics.HCENTER
					| Graphics.BOTTOM);
		}

		g.drawString("/", ntlX + MenuScreen.aboutWidth / 2, ntlY + totalHeight - f.getHeight() + 30 - 5,
				Graphics.HCENTER | Graphics.BOTTOM);

		g.drawString(pageLabels[(countPages(lines, totalHeight) + 1)], ntlX + MenuScreen.aboutWidth / 2 + 10, ntlY
				+ totalHeight - f.getHeight() + 30 - 5, Graphics.HCENTER
				| Graphics.BOTTOM);
	}

	/**
	 * Returns the zero-based index of the last page: 25 lines at 10 per page give 2, 20 lines give
	 * 1, and an empty vector gives -1; drawPage adds 1 to show the total.
	 */
	public static int countPages(Vector lines, int totalHeight) {
		Font f = Font.getDefaultFont();

		int numlines = lines.size();
		int visiblesize = totalHeight / f.getHeight();
		int pages = 0;
		pages = numlines / visiblesize;
		if (numlines % visiblesize == 0)
			pages--;

		return pages;
	}

	/**
	 * A line ends at a newline, which is consumed, or where one more character would reach width.
	 * Lines are drawn lineOffset pixels higher inside the box's clip, so lineOffset scrolls the
	 * text. Returns 0 when all lines fit in height / lineHeight rows, otherwise the full text
	 * height: 8 lines of 20 pixels in a 100-pixel box give 160.
	 */
	public final static int drawWrappedText(Graphics g, String str, int left,
			int top, int width, int height, int color, int lineOffset) {
		boolean paintEnabled = false;
		Font f = Font.getDefaultFont();
		int lineHeight = f.getHeight();
		char ch;

		g.setClip(left, top, width, height);
		g.setColor(color);

		int len = str.length();
		int p = 0, size = 0, index = 0;

		while (p < len) {
			while ((ch = str.charAt(p + size)) != '\n'
					&& f.substringWidth(str, p, size + 1) < width) {
				size++;

				if (p + size >= len) {
					break;
				}
			}

			// Rendering the text at (x, y + (i * lineHeight) - lineOffset)
			g.drawSubstring(str, p, size, left, top + (lineHeight * index)
					- lineOffset, Graphics.LEFT | Graphics.TOP);

			if (ch == '\n') {
				p += size + 1;
			}
			else {
				p += size;
			}
			size = 0;
			index++;
			if (index > (height / lineHeight)) {
				paintEnabled = true;
			}
		}

		if (paintEnabled) {
			index = ((height / lineHeight) * lineHeight)
					+ ((index - (height / lineHeight)) * lineHeight);
		}
		else {
			index = 0;
		}

		g.setClip(0, 0, 320, 240);
		return index;
	}

	/**
	 * Counts lines by the same rule as drawWrappedText, rounds lines / rows up to totalPages and
	 * wraps page into 1..totalPages: 7 lines in 3 rows make 3 pages, and page 4 shows page 1. It
	 * draws that page through drawWrappedText, using a clip of whole rows and the height of the
	 * preceding pages as lineOffset, then draws "<- n / total ->" in white one row below. page
	 * must be at least 1 and str non-empty, since totalPages is a divisor.
	 */
	public final static int drawPagedText(Graphics g, String str, int left,
			int top, int width, int height, int page) {
		Font f = Font.getDefaultFont();
		int lineHeight = f.getHeight();

		char ch;
		int numVislines = height / lineHeight;
		int len = str.length();
		int p = 0, size = 0, index = 0;

		while (p < len) {
			while ((ch = str.charAt(p + size)) != '\n'
					&& f.substringWidth(str, p, size + 1) < width) {
				size++;

				if (p + size >= len) {
					break;
				}
			}

			if (ch == '\n') {
				p += size + 1;
			}
			else {
				p += size;
			}
			size = 0;
			index++;
			if (index > (height / lineHeight)) {
			}
		}

		int totalPages = (index / (height / lineHeight))
				+ ((index % (height / lineHeight)) == 0 ? 0 : 1);
		int currentPage = ((page - 1) % totalPages) + 1;

		int WW = (height / lineHeight) * lineHeight;

		drawWrappedText(g, str, left, top, width, WW, g.getColor(),
				(currentPage - 1) * (height / lineHeight) * lineHeight);

		g.setClip(0, 0, 320, 240);

		g.setColor(0xffffff);
		g.drawString("<-", left + width / 2 - 10
				- g.getFont().getSize(), top
				+ (numVislines + 1) * lineHeight, Graphics.HCENTER
				| Graphics.BOTTOM);

		g.drawString(pageLabels[currentPage], left + width / 2 - 10, top
				+ (numVislines + 1) * lineHeight, Graphics.HCENTER
				| Graphics.BOTTOM);

		g.drawString("/", left + width / 2, top + (numVislines + 1)
				* lineHeight, Graphics.HCENTER | Graphics.BOTTOM);

		g.drawString(pageLabels[totalPages], left + width / 2 + 10, top
				+ (numVislines + 1) * lineHeight, Graphics.HCENTER
				| Graphics.BOTTOM);

		g.drawString("->", left + width / 2 + 10 + 2
				+ g.getFont().getSize(), top
				+ (numVislines + 1) * lineHeight, Graphics.HCENTER
				| Graphics.BOTTOM);

		return totalPages;
	}

	/**
	 * Always draws six digit images, right-aligned: the units digit starts at x - spacer - 1, and
	 * each higher place sits spacer + 1 pixels further left. Anchor 20 is TOP | LEFT, and num must
	 * be 0..999999.
	 */
	public final static void drawNumberPadded(Graphics g, Image[] numbers,
			int x, int y, int num, int spacer) {
		g.drawImage(numbers[num / 100000], x - 6 * spacer - 6, y, 20);
		int digit = (num % 100000) / 10000;
		g.drawImage(numbers[digit], x - 5 * spacer - 5, y, 20);
		if (num / 1000 > 0) {
			digit = (num % 10000) / 1000;
		}
		g.drawImage(numbers[digit], x - 4 * spacer - 4, y, 20);
		g.drawImage(numbers[(num % 1000) / 100], x - 3 * spacer - 3, y, 20);
		g.drawImage(numbers[(num % 100) / 10], x - 2 * spacer - 2, y, 20);
		g.drawImage(numbers[num % 10], x - 1 * spacer - 1, y, 20);
	}

	/**
	 * A place is drawn only when num reaches it, so leading zeros are skipped but the units digit
	 * always shows: 305 with spacer 2 puts '3' at x-9, '0' at x-6 and '5' at x-3.
	 */
	public final static void drawNumber(Graphics g, Image[] numbers, int x,
			int y, int num, int spacer) {
		int digit = num / 100000;
		if (digit > 0) {
			g.drawImage(numbers[digit], x - 6 * spacer - 6, y, 20);
		}
		if (num / 10000 > 0) {
			g.drawImage(numbers[(num % 100000) / 10000], x - 5 * spacer - 5, y, 20);
		}
		if (num / 1000 > 0) {
			g.drawImage(numbers[(num % 10000) / 1000], x - 4 * spacer - 4, y, 20);
		}
		if (num / 100 > 0) {
			g.drawImage(numbers[(num % 1000) / 100], x - 3 * spacer - 3, y, 20);
		}
		if (num / 10 > 0) {
			g.drawImage(numbers[(num % 100) / 10], x - 2 * spacer - 2, y, 20);
		}
		g.drawImage(numbers[num % 10], x - 1 * spacer - 1, y, 20);

	}

	public static final void log(String string) {
		System.out.println(string);
	}
}
