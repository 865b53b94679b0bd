// Stand-in for the Android backend of the libGDX extension gdx-sqlite, which no registry serves: a Database over
// android.database.sqlite. The file lies in the app's database directory (Context.getDatabasePath(dbName));
// the Context is the running AndroidApplication (Gdx.app).
package com.badlogic.gdx.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.badlogic.gdx.Gdx;

/**
 * Runs SQL through Android's SQLiteDatabase, opened writable by the SQLiteOpenHelper that
 * setupDatabase builds; calls made while it is closed throw SQLiteGdxException.
 */
class AndroidDatabase implements Database {

	private final String dbName;
	private final int dbVersion;
	private SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	AndroidDatabase(String dbName, int dbVersion) {
		this.dbName = dbName;
		this.dbVersion = dbVersion;
	}

	@Override
	public void setupDatabase() {
		helper = new SQLiteOpenHelper((Context) Gdx.app, dbName, null, dbVersion) {
			// These empty hooks run no create or upgrade statement, unlike gdx-sqlite, which runs
			// the factory's queries here.
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Override
	public void openOrCreateDatabase() throws SQLiteGdxException {
		try {
			database = helper.getWritableDatabase();
		} catch (SQLException e) {
			throw new SQLiteGdxException("Cannot open " + dbName, e);
		}
	}

	@Override
	public void closeDatabase() throws SQLiteGdxException {
		try {
			helper.close();
		} catch (SQLException e) {
			throw new SQLiteGdxException(e);
		} finally {
			database = null;
		}
	}

	@Override
	public void execSQL(String sql) throws SQLiteGdxException {
		execSQL(sql, new Object[0]);
	}

	@Override
	public void execSQL(String sql, Object... args) throws SQLiteGdxException {
		try {
			open().execSQL(sql, args);
		} catch (SQLException e) {
			throw new SQLiteGdxException(sql, e);
		}
	}

	@Override
	public DatabaseCursor rawQuery(String sql) throws SQLiteGdxException {
		return rawQuery(sql, new String[0]);
	}

	@Override
	public DatabaseCursor rawQuery(String sql, String... args) throws SQLiteGdxException {
		try {
			return new AndroidCursor(open().rawQuery(sql, args));
		} catch (SQLException e) {
			throw new SQLiteGdxException(sql, e);
		}
	}

	private SQLiteDatabase open() throws SQLiteGdxException {
		if (database == null) {
			throw new SQLiteGdxException("Database " + dbName + " is not open");
		}
		return database;
	}

	private static class AndroidCursor implements DatabaseCursor {
		private final Cursor cursor;

		AndroidCursor(Cursor cursor) {
			this.cursor = cursor;
		}

		@Override
		public boolean next() {
			return cursor.moveToNext();
		}

		@Override
		public String getString(int columnIndex) {
			return cursor.getString(columnIndex);
		}

		@Override
		public float getFloat(int columnIndex) {
			return cursor.getFloat(columnIndex);
		}

		@Override
		public void close() {
			cursor.close();
		}
	}
}
