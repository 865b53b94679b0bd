/*
 * Turns a Tiled map object into a static ObjectSensor with one sensor fixture shaped as a circle,
 * rectangle or chain, chosen by the shape property. Creation is skipped for another difficulty,
 * for objects dropped at a checkpoint, and for non-respawning items whose id is already marked
 * collected, so such pickups are not built again. Otherwise the body comes from the checkpoint's
 * map definition and the base-class helpers add geometry, object data, script, triggers and
 * lights.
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
import game.utils.GeometryUtils;
import game.utils.Optional;

public class ObjectSensorFactory extends AbstractGameObjectFactory {

    @Override
    public Optional<GameObject> createObject(GameLevel gl, MapObject mo) {
        String name = mo.getName();

        // The id is read from the map object passed in, before that reference is replaced by the
        // checkpoint's definition.
        Optional<String> objectId = TiledMapProperties.GAME_OBJECT_ID.get(mo, null);

        // Test if the difficulty matches
        Optional<Integer> difficulty = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mo, null);
        if(!difficulty.isPresent() || gl.getLevelDifficulty() != difficulty.get()) {
            return Optional.empty();
        }

        // Test if it was removed on checkpoint
        Optional<GameObjectDescription> checkpoint = checkCheckpoint(mo, gl);
        if(!checkpoint.isPresent()) {
            gl.getGameLevelState().getCheckpointHandler().addToRemovedObjectDueToCheckpoint(mo);
            return Optional.empty();
        }
        GameObjectDescription gameObjectDescription = checkpoint.get();
        mo = gameObjectDescription.getMapDefinition();

        Optional<String> respawnOnDie = TiledMapProperties.COLLECTABLES_RESPAWN_ON_DIE.get(mo, "true");

        // The collected list is consulted only when respawn-on-die parses as false; an object
        // without an id passes this check.
        if(!Boolean.parseBoolean(respawnOnDie.get())) {
            if(objectId.isPresent()) {
                if(gl.getGameLevelState().getCollectedItemsHandler().isCollected(objectId.get())) {
                    // A collected item is dropped without being added to the checkpoint's removed
                    // objects.
                    return Optional.empty();
                }
            }
        }

        Optional<Float> width = TiledMapProperties.STANDARD_WIDTH.get(mo, 0f);
        Optional<Float> height = TiledMapProperties.STANDARD_HEIGHT.get(mo, 0f);
        Optional<Float> angle = TiledMapProperties.STANDARD_ROTATION.get(mo, 0f);

        Optional<String> shapeType = TiledMapProperties.B2D_SHAPE.get(mo, "rectangle");

        Optional<String> removeOnCheckpoint = TiledMapProperties.REMOVE_ON_CHECKPOINT.get(mo, null);

        float[] coordinates = GeometryUtils.b2dTiledGetCorrectedCoordinates(mo);

        // Height comes before width here to match createBody's parameter order.
        Body b2dCollisionBody = createBody(gl, coordinates[0], coordinates[1], height.get(), width.get(), angle.get(), shapeType.get(), mo);

        ObjectSensor objSensor = new ObjectSensor(gl, b2dCollisionBody);

        objSensor.setMapDefinition(mo);
        objSensor.setName(name);
        objSensor.setRemoveOnCheckpoint(removeOnCheckpoint.isPresent() ? Boolean.parseBoolean(removeOnCheckpoint.get()) : false);

        addGeometryStuff(mo, objSensor);

        // Circles are positioned around their center
        if(shapeType.get().equals("circle")) {
            objSensor.setOriginAtCenter(true);
        } else {
            objSensor.setOriginAtCenter(false);
        }

        addGameObjectStuff(mo, objSensor);
        addScript(mo, objSensor, null);
        addTriggerStuff(mo, objSensor);
        addLightsProperty(mo, objSensor);

        return Optional.of(objSensor);
    }

    private Body createBody(GameLevel gl, float x, float y, float height, float width, float angle, String shapeType, MapObject mo){
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // The center is computed from width and height for every shape type, e.g. x 10 with width
        // 20 gives 20 before conversion.
        bodyDef.position.set(gl.worldToBox(x + width / 2), gl.worldToBox(y + height / 2));
        // Rotation must be counter clockwise!
        bodyDef.angle = (float)Math.toRadians(angle * -1);
        Body body = gl.getWorld().createBody(bodyDef);

        Shape shape = null;

        if(shapeType.equals("circle")) {
            // The radius property is in world units and is converted; a missing radius gives 0.
            Optional<Float> radius = TiledMapProperties.B2D_SHAPE_RADIUS.get(mo, 0f);
            CircleShape circle = new CircleShape();
            circle.setRadius(gl.worldToBox(radius.get()));
            shape = circle;
        } else if(shapeType.equals("rectangle")) {
            PolygonShape polygon = new PolygonShape();
            polygon.setAsBox(gl.worldToBox(width / 2), gl.worldToBox(height / 2));
            shape = polygon;
        } else if(shapeType.equals("chain")) {
            Optional<String> points = TiledMapProperties.B2D_SHAPE_POINTS.get(mo, null);
            ChainShape chain = new ChainShape();
            chain.createChain(B2dUtil.parseChainPoints(points.get(), gl.boxToWorld(1)));
            shape = chain;
        }

        FixtureDef fdef = new FixtureDef();
        fdef.shape = shape;
        fdef.filter.categoryBits = 8;
        // Mask 254 contains the player's category 4 (254 & 4 = 4) and the player's solid mask 122
        // contains 8, so the player's solid fixture meets this sensor; the foot mask 98, or 226
        // outside debug mode, lacks 8, so the foot fixture does not.
        fdef.filter.maskBits = 254;
        // As a sensor the fixture reports begin-contact events but produces no collision response.
        fdef.isSensor = true;

        body.createFixture(fdef);
        // Box2D clones the shape into the fixture, so the native shape is freed here.
        shape.dispose();

        return body;
    }

}
