/*
 * Creates a static Box2D sensor rectangle from a Tiled map object and keeps it pinned horizontally
 * to the camera. create reads size and position, and createBody builds the body. The object is
 * stored as user data on both the body and its single fixture, so contact handling can reach it
 * from either. Each update moves the body to the viewport's x plus hWidth, keeps the vertical
 * position captured at construction, and adds any offset.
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

public class ProceduralRemoveObject extends ProceduralGameObject {

    private final Vector2 offset = new Vector2(0, 0);
    private float y; // fixed position

    public static ProceduralRemoveObject create(ProceduralGameLevel gameLevel, MapObject mapObject) {
        final Optional<Float> height = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, -1f);
        final Optional<Float> width = TiledMapProperties.STANDARD_WIDTH.get(mapObject, -1f);
        final Optional<Float> x = TiledMapProperties.STANDARD_X.get(mapObject, 0f);
        final Optional<Float> y = TiledMapProperties.STANDARD_Y.get(mapObject, 0f);

        final Body body = createBody(gameLevel, width.get(), height.get(), x.get(), y.get());
        ProceduralRemoveObject gameObject = new ProceduralRemoveObject(gameLevel, body, width.get(), height.get());
        body.setUserData(gameObject);
        body.getFixtureList().get(0).setUserData(gameObject);


        return gameObject;
    }

    /**
     * Tiled gives a corner position but Box2D wants a centre: x=100 and width=40 place the body at
     * worldToBox(120). setAsBox takes half extents.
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

        // Category 128 is the bit the player's foot sensor adds outside debug mode, and mask 62
        // includes the player's category 4. As a sensor, this fixture reports contacts without
        // pushing anything.
        fdef.filter.categoryBits = 128;
        fdef.filter.maskBits = 62;
        fdef.isSensor = true;

        body.createFixture(fdef);
        shape.dispose();

        return body;
    }


    public ProceduralRemoveObject(ProceduralGameLevel gameLevel, Body body, float width, float height) {
        super(gameLevel, body);
        this.setWidth(width);
        this.setHeight(height);
        // This value is in box units because it comes from the body position. update reuses it, so
        // the vertical position never follows the camera.
        this.y = body.getPosition().y;
    }

    /**
     * World units are converted to box units once here, so update can add the offset straight onto
     * box coordinates.
     */
    public void setOffset(float x, float y) {
        offset.x = getGameLevel().worldToBox(x);
        offset.y = getGameLevel().worldToBox(y);
    }

    @Override
    public void update(float delta) {

        final float x = worldToBox(getGameLevel().getLevelCam().getRectViewport().x + this.hWidth);
        final float y = this.y;
        body.setTransform(x + offset.x, y + offset.y, body.getAngle());

    }


}
