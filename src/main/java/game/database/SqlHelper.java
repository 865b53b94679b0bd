package game.database;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.sql.Database;
import com.badlogic.gdx.sql.SQLiteGdxException;

import game.utils.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.gag.software.framework.table.Column;
import org.gag.software.framework.table.Row;
import org.gag.software.framework.table.Table;
import org.gag.software.tools.parsing.csv.CSVParser;

/**
 * helper class for SQL operations
 */
public final class SqlHelper {

    private SqlHelper() {
    }

    /**
     * inserts a row into the database
     *
     * @param database the database to insert into
     * @param table    the table to insert into
     * @param row      the row
     * @param start    the index at which to start
     * @param end      the index at which to end
     */
    public static void insert(final Database database, final DatabaseTable table, final Row<String> row, int start, int end) {

        final ContentValues contentValues = new ContentValues();
        // Columns from start up to but not including end go into one row, closed by end() after
        // the last put.
        while (start < end) {
            final Column<String> column = row.getColumns().get(start);
            contentValues.put(column.getName(), column.getValue());
            start++;
        }
        contentValues.end();

        insert(database, table, contentValues);
    }

    /**
     * inserts content values into the database
     *
     * @param database      the database to insert into
     * @param table         the table to insert into
     * @param contentValues the values to insert
     */
    public static void insert(Database database, final DatabaseTable table, final ContentValues contentValues) {

        // Each row becomes its own INSERT; a failed one is printed and the rest still run.
        for (HashMap<String, String> values : contentValues.getRows()) {

            String vals = createStringForValues(values);

            String table_name = table.getName();
            try {
                database.execSQL("INSERT INTO " + table_name + vals);
            } catch (SQLiteGdxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * creates a string from a given list of values
     * @param values the values
     * @return a string of the values
     */
    private static String createStringForValues(final HashMap<String, String> values) {
        final StringBuilder columns = new StringBuilder();
        final StringBuilder valuesToInsert = new StringBuilder();
        // Column order follows the map's key order, which is also used for the values, so each
        // name stays paired with its value.
        final Iterator<String> iterator = values.keySet().iterator();

        // Column names are written quoted the same way as values, e.g. ('item','value') VALUES
        // ('credits','5').
        columns.append("('");
        valuesToInsert.append("VALUES ('");

        int count = 0;
        while (iterator.hasNext()) {
            String col = iterator.next();
            String value = values.get(col);

            columns.append(col);
            // Values are pasted into the SQL text unescaped, so a value holding a quote character
            // changes the statement.
            valuesToInsert.append(value);
            count++;

            // Adds a separator after every entry but the last, and closes the lists after the
            // last; an empty map gives unclosed "('" lists.
            if (count < values.size()) {
                columns.append("','");
                valuesToInsert.append("','");
            } else {
                columns.append("') ");
                valuesToInsert.append("') ");
            }
        }

        return columns.toString() + valuesToInsert.toString();
    }

    /**
     * creates a where statement
     * @param row the where row with the arguments
     * @param start the index at which to start
     * @param end the index at which to end
     * @return a sql string of the where statement
     */
    public static String createWhereStatement(final Row<String> row, final int start, final int end) {

        int count = start;
        StringBuilder statement = new StringBuilder();
        // With start >= end this still yields a bare " WHERE ", which is not valid SQL.
        statement.append(" WHERE ");
        while (count < end) {
            final Column<String> column = row.getColumns().get(count);
            statement.append(column.getName());
            statement.append("='");
            statement.append(column.getValue());
            statement.append("' ");
            count++;

            // Conditions are joined with AND, e.g. item='credits' AND value='5'.
            if (count < end) {
                statement.append(" AND ");
            }
        }

        return statement.toString();
    }

    /**
     * creates an update statement
     * @param table the table to update
     * @param row the columns
     * @param where the where statement
     * @param start the index at which to start
     * @param end the index at which to end
     * @return a sql statement for a update
     */
    public static String createUpdateStatement(final DatabaseTable table, final Row<String> row, final String where, final int start, final int end) {

        int count = start;
        StringBuilder statement = new StringBuilder();
        statement.append("UPDATE ");
        statement.append(table.getName());
        statement.append(" ");
        statement.append(" SET ");

        while (count < end) {
            final Column<String> column = row.getColumns().get(count);
            statement.append(column.getName());
            statement.append("='");
            statement.append(column.getValue());
            statement.append("' ");
            count++;

            // Assignments are comma-separated, then the where text is appended as given, so an
            // empty where updates every row.
            if (count < end) {
                statement.append(" , ");
            }
        }

        statement.append(" ").append(where);

        return statement.toString();
    }

    /**
     * gets a model defined by a csv file
     * @param filename the csv file
     * @return Optional containing the model defined within the file
     */
    public static Optional<Table<String>> getTableFromConfiguration(String filename){
        // The stream is always closed in finally, even when parsing throws; a close failure is
        // only printed.
        final InputStream in = Gdx.files.internal(filename).read();
        try {
            CSVParser parser = new CSVParser();
            parser.parse(in);
            // Empty when the parser produced no model.
            return Optional.ofNullable(parser.getModel());
        }finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
