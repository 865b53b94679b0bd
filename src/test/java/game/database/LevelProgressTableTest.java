/*
 * Saves level runs through LevelProgressTable on a fresh database and reads them back. It checks
 * that rows are keyed by level id together with difficulty, that they persist across a module
 * restart, and that a level whose rows were edited by SQL reads as empty until it is saved again.
 */
package game.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelProgressTableTest extends DatabaseTestBase {

	private LevelProgressTable table() {
		return GameDatabaseModule.get().getTable(LevelProgressTable.class).get();
	}

	/**
	 * Each saved run holds three achievements: 1 with 95, 2 with 30, and 3 with 2 after the
	 * overwrite.
	 */
	private LevelModel saveRun(int id, int difficulty) {
		LevelModel run = new LevelModel(id);
		run.setLevelDifficulty(difficulty);
		run.getLevelAchievements().setAchievement(1, 95);
		run.getLevelAchievements().setAchievement(2, 30);
		run.getLevelAchievements().setAchievement(3, 3);
		// overwrite replaces the hearts entry instead of adding a second one
		run.getLevelAchievements().setAchievement(3, 2, true);
		table().saveLevelProgress(run);
		return run;
	}

	@Test
	public void aSavedRunLoadsBackForItsLevelAndDifficultyOnly() {
		// A level that was never played still loads, as an empty model carrying the requested id
		// and difficulty.
		LevelModel unplayed = table().loadLevelModel(3, 1).get();
		assertEquals(3, unplayed.getId());
		assertEquals(1, unplayed.getLevelDifficulty());
		assertTrue(unplayed.getLevelAchievements().getAchievments().isEmpty());

		saveRun(3, 1);
		// restart opens a new module on the same file, so the loaded values must come from disk.
		restart();

		LevelModel loaded = table().loadLevelModel(3, 1).get();
		assertEquals(3, loaded.getLevelAchievements().getAchievments().size());
		assertEquals(95, loaded.getLevelAchievements().getAchievement(1).get().getValue());
		assertEquals(2, loaded.getLevelAchievements().getAchievement(3).get().getValue());
		// Level 3 at difficulty 2, and level 4 at difficulty 1, share no rows with the saved run
		// at level 3, difficulty 1.
		assertTrue(table().loadLevelModel(3, 2).get().getLevelAchievements().getAchievments().isEmpty());
		assertTrue(table().loadLevelModel(4, 1).get().getLevelAchievements().getAchievments().isEmpty());
	}

	@Test
	public void aLevelChangedByHandLosesItsProgress() throws Exception {
		saveRun(0, 1);
		// Changing one stored value by SQL makes the whole level read as empty, not only that
		// achievement; saving again brings all three back.
		GameDatabaseModule.get().exeSql("UPDATE LevelProgress SET value=1 WHERE achievement_id=1");

		assertTrue(table().loadLevelModel(0, 1).get().getLevelAchievements().getAchievments().isEmpty());
		saveRun(0, 1);
		assertEquals(3, table().loadLevelModel(0, 1).get().getLevelAchievements().getAchievments().size());
	}
}
