// Stand-in for the desktop backend of the libGDX extension gdx-sqlite, which no registry serves: a Database over
// JDBC (org.xerial:sqlite-jdbc), used on Desktop and HeadlessDesktop.
// Where the file lies: a relative name is put in the user's home directory (Gdx.files.external, e.g. ~/hardy.db);
// an absolute path is used as it is. The version is not stored on desktop.
package com.badlogic.gdx.sql;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;

class DesktopDatabase implements Database {

	private final String dbName;
	private File file;
	private Connection connection;

	DesktopDatabase(String dbName) {
		this.dbName = dbName;
	}

	@Override
	public void setupDatabase() {
		file = new File(dbName).isAbsolute() ? new File(dbName) : Gdx.files.external(dbName).file();
	}

	@Override
	public void openOrCreateDatabase() throws SQLiteGdxException {
		// Like Android's getWritableDatabase, an open database is reused.
		if (connection != null) {
			return;
		}
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
		} catch (SQLException e) {
			throw new SQLiteGdxException("Cannot open " + file, e);
		}
	}

	@Override
	public void closeDatabase() throws SQLiteGdxException {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw new SQLiteGdxException(e);
		} finally {
			connection = null;
		}
	}

	@Override
	public void execSQL(String sql) throws SQLiteGdxException {
		execSQL(sql, new Object[0]);
	}

	@Override
	public void execSQL(String sql, Object... args) throws SQLiteGdxException {
		try (PreparedStatement statement = prepare(sql, args)) {
			statement.execute();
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
			final PreparedStatement statement = prepare(sql, (Object[]) args);
			return new DesktopCursor(statement, statement.executeQuery());
		} catch (SQLException e) {
			throw new SQLiteGdxException(sql, e);
		}
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException, SQLiteGdxException {
		if (connection == null) {
			throw new SQLiteGdxException("Database " + dbName + " is not open");
		}
		final PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			statement.setObject(i + 1, args[i]);
		}
		return statement;
	}

	/** Reads the result set as it goes; JDBC columns count from 1, the cursor's from 0. */
	private static class DesktopCursor implements DatabaseCursor {
		private final PreparedStatement statement;
		private final ResultSet resultSet;

		DesktopCursor(PreparedStatement statement, ResultSet resultSet) {
			this.statement = statement;
			this.resultSet = resultSet;
		}

		@Override
		public boolean next() {
			try {
				return resultSet.next();
			} catch (SQLException e) {
				throw new GdxRuntimeException(e);
			}
		}

		@Override
		public String getString(int columnIndex) {
			try {
				return resultSet.getString(columnIndex + 1);
			} catch (SQLException e) {
				throw new GdxRuntimeException(e);
			}
		}

		@Override
		public float getFloat(int columnIndex) {
			try {
				return resultSet.getFloat(columnIndex + 1);
			} catch (SQLException e) {
				throw new GdxRuntimeException(e);
			}
		}

		@Override
		public void close() {
			try {
				statement.close();
			} catch (SQLException e) {
				throw new GdxRuntimeException(e);
			}
		}
	}
}
