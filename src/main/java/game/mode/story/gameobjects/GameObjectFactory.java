package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;

import game.mode.story.core.GameLevel;
import game.utils.Optional;

/**
 * Builds a game object from a map object. Implementations are created by reflection, so they need
 * a public no-arg constructor.
 */
public interface GameObjectFactory {
	/**
	 * @return the object, or empty when the map object is not used (e.g. another difficulty)
	 */
	Optional<GameObject> createObject(GameLevel level, MapObject mapObject);
}
