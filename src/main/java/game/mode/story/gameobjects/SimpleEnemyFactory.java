/*
 * Builds a SimpleEnemy from a Tiled map object when the object's difficulty property equals the
 * level's, reading every setting from that map object. createObject creates a static body through
 * createBody, names the enemy, and loads its sprite when a sprite key exists. It then runs the
 * base factory's script, trigger, light and game object steps. The body has a single sensor
 * fixture, so it reports contacts but gives no collision response.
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
import game.utils.B2dUtil;
import game.utils.GeometryUtils;
import game.utils.Optional;

public class SimpleEnemyFactory extends AbstractGameObjectFactory {

	@Override
	public Optional<GameObject>  createObject(GameLevel gameLevel, MapObject mo) {
		
		String name = 		mo.getName();
		// A missing difficulty property, or one unequal to the level's, returns empty and creates
		// no body.
		Optional<Integer> difficulty = 	TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mo, null);
		
		if (difficulty.isPresent() && gameLevel.getLevelDifficulty() == difficulty.get())
		{
			Optional<Float> objWidth = 			TiledMapProperties.STANDARD_WIDTH.get(mo, 0f);
			Optional<Float> objHeight = 		TiledMapProperties.STANDARD_HEIGHT.get(mo, 0f);
			Optional<Float> objRotation = 		TiledMapProperties.STANDARD_ROTATION.get(mo, 0f);
		
			Optional<String> spriteKey = 			TiledMapProperties.SPRITE_KEY.get(mo, null);
			
			// The shape defaults to circle; width, height and rotation default to 0.
			Optional<String> objB2dShape = 		TiledMapProperties.B2D_SHAPE.get(mo, "circle");
		
			// corrects the tmx coordinates (origin, flip vertical and rotate angle)
			float[] cords = GeometryUtils.b2dTiledGetCorrectedCoordinates(mo);
			
			Body body = createBody(gameLevel,cords[0],cords[1], objHeight.get(),
					objWidth.get(), objRotation.get(),
					objB2dShape.get(), mo);
			
			SimpleEnemy gameObject = new SimpleEnemy(gameLevel, body);
			
			addGeometryStuff(mo, gameObject);
			
			gameObject.setName(name);
			gameObject.setName(name);
			
			// Origin, texture and scale are set only when a sprite key is present; the frame size
			// defaults come from TiledMapVars, the delay defaults to 0 and the scale to 1.
			if (spriteKey.isPresent())
			{
				Optional<Float> spriteAnimationDelay =	TiledMapProperties.SPRITE_ANIMATION_DELAY.get(mo, 0f);
				Optional<Integer> spriteHeight = 	TiledMapProperties.SPRITE_HEIGHT.get(mo, TiledMapVars.DEFAULT_SPRITE_HEIGHT);
				Optional<Integer> spriteWidth =		TiledMapProperties.SPRITE_WIDTH.get(mo, TiledMapVars.DEFAULT_SPRITE_WIDTH);
				Optional<Float> spriteScaleX =		TiledMapProperties.SPRITE_SCALE_X.get(mo, 1f);
				Optional<Float> spriteScaleY = 		TiledMapProperties.SPRITE_SCALE_Y.get(mo, 1f);
				
				gameObject.setOrigin(objWidth.get()/2, objHeight.get()/2);
				gameObject.loadTexture(
						spriteKey.get(),
						spriteWidth.get(),
						spriteHeight.get(),
						spriteAnimationDelay.get());
				
				gameObject.setScaleX(spriteScaleX.get());
				gameObject.setScaleY(spriteScaleY.get());
			}
			
			if (objB2dShape.get().equals("circle")){
				gameObject.setOriginAtCenter(true);
			}else{
				gameObject.setOriginAtCenter(false);
			}
			
			// Enemies have no checkpoint description, so the script step receives null.
			addScript(mo, gameObject, null);
			addTriggerStuff(mo, gameObject);
			
			addLightsProperty(mo, gameObject);		
			addGameObjectStuff(mo, gameObject);
			
			return Optional.<GameObject>of(gameObject);
		}
		
		return Optional.empty();
	}
	
	private Body createBody(GameLevel gl, float loc_x, float loc_y,
			float height, float width, float rotation, 
			String type, MapObject mo){
		
		Body pBody;
		BodyDef def = new BodyDef();
		
		// A static body, so physics forces never move the enemy.
		def.type = BodyDef.BodyType.StaticBody;
		// The position is offset by half the width and height because Box2D places a body by its
		// centre; the angle is the negated rotation converted to radians.
		def.position.set(gl.worldToBox(loc_x +width/2), gl.worldToBox(loc_y+height/2));
		
		// we use negative angle, because the angles displayed in tmx are opposite from the real world
		// so we have to negate the rotation in here
		def.angle =  (float) Math.toRadians( rotation * -1);
		
		pBody = gl.getWorld().createBody(def);
		
		Shape b2Shape = null;
		
		// The circle radius comes from the radius property, defaulting to 0, not from width or
		// height.
		if (type.equals("circle")){
			Optional<Float> shapeRadius = TiledMapProperties.B2D_SHAPE_RADIUS.get(mo, 0f);
			
			b2Shape = new CircleShape();
			((CircleShape)b2Shape).setRadius(gl.worldToBox(shapeRadius.get()));
		}else if (type.equals("rectangle")){
			
			b2Shape = new PolygonShape();
			((PolygonShape)b2Shape).setAsBox(gl.worldToBox(width/2), gl.worldToBox(height/2));
		}else if (type.equals("chain")){
			Optional<String> points = TiledMapProperties.B2D_SHAPE_POINTS.get(mo, null);
			
			b2Shape = new ChainShape();
			((ChainShape)b2Shape).createChain(B2dUtil.parseChainPoints(points.get(), gl.boxToWorld(1)));
		}
		
		// Category 16 with mask 132; because the fixture is a sensor, it reports contacts but
		// pushes nothing.
		FixtureDef fdef = new FixtureDef();
		fdef.shape = b2Shape;
		fdef.filter.categoryBits = 16;
		fdef.filter.maskBits = 132;
		fdef.isSensor = true;
		
		pBody.createFixture(fdef); // this is the main fixture
		// Disposing after createFixture is allowed because the fixture keeps its own copy of the
		// shape.
		b2Shape.dispose();
		
		return pBody;
	}
}
