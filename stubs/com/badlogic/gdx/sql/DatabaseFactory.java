// Stand-in for the libGDX extension gdx-sqlite (com.badlogic.gdx.sql.DatabaseFactory), which no registry serves:
// makes the Database of the running backend: JDBC (org.xerial:sqlite-jdbc) on Desktop and HeadlessDesktop,
// android.database.sqlite on Android.
package com.badlogic.gdx.sql;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class DatabaseFactory {

	private DatabaseFactory() {
	}

	/**
	 * @param dbName           the database file name (see DesktopDatabase and AndroidDatabase for where it lies)
	 * @param dbVersion        the schema version (Android's SQLiteOpenHelper version)
	 * @param dbOnCreateQuery  not run here: the game creates its tables itself and passes null
	 * @param dbOnUpgradeQuery not run here either; the game passes null
	 */
	public static Database getNewDatabase(String dbName, int dbVersion, String dbOnCreateQuery,
			String dbOnUpgradeQuery) {
		switch (Gdx.app.getType()) {
		case Android:
			return new AndroidDatabase(dbName, dbVersion);
		case Desktop:
		case HeadlessDesktop:
			return new DesktopDatabase(dbName);
		default:
			throw new GdxRuntimeException("No SQLite database for " + Gdx.app.getType());
		}
	}
}
