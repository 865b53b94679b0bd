package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import game.animation.AnimateLinearToPoint;
import game.core.GameMediaPlayer;
import game.debug.Debuggable;
import game.googleservices.achievement.GameAchievementModule;
import game.logging.GameLogModule;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectEffector;
import game.mode.story.core.RespawnGameObjectJob;
import game.utils.Optional;

import java.util.logging.Level;

/**
 * A collectable coin game object with points, a collect sound, a collect
 * animation and optional respawn behaviour.
 */
public class Coin extends GameObject {
	// the coin points
	private int points;
	// the collect sound name
	private String soundCollectName;
	// the volume of the sound. value from 0.0f to 1.0f
	private float soundCollectPercentage = 1f;
	// the animation duration
	private long animationDuration = TiledMapVars.DEFAULT_COLLECTABLE_COLLECT_FLY_TO_HUD_DURATION;
	// whether for the b2d body as well as the sprite defined should be animated or not
	private boolean doAnimateb2dBodyOnCollect = false;
	// whether the collect sound should be played when this object is removed or not
	private boolean playSoundOnRemove = false;
	// the respawn counter. -1 means infinity
	private int respawnCounter = -1;
	
	/**
	 * Creates a new <code>Coin</code> with the given {@link GameLevel} 
	 * and the {@link Body}. The body will used as a placeholder for this 
	 * object in the {@link World} and for further object effects.
	 * 
	 * @param level the game level instance
	 * @param body the placeholder body in the world instance
	 */
	public Coin(GameLevel level, Body body) {
		super(level, body);
	}
	
	/**
	 * The respawn counter is read only when a respawn time above 0 is set; otherwise it stays -1.
	 * A missing counter property also yields -1.
	 */
	@Override
	public void setMapDefinition(MapObject mapDefinition) {
		super.setMapDefinition(mapDefinition);
		// check whether the respawn attribute is available or not
	    Optional<Integer> respawnTimeOptional = TiledMapProperties.COLLECTABLES_RESPAWN_TIME.get(mapDefinition, null);
	    if(respawnTimeOptional.isPresent() && respawnTimeOptional.get()>0){
	    	// try to load the respawn counter
		    Optional<Integer> respawnCounterOptional = TiledMapProperties.COLLECTABLES_RESPAWN_COUNTER.get(mapDefinition, -1);
		    if(respawnCounterOptional.isPresent()){
		    	this.respawnCounter = respawnCounterOptional.get();
		    }
	    }
	}
	
	/**
	 * Each removal with a respawn time decrements the counter. A counter of 2 gives two respawns
	 * (2 to 1, 1 to 0) and none after. -1 goes to -2, -3 and never reaches 0, so respawns do not
	 * end.
	 */
	@Override
	public void onRemove() {
		// check whether there is a {@link MapObject}
		if(null!=mapDefinition){
			// check whether the object has a respawn time or not
			Optional<Integer> respawnTimeOptional = TiledMapProperties.COLLECTABLES_RESPAWN_TIME.get(mapDefinition, null);
			// if the game object can be respawned AND 
			// IF respawn counter is not 0, so if its 1 or larger OR if respawn counter is infinity (-1)
			if(respawnTimeOptional.isPresent() && respawnTimeOptional.get()>0 && respawnCounter!=0){
				// modify respawn counter, so decrease it by 1 
				respawnCounter-=1;
				// and save the modified counter in the map definition for further level reinitializations
				mapDefinition.getProperties().put(TiledMapProperties.COLLECTABLES_RESPAWN_COUNTER.getKey(), respawnCounter);
				// get the game level
				GameLevel gameLevel = getGameLevel();
				// The counter has already been decremented and stored at this point, so it drops
				// even when no job is queued. Storing it in the map definition lets the respawned
				// coin, built from the same definition, start with the reduced count.
				if(null!=gameLevel){
				    // Respawn jobs are queued only while the level is rendering. A removal in any
				    // other state ends the coin.
				    if(gameLevel.getState()==GameLevel.GameLevelStates.RENDER_LEVEL){
						int respawnSeconds = respawnTimeOptional.get();
						// create a new respawn job
						RespawnGameObjectJob job = new RespawnGameObjectJob(gameLevel, mapDefinition, CoinFactory.class, respawnSeconds);
						// add the job to the gamelevel timer
						gameLevel.getGameLevelTimer().addNewJob(job);
				    }
				} else { // just a check to avoid NullPointer in case of events occuring in an unexpected order
					GameLogModule.get().logStackTrace(Level.WARNING, -1, "GameLevel object was null?");
				}
			}
		}
	}
	
