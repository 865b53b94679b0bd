package game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the game's assets through an AssetManager and hands them out by key. The keys come from
 * the asset lists cfg/assets.txt and cfg/assets-levels.txt, one asset a line: "type;key;path" with
 * type texture, atlas, skin, bundle (path without ".properties"), sound or music, or
 * "playlist;number;key1,key2,..." for a list of music keys. Lines starting with # and blank lines
 * are skipped.
 */
public class GameAssets implements Singleton {

	public static final String ASSET_LIST = "cfg/assets.txt";
	public static final String LEVEL_ASSET_LIST = "cfg/assets-levels.txt";

	/**
	 * Created by the first get and cleared by kill, so a get after kill starts with no keys.
	 */
	private static GameAssets INSTANCE;

	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();
	static {
		TYPES.put("texture", Texture.class);
		TYPES.put("atlas", TextureAtlas.class);
		TYPES.put("skin", Skin.class);
		TYPES.put("bundle", I18NBundle.class);
		TYPES.put("sound", Sound.class);
		TYPES.put("music", Music.class);
	}

	private static class Entry {
		final String path;
		final Class<?> type;

		Entry(String path, Class<?> type) {
			this.path = path;
			this.type = type;
		}
	}

	private final AssetManager manager = new AssetManager();
	private final Map<String, Entry> entries = new HashMap<String, Entry>();
	private final Map<Integer, List<String>> playlists = new HashMap<Integer, List<String>>();

	private GameAssets() {
	}

	public static GameAssets get() {
		if (INSTANCE == null) {
			INSTANCE = new GameAssets();
		}
		return INSTANCE;
	}

	/**
	 * Disposes every loaded asset; the next get() builds a fresh, empty instance.
	 */
	@Override
	public void kill() {
		manager.dispose();
		INSTANCE = null;
	}

	/**
	 * Registers key for the asset at path and queues it. The group is not used for ordering: the
	 * AssetManager loads in the order of the calls, so what is mapped first (the splash, group 1)
	 * loads first. When blocking is false, the call returns at once and isLoaded tells when the
	 * asset is ready; otherwise it returns once the asset is loaded.
	 */
	public <T> void map(int group, String key, String path, Class<T> type, boolean blocking) {
		// Mapping a key again keeps only the latest path and type for it.
		entries.put(key, new Entry(path, type));
		// The AssetManager keys assets by path, so two keys for the same path share one asset.
		manager.load(path, type);
		if (blocking) {
			manager.finishLoadingAsset(path);
		}
	}

	/**
	 * Maps every asset of both asset lists (non-blocking); update or finishLoading then loads them.
	 */
	public void mapAssetLists() {
		mapAssetList(ASSET_LIST);
		mapAssetList(LEVEL_ASSET_LIST);
	}

	private void mapAssetList(String listPath) {
		// Lines are split on LF or CRLF, so lists with either line ending parse alike.
		String[] lines = Gdx.files.internal(listPath).readString("UTF-8").split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split(";");
			// A path cannot contain ';': every line must split into exactly three parts.
			if (parts.length != 3) {
				// i + 1 gives the 1-based line number for the message.
				throw new GdxRuntimeException(String.format("%s:%d: expected type;key;path but found \"%s\"", listPath, i + 1, line));
			}
			String type = parts[0].trim();
			String key = parts[1].trim();
			String path = parts[2].trim();
			if (type.equals("playlist")) {
				List<String> names = new ArrayList<String>();
				// These are music keys, not paths, and they are not checked against the mapped
				// entries here.
				for (String name : path.split(",")) {
					names.add(name.trim());
				}
				// The key must be an integer or Integer.valueOf throws NumberFormatException; a
				// repeated number replaces the earlier playlist.
				playlists.put(Integer.valueOf(key), names);
			} else if (TYPES.containsKey(type)) {
				// Group 0 and non-blocking, so list entries are only queued here.
				map(0, key, path, TYPES.get(type), false);
			} else {
				throw new GdxRuntimeException(String.format("%s:%d: unknown asset type \"%s\"", listPath, i + 1, type));
			}
		}
	}

	/**
	 * Loads a bit more of the queue; true once everything mapped is loaded.
	 */
	public boolean update() {
		return manager.update();
	}

	/**
	 * @return how much of the queue is loaded, 0..1
	 */
	public float getProgress() {
		return manager.getProgress();
	}

	/**
	 * Blocks until everything mapped is loaded.
	 */
	public void finishLoading() {
		manager.finishLoading();
	}

	public boolean isLoaded(String key) {
		Entry entry = entries.get(key);
		// The type must match as well: a path loaded as another class does not count as loaded.
		return entry != null && manager.isLoaded(entry.path, entry.type);
	}

	/**
	 * @throws GdxRuntimeException when the key is unknown or its asset is not loaded yet
	 */
	public <T> T get(String key, Class<T> type) {
		Entry entry = entries.get(key);
		if (entry == null) {
			throw new GdxRuntimeException("Unknown asset key: " + key);
		}
		// The key only supplies the path; the manager is asked for the type given here, not the
		// mapped one.
		return manager.get(entry.path, type);
	}

	public I18NBundle getBundle(String key) {
		return get(key, I18NBundle.class);
	}

	/**
	 * @return the music keys of the playlist, in order; empty when the lists define none
	 */
	public List<String> getPlaylist(int index) {
		List<String> names = playlists.get(index);
		// The stored list itself is returned, not a copy, so callers must not change it; the empty
		// list cannot be changed.
		return names == null ? Collections.<String>emptyList() : names;
	}

	/**
	 * Unloads the asset of key and forgets the key.
	 */
	public void dispose(String key) {
		Entry entry = entries.remove(key);
		// unload is called only while the manager still holds the path.
		if (entry != null && manager.contains(entry.path, entry.type)) {
			manager.unload(entry.path);
		}
	}
}
