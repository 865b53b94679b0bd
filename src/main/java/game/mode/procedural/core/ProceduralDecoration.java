/*
 * Places plant sprites on free rectangles that another component reports. create only loads six
 * plant regions, and nothing appears until update(UUID, Rectangle[]) is called by a notifier.
 * Decorations already tied to that owner id are laid out again on the new spots. If none exist,
 * three new decorations are created for each spot. Each decoration scatters a random number of
 * plants across its spot, and render draws only decorations whose box overlaps the culling
 * rectangle.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import game.utils.Optional;
import game.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class ProceduralDecoration extends ProceduralComponent {

    private WeakReference<ProceduralGameLevel> refGameLevel;
    Vector2 screenDim;
    /**
     * Regions plant1 to plant6, held at indices 0 to 5.
     */
    Array<TextureAtlas.AtlasRegion> decoration = new Array<>(true, 6);
    Array<Decoration> decorationParts = new Array<>(true, 40);
    final float minDistanceX = 30;
    float lastXPlacement = 0;

    @Override
    public void create(ProceduralGameLevel level) {
        refGameLevel = new WeakReference<>(level);
        screenDim = level.getScreenDimensions();

        Optional<TextureAtlas> aO = getAtlas();
        if (!aO.isPresent())
            return;

        TextureAtlas atlas = aO.get();

        // The size check keeps a second call to create from appending the regions again.
        if (decoration.size == 0) {
            for (int i = 1; i <= 6; i++) {
                TextureAtlas.AtlasRegion region = atlas.findRegion(String.format("plant%s", String.valueOf(i)));
                decoration.add(region);
            }
        }
    }

    @Override
    public void update(float dt) {

    }

    @Override
    public void render(SpriteBatch batch, Rectangle cullingArea) {
        for (Decoration d : decorationParts) {
            if (d.getBoundingBox().overlaps(cullingArea)) {
                d.render(batch);
            }
        }
    }

    @Override
    protected void update(UUID toUpdate, Rectangle[] freeSpace) {
        boolean found = false;
        // For each spot, every decoration with a matching id is rebuilt on it. With several spots,
        // matching decorations end up on the last one. The loop stops after the first spot if
        // nothing matched.
        for (Rectangle spot : freeSpace) {
            float x = spot.x;
            for (Decoration env : decorationParts) {
                if (env.getId().compareTo(toUpdate) == 0) {
                    float w = spot.width;
                    int count = RandomUtil.random(0, 2);
                    env.create(refGameLevel.get(), x, spot.y, w, count);
                    found = true;
                }
            }

            if (!found)
                break;
        }

        // This is the first notification for this id: each spot gets three decorations, each with
        // a random plant region. One spot yields three decorations that share the id.
        if (!found){
            // new decorations
            for (Rectangle spot : freeSpace) {
                for (int j = 0; j < 3; j++){
                    int decorationIndex = RandomUtil.random.nextInt(decoration.size);
                    float x = spot.x;
                    float w = spot.width;
                    int count = RandomUtil.random(0, 2);
                    Decoration decs = new Decoration(toUpdate, decorationIndex);
                    decs.create(refGameLevel.get(), x, spot.y, w, count);
                    decorationParts.add(decs);
                }

            }
        }
    }

    /**
     * A group of plants of one region. Its id is the owner's id passed in, so several decorations
     * can share one id.
     */
    private class Decoration implements Disposable {

        private final UUID id;
        private final int decoId;
        private final Vector2 pos = new Vector2(0, 0);
        private int plantCount = 0;
        private Rectangle boundingBox;
        private ArrayList<Vector2> positions = new ArrayList<>();

        public Decoration(UUID id, int decoId) {
            this.id = id;
            this.decoId = decoId;
        }


        public void create(ProceduralGameLevel level, float x, float y, float width, int plantCount) {
            // Clearing the list makes each call to create replace the earlier plants instead of
            // adding to them.
            positions.clear();
            this.plantCount = plantCount;
            TextureAtlas.AtlasRegion dec = decoration.get(decoId);

            if (boundingBox == null)
                boundingBox = new Rectangle();
            boundingBox.x = x;
            boundingBox.y = y;
            // The box spans the full spot width but is only one plant tall.
            boundingBox.width = width;
            boundingBox.height = dec.getRegionHeight();

            float px = boundingBox.x;
            for (int i = 0; i < plantCount; i++){
                // Each x lies between the box's left edge and its right edge minus the plant
                // width, so every plant stays inside. A box at x = 100, 320 wide, with a 40-wide
                // plant gives a range of [100, 380].
                px = RandomUtil.random(boundingBox.x, boundingBox.x+boundingBox.width-dec.getRegionWidth());
                positions.add(new Vector2(px, boundingBox.y));
            }
        }

        public UUID getId() {
            return id;
        }

        public Vector2 getPos() {
            return pos;
        }

        public Rectangle getBoundingBox(){
            return boundingBox;
        }

        public float getSize() {
            return decoration.get(decoId).getRegionWidth();
        }

        public void render(SpriteBatch batch){
            // Every plant is drawn at the bottom of the box.
            for (Vector2 pos : positions)
                batch.draw(decoration.get(decoId), pos.x, pos.y);
        }

        @Override
        public void dispose() {

        }
    }
}
