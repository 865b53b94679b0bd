package game.database;

import com.badlogic.gdx.sql.Database;
import com.badlogic.gdx.sql.DatabaseFactory;
import com.badlogic.gdx.sql.SQLiteGdxException;

import game.core.Singleton;
import game.logging.GameLogModule;
import game.utils.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Owns the game's SQLite database and its tables. init() must run once Gdx.app exists, before any table is used.
 */
public class GameDatabaseModule implements Singleton {

    /**
     * On desktop a relative name lies in the user's home directory, on Android in the app's database directory.
     */
    private static final String DATABASE_NAME = "hardy.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Salt of every row checksum. It must never change: rows checked with another key read as tampered and are reset.
     */
    private static final String KEY = "b7e41c09d2f35a86";

    private static GameDatabaseModule INSTANCE;

    /**
     * Order matters: save stops at the first table that takes a model, and getTable returns the
     * first match.
     */
    private final List<DatabaseTable> tables = new ArrayList<>();
    private Database database;

    private GameDatabaseModule() {
    }

    public static GameDatabaseModule get() {
        if (INSTANCE == null) {
            INSTANCE = new GameDatabaseModule();
        }
        return INSTANCE;
    }

    @Override
    public void kill() {
        INSTANCE = null;
    }

    /**
     * Sets up the database and its tables, creating the tables that do not exist yet.
     */
    public void init() {
        init(DATABASE_NAME);
    }

    /**
     * @param databaseName the database file name, or an absolute path on desktop (the tests use a file of their own)
     */
    void init(String databaseName) {
        // No create or upgrade statement goes to the factory. Each table runs its own create
        // statement below.
        this.database = DatabaseFactory.getNewDatabase(databaseName, DATABASE_VERSION, null, null);
        this.database.setupDatabase();

        // Each call appends, so calling init twice registers every table twice.
        this.tables.add(new PlayerTable());
        this.tables.add(new ProceduralLevelTable());
        this.tables.add(new LevelProgressTable());

        // When the database cannot be opened, the tables stay registered but none is created or
        // checked.
        final Optional<Database> optDatabase = openDatabase();
        if (optDatabase.isPresent()) {
            try {
                // One statement per call: each create statement is run on its own.
                for (DatabaseTable table : this.tables) {
                    optDatabase.get().execSQL(table.getCreateStatement());
                    table.checkTable(optDatabase.get());
                }
            } catch (SQLiteGdxException e) {
                GameLogModule.get().log(Level.SEVERE, e);
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Opens the database; the caller closes it with {@link Database#closeDatabase()}.
     *
     * @return the open database, or empty when it is not set up or cannot be opened
     */
    public Optional<Database> openDatabase() {
        // Before init there is no database, so the result is empty.
        if (this.database != null) {
            try {
                this.database.openOrCreateDatabase();
                return Optional.of(this.database);
            } catch (SQLiteGdxException e) {
                GameLogModule.get().log(Level.SEVERE, e);
            }
        }
        return Optional.empty();
    }

    /**
     * Requires init: the database is null before it.
     */
    public void closeDatabase() {
        try {
            this.database.closeDatabase();
        } catch (SQLiteGdxException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }
    }

    /**
     * @return the key hashed into every row checksum, the same on every run and platform
     */
    public String getKey() {
        return KEY;
    }

    /**
     * Opens the database, runs the statement and closes the database.
     */
    public void exeSql(String sql) throws SQLiteGdxException {
        // Unlike openDatabase, an open failure here goes to the caller instead of being logged.
        this.database.openOrCreateDatabase();
        try {
            this.database.execSQL(sql);
        } finally {
            closeDatabase();
        }
    }

    /**
     * The first registered table that is an instance of the class, subclasses included.
     */
    public <T extends DatabaseTable> Optional<T> getTable(Class<T> tableClass) {
        for (DatabaseTable table : this.tables) {
            if (tableClass.isInstance(table)) {
                return Optional.of(tableClass.cast(table));
            }
        }
        return Optional.empty();
    }

    /**
     * Stores the model in the first table that takes it.
     *
     * @return false when no table takes the model
     */
    public boolean save(DatabaseModel model) {
        // Tables are tried in registration order: PlayerTable, ProceduralLevelTable,
        // LevelProgressTable.
        for (DatabaseTable table : this.tables) {
            if (table.save(model)) {
                return true;
            }
        }
        return false;
    }
}
