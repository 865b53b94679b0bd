/*
 * Models a map-defined dynamic Box2D object that can be collected, can be respawned after removal,
 * and can steady another named object resting on it. setMapDefinition reads the respawn settings
 * from the map definition. onRemove then spends the counter: it writes the lowered counter back
 * into that definition before scheduling a respawn job. Contact callbacks remember the object
 * whose name matches moveOtherObjectId through a weak reference, and update uses it each step to
 * brake that object's spin while this body moves. The collect sound and animation run only when
 * their methods are called.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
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

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class SimpleDynamicObject extends GameObject {

	/**
	 * Size of the torque that update applies to the carried object; its sign is chosen each step
	 * from this body's horizontal velocity.
	 */
	private static final float DRAGGING_STOP_TORQUE = 0.03f;
	
	private boolean collectable;
	
	private String soundCollectName = null;
	private float soundCollectPercentage = 1f;
	private long animationDuration = TiledMapVars.DEFAULT_COLLECTABLE_COLLECT_FLY_TO_HUD_DURATION; 
	private boolean doAnimateb2dBodyOnCollect = false;
	private String collectableId;
	
	private String moveOtherObjectId = null;
	/**
	 * Set by onBeginContact and cleared by onEndContact; the weak reference does not keep the
	 * carried object reachable, so update checks get() for null before using it.
	 */
	private WeakReference<GameObject> objectToMove;
	private float simulatedXVelocity = 0f;
	
	/**
	 * Remaining respawns. It is -1 by default and when the map gives no count, and decrementing
	 * from -1 never reaches 0, so respawning keeps going; a value of 0 stops it.
	 */
	private int respawnCounter = -1;
	
	/**
	 * Body position captured at the start of each update, before super.update runs.
	 */
	private Vector2 lastPos = new Vector2(0,0);
	
	private boolean respawnOriginal = false;
	
	// Create instance by using a factory
	public SimpleDynamicObject(GameLevel gameLevel, Body body) {
		super(gameLevel, body);
	}
	
	@Override
	public void setMapDefinition(MapObject mapDef){
		super.setMapDefinition(mapDef);
		
		// The counter is loaded only when a positive respawn time exists; otherwise respawnCounter
		// keeps its -1 default.
		Optional<Integer> respawnTimeOptional = TiledMapProperties.COLLECTABLES_RESPAWN_TIME.get(mapDef, null);
		
		if (respawnTimeOptional.isPresent() && respawnTimeOptional.get() > 0)
		{
			Optional<Integer> respawnCounterOptional = TiledMapProperties.COLLECTABLES_RESPAWN_COUNTER.get(mapDef, -1);
			
			if (respawnCounterOptional.isPresent())
				respawnCounter = respawnCounterOptional.get();
		}
	}
	
	@Override
	public void onRemove(){
		
		if (mapDefinition != null)
		{
			Optional<Integer> respawnTimeOptional = TiledMapProperties.COLLECTABLES_RESPAWN_TIME.get(mapDefinition, null);
			
			// The counter is decremented and written into the map definition even when the level
			// is not rendering and no job is scheduled. If the respawned object reads its counter
			// from that same definition, a counter of 2 is stored as 1 and then 0, giving two
			// respawns before a later removal finds 0 and stops.
			if (respawnTimeOptional.isPresent() && respawnTimeOptional.get() > 0 && respawnCounter != 0)
			{
				// respawn is required by this game object because respawnTime and respawnCounter are set
				mapDefinition.getProperties().put(TiledMapProperties.COLLECTABLES_RESPAWN_COUNTER.getKey(), --respawnCounter);
				
				GameLevel gameLevel = getGameLevel();
				if (gameLevel != null)
				{
					// if that level is in render mode, do respawn else not!
					if (gameLevel.getState() == GameLevel.GameLevelStates.RENDER_LEVEL)
					{
						int respawnTime = respawnTimeOptional.get();
						// The job gets the factory class and the same mapDefinition that now holds
						// the lowered counter.
						RespawnGameObjectJob respawnJob = new RespawnGameObjectJob(gameLevel, mapDefinition, SimpleDynamicObjectFactory.class, respawnTime);
						gameLevel.getGameLevelTimer().addNewJob(respawnJob);
						
						GameLogModule.get().log(Level.INFO, "added object %s for respawn", getName());
					}
				}else
					GameLogModule.get().logStackTrace(Level.WARNING, -1, "GameLevel object was null?");
			}
		}
	}
	
	@Debuggable
	public void setRespawnOriginal(boolean respawnOriginal){
		this.respawnOriginal = respawnOriginal;
	}
	
	@Debuggable
	public void setCollectableId(String id){
		this.collectableId = id;
	}
	
	@Debuggable
	public String getCollectableId(){
		return this.collectableId;
	}
	
	@Debuggable
	public boolean isCollectable() {
		return collectable;
	}

	@Debuggable
	public void setCollectable(boolean collectable) {
		this.collectable = collectable;
	}
	
	@Debuggable
	public void setSoundCollectName(String soundName){
		this.soundCollectName = soundName;
	}
	
	@Debuggable
	public void setSoundCollectPercentage(float soundCollectPercentage){
		this.soundCollectPercentage = soundCollectPercentage;
	}
	
	@Debuggable
	public void setDoAnimateb2dBodyOnCollect(boolean value){
		this.doAnimateb2dBodyOnCollect = value;
	}
	
	@Debuggable
	public void setAnimationDuration(long value){
		this.animationDuration = value;
	}
	
	@Debuggable
	public void setMoveOtherObjectId(String value){
		this.moveOtherObjectId = value;
	}

	@Debuggable
	public String getMoveOtherObjectId(){
		return this.moveOtherObjectId;
	}
	
	@Debuggable
	public void playCollectSound(){
		
		if (this.soundCollectName != null)
		{
			GameMediaPlayer.get().playSfx(this.soundCollectName, this.soundCollectPercentage);
		}
	}
	
	@Debuggable
	public void playCollectAnimation(){
		
		// Moves the object only vertically, by the default item translation divided by
		// b2dConversion, over animationDuration with collisions off, and removes it when done;
		// adding it to the level's effector under SINGLE_EFFECTOR is what starts it.
		AnimateLinearToPoint an = new AnimateLinearToPoint(getGameLevel());
		an.setMoveX(0);
		an.setMoveY(TiledMapVars.DEFAULT_ANIMATION_ITEM_Y_TRANSLATION / b2dConversion);
		an.setRemoveGameObjectOnFinish(true);
		an.setDuration(this.animationDuration);
		an.setBox2dCollisionEnabled(false);
		
		getGameLevel().getEffector().add(this, GameObjectEffector.GameObjectEffectorVars.SINGLE_EFFECTOR, an);
	}
	
	@Override
	public void update(float delta){
		
		// The position is copied field by field into the existing vector, so no new vector is
		// allocated each step.
		lastPos.x = body.getPosition().x;
		lastPos.y = body.getPosition().y;
		
		super.update(delta);
		
		if (objectToMove != null && objectToMove.get() != null)
		{
			GameObject object = objectToMove.get();
			if (body.getType() == BodyDef.BodyType.DynamicBody)
			{
				// While it is being carried, the player's own x-stopping behaviour is switched
				// off; onEndContact switches it back on.
				if (object instanceof Player)
					((Player) object).setDoStoppingXAlgorithm(false);
				
				// Of course, no exact science here!
				// body is the object which you step on and is dynamic
				// so depending on the velocity of 'body' apply torque on 'object'
				// roughly lets fly with the trust - with sir isaac
				float xV = body.getLinearVelocity().x;
				float stopTorque = DRAGGING_STOP_TORQUE;
				
				// Torque is applied only when the object's spin has the same sign as this body's x
				// velocity, and it works against that spin. For example, xV = -1.5 and angular
				// velocity -2 apply +0.03; xV = 1.5 and angular velocity -2 apply nothing; xV = 0
				// never applies torque.
				if (xV > 0)
					stopTorque = -stopTorque;
					
				float objectAngularVelocity = object.getBody().getAngularVelocity();
				
				if ((xV < 0 && objectAngularVelocity < 0) || (xV > 0 && objectAngularVelocity > 0))
					object.getBody().applyTorque(stopTorque, true);
			}
		}
	}
	
	@Override
	protected void onBeginContact(Contact contact, GameObject other) {
		
		// When hasSecretProperty holds and a player touches the object, a secret achievement is
		// unlocked, keyed by this object's id and the current level description id.
		if (hasSecretProperty() && other instanceof Player)
		{
			// report that this achievement is unlocked
			GameAchievementModule.get().getHardyAchievementUpdater().unlockSecretAchievement(this.objectId, getGameLevel().getGameLevelState().getGameLevelDescription().getId());
		}
		
		if (other != null)
		{
			String otherName = other.getName();
			// A null moveOtherObjectId never equals a non-null name, so nothing is tracked unless
			// the map sets one.
			if (otherName != null && otherName.equals(this.moveOtherObjectId))
			{
				// A previously tracked object is dropped here without re-enabling its stopping
				// behaviour; only onEndContact does that.
				if (objectToMove != null)
					objectToMove.clear();
				
				objectToMove = new WeakReference<GameObject>(other);
			}
		}
	}
	
	@Override
	protected void onEndContact(Contact contact, GameObject other) {
		
		if (other != null)
		{
			String otherName = other.getName();
			if (otherName != null && otherName.equals(this.moveOtherObjectId))
			{
				if (objectToMove != null)
				{
					GameObject object = objectToMove.get();
					
					// instanceof is false when the referent is already gone, so a missing object
					// is skipped before the reference is cleared.
					if (object instanceof Player)
						((Player) object).setDoStoppingXAlgorithm(true);
					
					objectToMove.clear();
					objectToMove = null;
				}
			}
		}
	}
}