	/**
	 * The secret achievement is unlocked on every begin contact with the player, before and
	 * independent of the removal check.
	 */
	@Override
	public void onBeginContact(Contact contact, GameObject other) {
		if(hasSecretProperty() && other instanceof Player){
			// unlock the secret:
			GameLevel level = getGameLevel();
			GameAchievementModule.get().getHardyAchievementUpdater().unlockSecretAchievement(objectId, level.getGameLevelState().getGameLevelDescription().getId());
		}
		// verify that the object that removes this object is a {@link CollisionGround}
		// and its name is "remove"
		boolean removeObject = false;	
		// if the other object is a collision ground
		if(other instanceof CollisionGround){
			// check whether the name is defined and a remove identifier
			if(null!=other.getName() && other.getName().equalsIgnoreCase("remove")){
				// so the coin touched a "remove" object
				removeObject = true;	
			}
		}
		// if set to true
		if(removeObject){
			// play a sound
			if(playSoundOnRemove){
				// Off by default, so a removal contact is silent unless enabled.
				playCollectSound();
			}
			// then set the remove flag
			setRemovalFalg();
		}
	}
	
	/**
	 * Specifies whether the collect sound should be played when the object is removed or not
	 * 
	 * @param playSoundOnRemove value to set
	 */
	@Debuggable
	public void setPlaySoundOnRemove(final boolean playSoundOnRemove) {
		this.playSoundOnRemove = playSoundOnRemove;
	}
	
	/**
	 * Sets the sound key for the sound which is played when the coin is collected.
	 * 
	 * @param soundCollectName to set
	 */
	@Debuggable
	public void setSoundCollectName(final String soundCollectName) {
		this.soundCollectName = soundCollectName;
	}
	
	/**
	 * Sets the percentage of the volume of the sound which is played when the coin is collected.
	 * 
	 * @param soundCollectPercentage to set
	 */
	@Debuggable
	public void setSoundCollectPercentage(float soundCollectPercentage) {
		this.soundCollectPercentage = soundCollectPercentage;
	}
	
	/**
	 * Sets the duration for the collect animation.
	 * 
	 * @param animationDuration to set
	 */
	@Debuggable
	public void setAnimationDuration(long animationDuration) {
		this.animationDuration = animationDuration;
	}

	/**
	 * Specifies whether the b2d body and the sprite defined should be added animated.
	 * 
	 * @param doAnimateb2dBodyOnCollect to set
	 */
	@Debuggable
	public void setDoAnimateb2dBodyOnCollect(boolean doAnimateb2dBodyOnCollect) {
		this.doAnimateb2dBodyOnCollect = doAnimateb2dBodyOnCollect;
	}
	
	/**
	 * Returns the coin points.
	 * 
	 * @return the coin points
	 */
	@Debuggable
	public int getPoints() {
		return points;
	}

	/**
	 * Sets the points for this coin.
	 * 
	 * @param points the points to set
	 */
	@Debuggable
	public void setPoints(int points) {
		this.points = points;
	}
	
	/**
	 * Method which plays the coin collect sound. Be aware
	 * that this method is used by debug tools too.
	 */
	@Debuggable
	public void playCollectSound(){
		GameMediaPlayer.get().playSfx(soundCollectName, soundCollectPercentage);
	}
	
	/**
	 * Plays the collect animation, which moves the coin upwards and
	 * removes it when finished.
	 */
	@Debuggable
	public void playCollectAnimation(){
		// add the coin animation
		AnimateLinearToPoint animation = new AnimateLinearToPoint(getGameLevel());
		animation.setMoveX(0f);
		// Moves the coin up by 250 divided by b2dConversion, with no x movement, and removes the
		// object when the animation finishes.
		animation.setMoveY(TiledMapVars.DEFAULT_ANIMATION_ITEM_Y_TRANSLATION/b2dConversion);
		animation.setRemoveGameObjectOnFinish(true);
		animation.setDuration(animationDuration);
		// doAnimateb2dBodyOnCollect, false by default, becomes the animation's box2d collision
		// setting.
		animation.setBox2dCollisionEnabled(doAnimateb2dBodyOnCollect);
		getGameLevel().getEffector().add(this, 
				GameObjectEffector.GameObjectEffectorVars.SINGLE_EFFECTOR, 
				animation);
	}
}
