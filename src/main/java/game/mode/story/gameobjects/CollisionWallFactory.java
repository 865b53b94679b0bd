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
 * Erzeugt ein {@link CollisionWall}
 */
public class CollisionWallFactory extends AbstractGameObjectFactory {

  @Override
  public Optional<GameObject> createObject(GameLevel level, MapObject mapObject) {
    String name = mapObject.getName();

    // Walls whose difficulty property is missing or does not match the level difficulty are not
    // created.
    Optional<Integer> ovd = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mapObject, null);
    if (!ovd.isPresent() || level.getLevelDifficulty() != ovd.get()) {
      return Optional.empty();
    }

    // Attribute setzen
    final Optional<Float> w = TiledMapProperties.STANDARD_WIDTH.get(mapObject, 0f);
    final Optional<Float> h = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, 0f);
    final Optional<Float> rot = TiledMapProperties.STANDARD_ROTATION.get(mapObject, 0f);
    final Optional<Float> friction = TiledMapProperties.B2D_FRICTION.get(mapObject, TiledMapVars.DEFAULT_B2D_FRICTION);
    // Bump components default to 0, so a wall without these properties produces a zero impulse.
    final Optional<Float> effectX = TiledMapProperties.B2D_BUMP_X.get(mapObject, 0f);
    final Optional<Float> effectY = TiledMapProperties.B2D_BUMP_Y.get(mapObject, 0f);
    final Optional<String> shapePoints = TiledMapProperties.B2D_SHAPE_POINTS.get(mapObject, null);


    // Auf Box2D korrigierte Koordinaten aus Tiled
    final float[] map = GeometryUtils.b2dTiledGetCorrectedCoordinates(mapObject);
    final float x = map[0];
    final float y = map[1];

    // Body
    Body body;
    // With shape points, a chain body anchored at x,y is built; otherwise a centred rectangle is
    // built from width and height.
    if (shapePoints.isPresent()) {
      Vector2[] points = B2dUtil.parseChainPoints(shapePoints.get(), level.boxToWorld(1));
      body = createBodyByPoints(level, x, y, rot.get(), points, friction.get());
    } else {
      body = createRectangleBody(level, x, y, w.get(), h.get(), rot.get(), friction.get());

    }

    // SpielObjekt
    CollisionWall gameObject = new CollisionWall(level, body);
    addGameObjectStuff(mapObject, gameObject);
    addGeometryStuff(mapObject, gameObject);

    gameObject.setName(name);
    gameObject.setBumpEffect(effectX.get(), effectY.get());

    return Optional.of(gameObject);
  }

  /**
   * Erzeugt aus den uebergebenen Koordinaten ein Rechteck und fuegt es der Welt hinzu.
   */
  private Body createRectangleBody(GameLevel level, float x, float y, float width, float height, float rotation, float friction) {
    // BodyDef
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.StaticBody;
    // Converts the Tiled corner into the box centre, because setAsBox is centred on the body
    // position. For example, x=0 and width=8 give 4.
    bodyDef.position.set(level.worldToBox(x + width / 2), level.worldToBox(y + height / 2));
    // The rotation sign is flipped for Box2D before the conversion to radians.
    bodyDef.angle = (float) Math.toRadians(rotation * -1.0f);

    // Erzeuge Body
    Body body = level.getWorld().createBody(bodyDef);
    PolygonShape polygonShape = new PolygonShape();
    polygonShape.setAsBox(level.worldToBox(width / 2), level.worldToBox(height / 2));


    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = polygonShape;
    fixtureDef.friction = friction;

    // Box2D collides two fixtures only when each one's category is contained in the other's mask.
    // The player must be included here for onBeginContact to fire.
    fixtureDef.filter.categoryBits = 2;
    fixtureDef.filter.maskBits = 172;
    // A solid fixture is required; a sensor would report the contact but would not block the
    // player.
    fixtureDef.isSensor = false;

    body.createFixture(fixtureDef);
    polygonShape.dispose();
    return body;
  }


  /**
   * Erzeugt aus den uebergebenen Punkten eine Kette und fuegt sie der Welt hinzu.
   */
  private Body createBodyByPoints(GameLevel level, float x, float y, float rotation, Vector2[] points, float friction) {
    // BodyDef
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.StaticBody;
    // Chain vertices are given relative to this origin, so no half-size offset is applied.
    bodyDef.position.set(level.worldToBox(x), level.worldToBox(y));
    bodyDef.angle = (float) Math.toRadians(rotation * -1.0f);

    // Erzeuge Body
    Body body = level.getWorld().createBody(bodyDef);
    ChainShape chainShape = new ChainShape();
    chainShape.createChain(points);

    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = chainShape;
    fixtureDef.friction = friction;

    fixtureDef.filter.categoryBits = 2;
    // Same mask 172 as the rectangle wall.
    fixtureDef.filter.maskBits = 172;
    fixtureDef.isSensor = false;

    body.createFixture(fixtureDef);
    chainShape.dispose();
    return body;
  }
}
