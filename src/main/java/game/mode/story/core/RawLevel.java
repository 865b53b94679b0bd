package game.mode.story.core;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapRenderer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.utils.Disposable;

import game.mode.story.gameobjects.TiledMapVars;

/**
 * A loaded Tiled map of one sub level, its size in pixels and its renderer.
 */
public class RawLevel implements Disposable {

	private final String path;
	private final TiledMap tiledMap;
	private final OrthogonalTiledMapRenderer renderer;
	private final float width, height;

	/**
	 * The map properties must hold all four size keys as Integer; a missing key unboxes null and
	 * throws.
	 */
	public RawLevel(String path, TiledMap tiledMap) {
		this.path = path;
		this.tiledMap = tiledMap;
		final MapProperties props = tiledMap.getProperties();
		// map size in tiles times the tile size, e.g. 80 tiles of 32 px give 2560 px
		this.width = props.get(TiledMapVars.KEY_MAP_WIDTH, Integer.class) * props.get(TiledMapVars.KEY_MAP_TILE_WIDTH, Integer.class);
		this.height = props.get(TiledMapVars.KEY_MAP_HEIGHT, Integer.class) * props.get(TiledMapVars.KEY_MAP_TILE_HEIGHT, Integer.class);
		// A unit scale of 1 draws one map pixel per world unit, matching width and height in
		// pixels.
		this.renderer = new OrthogonalTiledMapRenderer(tiledMap, 1f);
	}

	public String getPath() {
		return path;
	}

	public TiledMap getTiledMap() {
		return tiledMap;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public TiledMapRenderer getRenderer() {
		return renderer;
	}

	/**
	 * The renderer goes before the map it draws; the map passed in is owned and freed here.
	 */
	@Override
	public void dispose() {
		renderer.dispose();
		tiledMap.dispose();
	}
}
