package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import game.mode.story.core.GameLevel;
import game.utils.B2dUtil;
import game.utils.GeometryUtils;
import game.utils.Optional;

/**
 * The factory implementation for the collision ground objects. This 
 * objects doesn't have any visual property. The only property is the
 * static box2d {@link Body} and its fixture details.
 */
public class CollisionGroundFactory extends AbstractGameObjectFactory {

	@Override
	public Optional<GameObject> createObject(GameLevel level, MapObject mapObject) {
		// check whether this object can be visible with the actual level difficulty or not
		String objectId = mapObject.getName();
		Optional<Integer> visibleDifficultyOptional = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mapObject, null);
		// Same rule as the coins: without the visible-at-difficulty property the ground is never
		// created.
		if(!visibleDifficultyOptional.isPresent() || level.getLevelDifficulty()!=visibleDifficultyOptional.get()){
			// so if the map object does not contain the visible at difficulty attribute or the difficulties are unequal
			// return an empty optional
			return Optional.empty();
		}
		
		// the collision ground properties
		Optional<Float> widthOptional = TiledMapProperties.STANDARD_WIDTH.get(mapObject, 0f);
		Optional<Float> heightOptional = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, 0f);
		Optional<Float> rotationOptional = TiledMapProperties.STANDARD_ROTATION.get(mapObject, 0f);
		Optional<Float> frictionOptional = TiledMapProperties.B2D_FRICTION.get(mapObject, TiledMapVars.DEFAULT_B2D_FRICTION);
		// When points are given they define the body. Width and height then only feed setWidth and
		// setHeight.
		Optional<String> b2dPointsOptional = TiledMapProperties.B2D_SHAPE_POINTS.get(mapObject, null);
		// get the corrected b2d position 
		float[] positions = GeometryUtils.b2dTiledGetCorrectedCoordinates(mapObject);
		// The rectangle body is centered on the object. The chain body sits at the corrected x/y,
		// and its points are relative to that position.
		Body body;
		// check whether the simple rectangle can be created or the body is defined by its vertices
		if(b2dPointsOptional.isPresent()){
			// transform the points string to meaningful vectors
			Vector2[] vectors = B2dUtil.parseChainPoints(b2dPointsOptional.get(),level.boxToWorld(1f));
			// create the body
			body = createBodyByPoints(level, positions[0], positions[1], rotationOptional.get(), vectors, frictionOptional.get());
		} else {
			// when creating the body, the position x and y pont to top left. So to get the
			// body be rotated around the center, the compensation points has to be added
			body = createRectangleBody(level, positions[0], positions[1], widthOptional.get(),  heightOptional.get(), rotationOptional.get(), frictionOptional.get());
		}
		// create the collision ground
		CollisionGround collisionGround = new CollisionGround(level, body);
		// the object name is set
		collisionGround.setName(objectId);
		// add the sprite stuff
		addSpriteStuff(mapObject, collisionGround);
		// set to the game object for further definitions as well
		collisionGround.setHeight(heightOptional.get());
		// Both default to 0 when the properties are absent, as they may be for point-defined
		// grounds.
		collisionGround.setWidth(widthOptional.get());
		// add game object stuff
		addGameObjectStuff(mapObject, collisionGround);
		// add the geometry stuff
		addGeometryStuff(mapObject, collisionGround);
		// add the general b2d properties
		addCommonB2dProperties(mapObject, collisionGround);
		// add the trigger stuff
		addTriggerStuff(mapObject, collisionGround);
		// return the created object
		return Optional.of(collisionGround);
	}

	/**
	 * Creates the rectangle body by the parameters.
	 * 
	 * @param level the game level
	 * @param x the x position
	 * @param y the y position
	 * @param width the width of the body
	 * @param height the height of the body
	 * @param rotation the rotation in degree
	 * @param friction the friction
	 * 
	 * @return the created body
	 */
	private Body createRectangleBody(GameLevel level, float x, float y, float width, float height,
			float rotation, float friction) {
		// create the body definition
		BodyDef bodyDef = new BodyDef();
		// Static. The Tiled rotation is negated, so 45 degrees becomes -pi/4 radians.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// in the map editor, the y axes starts top left of the map
		bodyDef.position.set(
				level.worldToBox(x + width/2), 
				level.worldToBox(y + height/2));
		// set the body rotation, but don't forget that box2d uses the clockwise
		// rotation, which is the opposite value of the tiled definition
		bodyDef.angle = (float) Math.toRadians(rotation*-1f);
		// create a new body
		Body body = level.getWorld().createBody(bodyDef);
		// create a rectangle shape (=polygon shape)
		PolygonShape rectangleShape = new PolygonShape();
		// set the new position
		rectangleShape.setAsBox( 
				level.worldToBox(width / 2),
				level.worldToBox(height / 2));
		
		// create the fixture definition
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = rectangleShape;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = 2;
		// Category 2 with mask 172 (128 + 32 + 8 + 4), so the rectangle ground accepts category 32
		// granates and category 8 coins. A contact still needs their masks to contain 2.
		fixtureDef.filter.maskBits = 172;
		fixtureDef.isSensor=false;
		// add the fixture def
		body.createFixture(fixtureDef);
		rectangleShape.dispose();
		// return the body
		return body;
	}
	
	/**
	 * Creates a body from the given points of the tiled map object.
	 * 
	 * @param level the game level
	 * @param x the x position of the object
	 * @param y the y position of the object
	 * @param rotation the rotation of the object
	 * @param vertices the vertices of the body to create.
	 * @param friction the friction
	 * @return the created body
	 */
	private Body createBodyByPoints(GameLevel level, float x, float y, float rotation, Vector2[] vertices, float friction){
		// create the body definition
		BodyDef bodyDef = new BodyDef();
		// No half-size offset here, since the chain points carry the extent.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// in the map editor, the y axes starts top left of the map
		bodyDef.position.set(
				level.worldToBox(x), 
				level.worldToBox(y));
		// set the body rotation, but don't forget that box2d uses the clockwise
		// rotation, which is the opposite value of the tiled definition
		bodyDef.angle = (float) Math.toRadians(rotation*-1f);
		// create a new body
		Body body = level.getWorld().createBody(bodyDef);
		// the new b2d shape
		ChainShape b2dShape = new ChainShape();
		// create the chain
		b2dShape.createChain(vertices);
		
		// create the fixture definition
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = b2dShape;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = 2;
		// Same mask 172 as the rectangle ground.
		fixtureDef.filter.maskBits = 172;
		fixtureDef.isSensor=false;
		// add the fixture def
		body.createFixture(fixtureDef);
		b2dShape.dispose();
		// return the body
		return body;
	}
}
