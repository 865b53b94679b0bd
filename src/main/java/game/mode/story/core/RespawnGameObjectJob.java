package game.mode.story.core;

import com.badlogic.gdx.maps.MapObject;

import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.GameObjectFactory;
import game.utils.Optional;

import java.lang.ref.WeakReference;

/**
 * Creates a collected game object (a coin or a collectable) again from its map definition through
 * its factory, once the respawn time is over.
 */
public class RespawnGameObjectJob implements GameLevelTimer.GameLevelTimerJob {
	/**
	 * Weak, so a pending job does not keep the level alive.
	 */
	private final WeakReference<GameLevel> refGameLevel;
	private MapObject mapDefinition;
	private Class<? extends GameObjectFactory> factory;
	private final int respawnSeconds;

	public RespawnGameObjectJob(final GameLevel level, final MapObject mapDefinition,
			final Class<? extends GameObjectFactory> factory, final int respawnSeconds) {
		this.refGameLevel = new WeakReference<GameLevel>(level);
		this.mapDefinition = mapDefinition;
		this.factory = factory;
		this.respawnSeconds = respawnSeconds;
	}

	/**
	 * Runs before a world step: builds the object and adds it to the level.
	 */
	@Override
	public void run() {
		final GameLevel level = this.refGameLevel.get();
		// dispose nulls the definition, so a disposed job does nothing.
		if (level == null || this.mapDefinition == null) {
			return;
		}

		// Looks up the level's factory by class name; without one, nothing respawns and nothing is
		// logged.
		final Optional<GameObjectFactory> optFactory = level.getGameObjectFactory(this.factory.getName());
		if (optFactory.isPresent()) {
			final Optional<GameObject> optObject = optFactory.get().createObject(level, this.mapDefinition);
			if (optObject.isPresent()) {
				// the same runtime values the GameObjectBuilder injects
				final GameObject gameObject = optObject.get();
				// boxToWorld(1.0f) gives the pixels per Box2D metre.
				gameObject.setB2dConversion(level.boxToWorld(1.0f));
				gameObject.setVirtualHeight(level.getGame().getVirtualHeight());
				level.addGameObject(gameObject);
			}
		}
	}

	/**
	 * A checkpoint is used while the object waits for its respawn: the object belongs to the
	 * checkpoint, otherwise the rebuild would take it as removed.
	 */
	@Override
	public void setCheckpoint(final CheckpointHandler checkpoint) {
		if (this.mapDefinition != null) {
			checkpoint.addGameObjectDescription(new GameObjectDescription(this.mapDefinition));
		}
	}

	/**
	 * @return the respawn time in milliseconds
	 */
	@Override
	public long waitingTime() {
		// Multiplies as long, so large second counts cannot overflow int; 30 s gives 30000 ms.
		return this.respawnSeconds * 1000L;
	}

	@Override
	public void dispose() {
		// After this both run and setCheckpoint do nothing.
		this.refGameLevel.clear();
		this.mapDefinition = null;
		this.factory = null;
	}
} // end class RespawnGameObjectJob
