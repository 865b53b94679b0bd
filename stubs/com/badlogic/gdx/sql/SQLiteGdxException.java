// Stand-in for the libGDX extension gdx-sqlite (com.badlogic.gdx.sql.SQLiteGdxException), which no registry serves:
// the checked exception of every database operation.
package com.badlogic.gdx.sql;

public class SQLiteGdxException extends Exception {

	public SQLiteGdxException(String message) {
		super(message);
	}

	public SQLiteGdxException(Throwable cause) {
		super(cause);
	}

	public SQLiteGdxException(String message, Throwable cause) {
		super(message, cause);
	}
}
