package game.database;

/**
 * Marks a model that a {@link DatabaseTable} can store through {@link GameDatabaseModule#save(DatabaseModel)}.
 */
public interface DatabaseModel {
}
