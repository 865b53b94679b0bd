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

public class CollisionSimpleFactory extends AbstractGameObjectFactory {
  @Override
  public Optional<GameObject> createObject(GameLevel level, MapObject mapObject) {
    String name = mapObject.getName();
    // Objects whose difficulty property is missing or different from the level's are skipped
    // entirely.
    Optional<Integer> ovd = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mapObject, null);
    if (!ovd.isPresent() || level.getLevelDifficulty() != ovd.get()) {
      return Optional.empty();
    }

    // Attribute setzen
    final Optional<Float> w = TiledMapProperties.STANDARD_WIDTH.get(mapObject, 0f);
    final Optional<Float> h = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, 0f);
    final Optional<Float> rot = TiledMapProperties.STANDARD_ROTATION.get(mapObject, 0f);
    final Optional<Float> friction = TiledMapProperties.B2D_FRICTION.get(mapObject, TiledMapVars.DEFAULT_B2D_FRICTION);
    final Optional<String> shapePoints = TiledMapProperties.B2D_SHAPE_POINTS.get(mapObject, null);

    // Auf Box2D korrigierte Koordinaten aus Tiled
    final float[] map = GeometryUtils.b2dTiledGetCorrectedCoordinates(mapObject);
    final float x = map[0];
    final float y = map[1];

    // Body
    Body body;
    // A point list, when present, takes precedence, and width and height are then ignored.
    if (shapePoints.isPresent()) {
      Vector2[] points = B2dUtil.parseChainPoints(shapePoints.get(), level.boxToWorld(1));
      body = createBodyByPoints(level, x, y, rot.get(), points, friction.get());
    } else {
      body = createRectangleBody(level, x, y, w.get(), h.get(), rot.get(), friction.get());
    }

    GameObject gameObject = new CollisionSimple(level, body);
    gameObject.setName(name);
    addGameObjectStuff(mapObject, gameObject);
    addGeometryStuff(mapObject, gameObject);
    // Unlike the wall factory, this one also applies the shared Box2D properties.
    addCommonB2dProperties(mapObject, gameObject);

    return Optional.of(gameObject);
  }

  private Body createRectangleBody(GameLevel level, float x, float y, float width, float height, float rotation, float friction) {
    // BodyDef
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.StaticBody;
    // The corner coordinates are shifted by half the size because setAsBox centres the box on the
    // body position. For example, y=6 and height=2 give 7.
    bodyDef.position.set(level.worldToBox(x + width / 2), level.worldToBox(y + height / 2));
    // Flips the sign of the Tiled rotation before converting it to radians.
    bodyDef.angle = (float) Math.toRadians(rotation * -1.0f);

    // Erzeuge Body
    Body body = level.getWorld().createBody(bodyDef);
    PolygonShape polygonShape = new PolygonShape();
    polygonShape.setAsBox(level.worldToBox(width / 2), level.worldToBox(height / 2));


    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = polygonShape;
    fixtureDef.friction = friction;

    // Box2D only collides two fixtures if each one's category is in the other's mask. Both values
    // must stay consistent with the other object types.
    fixtureDef.filter.categoryBits = 2;
    fixtureDef.filter.maskBits = 172;
    fixtureDef.isSensor = false;

    body.createFixture(fixtureDef);
    polygonShape.dispose();
    return body;
  }

  private Body createBodyByPoints(GameLevel level, float x, float y, float rotation, Vector2[] points, float friction) {
    // BodyDef
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.StaticBody;
    // Chain points are relative to the body origin, so the position is not shifted by half a size
    // here.
    bodyDef.position.set(level.worldToBox(x), level.worldToBox(y));
    bodyDef.angle = (float) Math.toRadians(rotation * -1.0f);

    // Erzeuge Body
    Body body = level.getWorld().createBody(bodyDef);
    ChainShape chainShape = new ChainShape();
    // Box2D's createChain needs at least two points, and whatever parseChainPoints returns is
    // passed straight through.
    chainShape.createChain(points);

    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = chainShape;
    fixtureDef.friction = friction;

    fixtureDef.filter.categoryBits = 2;
    // Same mask 172 as the rectangle variant.
    fixtureDef.filter.maskBits = 172;
    fixtureDef.isSensor = false;

    body.createFixture(fixtureDef);
    chainShape.dispose();
    return body;
  }
}
