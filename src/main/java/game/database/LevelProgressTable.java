/*
 * Reads and writes achievement rows per level through the database that GameDatabaseModule opens
 * and closes around each call. saveLevelProgress deletes the rows of a level and difficulty, then
 * inserts one checksummed row per achievement. loadLevelModel reads them back and recomputes each
 * checksum. On the first mismatch it clears the loaded achievements and deletes every row of that
 * level and difficulty. GameDatabaseModule.save reaches this table through save, which takes
 * exactly LevelModel.
 */
package game.database;

import com.badlogic.gdx.sql.Database;
import com.badlogic.gdx.sql.DatabaseCursor;
import com.badlogic.gdx.sql.SQLiteGdxException;

import game.logging.GameLogModule;
import game.utils.IOUtil;
import game.utils.Optional;

import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

/**
 * Stores the achievements of the last cleared run of each level and difficulty, one row per achievement, each with
 * a SHA-256 checksum over "level_id_difficulty_achievement", the key and the value text, like the other tables.
 */
public class LevelProgressTable implements DatabaseTable {

    public static final String TABLE = "LevelProgress";

    /**
     * There is no key or unique constraint, so a level and difficulty hold the rows of a single
     * save only because saveLevelProgress deletes before it inserts.
     */
    private static final String TABLE_CREATE =
            "create table if not exists " + TABLE + "(" +
                    "level_id integer not null," +
                    "difficulty integer not null," +
                    "achievement_id integer not null," +
                    "value integer not null," +
                    "checksum text not null" +
                    ");";

    private static final String SELECT =
            "SELECT achievement_id, value, checksum FROM " + TABLE + " WHERE level_id = ? AND difficulty = ?";
    private static final String DELETE = "DELETE FROM " + TABLE + " WHERE level_id = ? AND difficulty = ?";
    private static final String INSERT =
            "INSERT INTO " + TABLE + "(level_id, difficulty, achievement_id, value, checksum) VALUES (?, ?, ?, ?, ?)";

    /**
     * These indexes follow the column order of SELECT, not of the table.
     */
    private static final int CURSOR_ACHIEVEMENT_COL = 0;
    private static final int CURSOR_VALUE_COL = 1;
    private static final int CURSOR_CHECKSUM_COL = 2;

    @Override
    public boolean save(DatabaseModel databaseModel) {
        // The class must match exactly, so a subclass of LevelModel is refused here. True comes
        // back even when the write fails, since saveLevelProgress only logs its errors.
        if (databaseModel.getClass() == LevelModel.class) {
            saveLevelProgress((LevelModel) databaseModel);
            return true;
        }
        return false;
    }

