/*
 * Builds a MovingGround from a Tiled map object: it is skipped for another difficulty or when a
 * checkpoint dropped it, and is otherwise given a static rectangular Box2D body from the map's
 * size, rotation and friction, then filled by the shared base-class helpers from the checkpoint's
 * map definition.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectDescription;
import game.utils.GeometryUtils;
import game.utils.Optional;

public class MovingGroundFactory extends AbstractGameObjectFactory {

    @Override
    public Optional<GameObject> createObject(GameLevel gl, MapObject mo) {
        String name = mo.getName();

        // Test if the difficulty matches
        Optional<Integer> difficulty = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mo, null);
        // A missing difficulty property also skips the object, so each moving ground must name the
        // difficulty it belongs to.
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
        // From here on every property comes from the checkpoint description's map definition,
        // while the name was read from the map object passed in.
        mo = gameObjectDescription.getMapDefinition();

        Optional<Float> width = TiledMapProperties.STANDARD_WIDTH.get(mo, 0f);
        Optional<Float> height = TiledMapProperties.STANDARD_HEIGHT.get(mo, 0f);
        Optional<Float> degree = TiledMapProperties.STANDARD_ROTATION.get(mo, 0f);

        Optional<Float> friction = TiledMapProperties.B2D_FRICTION.get(mo, TiledMapVars.DEFAULT_B2D_FRICTION);

        float[] coordinates = GeometryUtils.b2dTiledGetCorrectedCoordinates(mo);

        Body b2dCollisionBody = createRectangleBody(gl, coordinates[0], coordinates[1], width.get(), height.get(), degree.get(), friction.get());

        MovingGround movingGround = new MovingGround(gl, b2dCollisionBody);

        movingGround.setMapDefinition(mo);
        movingGround.setName(name);

        addSpriteStuff(mo, movingGround);
        addGeometryStuff(mo, movingGround);
        addGameObjectStuff(mo, movingGround);
        addCommonB2dProperties(mo, movingGround);
        addScript(mo, movingGround, gameObjectDescription);
        addTriggerStuff(mo, movingGround);

        return Optional.of(movingGround);
    }

    private Body createRectangleBody(GameLevel gl, float x, float y, float w, float h, float degree , float friction){
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // Box2D places a body at its center while the coordinates give a corner, so half the size
        // is added, e.g. x 100 with width 40 gives a center of 120 before conversion to box units.
        bodyDef.position.set(gl.worldToBox(x + w / 2), gl.worldToBox(y + h / 2));
        // Rotation must be counter clockwise!
        bodyDef.angle = (float)Math.toRadians(degree * -1);
        Body body = gl.getWorld().createBody(bodyDef);

        PolygonShape box = new PolygonShape();
        // setAsBox takes half extents, so a width of 40 becomes 20 before conversion.
        box.setAsBox(gl.worldToBox(w/ 2), gl.worldToBox(h / 2));

        FixtureDef fdef = new FixtureDef();
        fdef.shape = box;
        fdef.friction = friction;
        fdef.filter.categoryBits = 2;
        // Box2D lets two fixtures touch only when each one's category is in the other's mask; mask
        // 172 contains the player's category 4 (172 & 4 = 4) and the player's mask 122 contains 2,
        // so they collide.
        fdef.filter.maskBits = 172;
        fdef.isSensor = false;

        body.createFixture(fdef);
        // Box2D clones the shape into the fixture, so the native shape can be freed right after
        // createFixture.
        box.dispose();

        return body;
    }


}
