/*
 * Holds one level's id, difficulty, lock flag and two achievement sets. LevelProgressTable stores
 * only the id, the difficulty and the achievements, and the id and difficulty together pick the
 * stored rows.
 */
package game.database;

/**
 * A story level: what was achieved in it and the limits it sets (the constraints, from the level list, never stored).
 */
public class LevelModel implements DatabaseModel {

    private final int id;
    private int levelDifficulty;
    private boolean locked;
    private final LevelAchievements levelAchievements = new LevelAchievements();
    /**
     * Not final, unlike the achievements: setLevelConstrains puts the caller's own object here, so
     * the caller and this model share it.
     */
    private LevelAchievements levelConstrains = new LevelAchievements();

    public LevelModel(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public int getLevelDifficulty() {
        return this.levelDifficulty;
    }

    public void setLevelDifficulty(int levelDifficulty) {
        this.levelDifficulty = levelDifficulty;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public LevelAchievements getLevelAchievements() {
        return this.levelAchievements;
    }

    public LevelAchievements getLevelConstrains() {
        return this.levelConstrains;
    }

    public void setLevelConstrains(LevelAchievements levelConstrains) {
        this.levelConstrains = levelConstrains;
    }
}
