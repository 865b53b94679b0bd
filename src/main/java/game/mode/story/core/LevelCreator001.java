package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

/**
 * Loads the Tiled map (.tmx) of a sub level into a {@link RawLevel}.
 */
public class LevelCreator001 {

	/**
	 * @param internalPath path of the map inside the internal files, e.g. levels/level01_a.tmx
	 */
	public RawLevel createWorld(String internalPath) {
		// The default loader resolves internal files, so the map and its tilesets must be
		// internal.
		return new RawLevel(internalPath, new TmxMapLoader().load(internalPath));
	}

	/**
	 * Loads a map from any file, its tilesets are resolved with the same file type.
	 */
	public RawLevel createWorld(final FileHandle file) {
		final TmxMapLoader loader = new TmxMapLoader(new FileHandleResolver() {
			@Override
			public FileHandle resolve(String fileName) {
				// Tilesets are resolved with the map file's own type, so an external map finds
				// external tilesets.
				return Gdx.files.getFileHandle(fileName, file.type());
			}
		});
		return new RawLevel(file.path(), loader.load(file.path()));
	}
}