    /**
     * Loads a fresh model of the level, with id and difficulty set, empty constraints and the stored achievements.
     *
     * @return the model, with no achievements when the level was never cleared or its rows failed their check;
     * empty when the database cannot be read
     */
    public Optional<LevelModel> loadLevelModel(int id, int difficulty) {
        final Optional<Database> optDatabase = GameDatabaseModule.get().openDatabase();
        if (!optDatabase.isPresent()) {
            return Optional.empty();
        }
        final Database database = optDatabase.get();
        final LevelModel model = new LevelModel(id);
        model.setLevelDifficulty(difficulty);
        try {
            final String key = GameDatabaseModule.get().getKey();
            // Ids are bound as strings, and SQLite applies numeric affinity when comparing them
            // with the integer columns.
            final DatabaseCursor cursor = database.rawQuery(SELECT, String.valueOf(id), String.valueOf(difficulty));
            try {
                while (cursor.next()) {
                    // The value stays text here because the checksum covers the exact decimal text
                    // that was written, for example "42" for 42; it is parsed only after the
                    // check.
                    final int achievementId = Integer.parseInt(cursor.getString(CURSOR_ACHIEVEMENT_COL));
                    final String value = cursor.getString(CURSOR_VALUE_COL);
                    // For level 3, difficulty 1, achievement 2 and value 120, the expected
                    // checksum is the SHA-256 of "level_3_1_2", then the key, then "120".
                    if (!cursor.getString(CURSOR_CHECKSUM_COL).equals(checksum(id, difficulty, achievementId, key, value))) {
                        final InvalidChecksum invalidChecksum = new InvalidChecksum("level progress has invalid checksum");
                        invalidChecksum.setPlayerItemId(item(id, difficulty, achievementId));
                        // One bad row ends the loop at once. The rows read before it are dropped
                        // in the catch below, so the model keeps either all stored achievements or
                        // none.
                        throw invalidChecksum;
                    }
                    // Without overwrite, setAchievement keeps the first row of a repeated
                    // achievement id and ignores the later ones.
                    model.getLevelAchievements().setAchievement(achievementId, Integer.parseInt(value));
                }
            } finally {
                // Closes the cursor before the catch below runs its delete on the same database.
                cursor.close();
            }
            return Optional.of(model);
        } catch (InvalidChecksum invalidChecksum) {
            GameLogModule.get().log(Level.SEVERE, invalidChecksum);
            // Like the other tables, a tampered level loses its progress: its rows are removed.
            model.getLevelAchievements().getAchievments().clear();
            try {
                // Removes every row of this level and difficulty, not only the bad one. A failure
                // here is only logged, and the empty model is still returned.
                database.execSQL(DELETE, id, difficulty);
            } catch (SQLiteGdxException e) {
                GameLogModule.get().log(Level.SEVERE, e);
            }
            return Optional.of(model);
        } catch (SQLiteGdxException | NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
            // Only a read or hash error gives empty. A level never cleared and a level reset by a
            // failed check both give a model with no achievements.
            return Optional.empty();
        } finally {
            // Runs on every path once the open has succeeded, the checksum reset included.
            GameDatabaseModule.get().closeDatabase();
        }
    }

    /**
     * Replaces the stored achievements of the run's level and difficulty with those of the run.
     */
    public void saveLevelProgress(LevelModel runModel) {
        final Optional<Database> optDatabase = GameDatabaseModule.get().openDatabase();
        if (!optDatabase.isPresent()) {
            return;
        }
        final Database database = optDatabase.get();
        final int id = runModel.getId();
        final int difficulty = runModel.getLevelDifficulty();
        try {
            final String key = GameDatabaseModule.get().getKey();
            // The old rows go first, so an achievement missing from this run is removed rather
            // than carried over from an earlier one.
            database.execSQL(DELETE, id, difficulty);
            for (LevelAchievement achievement : runModel.getLevelAchievements().getAchievments()) {
                final String value = String.valueOf(achievement.getValue());
                // The same text form of the value is both bound and hashed, matching the text that
                // loadLevelModel reads back and checks.
                database.execSQL(INSERT, id, difficulty, achievement.getId(), value,
                        checksum(id, difficulty, achievement.getId(), key, value));
            }
        } catch (SQLiteGdxException | NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        } finally {
            GameDatabaseModule.get().closeDatabase();
        }
    }

    /**
     * Names a row both in its checksum and in InvalidChecksum: level 3, difficulty 1 and
     * achievement 2 give "level_3_1_2".
     */
    private static String item(int id, int difficulty, int achievementId) {
        return "level_" + id + "_" + difficulty + "_" + achievementId;
    }

    /**
     * Both callers catch the NoSuchAlgorithmException: loading returns empty, and saving logs it
     * and stops.
     */
    private static String checksum(int id, int difficulty, int achievementId, String key, String value)
            throws NoSuchAlgorithmException {
        return IOUtil.getSHA256(item(id, difficulty, achievementId) + key + value);
    }

    /**
     * Nothing to check, since the create statement alone sets up this table.
     */
    @Override
    public void checkTable(Database database) {
    }

    @Override
    public String getCreateStatement() {
        return TABLE_CREATE;
    }

    @Override
    public String getName() {
        return TABLE;
    }
}
