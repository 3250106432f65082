package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Name entry for a score that reaches the rankings, drawn inside GameMenuScreen's open panel. Up
 * and down pick a letter, right adds it, left takes the last one back, and confirm stores the
 * score under the name.
 */
public final class NameEntryScreen {
	private StringBuffer name = new StringBuffer();
	private char letter = 'A';

	public final void paint(Graphics g) {
		g.setFont(GameUtil.largeFont);
		g.setColor(0xFFFFFF);
		g.drawString("\u8bf7\u8f93\u5165\u59d3\u540d", 160, 60, Graphics.HCENTER | Graphics.TOP);
		g.drawString(name.toString() + letter, 160, 100, Graphics.HCENTER | Graphics.TOP);
		g.drawString(String.valueOf(GameState.score), 160, 140, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Returns 1 once the score is stored; confirm with no name entered does nothing.
	 */
	public final int handleKey(int key) {
		switch (key) {
			case -1:
			case 50:
				letter = letter == 'A' ? 'Z' : (char) (letter - 1);
				break;
			case -2:
			case 56:
				letter = letter == 'Z' ? 'A' : (char) (letter + 1);
				break;
			case -4:
			case 54:
				if (name.length() < 8) {
					name.append(letter);
				}
				break;
			case -3:
			case 52:
				if (name.length() > 0) {
					name.setLength(name.length() - 1);
				}
				break;
			case -6:
			case -5:
			case 53:
				if (name.length() > 0) {
					RankingData.getInstance().addScore(GameState.score, name.toString());
					return 1;
				}
				break;
			default:
				break;
		}
		return -1;
	}

	public final void release() {
		name = null;
	}
}
