package game.mode.story.core;

import game.core.Game;
import game.database.LevelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one level of the level menu: its id, difficulty, the maps of its sub levels in
 * order and its {@link LevelModel} (lock state, stars and the limits as constraints 1 time,
 * 2 coins, 3 hearts, 4 gadgets).
 */
public class GameLevelDescription {

	private final int id;
	private final int difficulty;
	/** paths are read with Gdx.files.external instead of internal */
	private final boolean external;
	private final List<String> paths = new ArrayList<String>();
	private final LevelModel levelModel;
	private int visualLevelNumber;

	public GameLevelDescription(int id, int difficulty, boolean external) {
		this.id = id;
		this.difficulty = difficulty;
		this.external = external;
		// The menu number is 1-based, e.g. id 0 shows as 1, until setVisualLevelNumber changes it.
		this.visualLevelNumber = id + 1;
		this.levelModel = new LevelModel(id);
		this.levelModel.setLevelDifficulty(difficulty);
	}

	public int getId() {
		return id;
	}

	public int getDifficulty() {
		return difficulty;
	}

	/**
	 * The maps of the sub levels, played in list order.
	 */
	public List<String> getPaths() {
		// Returns the list itself, not a copy; GameLevelBuilder fills it through this getter.
		return paths;
	}

	public boolean isExternal() {
		return external;
	}

	/**
	 * Debug builds open every level that has a map.
	 */
	public boolean isDebugOpen() {
		// A map is also required, so levels without paths stay closed even in debug builds.
		return Game.DO_DEBUG && !paths.isEmpty();
	}

	public int getVisualLevelNumber() {
		return visualLevelNumber;
	}

	public void setVisualLevelNumber(int visualLevelNumber) {
		this.visualLevelNumber = visualLevelNumber;
	}

	public LevelModel getLevelModel() {
		return levelModel;
	}
}
