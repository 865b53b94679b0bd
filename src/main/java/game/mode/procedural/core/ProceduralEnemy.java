/*
 * Places spike hazards on free rectangles from a notifier and passes on the space it leaves free.
 * On update(UUID, Rectangle[]) it picks one spot at random and keeps a margin of two sprite widths
 * at each end. It then either moves the existing enemy that has the owner's id or creates a new
 * one. The enemy's box is cut out of the spot with GeometryUtils.cutRectHorizontal, and the
 * remaining pieces go to this component's own listeners under the enemy's id, which equals the
 * owner's id. Each enemy has a static sensor body, and create must run first to load the sprite.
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

import game.utils.GeometryUtils;
import game.utils.Optional;
import game.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ProceduralEnemy extends ProceduralComponent {

    private WeakReference<ProceduralGameLevel> refGameLevel;
    Vector2 screenDim;
    TextureAtlas.AtlasRegion sprite;
    Array<Enemy> enemyParts = new Array<>(true, 4);

    @Override
    public void create(ProceduralGameLevel level) {
        refGameLevel = new WeakReference<>(level);
        screenDim = level.getScreenDimensions();

        Optional<TextureAtlas> aO = getAtlas();
        if (!aO.isPresent())
            return;

        TextureAtlas atlas = aO.get();
        if (sprite == null)
            sprite = atlas.findRegion("spike");
    }

    @Override
    public void render(SpriteBatch batch, Rectangle cullingArea) {
        for (Enemy p : enemyParts) {
            if (p.getBoundingBox().overlaps(cullingArea)) {
                p.render(batch);
            }
        }
    }

    @Override
    public void update(float delta) {

    }

    @Override
    protected void update(UUID toUpdate, Rectangle[] freeSpace) {
        // freeSpace must not be empty, since nextInt(0) throws.
        int len = freeSpace.length;
        Rectangle spot = freeSpace[RandomUtil.random.nextInt(len)];
        boolean found = false;
        for (Enemy env : enemyParts) {
            if (env.getId().compareTo(toUpdate) != 0)
                continue;

            found = true;
            // A spot at x = 100, 320 wide, with a 32-wide sprite gives x = 164, w = 320 - 64 - 64
            // = 192 and count = 6.
            float x = spot.x + sprite.getRegionWidth() * 2;
            float w = (spot.width - (x - spot.x) - sprite.getRegionWidth() * 2);
            int count = w > 0 ? (int) (w / sprite.getRegionWidth()) : 0;
            // count must be above 1, because Enemy.create passes count - 1 to nextInt, which needs
            // a positive bound. Otherwise the enemy stays where it was and no listener is
            // notified.
            if (count > 1) {
                env.create(refGameLevel.get(), x, spot.y, 1, count);
                List<Rectangle> res = GeometryUtils.cutRectHorizontal(spot, Arrays.asList(env.getBoundingBox()));
                updateListeners(env.getId(), res.toArray(new Rectangle[res.size()]));
            }
            // Only the first enemy with this id is handled.
            break;
        }

        if (!found) {
            // new enemies
            Enemy enemy = new Enemy(toUpdate);
            float x = spot.x + sprite.getRegionWidth() * 2;
            float w = (spot.width - (x - spot.x) - sprite.getRegionWidth() * 2);
            int count = w > 0 ? (int) (w / sprite.getRegionWidth()) : 0;
            // A new enemy is kept and listeners are notified only when it can be placed. Otherwise
            // it is discarded.
            if (count > 1) {
                enemy.create(refGameLevel.get(), x, spot.y, 1, count);
                enemyParts.add(enemy);
                List<Rectangle> res = GeometryUtils.cutRectHorizontal(spot, Arrays.asList(enemy.getBoundingBox()));
                updateListeners(enemy.getId(), res.toArray(new Rectangle[res.size()]));
            }

        }
    }

    /**
     * A short row of spikes. It carries the owner's id instead of its own.
     */
    private class Enemy implements Disposable {

        private final Vector2 pos = new Vector2(0, 0);
        private Rectangle boundingBox;
        private int spikesCount = 0;
        private Body body;
        private final UUID id;

        public Enemy(UUID id) {
            this.id = id;
        }

        public void create(ProceduralGameLevel level, float x, float y, int minAmount, int maxAmount) {

            // With minAmount 1, the count is 1 to maxAmount - 1, then capped at 2.
            spikesCount = RandomUtil.random.nextInt(maxAmount - minAmount) + minAmount;
            spikesCount = Math.min(2, spikesCount);
            float range = maxAmount * sprite.getRegionWidth();
            // The expression reduces to x += (range - spikesCount * width) * random, so the row
            // stays inside range. With maxAmount 6, a 32-wide sprite and 2 spikes, range is 192
            // and the shift is at most 128.
            x += (range + x - spikesCount * sprite.getRegionWidth() - x) * RandomUtil.random.nextFloat();
            pos.set(x, y);
            createBoundingBoxes(level);
        }

        public UUID getId() {
            return id;
        }

        @Override
        public void dispose() {
            body.setUserData(null);
            body.getFixtureList().get(0).setUserData(null);
            body.getWorld().destroyBody(body);
        }

        public Vector2 getPos() {
            return pos;
        }

        public Rectangle getBoundingBox(){
            return boundingBox;
        }

        public float getSize() {
            return spikesCount * sprite.getRegionWidth();
        }

        public void render(SpriteBatch batch){
            float x = pos.x;
            float y = pos.y;
            for (int i = 0; i < spikesCount; i++){
                batch.draw(sprite, x, y);
                x += sprite.getRegionWidth();
            }
        }

        private void createBoundingBoxes(ProceduralGameLevel level) {
            // On reuse, the earlier body is removed before the new one is made.
            if(body != null){
                level.getWorld().destroyBody(body);
            }
            float w = (sprite.getRegionWidth() * spikesCount);
            float h = sprite.getRegionHeight();

            if (boundingBox == null)
                boundingBox = new Rectangle(0, 0, 0, 0);

            this.boundingBox.set(pos.x, pos.y, w, h);

            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.StaticBody;
            def.position.set(level.worldToBox(pos.x + w * 0.5f), level.worldToBox(pos.y + h * 0.5f));

            this.body = level.getWorld().createBody(def);
            // The user data is the outer ProceduralEnemy, not the Enemy, so contact handling sees
            // the component.
            this.body.setUserData(ProceduralEnemy.this);

            PolygonShape p = new PolygonShape();
            p.setAsBox(level.worldToBox(w * 0.5f), level.worldToBox(h * 0.5f));

            FixtureDef fdef = new FixtureDef();
            fdef.shape = p;
            fdef.friction = 0.2f;
            // Category 16 with mask 4: this fixture only touches category-4 fixtures, and as a
            // sensor it reports contacts without a collision response.
            fdef.filter.categoryBits = 16;
            fdef.filter.maskBits = 4;
            fdef.isSensor = true;
            body.createFixture(fdef).setUserData(ProceduralEnemy.this);
            p.dispose();
        }
    }
}
