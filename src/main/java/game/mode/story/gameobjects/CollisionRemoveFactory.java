package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import game.mode.story.core.GameLevel;
import game.utils.GeometryUtils;
import game.utils.Optional;

/**
 * Erzeugt ein {@link CollisionRemove}. Der Body ist ein statischer Sensor ohne physikalische Kollision.
 */
public class CollisionRemoveFactory extends AbstractGameObjectFactory {

  /**
   * Builds a sensor only when the object's difficulty property equals the level difficulty. An
   * object without that property is never created, and Optional.empty() is returned instead.
   */
  @Override
  public Optional<GameObject> createObject(GameLevel level, MapObject mapObject) {
    String name = mapObject.getName();

    Optional<Integer> ovd = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mapObject, null);
    if (ovd.isPresent() && level.getLevelDifficulty() == ovd.get()) {

      // Attribute setzen
      final Optional<Float> w = TiledMapProperties.STANDARD_WIDTH.get(mapObject, 0f);
      final Optional<Float> h = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, 0f);
      final Optional<Float> rot = TiledMapProperties.STANDARD_ROTATION.get(mapObject, 0f);

      // Auf Box2D korrigierte Koordinaten aus Tiled
      final float[] map = GeometryUtils.b2dTiledGetCorrectedCoordinates(mapObject);
      final float x = map[0];
      final float y = map[1];

      // SpielObjekt
      Body body = createRectangleBody(level, x, y, w.get(), h.get(), rot.get());
      GameObject gameObject = new CollisionRemove(level, body);
      gameObject.setName(name);
      addGameObjectStuff(mapObject, gameObject);
      addGeometryStuff(mapObject, gameObject);

      return Optional.of(gameObject);
    }
    return  Optional.empty();
  }

  /**
   * Erzeugt aus den uebergebenen Koordinaten ein Rechteck und fuegt es der Welt hinzu.
   */
  private Body createRectangleBody(GameLevel level, float x, float y, float width, float height, float rotation) {
    // BodyDef
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.StaticBody;
    // Box2D positions the body origin, and setAsBox centres the box on it, so the corner is moved
    // by half the size. For example, x=10 and width=4 give a centre of 12 before worldToBox.
    bodyDef.position.set(level.worldToBox(x + width / 2), level.worldToBox(y + height / 2));
    // The Tiled rotation in degrees has its sign flipped before conversion to radians. For
    // example, 90 becomes -π/2.
    bodyDef.angle = (float) Math.toRadians(rotation * -1.0f);

    // Erzeuge Body
    Body body = level.getWorld().createBody(bodyDef);
    PolygonShape polygonShape = new PolygonShape();
    polygonShape.setAsBox(level.worldToBox(width / 2), level.worldToBox(height / 2));


    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = polygonShape;

    // In Box2D, two fixtures interact only when each one's categoryBits appear in the other's
    // maskBits. Changing either value here changes which objects this sensor reports.
    fixtureDef.filter.categoryBits = 128;
    fixtureDef.filter.maskBits = 62;
    // As a sensor, it reports contacts without producing a collision response.
    fixtureDef.isSensor = true;

    body.createFixture(fixtureDef);
    polygonShape.dispose();
    return body;
  }
}
