/*
 * Creates a solid static Box2D rectangle from a Tiled map object and keeps it following the camera
 * horizontally. create reads size and position, createBody builds the body, and the object is set
 * as user data on the body and its only fixture. On each update the body is placed at the
 * viewport's x plus hWidth, at the vertical position fixed at construction, shifted by the offset.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import game.mode.story.gameobjects.TiledMapProperties;
import game.utils.Optional;

public class ProceduralWallObject extends ProceduralGameObject {

    private final Vector2 offset = new Vector2(0, 0);
    private float y; // fixed position

    public static ProceduralWallObject create(ProceduralGameLevel gameLevel, MapObject mapObject) {
        final Optional<Float> height = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, -1f);
        final Optional<Float> width = TiledMapProperties.STANDARD_WIDTH.get(mapObject, -1f);
        final Optional<Float> x = TiledMapProperties.STANDARD_X.get(mapObject, 0f);
        final Optional<Float> y = TiledMapProperties.STANDARD_Y.get(mapObject, 0f);

        final Body body = createBody(gameLevel, width.get(), height.get(), x.get(), y.get());
        ProceduralWallObject gameObject = new ProceduralWallObject(gameLevel, body, width.get(), height.get());
        body.setUserData(gameObject);
        body.getFixtureList().get(0).setUserData(gameObject);


        return gameObject;
    }

    /**
     * The corner-to-centre conversion works as follows: y=0 with height=50 puts the body centre at
     * worldToBox(25), and the box half extents are half of width and height.
     */
    private static Body createBody(ProceduralGameLevel gameLevel, float width, float height, float x, float y) {

        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.StaticBody;
        bdef.position.set(gameLevel.worldToBox(x + width / 2), gameLevel.worldToBox(y + height / 2));

        Body body = gameLevel.getWorld().createBody(bdef);
        PolygonShape shape = new PolygonShape();

        shape.setAsBox(gameLevel.worldToBox(width / 2), gameLevel.worldToBox(height / 2));
        FixtureDef fdef = new FixtureDef();
        fdef.shape = shape;

        // Category 32 with mask 44 (bits 4, 8, 32). The mask includes 4, the player's category,
        // and the player's mask includes 32. Because the fixture is not a sensor, the player is
        // physically blocked.
        fdef.filter.categoryBits = 32;
        fdef.filter.maskBits = 44;
        fdef.isSensor = false;

        body.createFixture(fdef);
        shape.dispose();

        return body;
    }


    public ProceduralWallObject(ProceduralGameLevel gameLevel, Body body, float width, float height) {
        super(gameLevel, body);
        this.setWidth(width);
        this.setHeight(height);
        // The y value is kept in box units from the initial body position and reused by every
        // update, so only x tracks the camera.
        this.y = body.getPosition().y;
    }

    public void setOffset(float x, float y) {
        offset.x = getGameLevel().worldToBox(x);
        offset.y = getGameLevel().worldToBox(y);
    }

    @Override
    public void update(float delta) {

        // setTransform moves even a static body. The new x is rebuilt each frame from the camera,
        // in box units, before the offset is added.
        final float x = worldToBox(getGameLevel().getLevelCam().getRectViewport().x + this.hWidth);
        final float y = this.y;
        body.setTransform(x + offset.x, y + offset.y, body.getAngle());

    }


}
