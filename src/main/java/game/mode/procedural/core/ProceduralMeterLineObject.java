/*
 * Builds a static Box2D sensor from a map object and draws it as a black-and-white dashed vertical
 * line at its position. Each call to nextLine() marks the line to move forward on the next update
 * by half the screen width, plus a set offset, and plays a sound. The vertical position is taken
 * once at construction, so every move keeps the same height apart from the offset.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import game.core.GameMediaPlayer;
import game.mode.story.gameobjects.TiledMapProperties;
import game.utils.Optional;

public class ProceduralMeterLineObject extends ProceduralGameObject {
    /**
     * In Box2D units; setOffset converts from world units.
     */
    private final Vector2 offset = new Vector2(0, 0);
    private final ShapeRenderer shapeRenderer;
    private final Color color = Color.WHITE;
    private boolean nextLine = false;

    public static ProceduralMeterLineObject create(ProceduralGameLevel gameLevel, MapObject object) {
        // Missing size properties fall back to -1 and missing position properties to 0.
        Optional<Float> height = TiledMapProperties.STANDARD_HEIGHT.get(object, -1f);
        Optional<Float> width = TiledMapProperties.STANDARD_WIDTH.get(object, -1f);
        Optional<Float> positionX = TiledMapProperties.STANDARD_X.get(object, 0f);
        Optional<Float> positionY = TiledMapProperties.STANDARD_Y.get(object, 0f);
        Body body = createBody(gameLevel, width.get(), height.get(), positionX.get(), positionY.get());
        ProceduralMeterLineObject meterLine = new ProceduralMeterLineObject(gameLevel, body, width.get(), height.get());
        body.setUserData(meterLine);
        body.getFixtureList().get(0).setUserData(meterLine);
        return meterLine;
    }

    private static Body createBody(ProceduralGameLevel gameLevel, float width, float height, float posX, float posY) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        Body body;
        // Box2D places bodies by their centre, so the body sits at the object's corner plus half
        // its size, converted to Box2D units.
        bodyDef.position.set(gameLevel.worldToBox(posX + width / 2), gameLevel.worldToBox(posY + height / 2));
        body = gameLevel.getWorld().createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(gameLevel.worldToBox(width / 2), gameLevel.worldToBox(height / 2));
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 128;
        fixtureDef.filter.maskBits = 62;
        // A sensor reports contacts without pushing other bodies; the filter bits decide which
        // fixtures it meets.
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef);
        return body;
    }

    private float y;

    public ProceduralMeterLineObject(ProceduralGameLevel gameLevel, Body body, float width, float height) {
        super(gameLevel, body);
        setWidth(width);
        setHeight(height);
        this.shapeRenderer = new ShapeRenderer();
        // The starting Box2D y, reused by every move.
        y = body.getPosition().y;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offset.x = getGameLevel().worldToBox(offsetX);
        this.offset.y = getGameLevel().worldToBox(offsetY);
    }

    public void update(float delta) {
        // Several nextLine() calls before one update give only one move.
        if (nextLine) {
            ProceduralGameLevel gameLevel = getGameLevel();
            // Advances from the current x; with the body at 10 and a screen width worth 20 Box2D
            // units, x becomes 20 before the offset is added.
            float x = body.getPosition().x + gameLevel.worldToBox(gameLevel.getScreenDimensions().x * 0.5f);
            body.setTransform(x + offset.x, y + offset.y, body.getAngle());
            nextLine = false;
            GameMediaPlayer.get().playSfx("meter", 1.0f);
        }
    }

    public void render(SpriteBatch spriteBatch, float delta) {
        ProceduralGameLevel gameLevel = getGameLevel();
        ProceduralLevelCam proceduralLevelCam = gameLevel.getLevelCam();
        Vector2 viewPortDim = gameLevel.getScreenDimensions();
        Vector2 boxPos = this.getWorldPosition();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Uses the level camera's matrix so the dash rectangles are placed in world coordinates.
        shapeRenderer.setProjectionMatrix(proceduralLevelCam.getCam().combined);
        shapeRenderer.setColor(Color.WHITE);
        // Spans from y 0 up to the screen height, at the line's world x.
        drawDashedLine(boxPos.x, 0, viewPortDim.y, width, 50f, 50f);
        shapeRenderer.end();
    }

    public void nextLine() {
        this.nextLine = true;
    }

    public void dispose() {
        shapeRenderer.dispose();
    }

    /**
     * Alternates colours starting with black, stepping by verticalDashGap; with equal dash height
     * and gap the rectangles touch. For endY 480 and 50/50 they start at 0, 50 up to 450, ten in
     * all, and the last reaches 500.
     */
    private void drawDashedLine(float x, float startY, float endY, float width, float dashHeight, float verticalDashGap) {
        boolean dotBlack = false;
        while (startY < endY) {
            if (dotBlack) {
                shapeRenderer.setColor(Color.WHITE);
                dotBlack = false;
            } else {
                shapeRenderer.setColor(Color.BLACK);
                dotBlack = true;
            }
            shapeRenderer.rect(x, startY, width, dashHeight);
            startY += verticalDashGap;
        }
    }
}
