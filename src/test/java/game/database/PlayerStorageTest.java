package game.database;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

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
}
