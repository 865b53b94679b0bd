package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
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
import game.utils.GeometryUtils;
import game.utils.Optional;

/**
 * A game object factory for the world coin touchable coin objects.
 */
public class CoinFactory extends AbstractGameObjectFactory {

	@Override
	public Optional<GameObject> createObject(GameLevel level, MapObject mapObject) {
		// check whether this object can be visible with the actual level difficulty or not
		String objectId = mapObject.getName();
		Optional<Integer> visibleDifficultyOptional = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mapObject, null);
		// Coins without the visible-at-difficulty property are never created. Otherwise the value
		// must equal the level difficulty.
		if(!visibleDifficultyOptional.isPresent() || level.getLevelDifficulty()!=visibleDifficultyOptional.get()){
			// so if the map object does not contain the visible at difficulty attribute or the difficulties are unequal
			// return an empty optional
			return Optional.empty();
		}
		// check the checkpoint status and possibly remove the object
		Optional<GameObjectDescription> objectCheckpointOptional = checkCheckpoint(mapObject, level);
		// if the object does not have to be created, just skip it
		if(!objectCheckpointOptional.isPresent()){
			// the coin definition is removed due to checkpoint behavior
			level.getGameLevelState().getCheckpointHandler().addToRemovedObjectDueToCheckpoint(mapObject);
			// return empty
			return Optional.empty();
		}
		// From here on mapObject is the description's definition. The coin keeps it, and onRemove
		// writes its respawn counter into it.
		GameObjectDescription gameObjectDescription = objectCheckpointOptional.get();
		// get the corresponding map object from the game object description
		// to avoid changes in the map properties of the tiled map and use
		// a possibly temporary modified properties set instead
		mapObject = gameObjectDescription.getMapDefinition();
		// get the required properties for the coin
		Optional<Float> widthOptional = TiledMapProperties.STANDARD_WIDTH.get(mapObject, 0f);
		Optional<Float> heightOptional = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, 0f);
		Optional<Float> rotationOptional = TiledMapProperties.STANDARD_ROTATION.get(mapObject, 0f);
		Optional<Float> delayOptional = TiledMapProperties.SPRITE_ANIMATION_DELAY.get(mapObject, 0f);
		Optional<String> spriteOptional = TiledMapProperties.SPRITE_KEY.get(mapObject, null);
		Optional<String> shapeOptional = TiledMapProperties.B2D_SHAPE.get(mapObject, "circle");
		Optional<Integer> spriteHeightOptional = TiledMapProperties.SPRITE_HEIGHT.get(mapObject, TiledMapVars.DEFAULT_SPRITE_HEIGHT);
		Optional<Integer> spriteWidthOptional = TiledMapProperties.SPRITE_WIDTH.get(mapObject, TiledMapVars.DEFAULT_SPRITE_WIDTH);
		Optional<Float> spriteScaleXOptional = TiledMapProperties.SPRITE_SCALE_X.get(mapObject, 1f);
		Optional<Float> spriteScaleYOptional = TiledMapProperties.SPRITE_SCALE_Y.get(mapObject, 1f);
		Optional<Integer> pointsOptional = TiledMapProperties.COLLECTABLES_POINTS.get(mapObject, 1);
		Optional<String> collectSoundOptional = TiledMapProperties.COLLECTABLES_COLLECT_SOUND.get(mapObject, "sfx/coin.wav");
		Optional<Float> collectSoundVolumeOptional = TiledMapProperties.COLLECTABLES_COLLECT_SOUND_PERCENTAGE.get(mapObject, TiledMapVars.DEFAULT_SOUND_PERCENTAGE);
		// The duration and the two flags are read as strings. The duration must parse as a long or
		// Long.parseLong throws. Any flag value other than "true", ignoring case, means false.
		Optional<String> collectFlyToHudDurationOptional = TiledMapProperties.COLLECTABLES_FLY_TO_HUD_DURATION.get(mapObject, Long.valueOf(TiledMapVars.DEFAULT_COLLECTABLE_COLLECT_FLY_TO_HUD_DURATION).toString());
		Optional<String> flyToHMudWithB2dBodyOptional = TiledMapProperties.COLLECTABLES_FLY_TO_HUD_WITH_B2D_BODY.get(mapObject, Boolean.valueOf(false).toString());
		Optional<String> isDynamicCollectableOptional = TiledMapProperties.COLLECTABLES_IS_DYNAMIC.get(mapObject, Boolean.valueOf(false).toString());
		// get the corrected b2d position 
		float[] positions = GeometryUtils.b2dTiledGetCorrectedCoordinates(mapObject);
		// create the body
		Body body;
		// Dynamic coins get mask 128 instead of 132, and a circle radius not scaled by
		// SPRITE_SCALE_Y.
		if(Boolean.parseBoolean(isDynamicCollectableOptional.get())){
			// Both body helpers take height before width, the reverse of
			// CollisionGroundFactory.createRectangleBody.
			body = createDynamicCoin(level, positions[0], positions[1], heightOptional.get(), widthOptional.get(), rotationOptional.get(), shapeOptional.get(),mapObject);
		} else {
			body = createBody(level, positions[0], positions[1], heightOptional.get(), widthOptional.get(), rotationOptional.get(), shapeOptional.get(),mapObject);
		}
		// create the coin object
		Coin coin = new Coin(level, body);
		// set the map definition
		coin.setMapDefinition(mapObject);
		// the object name is set
		coin.setName(objectId);
		// update scale x
		coin.setScaleX(spriteScaleXOptional.get());
		// update scale y
		coin.setScaleY(spriteScaleYOptional.get());
		// update the new origin
		coin.setOrigin(widthOptional.get()*0.5f*coin.getScaleX(), heightOptional.get()*0.5f*coin.getScaleY());
		// set origin at center
		coin.setOriginAtCenter(true);
		// set the texture into the sprite
		coin.loadTexture(spriteOptional.get(), spriteWidthOptional.get(), spriteHeightOptional.get(), delayOptional.get());
		// init the game object properties
		coin.setPoints(pointsOptional.get());
		coin.setDoAnimateb2dBodyOnCollect(Boolean.parseBoolean(flyToHMudWithB2dBodyOptional.get()));
		// The default is the string "500".
		coin.setAnimationDuration(Long.parseLong(collectFlyToHudDurationOptional.get()));
		coin.setSoundCollectName(collectSoundOptional.get());
		coin.setSoundCollectPercentage(collectSoundVolumeOptional.get());
		// add game object stuff
		addGameObjectStuff(mapObject, coin);
		// check whether the script is defined or not
		addScript(mapObject, coin, gameObjectDescription);
		// add the trigger stuff to the object
		addTriggerStuff(mapObject, coin);
		// add the lights
		addLightsProperty(mapObject, coin);
		// return the created object
		return Optional.of(coin);
	}
	
	/**
	 * Creates the {@link Body} for the passed parameters.
	 * 
	 * @param level the game level
	 * @param x the x position
	 * @param y the y position
	 * @param height the height
	 * @param width the width
	 * @param rotation the rotation
	 * @param shape the shape
	 * @param mapObject the map object instance
	 * 
	 * @return the created {@link Body}
	 */
	private Body createBody(GameLevel level, float x, float y, float height, float width,
			float rotation, String shape, MapObject mapObject) {
		// create the body definition
		BodyDef bodyDef = new BodyDef();
		// The body position is the object's center, e.g. x 100 and width 32 give 116 before
		// worldToBox. The rotation is negated, so 90 degrees becomes -pi/2 radians.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// in the map editor, the y axes starts top left of the map
		bodyDef.position.set(
				level.worldToBox(x + width * 0.5f), 
				level.worldToBox(y + height * 0.5f));
		// set the body rotation, but don't forget that box2d uses the clockwise
		// rotation, which is the opposite value of the tiled definition
		bodyDef.angle = (float) Math.toRadians(rotation*-1f);
		// create a new body
		Body body = level.getWorld().createBody(bodyDef);
		// Shape names are compared case-sensitively; only "circle", "rectangle" and "chain"
		// produce a shape. The circle radius is scaled by SPRITE_SCALE_Y, e.g. radius 16 at scale
		// 2 gives 32 before worldToBox.
		Shape b2dShape = null;
		// check the shape
		if(shape.equals("circle")){
			// create a circle shape
			Optional<Float> radiusOptional = TiledMapProperties.B2D_SHAPE_RADIUS.get(mapObject, 0f);
			// get the sprite scale_y
			Optional<Float> spriteScaleYOptional = TiledMapProperties.SPRITE_SCALE_Y.get(mapObject, 1f);
			// create a circle shape
			CircleShape circleShape = new CircleShape();
			// set the new position
			circleShape.setRadius(level.worldToBox(radiusOptional.get()*spriteScaleYOptional.get()));
			// set to b2d shape
			b2dShape = circleShape;
		} else if(shape.equals("rectangle")){
			// create a rectangle shape (=polygon shape)
			PolygonShape rectangleShape = new PolygonShape();
			// set the new position
			rectangleShape.setAsBox( 
					level.worldToBox(width / 2),
					level.worldToBox(height / 2));
			b2dShape = rectangleShape;
		} else if(shape.equals("chain")){
			// create a chain shape
			Optional<String> b2dPointsOptional = TiledMapProperties.B2D_SHAPE_POINTS.get(mapObject, null);
			// transform the points to meaningful vectors
			Vector2[] vectors = B2dUtil.parseChainPoints(b2dPointsOptional.get(),level.boxToWorld(1f));
			// create a chain shape
			ChainShape chainShape = new ChainShape();
			// create the chain
			chainShape.createChain(vectors);
			// Chain points are body-local, so they sit relative to the object's center and turn
			// with the body angle.
			b2dShape = chainShape;
		}
		
		// create the fixture definition
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = b2dShape;
		// Category 8 with mask 132 (128 + 4). With box2d's default filter, two fixtures touch only
		// when each mask contains the other's category.
		fixtureDef.filter.categoryBits = 8;
		fixtureDef.filter.maskBits = 132;
		// As a sensor the coin reports contacts but never pushes or blocks other bodies.
		fixtureDef.isSensor=true;
		// add the fixture def
		body.createFixture(fixtureDef);
		b2dShape.dispose();
		// return the body
		return body;
	}

	/**
	 * Creates the dynamic coin for the passed parameters.
	 * 
	 * @param level the game level
	 * @param x the x position
	 * @param y the y position
	 * @param height the height
	 * @param width the width
	 * @param rotation the rotation
	 * @param shape the shape
	 * @param mapObject the map object instance
	 * 
	 * @return the created {@link Body}
	 */
	private Body createDynamicCoin(GameLevel level, float x, float y, float height, float width,
			float rotation, String shape, MapObject mapObject) {
		// create the body definition
		BodyDef bodyDef = new BodyDef();
		// Dynamic, so the coin moves under the world's forces. As a sensor it gets no collision
		// response.
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// in the map editor, the y axes starts top left of the map
		bodyDef.position.set(
				level.worldToBox(x + width/2), 
				level.worldToBox(y + height/2));
		// set the body rotation, but don't forget that box2d uses the clockwise
		// rotation, which is the opposite value of the tiled definition
		bodyDef.angle = (float) Math.toRadians(rotation*-1f);
		// create a new body
		Body body = level.getWorld().createBody(bodyDef);
		// Unlike createBody, the circle radius here is not multiplied by SPRITE_SCALE_Y.
		Shape b2dShape = null;
		// check the shape
		if(shape.equals("circle")){
			// create a circle shape
			Optional<Float> radiusOptional = TiledMapProperties.B2D_SHAPE_RADIUS.get(mapObject, 0f);
			// create a circle shape
			CircleShape circleShape = new CircleShape();
			// set the new position
			circleShape.setRadius(level.worldToBox(radiusOptional.get()));
			// set to b2d shape
			b2dShape = circleShape;
		} else if(shape.equals("rectangle")){
			// create a rectangle shape (=polygon shape)
			PolygonShape rectangleShape = new PolygonShape();
			// set the new position
			rectangleShape.setAsBox( 
					level.worldToBox(width / 2),
					level.worldToBox(height / 2));
			b2dShape = rectangleShape;
		} else if(shape.equals("chain")){
			// create a chain shape
			Optional<String> b2dPointsOptional = TiledMapProperties.B2D_SHAPE_POINTS.get(mapObject, null);
			// transform the points to meaningful vectors
			Vector2[] vectors = B2dUtil.parseChainPoints(b2dPointsOptional.get(),level.boxToWorld(1f));
			// create a chain shape
			ChainShape chainShape = new ChainShape();
			// create the chain
			chainShape.createChain(vectors);
			b2dShape = chainShape;
		}
		
		// create the fixture definition
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = b2dShape;
		fixtureDef.filter.categoryBits = 8;
		// Mask 128 only, so unlike a static coin this one gets no contacts from category 4.
		fixtureDef.filter.maskBits = 128;
		fixtureDef.isSensor=true;
		// add the fixture def
		body.createFixture(fixtureDef);
		b2dShape.dispose();
		// return the body
		return body;
	}

}
