package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundConfigurationStateTest {

	@Test
	public void fxStepsStayInRangeAndMuteKeepsVolume() {
		SoundConfigurationState scs = SoundConfigurationState.get();
		scs.kill();
		scs = SoundConfigurationState.get();
		scs.setSfxVolume(0.98f);
		scs.increaseFxVolume();
		assertEquals(1f, scs.getSfxVolume(), 1e-6f);
		scs.setSfxVolume(0.5f);
		scs.decreaseFxVolume();
		assertEquals(0.45f, scs.getSfxVolume(), 1e-6f);
		scs.setSfxVolume(0.02f);
		scs.decreaseFxVolume();
		assertEquals(0f, scs.getSfxVolume(), 1e-6f);
		scs.setMusicVolume(0.6f);
		scs.muteMusic();
		assertTrue(scs.isMusicMuted());
		assertEquals(0.6f, scs.getMusicVolume(), 1e-6f);
		scs.kill();
	}
}
