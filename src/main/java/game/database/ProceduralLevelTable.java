/*
 * Stores the distance reached in procedural levels as a single "meters" row holding the value as
 * text and a digest over item name, database key and value. save inserts the row when checkMeters
 * finds none and updates it otherwise; loadProceduralLevelModel copies the stored float into a new
 * model. A digest mismatch is logged and answered by resetting the meters to zero and rewriting
 * the row. Reads and inserts open and close their own Database, while updates go through
 * GameDatabaseModule.exeSql.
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

import org.gag.software.framework.table.Column;
import org.gag.software.framework.table.Row;

public class ProceduralLevelTable implements DatabaseTable {
    public static final String TABLE = "ProceduralLevelProgress";

    /**
     * Makes no checks; the table's shape comes only from getCreateStatement.
     */
    @Override
    public void checkTable(Database database) {

    }

    public static final String COLUMN_ITEM = "item";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CHECKSUM = "checksum";

    /**
     * Zero-based positions in a SELECT * result, following the column order in TABLE_CREATE.
     */
    private static final int CURSOR_ITEM_COL = 0;
    private static final int CURSOR_VALUE_COL = 1;
    private static final int CURSOR_CHECKSUM_COL = 2;

    private static final String ITEM_METERS = "meters";

    private static final String TABLE_CREATE =
            "create table if not exists " + ProceduralLevelTable.TABLE + "("+
                    COLUMN_ITEM + " text not null," +
                    COLUMN_VALUE + " text not null," +
                    COLUMN_CHECKSUM + " text not null" +
                    ");";

    @Override
    public boolean save(DatabaseModel databaseModel) {
        boolean saved = false;
        // Exact class match, so a subclass of ProceduralLevelModel is refused and false is
        // returned.
        if (databaseModel.getClass() == ProceduralLevelModel.class) {
            saveProceduralLevelModel((ProceduralLevelModel) databaseModel);
            saved = true;
        }
        return saved;
    }

    private void saveProceduralLevelModel(final ProceduralLevelModel proceduralLevelModel) {
        try {
            // An empty result, whether from no row, an unopened database or a SQL error, leads to
            // an insert, because the update matches nothing without an existing row.
            if (!checkMeters().isPresent()) {
                insertMeters(proceduralLevelModel);
            }
            else {
                updateMeters(proceduralLevelModel);
            }
        }
        catch (InvalidChecksum invalidChecksum) {
            GameLogModule.get().log(Level.SEVERE, invalidChecksum);
            // The caller's meters are replaced by 0 before the rewrite, so the distance it carried
            // is not stored.
            if(invalidChecksum.getPlayerItemId().equals(ITEM_METERS)) {
                proceduralLevelModel.setMeters(0);
                updateMeters(proceduralLevelModel);
            }
        }
    }

    public ProceduralLevelModel loadProceduralLevelModel() {
        ProceduralLevelModel proceduralLevelModel = new ProceduralLevelModel();
        try {
            final Optional<Float> optMeters = checkMeters();
            // Without a stored row the model keeps the 0 set by its constructor.
            if (optMeters.isPresent()) {
                proceduralLevelModel.setMeters(optMeters.get());
            }
        } catch (InvalidChecksum invalidChecksum) {
            GameLogModule.get().log(Level.SEVERE, invalidChecksum);
            if(invalidChecksum.getPlayerItemId().equals(ITEM_METERS)) {
                proceduralLevelModel.setMeters(0);
                // Rewriting 0 with a fresh digest lets the next load pass the check.
                updateMeters(proceduralLevelModel);
            }
        }
        return proceduralLevelModel;
    }

    public Optional<Float> checkMeters() throws InvalidChecksum {
        // Returns the stored meters only when the digest matches, and empty when the database
        // cannot be opened, no row matches, a SQL error occurs or the digest algorithm is
        // unavailable.
        try {
            final Optional<Database> optDatabase = GameDatabaseModule.get().openDatabase();
            Database database;
            if(optDatabase.isPresent()){
                final String key = GameDatabaseModule.get().getKey();
                String where = "";
                {
                    // Produces " WHERE item='meters' ", so the query reads SELECT * FROM
                    // ProceduralLevelProgress WHERE item='meters'.
                    final Row<String> nameRow = new Row<>();
                    final Column<String> namecol = new Column<>();
                    namecol.setName(COLUMN_ITEM);
                    namecol.setValue(ITEM_METERS);
                    nameRow.getColumns().add(namecol);
                    where = SqlHelper.createWhereStatement(nameRow, 0, nameRow.size());
                }
                final String query = "SELECT * FROM " + TABLE + where;
                database = optDatabase.get();
                DatabaseCursor cursor = null;
                try {
                    cursor = database.rawQuery(query);
                    if (cursor.next()) {
                        // The text column is read as a float and then concatenated, which yields
                        // the same text as String.valueOf(float) used when writing; stored '12.5'
                        // is read as 12.5 and hashed as "meters" + key + "12.5".
                        final float value = cursor.getFloat(CURSOR_VALUE_COL);
                        final String checksum = IOUtil.getSHA256(ITEM_METERS + key + value);

                        if (!cursor.getString(CURSOR_CHECKSUM_COL).equals(checksum)) {
                            final InvalidChecksum invalidChecksum = new InvalidChecksum("player meters have invalid checksum");
                            invalidChecksum.setPlayerItemId(ITEM_METERS);
                            // Not caught by the SQLiteGdxException handler, so it propagates after
                            // the finally block closes the cursor and database.
                            throw invalidChecksum;
                        }

                        // Only the first matching row is used.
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
        } catch (java.security.NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }
        return Optional.empty();
    }

    /**
     * Rewrites value and checksum together; 12.5 gives a statement of the form UPDATE
     * ProceduralLevelProgress SET value='12.5', checksum='…' WHERE item='meters', and nothing
     * changes if the row was never inserted.
     */
    public void updateMeters(ProceduralLevelModel proceduralLevelModel) {
        try {
            final String key = GameDatabaseModule.get().getKey();

            Row<String> whereRow = new Row<>();
            {
                final Column<String> itemColumn = new Column<>();
                itemColumn.setName(COLUMN_ITEM);
                itemColumn.setValue(ITEM_METERS);
                whereRow.getColumns().add(itemColumn);
            }
            final String whereClause = SqlHelper.createWhereStatement(whereRow, 0, whereRow.size());

            Row<String> updateRow = new Row<>();
            {
                final Column<String> meterColumn = new Column<>();
                meterColumn.setName(COLUMN_VALUE);
                // String.valueOf(float) writes a whole distance such as 3 as "3.0", the same text
                // checkMeters rebuilds from getFloat.
                meterColumn.setValue(String.valueOf(proceduralLevelModel.getMeters()));
                updateRow.getColumns().add(meterColumn);
            }
            {
                final Column checksumColumn = new Column<>();
                checksumColumn.setName(COLUMN_CHECKSUM);
                // Built from the same text as the value column, so the row validates on the next
                // read.
                checksumColumn.setValue(IOUtil.getSHA256(ITEM_METERS + key + String.valueOf(proceduralLevelModel.getMeters())));
                updateRow.getColumns().add(checksumColumn);
            }

            final String update = SqlHelper.createUpdateStatement(ProceduralLevelTable.this, updateRow, whereClause, 0, updateRow.size());
            try{
                GameDatabaseModule.get().exeSql(update);
            }catch (SQLiteGdxException e){
                GameLogModule.get().log(Level.SEVERE, e);
            }

        } catch (java.security.NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }
    }

    public void insertMeters(ProceduralLevelModel proceduralLevelModel) {
        try {
            // The digest is computed before opening the database, so a NoSuchAlgorithmException
            // skips the insert.
            String checksum = IOUtil.getSHA256(ITEM_METERS + GameDatabaseModule.get().getKey() + String.valueOf(proceduralLevelModel.getMeters()));
            final ContentValues values = new ContentValues();
            // end() closes the row; SqlHelper.insert sends one INSERT for each finished row.
            values.put(COLUMN_ITEM, ITEM_METERS)
                    .put(COLUMN_VALUE, String.valueOf(proceduralLevelModel.getMeters()))
                    .put(COLUMN_CHECKSUM, checksum)
                    .end();

            if (!values.isEmpty()) {
                final Optional<Database> optDatabase = GameDatabaseModule.get().openDatabase();
                if (optDatabase.isPresent()) {
                    Database database = optDatabase.get();
                    try {
                        // SqlHelper.insert prints SQL errors itself, and the finally closes the
                        // database even if the insert throws.
                        SqlHelper.insert(database, ProceduralLevelTable.this, values);
                    } finally {
                        try {
                            database.closeDatabase();
                        } catch (SQLiteGdxException e) {
                            GameLogModule.get().log(Level.SEVERE, e);
                        }
                    }
                }
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        }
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
