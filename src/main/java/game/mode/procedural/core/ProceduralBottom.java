/*
 * Generates a scrolling row of ground platforms. Each platform is drawn as a left cap, a run of
 * middle tiles and a right cap, and has a static Box2D body behind it. create loads the three
 * regions and lays out four platforms from x = 0 with random gaps between them. update moves each
 * platform that has scrolled past the camera's left edge to just after the current last one, at a
 * new random height, and then reports the space on top of it to registered listeners. render draws
 * only the platforms that overlap the culling rectangle. create must run before update or render,
 * because both rely on the level reference and regions it sets.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import game.utils.Optional;
import game.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ProceduralBottom extends ProceduralComponent {

    TextureAtlas.AtlasRegion leftPart;
    TextureAtlas.AtlasRegion middlePart;
    TextureAtlas.AtlasRegion rightPart;
    private WeakReference<ProceduralGameLevel> refGameLevel;
    Vector2 screenDim;
    /**
     * Fixed pool of four platforms, kept in order of creation and recycled in place rather than
     * reallocated.
     */
    Array<Bottom> bottomParts = new Array<>(true, 4);
    /**
     * Bottom.create passes maxMiddle - minMiddle to nextInt, so maxMiddle must end up greater than
     * minMiddle or that call throws IllegalArgumentException.
     */
    int minMiddle = 3;
    int maxMiddle = 3;
    /**
     * Rightmost platform, used as the anchor when placing the next recycled one.
     */
    Bottom lastBottom = null;
    /**
     * The single array and rectangle handed to listeners are reused, so their contents are
     * overwritten the next time a platform is recycled.
     */
    final Rectangle[] spots = new Rectangle[1];
    final Rectangle spot = new Rectangle();

    @Override
    public void dispose() {

        super.dispose();

        // Each Bottom destroys its own Box2D body.
        for (Bottom b : bottomParts)
            b.dispose();

        refGameLevel.clear();
        bottomParts.clear();
    }

    @Override
    public void create(ProceduralGameLevel level) {
        refGameLevel = new WeakReference<>(level);
        screenDim = level.getScreenDimensions();

        Optional<TextureAtlas> aO = getAtlas();
        if (!aO.isPresent())
            return;

        TextureAtlas atlas = aO.get();
        if (leftPart == null)
            leftPart = atlas.findRegion("island_top_l");
        if (rightPart == null)
            rightPart = atlas.findRegion("island_top_r");
        if (middlePart == null) {
            middlePart = atlas.findRegion("island_top_m");
        }
        // Middle tiles that fit across one screen width, truncated: an 800-wide screen with
        // 64-wide tiles gives 12.
        maxMiddle = (int)(screenDim.x / middlePart.getRegionWidth());

        float x = 0;
        // Each platform starts after the previous one's width plus a gap of 1 to 7 middle widths.
        // A 320-wide platform with nextInt returning 2 gives a gap of 3 * 64 = 192, so the next
        // platform starts 512 further right.
        for (int i = 0; i < 4; i++) {
            Bottom prev = new Bottom();
            prev.create(level, x, 0, minMiddle, maxMiddle);
            bottomParts.add(prev);
            x += prev.getSize();
            x += (RandomUtil.random.nextInt(7) + 1) * middlePart.getRegionWidth();
        }
        lastBottom = bottomParts.get(bottomParts.size - 1);
    }

    @Override
    public void update(float dt) {
        ProceduralGameLevel level = refGameLevel.get();
        ProceduralLevelCam cam = level.getLevelCam();

        for (Bottom b : bottomParts){
            Rectangle bb = b.getBoundingBox();

            // A platform counts as out of view only once its right edge is left of the camera's
            // left edge.
            if (bb.x + bb.width < cam.getLeftBottomCorner().x) {
                // recycle this bottom towards the end if it is out of view
                bb = lastBottom.getBoundingBox();
                // The new x is the last platform's right edge plus 1 to 3 middle widths. The new y
                // is random in [0, half the screen height).
                b.create(level, bb.x + bb.width + (RandomUtil.random.nextInt(3) + 1) * middlePart.getRegionWidth(),
                        screenDim.y * RandomUtil.random.nextFloat() * 0.5f, minMiddle, maxMiddle);
                // Updated right after placement, so a second platform recycled in the same pass
                // chains after this one instead of overlapping it.
                lastBottom = b;

                // get the free spots
                Rectangle[] freeSpots = getFreeSpots(b);

                if (freeSpots != null) {
                    // The platform's id stays the same across recycles, so listeners can find and
                    // move the items they previously tied to it.
                    updateListeners(b.getId(), freeSpots);
                }
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, Rectangle cullingArea){
        for (Bottom b : bottomParts) {
            if (b.getBoundingBox().overlaps(cullingArea)) {
                b.render(batch);
            }
        }
    }

    /**
     * Returns one rectangle directly on top of the platform, as wide as it and as tall as it. A
     * platform at (100, 50) of size 320x64 yields the spot (100, 114, 320, 64).
     */
    private Rectangle[] getFreeSpots(Bottom b){

        Rectangle base = b.getBoundingBox();

        spot.x = base.x;
        spot.y = base.y + base.height;
        spot.width = base.width;
        spot.height = base.height;

        spots[0] = spot;

        return spots;
    }

    /**
     * Platforms do not react to notifications from other components.
     */
    @Override
    protected void update(UUID toUpdate, Rectangle[] freeSpace) {

    }

    /**
     * One platform of the row, reused for its whole life. Its random id is fixed at construction
     * and survives every call to create.
     */
    public class Bottom implements Disposable {

        private final Vector2 pos = new Vector2(0, 0);
        private Rectangle boundingBox;
        private int middlePartCount = 0;
        private Body body;
        private final UUID id = UUID.randomUUID();

        public UUID getId() {
            return id;
        }

        @Override
        public void dispose() {
            body.setUserData(null);
            body.getFixtureList().get(0).setUserData(null);
            body.getWorld().destroyBody(body);
        }

        public void create(ProceduralGameLevel level, float x, float y, int minMiddle, int maxMiddle) {
            pos.set(x, y);
            // Gives a count from minMiddle up to maxMiddle - 1. With minMiddle 3 and maxMiddle 12,
            // the count is 3 to 11.
            middlePartCount = RandomUtil.random.nextInt(maxMiddle - minMiddle) + minMiddle;
            createBoundingBoxes(level);
        }

        public Vector2 getPos() {
            return pos;
        }

        public Rectangle getBoundingBox(){
            return boundingBox;
        }

        public float getSize() {
            // Same width that createBoundingBoxes uses for the box and the body.
            return leftPart.getRegionWidth() + rightPart.getRegionWidth() + middlePartCount *  middlePart.getRegionWidth();
        }

        public void render(SpriteBatch batch){
            // Each tile is placed one middle width after the previous one. These drawn positions
            // match the bounding box only when the left cap is as wide as a middle tile.
            float x = pos.x;
            float y = pos.y;
            batch.draw(leftPart, x, y);
            for (int i = 0; i < middlePartCount; i++){
                x += middlePart.getRegionWidth();
                batch.draw(middlePart, x, y);
            }
            x += middlePart.getRegionWidth();
            batch.draw(rightPart, x, y);
        }

        private void createBoundingBoxes(ProceduralGameLevel level) {
            // On recycle, the previous body is removed so the old position leaves no collider
            // behind.
            if(body != null){
                level.getWorld().destroyBody(body);
            }
            float w = leftPart.getRegionWidth() + middlePartCount * middlePart.getRegionWidth() + rightPart.getRegionWidth();
            // Height comes from the left cap alone.
            float h = leftPart.getRegionHeight();

            if (boundingBox == null)
                boundingBox = new Rectangle(0, 0, 0, 0);

            this.boundingBox.set(pos.x, pos.y, w, h);

            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.StaticBody;
            // Box2D places a body by its centre, so the centre is pos plus half the size,
            // converted with worldToBox.
            def.position.set(level.worldToBox(pos.x + w * 0.5f), level.worldToBox(pos.y + h * 0.5f));

            this.body = level.getWorld().createBody(def);
            this.body.setUserData(this);

            PolygonShape p = new PolygonShape();
            // setAsBox takes half extents, hence the halving.
            p.setAsBox(level.worldToBox(w * 0.5f), level.worldToBox(h * 0.5f));

            FixtureDef fdef = new FixtureDef();
            fdef.shape = p;
            fdef.friction = 0.2f;
            // This fixture is in category 2. Mask 44 is 4 | 8 | 32, so it collides only with
            // fixtures in those categories.
            fdef.filter.categoryBits = 2;
            fdef.filter.maskBits = 44;
            fdef.isSensor = false;
            body.createFixture(fdef).setUserData(this);
            // The shape can be disposed once the fixture exists, since Box2D copies it into the
            // fixture.
            p.dispose();
        }
    }
}
