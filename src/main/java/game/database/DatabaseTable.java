package game.database;

import com.badlogic.gdx.sql.Database;

/**
 * A table registered with the {@link GameDatabaseModule}.
 */
public interface DatabaseTable {

    /**
     * @param databaseModel the model to store
     * @return true when this table stored the model, false when the model is not one of its own
     */
    boolean save(DatabaseModel databaseModel);

    /**
     * Called once at start, after the create statement, with the open database.
     */
    void checkTable(Database database);

    /**
     * @return one statement that creates the table if it does not exist
     */
    String getCreateStatement();

    /**
     * The name used in this table's statements. LevelProgressTable returns its TABLE constant.
     */
    String getName();
}
