/*
 * Checks wrapText, the text reveal, countPages and drawPagedText against widths taken from the
 * default font, so the checks hold whatever that font measures.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameUtil's text wrapping and paging, measured with the device's default font. */
public class GameUtilTest {
	private static Font font;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		font = Font.getDefaultFont();
	}

	private static Vector lines(int count) {
		Vector lines = new Vector();
		for (int i = 0; i < count; i++) {
			lines.addElement("line");
		}
		return lines;
	}

	@Test
	public void wrapBreaksAtNewlinesWidthsAndBreakCharacters() {
		// A newline always ends a line, even when the width has room to spare.
		Vector lines = GameUtil.wrapText("ab\ncd", 150, "");
		assertEquals(2, lines.size());
		assertEquals("ab", lines.elementAt(0));
		assertEquals("cd", lines.elementAt(1));
		String text = "hello world foo bar baz qux";
		int width = font.stringWidth("hello worl");
		// With a space as the break character, every line but the last ends in a space and fits
		// the width, and the lines join back into the text unchanged. "hello world" is wider than
		// "hello worl", so the first line is "hello ".
		lines = GameUtil.wrapText(text, width, " ");
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			assertTrue(line, font.stringWidth(line) <= width);
			assertTrue(line, i == lines.size() - 1 || line.endsWith(" "));
			joined.append(line);
		}
		assertEquals(text, joined.toString());
		assertEquals("hello ", lines.elementAt(0));
		// Here there is no break character. A word one pixel too wide, and a run of narrow letters
		// followed by wide ones, must still be split so that every line fits.
		width = font.stringWidth("abcdefg") - 1;
		assertFits(GameUtil.wrapText("abcdefg\nxy", width, ""), width);
		width = font.stringWidth("iiiiiiiiii");
		assertFits(GameUtil.wrapText("iiiiiiiiiiWWWWW", width, ""), width);
	}

	private static void assertFits(Vector lines, int width) {
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(lines.elementAt(i) + " fits " + width, font.stringWidth((String) lines.elementAt(i)) <= width);
		}
	}

	@Test
	public void revealLaysOutManyShortLines() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 30; i++) {
			text.append("ab\n");
		}
		// Thirty two-letter lines are laid out in a 190x160 box; the reveal must report that it
		// has finished within 200 draws.
		GameUtil.textReveal.layout(text.toString(), font, 0, 0, 190, 160);
		boolean finished = false;
		for (int i = 0; i < 200 && !finished; i++) {
			finished = GameUtil.textReveal.drawReveal(Image.createImage(320, 240).getGraphics(), 0);
		}
		assertTrue(finished);
	}

	@Test
	public void pagesCountAndWrap() {
		// With ten lines to a page, countPages returns the last page's index. 25 lines make pages
		// 0 to 2, so it returns 2; 20 lines return 1; an empty list returns -1.
		int page = 10 * font.getHeight();
		assertEquals(2, GameUtil.countPages(lines(25), page));
		assertEquals(1, GameUtil.countPages(lines(20), page));
		assertEquals(-1, GameUtil.countPages(lines(0), page));
		assertEquals(3, GameUtil.drawPagedText(Image.createImage(320, 240).getGraphics(), "a\nb\nc\nd\ne\nf\ng", 0, 0, 100,
				3 * font.getHeight(), 4));
	}
}
