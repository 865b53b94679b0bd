/*
 * Persists the player's credits as one row of a key-value table whose rows hold an item name, its
 * value as text, and a digest built from the item name, the database key and the value. Saving
 * first reads the row through checkCredits, then inserts it when absent or updates it when
 * present; loading reads the same row into a new PlayerModel. When the stored digest does not
 * match, both paths log the failure, reset the credits to zero and rewrite the row with a fresh
 * digest. Reads and inserts open and close their own Database, while updates go through
 * GameDatabaseModule.exeSql.
 */
package game.database;

import com.badlogic.gdx.sql.Database;
import com.badlogic.gdx.sql.DatabaseCursor;
import com.badlogic.gdx.sql.SQLiteGdxException;

import game.logging.GameLogModule;
import game.utils.IOUtil;
import game.utils.Optional;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import org.gag.software.framework.table.Column;
import org.gag.software.framework.table.Row;

public class PlayerTable implements DatabaseTable {

    public static final String TABLE = "PlayerData";
    /**
     * The column constants are declared below but are compile-time constants, so their text is
     * folded in here; the column order item, value, checksum is what the cursor indices 0, 1 and 2
     * rely on.
     */
    private static final String TABLE_CREATE =
            "create table if not exists " + PlayerTable.TABLE + "("+
                    PlayerTable.COLUMN_ITEM + " text not null," +
                    PlayerTable.COLUMN_VALUE + " text not null," +
                    PlayerTable.COLUMN_CHECKSUM + " text not null" +
                    ");";

    public static final String COLUMN_ITEM = "item";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CHECKSUM = "checksum";

    private static final int CURSOR_ITEM_COL = 0;
    private static final int CURSOR_VALUE_COL = 1;
    private static final int CURSOR_CHECKSUM_COL = 2;

    /**
     * items
     */
    private static final String ITEM_CREDITS = "credits";

    @Override
    public boolean save(DatabaseModel databaseModel) {
        boolean saved = false;
        // An exact class comparison, so a subclass of PlayerModel is refused and false is returned
        // without touching the database.
        if (databaseModel.getClass() == PlayerModel.class) {

            this.savePlayerModel((PlayerModel) databaseModel);

            saved = true;
        }

        return saved;
    }

    private void savePlayerModel(final PlayerModel playerModel) {
        try {
            // An empty result here comes from a missing row, an unopened database or a SQL error,
            // and leads to an insert, since the update statement changes nothing when no row
            // matches.
            if (!checkCredits().isPresent()) {
                insertCredits(playerModel);
            } else {
                updateCredits(playerModel);
            }
        } catch (InvalidChecksum invalidChecksum) {
            GameLogModule.get().log(Level.SEVERE, invalidChecksum);
            // Only a credits failure is repaired; the caller's model is overwritten with zero, so
            // the credits it carried are discarded rather than saved.
            if (invalidChecksum.getPlayerItemId().equals(ITEM_CREDITS)) {
                playerModel.setCredits(BigInteger.ZERO);
                updateCredits(playerModel);
            }
        }
    }

    /**
     * loads the player model
     *
     * @return the player model
     */
    public PlayerModel loadPlayerModel() {
        PlayerModel model = new PlayerModel();
        try {
            final Optional<String> optCredits = checkCredits();
            if (optCredits.isPresent()) {
                // Parses the stored text back, so "150" written by insertCredits or updateCredits
                // becomes 150 again.
                model.setCredits(new BigInteger(optCredits.get()));
            }
        } catch (InvalidChecksum invalidChecksum) {
            GameLogModule.get().log(Level.SEVERE, invalidChecksum);
            if (invalidChecksum.getPlayerItemId().equals(ITEM_CREDITS)) {
                model.setCredits(BigInteger.ZERO);
                // Writing zero with a fresh digest lets the next load pass the check.
                updateCredits(model);
            }
        }
        return model;
    }

