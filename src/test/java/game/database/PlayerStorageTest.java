package game.database;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import org.junit.Test;

public class PlayerStorageTest extends DatabaseTestBase {

	private PlayerTable playerTable() {
		return GameDatabaseModule.get().getTable(PlayerTable.class).get();
	}

	@Test
	public void creditsSurviveARestart() {
		PlayerModelController controller = new PlayerModelController();
		controller.getPlayerModel().addCredits(5);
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
		GameDatabaseModule.get().exeSql("UPDATE PlayerData SET value='999' WHERE item='credits'");

		assertEquals(BigInteger.ZERO, playerTable().loadPlayerModel().getCredits());
		// The row was rewritten with a matching checksum, so it now reads without error.
		assertEquals("0", playerTable().checkCredits().get());
	}
}
