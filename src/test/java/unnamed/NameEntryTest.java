/*
 * Quits level 1 with a score of 2000, enters a name and checks that the score is stored in the
 * rankings and shown on their screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: quitting with a score that reaches the table asks for a name and stores it. */
public class NameEntryTest {

	@Test
	public void aQualifyingScoreIsStoredUnderTheEnteredName() throws Exception {
		Phone.playLevelOne();
		GameState.score = 2000;
		Phone.openPanel(Phone.RIGHT_SOFT, 15);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("name entry", () -> Phone.hudState() == 43 && GameUtil.slideState == 1);
		// Confirm with an empty name makes NameEntryScreen.handleKey return -1, so the panel stays
		// at 43.
		Phone.press(Phone.FIRE);
		assertEquals("no name, no confirm", 43, Phone.hudState());
		// Right adds A, down steps the letter to B and right adds B. Confirm then stores 2000
		// under "AB", which lands in the fourth row of the table.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the main menu", () -> Phone.game() == null && Phone.menuState() == -3 && Phone.menuTakesKeys());
		assertEquals("AB", RankingData.getInstance().names[3]);
		assertEquals(2000, RankingData.getInstance().scores[3]);
		Phone.openMenuItem(1);
		assertEquals("AB", ((String[]) Phone.get(Phone.menu(), "rankNames"))[3]);
	}
}
