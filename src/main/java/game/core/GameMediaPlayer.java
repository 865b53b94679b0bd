package game.core;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import game.utils.OnFinish;
import game.utils.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays music and sound effects loaded by GameAssets, by key. Mute state and volumes come from
 * SoundConfigurationState: a muted channel is silent, and a change of the music volume or mute
 * state reaches the playing music on the next update (Game calls it every frame).
 */
public class GameMediaPlayer implements Singleton {

	private static GameMediaPlayer INSTANCE;

	/**
	 * Music started through this player and not stopped since, by key.
	 */
	private final Map<String, Music> started = new HashMap<String, Music>();
	/**
	 * Compared by reference in playPlaylistTrack. Replacing or emptying this list ends the
	 * completion chain of the old playlist.
	 */
	private List<String> playlist = Collections.emptyList();
	private int playlistPosition;
	/**
	 * Music volume (0 when muted) that SoundConfigurationState gave at the last check.
	 */
	private float configuredMusicVolume = -1;

	private GameMediaPlayer() {
	}

	public static GameMediaPlayer get() {
		if (INSTANCE == null) {
			INSTANCE = new GameMediaPlayer();
		}
		return INSTANCE;
	}

	/**
	 * The music itself belongs to GameAssets, which disposes it.
	 */
	@Override
	public void kill() {
		INSTANCE = null;
	}

	private float getConfiguredMusicVolume() {
		SoundConfigurationState config = SoundConfigurationState.get();
		return config.isMusicMuted() ? 0 : config.getMusicVolume();
	}

	/**
	 * Plays the music of key name at the given volume (0 while music is muted).
	 *
	 * @param restartIfPlaying when false and the music already plays, nothing changes
	 * @param onDone called with the name when the music ends by itself; may be null
	 */
	public void playMusic(final String name, boolean looping, float volume, boolean restartIfPlaying, final OnFinish<String> onDone) {
		Music music = GameAssets.get().get(name, Music.class);
		// Nothing changes here, not even looping or the completion listener.
		if (music.isPlaying() && !restartIfPlaying) {
			return;
		}
		// Stopping first makes a restart begin from the start, not resume.
		music.stop();
		music.setLooping(looping);
		// Recording the configured volume keeps update from overwriting the given volume on the
		// next frame. Only a later change of the configuration replaces it.
		configuredMusicVolume = getConfiguredMusicVolume();
		music.setVolume(SoundConfigurationState.get().isMusicMuted() ? 0 : volume);
		music.setOnCompletionListener(onDone == null ? null : new Music.OnCompletionListener() {
			@Override
			public void onCompletion(Music music) {
				onDone.onFinish(name);
			}
		});
		// Only music in this map is reached by stopAllMusic and update.
		started.put(name, music);
		music.play();
	}

	public void stopMusic(String name) {
		GameAssets.get().get(name, Music.class).stop();
		started.remove(name);
	}

	/**
	 * Stops every music started here, the playlist included.
	 */
	public void stopAllMusic() {
		playlist = Collections.emptyList();
		for (Music music : started.values()) {
			music.stop();
		}
		started.clear();
	}

	/**
	 * Plays the music keys of playlist index (from the asset lists) one after the other, from the
	 * start again after the last.
	 *
	 * @param shuffle plays them in a random order
	 */
	public void playPlaylist(int index, boolean shuffle) {
		stopAllMusic();
		// The copy gives the playlist a new identity and keeps shuffle from reordering the list
		// GameAssets returned.
		playlist = new ArrayList<String>(GameAssets.get().getPlaylist(index));
		if (shuffle) {
			Collections.shuffle(playlist, RandomUtil.random);
		}
		playlistPosition = 0;
		playPlaylistTrack(playlist);
	}

	private void playPlaylistTrack(final List<String> list) {
		// A completion from a stopped or replaced playlist ends here. An empty playlist has no
		// track to fetch.
		if (list != playlist || list.isEmpty()) {
			return;
		}
		// Not looping, so the completion listener fires and moves to the next track. Muted music
		// still gets 0 in playMusic.
		playMusic(list.get(playlistPosition), false, SoundConfigurationState.get().getMusicVolume(), true, new OnFinish<String>() {
			@Override
			public void onFinish(String name) {
				// With 3 tracks the positions run 0, 1, 2, 0.
				playlistPosition = (playlistPosition + 1) % list.size();
				playPlaylistTrack(list);
			}
		});
	}

	/**
	 * Plays the sound of key name at factor times the sfx volume, clamped to 0..1; silent while
	 * sfx is muted.
	 */
	public void playSfx(String name, float factor) {
		SoundConfigurationState config = SoundConfigurationState.get();
		if (config.isSfxMuted()) {
			return;
		}
		// factor 2 with sfx volume 0.75 gives 1.5, clamped to 1.
		float volume = Math.max(0f, Math.min(1f, factor * config.getSfxVolume()));
		GameAssets.get().get(name, Sound.class).play(volume);
	}

	/**
	 * Applies a changed music volume or mute state to the music that plays.
	 */
	public void update() {
		float volume = getConfiguredMusicVolume();
		// Exact compare is enough: both values come from the same getter.
		if (volume != configuredMusicVolume) {
			configuredMusicVolume = volume;
			for (Music music : started.values()) {
				music.setVolume(volume);
			}
		}
	}
}
