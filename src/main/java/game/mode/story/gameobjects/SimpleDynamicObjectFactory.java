/*
 * Builds a SimpleDynamicObject from a Tiled map object when its difficulty matches the level. Its
 * physics, collect, sound, animation and carry settings come from the map definition of the
 * checkpoint description that checkCheckpoint returns. createObject skips objects removed by
 * checkpoints or already collected, builds a dynamic body with createBody, and then configures the
 * game object through the base factory's helper steps. createBody adds one solid fixture and, for
 * collectables, a larger sensor fixture around it. An empty Optional means nothing is placed.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectDescription;
import game.utils.B2dUtil;
import game.utils.Bitfield;
import game.utils.GeometryUtils;
import game.utils.Optional;

public class SimpleDynamicObjectFactory extends AbstractGameObjectFactory {

	/**
	 * Name, object id and difficulty come from the raw map object, but every other property is
	 * read from the checkpoint description's map definition. A missing difficulty property, or one
	 * unequal to the level's difficulty, yields empty.
	 */
	@Override
	public Optional<GameObject> createObject(GameLevel gameLevel, MapObject mo) {
		
		String name = 		mo.getName();
		
		Optional<String> objectId = 	TiledMapProperties.GAME_OBJECT_ID.get(mo, null);
		Optional<Integer> difficulty = 	TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mo, null);
		
		// if a checkpoint in front of this object defines so, destroy the object!
		if (difficulty.isPresent() && gameLevel.getLevelDifficulty() == difficulty.get())
		{
			Optional<GameObjectDescription> checkpoint = checkCheckpoint(mo, gameLevel);
			
			// Without a checkpoint description, the map object is recorded with the checkpoint
			// handler as removed and nothing is built.
			if (!checkpoint.isPresent())
			{
				gameLevel.getGameLevelState().getCheckpointHandler().addToRemovedObjectDueToCheckpoint(mo);
				return Optional.empty();
			}
			
			GameObjectDescription gObjDes = checkpoint.get();
			MapObject mapDef = gObjDes.getMapDefinition();
			
			// Respawn on die defaults to true; only an explicit false lets an already collected id
			// suppress the object.
			boolean respawn = Boolean.parseBoolean(TiledMapProperties.COLLECTABLES_RESPAWN_ON_DIE.get(mapDef, Boolean.toString(true)).get());
			if (!respawn)
			{
				if (objectId.isPresent() && gameLevel.getGameLevelState().getCollectedItemsHandler().isCollected(objectId.get()))
				{
					// if that object is already collected and that cannot respawn, return empty
					return Optional.empty();
				}
			}
			
			Optional<Float> objWidth = 			TiledMapProperties.STANDARD_WIDTH.get(mapDef, 0f);
			Optional<Float> objHeight = 		TiledMapProperties.STANDARD_HEIGHT.get(mapDef, 0f);
			Optional<Float> objRotation = 		TiledMapProperties.STANDARD_ROTATION.get(mapDef, 0f);
			
			// When a property is missing: the shape is a circle; size, rotation, density and
			// restitution are 0; collectable and respawnOriginal are false; the collectable id is
			// an empty string.
			Optional<String> objB2dShape = 		TiledMapProperties.B2D_SHAPE.get(mapDef, "circle");
			Optional<Float> objB2dFriction = 	TiledMapProperties.B2D_FRICTION.get(mapDef, TiledMapVars.DEFAULT_B2D_FRICTION);
			Optional<Float> objB2dDensity = 	TiledMapProperties.B2D_DENSITY.get(mapDef, 0.0f);
			Optional<Float> objb2dRestitution =	TiledMapProperties.B2D_RESTITUTION.get(mapDef, 0f);
			
			Optional<String> collectable = 		TiledMapProperties.SIMPLE_DYN_OBJECT_COLLECTABLE.get(mapDef, Boolean.valueOf(false).toString());
			Optional<String> collectableId =	TiledMapProperties.SIMPLE_DYN_OBJECT_COLLECTABLE_ID.get(mapDef, "");
			
			Optional<String> soundCollectName =			TiledMapProperties.COLLECTABLES_COLLECT_SOUND.get(mapDef, null);
			Optional<Float> soundCollectPercentage =	TiledMapProperties.COLLECTABLES_COLLECT_SOUND_PERCENTAGE.get(mapDef, TiledMapVars.DEFAULT_SOUND_PERCENTAGE);
			
			Optional<Long> animationDuration =		TiledMapProperties.COLLECTABLES_FLY_TO_HUD_DURATION.get(mapDef, TiledMapVars.DEFAULT_COLLECTABLE_COLLECT_FLY_TO_HUD_DURATION);
			Optional<Boolean> animationB2dBody =	TiledMapProperties.COLLECTABLES_FLY_TO_HUD_WITH_B2D_BODY.get(mapDef, false);
			
			Optional<String> moveOtherObject =	TiledMapProperties.SIMPLE_DYN_OBJECT_MOVE_OTHER_OBJECT.get(mapDef, null);
			Optional<String> respawnOriginal = 	TiledMapProperties.COLLECTABLES_RESPAWN_ORIGINAL.get(mapDef, "false");
			
			// Collectables get collision category 8 and everything else gets 32; createBody
			// derives its masks and the sensor fixture from this value.
			boolean __collectable = Boolean.parseBoolean(collectable.get());
			
			// corrects the tmx coordinates (origin, flip vertical and rotate angle)
			float[] cords = GeometryUtils.b2dTiledGetCorrectedCoordinates(mapDef);
			
			Body body = createBody(gameLevel,cords[0],cords[1], objHeight.get(),
					objWidth.get(), objRotation.get(),
					objB2dFriction.get(), objb2dRestitution.get(), objB2dDensity.get(),
					objB2dShape.get(), mapDef, (__collectable) ? (short) 8 : (short) 32);
			
			SimpleDynamicObject gameObject = new SimpleDynamicObject(gameLevel, body);
			// setMapDefinition runs right after construction, so the respawn time and counter are
			// loaded from mapDef before the other setters run.
			gameObject.setMapDefinition(mapDef);
			gameObject.setName(name);
			gameObject.setDoRotation(true);
			gameObject.setCollectable(Boolean.parseBoolean(collectable.get()));
			gameObject.setRespawnOriginal(Boolean.parseBoolean(respawnOriginal.get()));
			
			if (gameObject.isCollectable())
				gameObject.setMapDefinition(mapDef);
			
			// set collectable id as soon as posssible
			gameObject.setCollectableId(collectableId.get());
			
			gameObject.setAnimationDuration(animationDuration.get());
			gameObject.setDoAnimateb2dBodyOnCollect(animationB2dBody.get());
			
			gameObject.setMoveOtherObjectId(moveOtherObject.get());
			
			// The sound name is set only when present, so the object's null default keeps
			// playCollectSound silent.
			if (soundCollectName.isPresent())
				gameObject.setSoundCollectName(soundCollectName.get());
			
			gameObject.setSoundCollectPercentage(soundCollectPercentage.get());
			
			addSpriteStuff(mapDef, gameObject);
			addGeometryStuff(mapDef, gameObject);
			
			// The origin is half the object's width and height in map units; circles also set
			// originAtCenter.
			gameObject.setOrigin(objWidth.get() / 2, objHeight.get() / 2);
			
			if (objB2dShape.get().equals("circle")){
				gameObject.setOriginAtCenter(true);
			}else{
				gameObject.setOriginAtCenter(false);
			}
			
			// These helper steps run after the sprite and geometry setup, and the script step
			// receives the checkpoint description.
			addGameObjectStuff(mapDef, gameObject);
			addScript(mapDef, gameObject, gObjDes);
			addTriggerStuff(mapDef, gameObject);
			
			addCommonB2dProperties(mapDef, gameObject);
			addLightsProperty(mapDef, gameObject);
			
			return Optional.<GameObject>of(gameObject);
		}
		
		return Optional.empty();
	}
	
	/**
	 * Location, half extents and radius are converted with worldToBox, so all size and position
	 * arguments are in world units.
	 */
	private Body createBody(GameLevel gl, float loc_x, float loc_y,
			float height, float width, float rotation, 
			float friction, float restitution, float density,
			String type, MapObject mo, short b2dCategory){
		
		Body pBody;
		BodyDef def = new BodyDef();
		
		def.type = BodyDef.BodyType.DynamicBody;
		// Box2D places a body by its centre, so half the width and height are added to the corner
		// coordinates before conversion; the angle is the negated rotation in radians, so 30
		// degrees becomes about -0.52.
		def.position.set(gl.worldToBox(loc_x +width/2), gl.worldToBox(loc_y+height/2));
		
		// we use negative angle, because the angles displayed in tmx are opposite from the real world
		// so we have to negate the rotation in here
		def.angle = (float) Math.toRadians( -1f * rotation );
		
		pBody = gl.getWorld().createBody(def);
		
		Shape b2Shape = null;
		
		// The circle radius comes from the radius property (default 0), not from width or height.
		// Chains parse the point list with gl.boxToWorld(1) as the scale argument.
		if (type.equals("circle")){
			Optional<Float> shapeRadius = TiledMapProperties.B2D_SHAPE_RADIUS.get(mo, 0f);
			
			b2Shape = new CircleShape();
			((CircleShape)b2Shape).setRadius(gl.worldToBox(shapeRadius.get()));
		}else if (type.equals("rectangle")){
			
			b2Shape = new PolygonShape();
			((PolygonShape)b2Shape).setAsBox(gl.worldToBox(width/2), gl.worldToBox(height/2));
		}else if (type.equals("chain")){
			Optional<String> points = TiledMapProperties.B2D_SHAPE_POINTS.get(mo,null);
			
			b2Shape = new ChainShape();
			((ChainShape)b2Shape).createChain(B2dUtil.parseChainPoints(points.get(), gl.boxToWorld(1)));
		}
		
		FixtureDef fdef = new FixtureDef();
		fdef.shape = b2Shape;
		fdef.friction = friction;
		fdef.density = density;
		fdef.restitution = restitution;
		
		// The mask starts at 170 and gains 0x40 for category 8, or 4 otherwise, giving 234 or 174.
		fdef.filter.categoryBits = b2dCategory;
		fdef.filter.maskBits = 170;
		
		if (b2dCategory == 8){
			
			fdef.filter.maskBits |= 0x40;
		}else {
			
			fdef.filter.maskBits |= 4;
		}
		
		fdef.isSensor = false;
		
		pBody.createFixture(fdef); // this is the main fixture
		// The shape can be disposed once the fixture exists, because Box2D copies the shape into
		// the fixture.
		b2Shape.dispose();
		
		// A sensor is added when Bitfield.contains finds 8 in the category, which is the value
		// createObject passes for collectables.
		if (Bitfield.contains(b2dCategory, 8))
		{
			{
				Shape sensorShape = null;
				
				if (type.equals("circle")){
					Optional<Float> shapeRadius = TiledMapProperties.B2D_SHAPE_RADIUS.get(mo, 0f);
					
					// The sensor is 1.25 times the solid shape: a radius of 20 becomes 25, and a
					// 40 by 20 box gets half extents of 25 and 12.5 before conversion. Every
					// non-circle shape, chains included, gets a box sensor.
					sensorShape = new CircleShape();
					((CircleShape)sensorShape).setRadius(gl.worldToBox( 1.25f * shapeRadius.get()));
				}else
				{
					sensorShape = new PolygonShape();
					((PolygonShape)sensorShape).setAsBox(gl.worldToBox((1.25f * width)/2), gl.worldToBox( (1.25f * height)/2));
				}
				
				FixtureDef fdef2 = new FixtureDef();
				fdef2.shape = sensorShape;
				
				fdef2.filter.categoryBits = b2dCategory;
				// The sensor keeps the body's category but uses its own mask of 68, and leaves the
				// FixtureDef defaults for friction, density and restitution.
				fdef2.filter.maskBits = 68;
				fdef2.isSensor = true;
				
				pBody.createFixture(fdef2); // this is the sensor fixture
				sensorShape.dispose();
			}
		}
		
		return pBody;
	}
}