    /**
     * Checks the credits
     *
     * @return optional containing credit amount
     */
    public Optional<String> checkCredits() throws InvalidChecksum {
        // Returns the credits text only when its digest matches, and empty when the database
        // cannot be opened, no row matches, a SQL error occurs or the digest algorithm is
        // unavailable.
        try {
            final Optional<Database> optDatabase = GameDatabaseModule.get().openDatabase();
            Database database;
            if (optDatabase.isPresent()) {

                final String key = GameDatabaseModule.get().getKey();

                String where = "";
                {
                    // With one column SqlHelper builds " WHERE item='credits' ", so the query
                    // reads SELECT * FROM PlayerData WHERE item='credits'.
                    final Row<String> nameRow = new Row<>();
                    final Column<String> nameColumn = new Column<>();
                    nameColumn.setName(COLUMN_ITEM);
                    nameColumn.setValue(ITEM_CREDITS);
                    nameRow.getColumns().add(nameColumn);

                    where = SqlHelper.createWhereStatement(nameRow, 0, nameRow.size());
                }

                final String query = "SELECT * FROM " + TABLE + where;
                database = optDatabase.get();
                DatabaseCursor cursor = null;
                try {
                    cursor = database.rawQuery(query);
                    // Only the first matching row is read; any further credits rows are ignored.
                    if (cursor.next()) {
                        final String value = cursor.getString(CURSOR_VALUE_COL);

                        // Same digest input as updateCredits and insertCredits use, so a value
                        // changed without recomputing the digest fails the comparison below.
                        final String checksum = IOUtil.getSHA256(ITEM_CREDITS + key + value);

                        if (!cursor.getString(CURSOR_CHECKSUM_COL).equals(checksum)) {
                            final InvalidChecksum invalidChecksum = new InvalidChecksum("player credits have invalid checksum");
                            invalidChecksum.setPlayerItemId(ITEM_CREDITS);
                            // InvalidChecksum is not caught by the SQLiteGdxException handler; it
                            // leaves the method after the finally block has closed the cursor and
                            // database.
                            throw invalidChecksum;
                        }

                        return Optional.of(value);
                    }
                } catch (SQLiteGdxException e) {
                    GameLogModule.get().log(Level.SEVERE, e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    try {
                        if (database != null) {
                            database.closeDatabase();
                        }
                    } catch (SQLiteGdxException e) {
                        GameLogModule.get().log(Level.SEVERE, e);
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }

        return Optional.empty();
    }

    /**
     * updates credit entry in the Data Base
     */
    public void updateCredits(PlayerModel playerModel) {
        // Rewrites value and checksum in one statement; for credits 150 it has the form UPDATE
        // PlayerData SET value='150', checksum='…' WHERE item='credits', and it changes no row if
        // the credits row was never inserted.
        try {
            final String key = GameDatabaseModule.get().getKey();

            Row<String> whereRow = new Row<>();
            {
                final Column<String> itemColumn = new Column<>();
                itemColumn.setName(COLUMN_ITEM);
                itemColumn.setValue(ITEM_CREDITS);
                whereRow.getColumns().add(itemColumn);
            }
            final String whereClause = SqlHelper.createWhereStatement(whereRow, 0, whereRow.size());

            Row<String> updateRow = new Row<>();
            {
                final Column<String> creditsColumn = new Column<>();
                creditsColumn.setName(COLUMN_VALUE);
                creditsColumn.setValue(String.valueOf(playerModel.getCredits()));
                updateRow.getColumns().add(creditsColumn);
            }
            {
                final Column checksumColumn = new Column<>();
                checksumColumn.setName(COLUMN_CHECKSUM);
                checksumColumn.setValue(IOUtil.getSHA256(ITEM_CREDITS + key + playerModel.getCredits().toString()));
                updateRow.getColumns().add(checksumColumn);
            }

            final String update = SqlHelper.createUpdateStatement(PlayerTable.this, updateRow, whereClause, 0, updateRow.size());
            try {
                GameDatabaseModule.get().exeSql(update);
            } catch (SQLiteGdxException e) {
                GameLogModule.get().log(Level.SEVERE, e);
            }

        } catch (NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }
    }

    /**
     * inserts credits in Data Base
     *
     * @param playerModel the model holding the credits to insert
     */
    public void insertCredits(PlayerModel playerModel) {
        try {
            // The digest is computed before any database is opened, so a NoSuchAlgorithmException
            // skips the insert entirely.
            String checksum = IOUtil.getSHA256(ITEM_CREDITS + GameDatabaseModule.get().getKey() + playerModel.getCredits().toString());
            final ContentValues values = new ContentValues();
            // end() closes the row being built; SqlHelper.insert issues one INSERT for each row
            // returned by getRows().
            values.put(COLUMN_ITEM, ITEM_CREDITS)
                    .put(COLUMN_VALUE, String.valueOf(playerModel.getCredits()))
                    .put(COLUMN_CHECKSUM, checksum)
                    .end();

            if (!values.isEmpty()) {
                final Optional<Database> optDatabase = GameDatabaseModule.get().openDatabase();
                if (optDatabase.isPresent()) {
                    Database database = optDatabase.get();
                    try {
                        // SQL errors are caught and printed inside SqlHelper.insert, and the
                        // finally closes the database even if the insert throws.
                        SqlHelper.insert(database, PlayerTable.this, values);
                    } finally {
                        try {
                            database.closeDatabase();
                        } catch (SQLiteGdxException e) {
                            GameLogModule.get().log(Level.SEVERE, e);
                        }
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }
    }

    @Override
    public void checkTable(final Database database) {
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
