package game.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows of column values to insert: put adds a column to the current row, end closes that row.
 */
public class ContentValues {

    private final List<HashMap<String, String>> rows = new ArrayList<>();
    private LinkedHashMap<String, String> row = new LinkedHashMap<>();

    public ContentValues put(String column, String value) {
        // A column put twice keeps the last value at its first position.
        this.row.put(column, value);
        return this;
    }

    public ContentValues end() {
        // The row goes in as it is. The new map keeps later puts out of closed rows.
        this.rows.add(this.row);
        this.row = new LinkedHashMap<>();
        return this;
    }

    /**
     * @return true when no row has been closed
     */
    public boolean isEmpty() {
        return this.rows.isEmpty();
    }

    /**
     * @return the closed rows, each with its columns in the order they were put
     */
    public List<HashMap<String, String>> getRows() {
        return this.rows;
    }
}
