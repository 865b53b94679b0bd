/*
 * One shared set of sound settings, read by GameMediaPlayer on each play and update. Every volume
 * setter passes through clamp, so callers may hand in any float, and the sfx step methods depend
 * on that clamp to stop at the ends of the range.
 */
package game.core;

/**
 * Volumes (0..1) and mute flags of music and sound effects. Muting does not change the volume.
 * Not persisted here: the callers keep the volumes in the preferences.
 */
public class SoundConfigurationState implements Singleton {
	/**
	 * From the default 0.75, five increases bring the sfx volume to about 1, and later ones are
	 * held at 1 by clamp.
	 */
	private static final float FX_VOLUME_STEP = 0.05f;

	private static SoundConfigurationState INSTANCE;

	/**
	 * A fresh instance, including one built after kill(), starts again at these defaults, unmuted.
	 */
	private float musicVolume = 0.75f;
	private float sfxVolume = 0.75f;
	private boolean musicMuted;
	private boolean sfxMuted;

	private SoundConfigurationState() {
	}

	public static SoundConfigurationState get() {
		if (INSTANCE == null) {
			INSTANCE = new SoundConfigurationState();
		}
		return INSTANCE;
	}

	@Override
	public void kill() {
		INSTANCE = null;
	}

	public float getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(float musicVolume) {
		this.musicVolume = clamp(musicVolume);
	}

	public float getSfxVolume() {
		return sfxVolume;
	}

	public void setSfxVolume(float sfxVolume) {
		this.sfxVolume = clamp(sfxVolume);
	}

	public void increaseFxVolume() {
		setSfxVolume(sfxVolume + FX_VOLUME_STEP);
	}

	public void decreaseFxVolume() {
		setSfxVolume(sfxVolume - FX_VOLUME_STEP);
	}

	public boolean isMusicMuted() {
		return musicMuted;
	}

	public void muteMusic() {
		musicMuted = true;
	}

	public void unmuteMusic() {
		musicMuted = false;
	}

	public boolean isSfxMuted() {
		return sfxMuted;
	}

	public void muteSfx() {
		sfxMuted = true;
	}

	public void unmuteSfx() {
		sfxMuted = false;
	}

	/**
	 * Pins a volume into 0..1: 1.3 gives 1 and -0.05 gives 0.
	 */
	private static float clamp(float volume) {
		return Math.max(0f, Math.min(1f, volume));
	}
}
