package game.database;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.gag.software.framework.table.Column;
import org.gag.software.framework.table.Row;
import org.junit.Test;

public class PlayerStorageTest extends DatabaseTestBase {

	private PlayerTable playerTable() {
		return GameDatabaseModule.get().getTable(PlayerTable.class).get();
	}

	@Test
	public void creditsAndEndlessRecordSurviveARestart() {
		PlayerModelController controller = new PlayerModelController();
		List<PlayerModel> told = new ArrayList<>();
		OnDatabaseModelChangedListener<PlayerModel> listener = told::add;
		controller.addListener(listener);
		controller.addListener(listener);
		assertEquals(0, told.size());
		controller.getPlayerModel().addCredits(5);
		controller.save();
		controller.getPlayerModel().addCredits(7);
		controller.save();
		assertEquals(2, told.size());

		ProceduralLevelModel record = new ProceduralLevelModel();
		record.setMeters(12.5f);
		GameDatabaseModule.get().save(record);

		restart();
		assertEquals(BigInteger.valueOf(12), new PlayerModelController().getPlayerModel().getCredits());
		assertEquals(12.5f, GameDatabaseModule.get().getTable(ProceduralLevelTable.class).get()
				.loadProceduralLevelModel().getMeters(), 0f);
	}

	@Test
	public void creditsChangedByHandReadAsZeroAndAreRewritten() throws Exception {
		PlayerModelController controller = new PlayerModelController();
		controller.getPlayerModel().addCredits(5);
		controller.save();
		GameDatabaseModule.get().exeSql("UPDATE PlayerData SET value='999' WHERE item='credits'");

		assertEquals(BigInteger.ZERO, playerTable().loadPlayerModel().getCredits());
		// The row was rewritten with a matching checksum, so it now reads without error.
		assertEquals("0", playerTable().checkCredits().get());
	}

	@Test
	public void insertOfOneRowGivesOneRow() throws Exception {
		String key = GameDatabaseModule.get().getKey();
		Row<String> row = new Row<>();
		row.getColumns().add(column(PlayerTable.COLUMN_ITEM, "credits"));
		row.getColumns().add(column(PlayerTable.COLUMN_VALUE, "42"));
		row.getColumns().add(column(PlayerTable.COLUMN_CHECKSUM, game.utils.IOUtil.getSHA256("credits" + key + "42")));

		com.badlogic.gdx.sql.Database database = GameDatabaseModule.get().openDatabase().get();
		SqlHelper.insert(database, playerTable(), row, 0, row.size());
		com.badlogic.gdx.sql.DatabaseCursor cursor = database.rawQuery("SELECT * FROM PlayerData");
		int rows = 0;
		while (cursor.next()) {
			rows++;
		}
		cursor.close();
		GameDatabaseModule.get().closeDatabase();

		assertEquals(1, rows);
		assertEquals(BigInteger.valueOf(42), playerTable().loadPlayerModel().getCredits());
	}

	private static Column<String> column(String name, String value) {
		Column<String> column = new Column<>();
		column.setName(name);
		column.setValue(value);
		return column;
	}
}
