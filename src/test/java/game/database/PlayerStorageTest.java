/*
 * Checks credit storage in the PlayerData table. The total from several saves must survive a
 * restart, a value edited by SQL reads as zero and its row is rewritten, and a row built by hand
 * with a matching checksum is inserted and read back.
 */
package game.database;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.sql.Database;

import game.utils.IOUtil;

import java.math.BigInteger;
import org.gag.software.framework.table.Column;
import org.gag.software.framework.table.Row;
import org.junit.Test;

public class PlayerStorageTest extends DatabaseTestBase {

	private PlayerTable playerTable() {
		return GameDatabaseModule.get().getTable(PlayerTable.class).get();
	}

	@Test
	public void creditsSurviveARestart() {
		PlayerModelController controller = new PlayerModelController();
		controller.getPlayerModel().addCredits(5);
		// Each save stores the running total, first 5 and then 12; after the restart, a new
		// controller must read 12.
		controller.save();
		controller.getPlayerModel().addCredits(7);
		controller.save();

		restart();
		assertEquals(BigInteger.valueOf(12), new PlayerModelController().getPlayerModel().getCredits());
	}

	@Test
	public void creditsChangedByHandReadAsZeroAndAreRewritten() throws Exception {
		PlayerModelController controller = new PlayerModelController();
		controller.getPlayerModel().addCredits(5);
		controller.save();
		// Changes the value but leaves the checksum that was written for 5, so the row no longer
		// matches its checksum.
		GameDatabaseModule.get().exeSql("UPDATE PlayerData SET value='999' WHERE item='credits'");

		assertEquals(BigInteger.ZERO, playerTable().loadPlayerModel().getCredits());
		// The row was rewritten with a matching checksum, so it now reads without error.
		assertEquals("0", playerTable().checkCredits().get());
	}

	@Test
	public void aRowOfSeveralColumnsIsInsertedAsOneRow() throws Exception {
		// The checksum is SHA-256 over the item name, the module key and the value, joined in that
		// order: here "credits", the key and "7".
		String checksum = IOUtil.getSHA256("credits" + GameDatabaseModule.get().getKey() + "7");
		Row<String> row = new Row<>();
		for (String[] nameValue : new String[][] {{"item", "credits"}, {"value", "7"}, {"checksum", checksum}}) {
			Column<String> column = new Column<>();
			column.setName(nameValue[0]);
			column.setValue(nameValue[1]);
			row.getColumns().add(column);
		}
		Database database = GameDatabaseModule.get().openDatabase().get();
		// Passes columns 0 up to row.size(), so all three columns are written together as a single
		// row.
		SqlHelper.insert(database, playerTable(), row, 0, row.size());
		database.closeDatabase();

		// A new controller reading 7 shows that the row was stored whole and that its checksum
		// matched.
		assertEquals(BigInteger.valueOf(7), new PlayerModelController().getPlayerModel().getCredits());
	}
}
