/*
 * Checks the three record-store singletons after one boot: RankingData keeps five name and score
 * pairs, LevelStore twelve unlock flags, and GameProgress seven item counts. Each test changes
 * memory and then reloads from the store, so a value that survives the reload was written by the
 * call under test. The tests share store contents, and the level test relies on the state the
 * first run's load left.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record stores: rankings, level unlocks and item counts. */
public class StoresTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
	}

	@Test
	public void rankingsInsertAboveTiesAndDropTheLast() {
		RankingData ranking = RankingData.getInstance();
		// 2100 ties James's score and goes above it, Michal's 1900 moves to last, and the old
		// fifth entry leaves the list.
		ranking.addScore(2100, "Tie");
		assertArrayEquals(new String[] {"Edison", "Bryant", "Tie", "James", "Michal"}, ranking.names);
		assertArrayEquals(new int[] {3000, 2700, 2100, 2100, 1900}, ranking.scores);
		// 100 is below all five scores, so the list is unchanged.
		ranking.addScore(100, "Low");
		assertEquals("Michal", ranking.names[4]);
		// Reopening rereads the store and overwrites this in-memory edit.
		ranking.names[2] = "Changed";
		ranking.open();
		ranking.close();
		assertEquals("read back from the store", "Tie", ranking.names[2]);
	}

	@Test
	public void levelUnlocksAreStoredAndReadOnLoad() {
		LevelStore levels = LevelStore.getInstance();
		assertArrayEquals("as the first run's load left them", new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, levels.levels);
		levels.load();
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, levels.levels);
		// unlock(2) and unlock(3) set indexes 1 and 2, so level numbers count from 1.
		levels.unlock(2);
		levels.unlock(3);
		levels.load();
		assertArrayEquals(new int[] {1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, levels.levels);
		levels.unlockAll();
		levels.load();
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, levels.levels);
	}

	@Test
	public void itemCountsStartAtZeroAndLoadBackInOrder() {
		GameProgress progress = GameProgress.getInstance();
		progress.load();
		assertEquals(0, progress.heartCount + progress.shareCount);
		GameProgress.save(1, 2, 3, 4, 5, 6, 7);
		// Zeroed in memory, so the load must bring 1 and 7 back from the store.
		progress.heartCount = 0;
		progress.shareCount = 0;
		progress.load();
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, new int[] {progress.heartCount, progress.shadowCount, progress.speedCount,
				progress.thunderCount, progress.timeCount, progress.giftsLeft, progress.shareCount});
	}
}
