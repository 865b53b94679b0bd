package game.mode.story.core;

import java.util.HashMap;

/**
 * Remembers the items the player collected in the current sub level which do not respawn when the
 * player dies, so the factories leave them out when the sub level is rebuilt.
 */
public class CollectedItemsHandler {
	/** object id -> the item's "insert on restart" flag **/
	private final HashMap<String, Boolean> collectedItems = new HashMap<String, Boolean>();

	public void addCollectedItem(final String objectId, final boolean insertOnRestart) {
		// Recording the same id again only overwrites its flag.
		this.collectedItems.put(objectId, insertOnRestart);
	}

	public boolean isCollected(final String objectId) {
		// True for any recorded id, whatever its insert-on-restart flag.
		return this.collectedItems.containsKey(objectId);
	}

	public void clearList() {
		this.collectedItems.clear();
	}
} // end class CollectedItemsHandler
