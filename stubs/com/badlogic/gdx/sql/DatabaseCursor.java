// Stand-in for the libGDX extension gdx-sqlite (com.badlogic.gdx.sql.DatabaseCursor), which no registry serves:
// the rows of a query, read one after the other. Column indexes are 0-based, in the order of the query's columns.
package com.badlogic.gdx.sql;

public interface DatabaseCursor {

	/** Moves to the next row; false when there is none. Must be called before the first row is read. */
	boolean next();

	String getString(int columnIndex);

	float getFloat(int columnIndex);

	void close();
}
