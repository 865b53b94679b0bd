package game.mode.story.core;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import game.utils.Optional;
import game.utils.TypedHashMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the checkpoint of the current sub level: the descriptions of the game objects that existed
 * when the checkpoint was used (keyed by object id), some general properties (e.g. the played
 * time) and the cam offset. When the sub level is rebuilt, an object without a description was
 * gone at the checkpoint: its factory skips it and records it as removed, so the level can credit
 * it back to the player.
 */
public class CheckpointHandler implements Disposable {
	/**
	 * False until createCheckpointMap and again after dispose; only while it is true do the stored
	 * descriptions stand for a checkpoint.
	 */
	private boolean checkpointSet = false;

	/**
	 * Keyed by GameObjectDescription.getId; a second description with the same id replaces the
	 * first.
	 */
	private final HashMap<String, GameObjectDescription> gameObjectDescriptions = new HashMap<String, GameObjectDescription>();

	/**
	 * Replaced rather than cleared by clear, so a map handed out earlier keeps the old values.
	 */
	private TypedHashMap generalProperties = new TypedHashMap();

	/** map objects left out on the rebuild, because they were gone at the checkpoint **/
	private ArrayList<MapObject> removedObjects;

	private Vector2 camOffset;

	public boolean isCheckpointSet() {
		return this.checkpointSet;
	}

	/**
	 * Starts a new checkpoint: everything of the old one is forgotten.
	 */
	public void createCheckpointMap() {
		this.clear();
		this.checkpointSet = true;
	}

	public void addGameObjectDescription(final GameObjectDescription description) {
		this.gameObjectDescriptions.put(description.getId(), description);
	}

	public Optional<GameObjectDescription> getGameObjectDescription(final String id) {
		// Empty when no description was stored for id, which the class treats as gone at the
		// checkpoint.
		return Optional.ofNullable(this.gameObjectDescriptions.get(id));
	}

	public TypedHashMap getGeneralProperties() {
		return this.generalProperties;
	}

	public void setCamOffset(final float x, final float y) {
		this.camOffset = new Vector2(x, y);
	}

	public Optional<Vector2> getCamOffset() {
		// Empty until setCamOffset is called after the last createCheckpointMap.
		return Optional.ofNullable(this.camOffset);
	}

	public void addToRemovedObjectDueToCheckpoint(final MapObject mapObject) {
		// Created on the first removal, so getRemovedObjects stays null until then.
		if (this.removedObjects == null) {
			this.removedObjects = new ArrayList<MapObject>();
		}
		this.removedObjects.add(mapObject);
	}

	/**
	 * @return the objects left out since the last evaluation, or null if there were none
	 */
	public ArrayList<MapObject> getRemovedObjects() {
		return this.removedObjects;
	}

	private void clear() {
		this.gameObjectDescriptions.clear();
		this.generalProperties = new TypedHashMap();
		this.removedObjects = null;
		this.camOffset = null;
	}

	/**
	 * Forgets the checkpoint (e.g. when the sub level is cleared).
	 */
	@Override
	public void dispose() {
		this.clear();
		this.checkpointSet = false;
	}
} // end class CheckpointHandler
