/*
 * Game object that reacts when the player begins touching it: it may unlock a secret achievement
 * and, for items that do not respawn on death and have no trigger components, records its id as
 * collected. copy() rewrites the trigger-sender properties of the snapshot description to match
 * the live trigger component. The remove-on-checkpoint flag is only held here and is set by the
 * factory.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import game.googleservices.achievement.GameAchievementModule;
import game.mode.story.core.CollectedItemsHandler;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectDescription;
import game.utils.Optional;
import game.utils.StringUtils;

public class ObjectSensor extends GameObject {

    /**
     * Set by the factory from the map; false when the property is absent.
     */
    private boolean removeOnCheckpoint = false;

    public ObjectSensor(GameLevel gl, Body b2dCollisionBody) {
        super(gl, b2dCollisionBody);
    }

    public void setRemoveOnCheckpoint(boolean remove) {
        this.removeOnCheckpoint = remove;
    }

    public boolean isRemoveOnCheckpoint() {
        return this.removeOnCheckpoint;
    }

    @Override
    protected void onBeginContact(Contact c, GameObject other) {

        // The achievement is keyed by this object's id together with the id of the level
        // description.
        if(this.hasSecretProperty() && other instanceof Player) {
            GameAchievementModule.get().getHardyAchievementUpdater().unlockSecretAchievement(
                    this.objectId,
                    this.getGameLevel().getGameLevelState().getGameLevelDescription().getId());
        }

        if(other instanceof Player) {
            CollectedItemsHandler ch = this.getGameLevel().getGameLevelState().getCollectedItemsHandler();

            Optional<String> respawnOnDie = TiledMapProperties.COLLECTABLES_RESPAWN_ON_DIE.get(this.mapDefinition, null);
            Optional<String> restart = TiledMapProperties.INSERT_ON_RESTART.get(this.mapDefinition, null);

            // Only items that explicitly do not respawn on die are recorded as collected
            boolean respawnsOnDie = respawnOnDie.isPresent() ? Boolean.parseBoolean(respawnOnDie.get()) : true;
            boolean insertOnRestart = restart.isPresent() ? Boolean.parseBoolean(restart.get()) : true;

            // Example: respawn "false", no insert property and no trigger components calls
            // addCollectedItem(id, true); any trigger component prevents recording.
            if(!respawnsOnDie && (this.cmpTriggerSystem == null || this.cmpTriggerSystem.isEmpty())) {
                ch.addCollectedItem(this.objectId, insertOnRestart);
            }
        }
    }

    @Override
    public GameObjectDescription copy() {
        GameObjectDescription d = super.copy();

        // Only when a trigger component exists and the map named a sender: a non-empty current
        // sender replaces the stored one and, if reasons were set, its reasons replace or clear
        // them, while an empty sender removes sender id, broadcast and reason together.
        if(this.cmpTriggerSystem != null) {
            MapProperties properties = d.getMapDefinition().getProperties();
            String triggerSorce = properties.get(TiledMapProperties.TRIGGER_SENDER_ID.getKey(), String.class);
            String reasom = properties.get(TiledMapProperties.TRIGGER_SENDER_REASON.getKey(), String.class);

            if(!StringUtils.isNullOrEmpty(triggerSorce)) {
                String senderAsProperty = this.cmpTriggerSystem.getSenderAsProperty();

                if(!StringUtils.isNullOrEmpty(senderAsProperty)) {
                    properties.put(TiledMapProperties.TRIGGER_SENDER_ID.getKey(), senderAsProperty);

                    if(!StringUtils.isNullOrEmpty(reasom)) {
                        String reasonsAsProperty = this.cmpTriggerSystem.getReasonsAsProperty();

                        if (!StringUtils.isNullOrEmpty(reasonsAsProperty)) {
                            properties.put(TiledMapProperties.TRIGGER_SENDER_REASON.getKey(), reasonsAsProperty);
                        } else {
                            properties.remove(TiledMapProperties.TRIGGER_SENDER_REASON.getKey());
                        }
                    }

                } else {
                    properties.remove(TiledMapProperties.TRIGGER_SENDER_ID.getKey());
                    properties.remove(TiledMapProperties.TRIGGER_SENDER_BROADCAST.getKey());
                    properties.remove(TiledMapProperties.TRIGGER_SENDER_REASON.getKey());
                }
            }
        }

        return  d;
    }
}
