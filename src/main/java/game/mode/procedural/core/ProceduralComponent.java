/*
 * Base class for level generators. It looks up the shared atlas when a component is constructed
 * and keeps a list of other components to notify. A component that produces new free space calls
 * updateListeners. That call puts the owner id and the free rectangles into two fields, runs each
 * listener's protected update(UUID, Rectangle[]) through one reusable callback, and then clears
 * the fields. All four contact callbacks are empty defaults that subclasses may override.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Disposable;

import game.core.GameAssets;
import game.logging.GameLogModule;
import game.utils.LazyArray;
import game.utils.OnLoop;
import game.utils.Optional;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.logging.Level;

public abstract class ProceduralComponent implements Disposable, ContactListener {

    private static final String ATLAS = "procedural_atlas";

    /**
     * Weak reference, so the atlas can disappear. getAtlas then logs a SEVERE error and returns an
     * empty Optional.
     */
    private final WeakReference<TextureAtlas> refAtlas;
    private final UUID id;


    /**
     * These two fields hold values only while updateListeners runs and are null otherwise.
     */
    Rectangle[] currentFreeSpots;
    UUID currentUpdateCandidate;

    private final LazyArray<ProceduralComponent> updateComponents = new LazyArray<>(false, 2);
    /**
     * A single callback reused for every notification. It reads the two fields instead of taking
     * arguments.
     */
    private OnLoop<ProceduralComponent> updater = new OnLoop<ProceduralComponent>() {
        @Override
        public boolean exec(ProceduralComponent target) {
            target.update(currentUpdateCandidate, currentFreeSpots);
            return true;
        }
    };

    public ProceduralComponent() {
        id = UUID.randomUUID();
        // The atlas is looked up once, when the component is constructed.
        TextureAtlas atlas = GameAssets.get().get(ATLAS, TextureAtlas.class);
        refAtlas = new WeakReference<>(atlas);
    }

    public UUID getId() {
        return id;
    }

    protected Optional<TextureAtlas> getAtlas(){
        Optional<TextureAtlas> oA = Optional.ofNullable(refAtlas.get());
        oA.runIfAbsent(new Runnable() {
            @Override
            public void run() {
                GameLogModule.get().log(Level.SEVERE, new IllegalStateException(
                        String.format("the atlas %s is not available", ATLAS)));
            }
        });

        return oA;
    }

    public abstract void create(ProceduralGameLevel level);

    public abstract void render(SpriteBatch batch, Rectangle view);

    public abstract void update(float delta);

    protected abstract void update(UUID toUpdate, Rectangle[] freeSpace);

    public void addUpdateListener(ProceduralComponent pC){
        updateComponents.add(pC);
    }

    public void removeUpdateListener(ProceduralComponent pC){
        updateComponents.remove(pC);
    }

    protected LazyArray<ProceduralComponent> getUpdateListener(){
        return this.updateComponents;
    }

    @Override
    public void dispose() {
        refAtlas.clear();
    }

    protected void updateListeners(UUID toUpdate, Rectangle[] freeSpace){
        // A listener may call updateListeners on its own listeners, as the enemy component does.
        // Those fields belong to that listener, so the values set here are not disturbed.
        this.currentUpdateCandidate = toUpdate;
        this.currentFreeSpots = freeSpace;
        this.updateComponents.loop(updater);
        // Cleared after the loop so the caller's rectangles are not kept between notifications.
        this.currentFreeSpots = null;
        this.currentUpdateCandidate = null;
    }

    @Override
    public void beginContact(Contact contact) {

    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
