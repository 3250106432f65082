package unnamed;

import org.junit.Test;

/** Job 12, last level: clearing level 12 shows the ending; right soft leaves it. */
public class EndingTest {

	@Test
	public void clearingLevelTwelveShowsTheEnding() throws Exception {
		Phone.bootToMenu(false);
		LevelStore.getInstance().unlockAll();
		Phone.startLevel(12);
		Phone.play();
		Phone.trapHarmfulEnemies();
		Phone.waitUntil("the ending", () -> Phone.hudState() == 119 && GameUtil.slideState == 1);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("name entry or the menu", () -> Phone.game() == null || Phone.hudState() == 43);
	}
}
