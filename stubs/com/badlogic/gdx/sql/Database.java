// Stand-in for the libGDX extension gdx-sqlite (com.badlogic.gdx.sql.Database), which no registry serves:
// one SQLite database file. setupDatabase() once, then openOrCreateDatabase() / closeDatabase() around the work.
// The forms with arguments bind them to the statement's '?' placeholders in order.
package com.badlogic.gdx.sql;

public interface Database {

	void setupDatabase();

	void openOrCreateDatabase() throws SQLiteGdxException;

	void closeDatabase() throws SQLiteGdxException;

	void execSQL(String sql) throws SQLiteGdxException;

	void execSQL(String sql, Object... args) throws SQLiteGdxException;

	DatabaseCursor rawQuery(String sql) throws SQLiteGdxException;

	DatabaseCursor rawQuery(String sql, String... args) throws SQLiteGdxException;
}
