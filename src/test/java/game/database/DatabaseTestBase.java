package game.database;

import game.HeadlessGdx;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;

/**
 * Starts each test on a new, empty database file of its own.
 */
public abstract class DatabaseTestBase {

	protected File file;

	@Before
	public void openFreshDatabase() throws IOException {
		HeadlessGdx.start();
		file = File.createTempFile("game-test", ".db");
		// Only the unique name is kept; the module starts with no file at that path.
		file.delete();
		restart();
	}

	/** A new module instance on the same file, as on the next start of the game. */
	protected void restart() {
		// Drops the previous instance so init opens the file anew.
		GameDatabaseModule.get().kill();
		GameDatabaseModule.get().init(file.getAbsolutePath());
	}

	@After
	public void deleteDatabase() {
		// The module is killed before its file is deleted.
		GameDatabaseModule.get().kill();
		file.delete();
	}
}
