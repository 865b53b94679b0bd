package game.mode.story.core;

import org.gag.software.framework.table.Table;

import game.database.LevelAchievements;
import game.database.SqlHelper;
import game.logging.GameLogModule;
import game.utils.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Singleton that builds the level list from cfg/levels.csv.
 * <p>
 * One row per level, columns (by header): id (0-based, the position in the list), difficulty,
 * paths (the sub level maps separated by '|'), maxTime (s), maxCoins, maxHearts, maxGadgets.
 * The four limits become the constraints 1 to 4 of the level model.
 * </p>
 */
public final class GameLevelBuilder {

	private static final String CFG_PATH = "cfg/levels.csv";
	private static final String COL_ID = "id";
	private static final String COL_DIFFICULTY = "difficulty";
	private static final String COL_PATHS = "paths";
	/** the limit columns, in the order of the constraint ids 1 to 4 */
	private static final String[] COL_LIMITS = { "maxTime", "maxCoins", "maxHearts", "maxGadgets" };

	private static final GameLevelBuilder INSTANCE = new GameLevelBuilder();

	public static GameLevelBuilder get() {
		return INSTANCE;
	}

	private GameLevelBuilder() { }

	/**
	 * Reads the configuration again on each call, so the caller gets a new list of new
	 * descriptions it may change. Level 0 starts unlocked, all others locked.
	 */
	public List<GameLevelDescription> getGameLevelDescriptions() {
		final List<GameLevelDescription> levels = new ArrayList<GameLevelDescription>();
		// A missing table yields an empty list, never null.
		final Optional<Table<String>> optTable = SqlHelper.getTableFromConfiguration(CFG_PATH);
		if (!optTable.isPresent()) {
			GameLogModule.get().log(Level.SEVERE, CFG_PATH + " contains no levels.");
			return levels;
		}
		final Table<String> table = optTable.get();
		for (int row = 0; row < table.size(); row++) {
			// parseInt throws NumberFormatException on a blank or non-numeric cell, which ends the
			// whole read.
			final int id = Integer.parseInt(table.get(row, COL_ID));
			final int difficulty = Integer.parseInt(table.get(row, COL_DIFFICULTY));
			// Always internal files, since the table has no column for external maps.
			final GameLevelDescription desc = new GameLevelDescription(id, difficulty, false);
			// The pipe is escaped because split takes a regex; e.g. "a.tmx | b.tmx" gives a.tmx
			// and b.tmx after trim.
			for (String path : table.get(row, COL_PATHS).split("\\|")) {
				desc.getPaths().add(path.trim());
			}
			final LevelAchievements constraints = desc.getLevelModel().getLevelConstrains();
			for (int i = 0; i < COL_LIMITS.length; i++) {
				// Constraint ids start at 1, e.g. maxCoins at index 1 becomes constraint 2.
				constraints.setAchievement(i + 1, Integer.parseInt(table.get(row, COL_LIMITS[i])));
			}
			// Only id 0 starts unlocked; saved progress is not read here.
			desc.getLevelModel().setLocked(id != 0);
			levels.add(desc);
		}
		return levels;
	}
}
