/*
 * Opens the rankings from the main menu and compares the strings shown with RankingData's names
 * and scores. Scores must never rise from one row to the next, and fire returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: the rankings show RankingData's five entries, highest first. */
public class RankingsTest {

	@Test
	public void rankingsShowTheStoredTable() throws Exception {
		Phone.bootToMenu(false);
		Phone.openMenuItem(1);
		RankingData data = RankingData.getInstance();
		assertArrayEquals(data.names, (String[]) Phone.get(Phone.menu(), "rankNames"));
		String[] scores = (String[]) Phone.get(Phone.menu(), "rankScores");
		for (int i = 0; i < 5; i++) {
			assertEquals(String.valueOf(data.scores[i]), scores[i]);
			// Row 0 has nothing above it, so the order check starts at row 1.
			assertTrue(i == 0 || data.scores[i] <= data.scores[i - 1]);
		}
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the main menu", () -> Phone.menuState() == -3);
	}
}
