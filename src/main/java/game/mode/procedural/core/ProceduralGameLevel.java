/*
 * Runs one endless side-scrolling level on a Box2D world. create builds the physics world, both
 * cameras, the background, clouds, player, boundary objects and a first chain of components.
 * update acts only in RENDER_LEVEL: it moves the camera target, updates components and objects,
 * drains queued pre-step tasks, steps the world and writes the distance to the HUD. render draws
 * the background, clouds, components and player in one sprite batch, then the HUD and optional
 * overlays. Pixel and physics units convert through one fixed ratio shared by both cameras, and a
 * single world contact listener forwards each contact to every registered listener.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import game.animation.Clouds;
import game.core.ContactListenerAdapter;
import game.core.Game;
import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.logging.GameLogModule;
import game.mode.story.core.TouchButtonsScreenRenderer;
import game.utils.MathUtils;
import game.utils.OnAction;
import game.utils.OnFinish;
import game.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class ProceduralGameLevel implements Screen {
    /**
     * Set to RENDER_LEVEL in create and not changed elsewhere in this class. update acts only for
     * RENDER_LEVEL, render draws for RENDER_LEVEL and PLAY_INTRODUCTION, and DISPOSING does
     * nothing in either.
     */
    private ProceduralGameLevelStates state;

    public static enum ProceduralGameLevelStates {
        RENDER_LEVEL, PLAY_INTRODUCTION, DISPOSING
    }

    /**
     * restart, getGame and render call get() on this with no null check, so the owning state must
     * stay strongly reachable elsewhere while the level is in use.
     */
    private WeakReference<ProceduralGameState> refGameState;

    private ProceduralLevelCam levelCam;
    private ProceduralHud hud;
    private boolean showing = false;

    private Box2DDebugRenderer box2DebugRenderer;
    private World world;

    private ProceduralPlayer player;

    // walls
    private ProceduralWallObject leftWall;
    private ProceduralWallObject rightWall;
    private ProceduralRemoveObject bottomRemove;

    /**
     * Pixels per displayed meter: the HUD distance is player x divided by this, and the scroll
     * step is a tenth of it.
     */
    private static final float METER_CONSTANT = 100;
    private float virtualHeight;
    private float virtualWidth;
    /**
     * Pixels per Box2D unit. worldToBox is computed from it once, at field initialisation, so
     * changing boxToWorld later would leave the two out of step. For example, 460 pixels become 2
     * box units.
     */
    private float boxToWorld = 230f;
    private float worldToBox = 1f / boxToWorld;
    private Vector2 screenDimensions;


    /**
     * Target handed to levelCam.update every frame. x starts at half the virtual width in create
     * and only grows while scrolling; y stays 0.
     */
    final private Vector2 camPos = new Vector2(0, 0);


    private OrthographicCamera b2dCam;


    /**
     * Receives every begin and end contact in insertion order: player first, then bottom, then
     * enemy.
     */
    private Array<ContactListener> contactListeners = new Array<ContactListener>();
    /**
     * A HashSet, so tasks do not run in the order they were added, and adding the same Runnable
     * instance twice keeps one entry. They run just before world.step rather than inside the
     * step's contact callbacks, so they can change bodies safely.
     */
    private Set<Runnable> runBeforeWorldStep = new HashSet<Runnable>();

    /**
     * Updated and rendered in list order each frame, and disposed with the level.
     */
    private final Array<ProceduralComponent> components = new Array<ProceduralComponent>();

    // keeps the box2d camera in sync with the level camera
    private OnAction<ProceduralLevelCam> onUpdateCamHandler = new OnAction<ProceduralLevelCam>() {
        @Override
        public void run(ProceduralLevelCam object) {
            // Converts the level camera's pixel position to box units in place and copies its
            // zoom. For example, a level camera at x 460 puts b2dCam at x 2, so the debug render
            // lines up with the sprites.
            Vector3 position = b2dCam.position;
            position.x = worldToBox(object.getCam().position.x);
            position.y = worldToBox(object.getCam().position.y);
            b2dCam.zoom = object.getCam().zoom;
            b2dCam.update();
        }
    };

    /**
     * Two copies of the background tiled side by side, starting at 0 and at one screen width.
     */
    private float xBackground1, xBackground2;
    private Texture texBackground;

    private Clouds clouds;

    private TouchButtonsScreenRenderer touchScreenRenderer;

    /**
     * The world, b2dCam and unit conversions are ready before the player, remove strip, walls and
     * components are built from this level. The player is created first so its contact listener
     * comes before those of the components.
     */
    void create(final ProceduralGameState gameLevelState) {
        refGameState = new WeakReference<ProceduralGameState>(gameLevelState);
        virtualHeight = gameLevelState.getGame().getVirtualHeight();
        virtualWidth = gameLevelState.getGame().getVirtualWidth();

        screenDimensions = new Vector2(virtualWidth, virtualHeight);

        state = ProceduralGameLevelStates.RENDER_LEVEL;

        hud = new ProceduralHud(gameLevelState, 10);

        // Gravity is in box units per second squared, and true lets resting bodies sleep.
        world = new World(new Vector2(-0f, -9.81f), true);

        world.setContactListener(contactListener);

        b2dCam = new OrthographicCamera();
        // The viewport is sized in box units, so a virtual width of 920 pixels gives a view 4
        // units wide.
        b2dCam.setToOrtho(false, virtualWidth * worldToBox, virtualHeight * worldToBox);

        if (Game.DO_DEBUG) {
            box2DebugRenderer = new Box2DDebugRenderer();
        }

        levelCam = new ProceduralLevelCam(virtualWidth, virtualHeight, Integer.MAX_VALUE, 2160);

        // Centres the camera target horizontally on the first screen.
        camPos.x = virtualWidth / 2f;

        levelCam.setOnUpdateHandler(onUpdateCamHandler);

        texBackground = GameAssets.get().get("procedural_mode_background", Texture.class);
        xBackground1 = 0;
        xBackground2 = virtualWidth;

        final String filename80 = "cloud80";
        Clouds.CloudConfig cloud80Config = new Clouds.CloudConfig(filename80, 0.45f, 0.55f, 1f);

        final String filename125 = "cloud125";
        Clouds.CloudConfig cloud125Config = new Clouds.CloudConfig(filename125, 0.65f, 0.75f, 1.5f);
        Clouds.CloudConfig cloud125LargeConfig = new Clouds.CloudConfig(filename125, 0.85f, 0.95f, 2f);

        final String filename60 = "cloud60";
        Clouds.CloudConfig cloud60Config = new Clouds.CloudConfig(filename60, 0.55f, 0.65f, 0.8f);

        final String filename40 = "cloud40";
        Clouds.CloudConfig cloud40Config = new Clouds.CloudConfig(filename40, 0.35f, 0.45f, 0.5f);

        clouds = new Clouds(virtualWidth, virtualHeight, cloud80Config, cloud125Config, cloud125LargeConfig, cloud60Config, cloud40Config);

        createThePlayer();
        createRemoveObjects();
        createWallsObject();
        createFirstComponents();

        GameMediaPlayer.get().playPlaylist(0, false);

        Preferences preferences = Gdx.app.getPreferences("hardy.preferences");
        checkExtraFeatures(preferences);

        // Ads are shown unless the roll is 0. When an ad finishes, the owning state is asked to go
        // to its RENDER_LEVEL state.
        int adRoll = RandomUtil.random(0, 2);

        if (adRoll != 0) {
            getGame().showAds(new OnFinish<Void>() {
                @Override
                public void onFinish(Void object) {
                    gameLevelState.requestState(ProceduralGameState.InternalProceduralGameLevelStates.RENDER_LEVEL);
                }
            });
        }
    }

    private void createFirstComponents() {
        // Builds a notification chain in which bottom updates reach enemy and enemy updates reach
        // decoration. Bottom and enemy also receive contacts; decoration does not.
        ProceduralBottom bottom = new ProceduralBottom();
        bottom.create(this);
        components.add(bottom);
        contactListeners.add(bottom);
        ProceduralEnemy enemy = new ProceduralEnemy();
        enemy.create(this);
        components.add(enemy);
        contactListeners.add(enemy);
        bottom.addUpdateListener(enemy);
        ProceduralDecoration decoration = new ProceduralDecoration();
        decoration.create(this);
        components.add(decoration);
        enemy.addUpdateListener(decoration);
    }

    private void createThePlayer() {
        // Every value is a string, in the same form a map object's properties would take.
        final MapObject mapObjectPlayer = new MapObject();
        mapObjectPlayer.getProperties().put("player.linear.velocity.threshold.x", "0.65");
        mapObjectPlayer.getProperties().put("player.sound.hit.percentage", "1");
        mapObjectPlayer.getProperties().put("width", "23.0");
        mapObjectPlayer.getProperties().put("player.collision.radius.sensor", "22");
        mapObjectPlayer.getProperties().put("b2d.density", "25");
        mapObjectPlayer.getProperties().put("b2d.restitution", "0.25");
        mapObjectPlayer.getProperties().put("player.jump.segments", "10");
        mapObjectPlayer.getProperties().put("b2d.friction", "0.2");
        mapObjectPlayer.getProperties().put("player.sound.die", "die_002");
        mapObjectPlayer.getProperties().put("player.jump.force.max.x", "2");
        mapObjectPlayer.getProperties().put("player.jump.force.max.y", "6");
        mapObjectPlayer.getProperties().put("player.sound.jump", "jump_003");
        mapObjectPlayer.getProperties().put("id", "18");
        mapObjectPlayer.getProperties().put("player.linear.velocity.error.x", "0.000001");
        mapObjectPlayer.getProperties().put("player.linear.velocity.stop.exponential.alpha", "-0.25");
        mapObjectPlayer.getProperties().put("player.jump.force.x", "0.6");
        mapObjectPlayer.getProperties().put("object.layer", "1");
        mapObjectPlayer.getProperties().put("player.jump.force.y", "2.8");
        mapObjectPlayer.getProperties().put("player.constant.velocity.x", "0");
        mapObjectPlayer.getProperties().put("player.constant.velocity.y", "0");
        mapObjectPlayer.getProperties().put("height", "22.0");
        mapObjectPlayer.getProperties().put("sprite.width", "128");
        mapObjectPlayer.getProperties().put("object.id", "player001");
        mapObjectPlayer.getProperties().put("object.visible.at.difficulty", "1");
        mapObjectPlayer.getProperties().put("sprite.scale.y", "0.3");
        mapObjectPlayer.getProperties().put("player.sound.jump.percentage", "1");
        mapObjectPlayer.getProperties().put("player.jump.force.loading.increment", "0.07");
        mapObjectPlayer.getProperties().put("sprite.height", "128");
        mapObjectPlayer.getProperties().put("sprite.key", "player");
        mapObjectPlayer.getProperties().put("player.torque", "0.8");
        mapObjectPlayer.getProperties().put("x", "250.0");
        mapObjectPlayer.getProperties().put("y", "474.0");
        mapObjectPlayer.getProperties().put("type", "player");
        mapObjectPlayer.getProperties().put("player.collision.radius", "18");
        mapObjectPlayer.getProperties().put("sprite.scale.x", "0.3");


        ProceduralPlayerFactory playerFactory = new ProceduralPlayerFactory();
        player = playerFactory.createObject(this, mapObjectPlayer).get();
        player.getBody().getPosition().x = worldToBox(10);
        player.getBody().getPosition().y = worldToBox(100);
        contactListeners.add(player);

        Preferences preferences = Gdx.app.getPreferences("hardy.preferences");
        // getBoolean returns false when the key is missing, so force feedback stays off until it
        // has been saved as true.
        player.setDoForceFeedback(preferences.getBoolean("hardy.pref.vib"));
    }

    private void createRemoveObjects() {
        MapObject mapObject = new MapObject();
        // A strip one screen wide and 20 pixels high, offset 15 pixels down so most of it lies
        // below y 0.
        mapObject.getProperties().put("x", "0");
        mapObject.getProperties().put("y", "0");
        mapObject.getProperties().put("width", String.valueOf(virtualWidth));
        mapObject.getProperties().put("height", "20");

        bottomRemove = ProceduralRemoveObject.create(this, mapObject);

        bottomRemove.setOffset(0, -15);
    }

    private void createWallsObject() {
        // The same MapObject is reused: the second set of puts overwrites x, y, width and height
        // before rightWall is created. The left wall gets width 40 and the right wall width 20.
        MapObject mapObject = new MapObject();
        mapObject.getProperties().put("x", String.valueOf(virtualWidth));
        mapObject.getProperties().put("y", "0");
        mapObject.getProperties().put("width", "40");
        mapObject.getProperties().put("height", String.valueOf(virtualHeight));

        leftWall = ProceduralWallObject.create(this, mapObject);
        leftWall.setOffset(-20, 0);

        mapObject.getProperties().put("x", String.valueOf(virtualWidth));
        mapObject.getProperties().put("y", "0");
        mapObject.getProperties().put("width", "20");
        mapObject.getProperties().put("height", String.valueOf(virtualHeight));

        rightWall = ProceduralWallObject.create(this, mapObject);
        rightWall.setOffset(virtualWidth, 0);
    }


    private void checkExtraFeatures(Preferences preferences) {
        // Touch buttons appear only when the key exists and is true. The renderer gets a copy of
        // the HUD camera's combined matrix at this moment, so later HUD camera changes do not
        // reach it.
        if (preferences.contains("hardy.pref.show.touchbuttons")) {
            if (preferences.getBoolean("hardy.pref.show.touchbuttons")) {
                touchScreenRenderer = new TouchButtonsScreenRenderer(hud.getStage().getCamera().combined.cpy(),
                        hud.getStage().getWidth(),
                        hud.getStage().getHeight());
            }
        }
    }

    /**
     * Creating or disposing the renderer is deferred to the next pre-step queue, which only drains
     * in RENDER_LEVEL. isDebugRendererEnabled reports the current renderer, not a pending change.
     * Calling this twice before a step queues two separate tasks; the second enable finds the
     * renderer made and makes no other.
     */
    public void debugRenderer(boolean enable) {
        if (enable) {
            if (box2DebugRenderer == null) {
                addRunBeforeWorldStep(new Runnable() {
                    @Override
                    public void run() {
                        if (box2DebugRenderer == null) box2DebugRenderer = new Box2DDebugRenderer();
                    }
                });
            }
        } else {
            if (box2DebugRenderer != null) {
                addRunBeforeWorldStep(new Runnable() {
                    @Override
                    public void run() {
                        box2DebugRenderer.dispose();
                        box2DebugRenderer = null;
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        // These null checks let show, resize and hide run before create has built the HUD and
        // camera.
        if (hud != null) {
            hud.show();
        }
        this.showing = true;
    }

    @Override
    public void resize(int width, int height) {
        if (levelCam != null) {
            levelCam.resize(width, height);
        }

        if (hud != null) {
            hud.resize(width, height);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        if (hud != null) {
            hud.hide();
        }

        this.showing = false;
    }

    @Override
    public void dispose() {
        // player, bottomRemove and the walls have no null checks, so dispose needs create to have
        // run.
        if (hud != null) {
            hud.dispose();
        }

        player.dispose();
        bottomRemove.dispose();
        rightWall.dispose();
        leftWall.dispose();

        if (touchScreenRenderer != null) {
            touchScreenRenderer.dispose();
        }

        if (box2DebugRenderer != null) {
            box2DebugRenderer.dispose();
        }

        for (ProceduralComponent component : components) {
            component.dispose();
        }

        components.clear();

        // The world is disposed last, after every object and component that holds bodies in it.
        world.dispose();
    }

    /**
     * Restarting is handed to the owning state.
     */
    public void restart() {
        refGameState.get().restart();
    }

    public boolean isShowing() {
        return showing;
    }

    public World getWorld() {
        return world;
    }

    public Vector2 getScreenDimensions() {
        return screenDimensions;
    }

    /**
     * Pixels to box units, for example 230 becomes 1; boxToWorld below is the inverse.
     */
    public float worldToBox(float world) {
        return world * worldToBox;
    }

    public float boxToWorld(float box) {
        return box * boxToWorld;
    }

    public OrthographicCamera getB2dCam() {
        return b2dCam;
    }

    public ProceduralLevelCam getLevelCam() {
        return levelCam;
    }

    public Game getGame() {
        return refGameState.get().getGame();
    }

    public ProceduralHud getHud() {
        return hud;
    }

    public boolean isDebugRendererEnabled() {
        return box2DebugRenderer != null;
    }

    private boolean startScrolling = false;
    /**
     * Ten pixels per update call, not scaled by delta, so scroll speed per second follows how
     * often update runs.
     */
    private float sideScrollingVelocity = METER_CONSTANT * 0.1f;

    /**
     * Scrolling is one-way: nothing in this class turns it off again.
     */
    public void setStartScrolling() {
        this.startScrolling = true;
    }

    public void addRunBeforeWorldStep(Runnable runnable) {
        runBeforeWorldStep.add(runnable);
    }

    /**
     * The next background swap happens when the camera's left edge reaches virtualWidth times this
     * value.
     */
    private int frameCounter = 1;

    public void update(float delta) {
        switch (state) {
        case RENDER_LEVEL:

            // once a full screen width has scrolled by, move the trailing background ahead of the other
            if (levelCam.getLeftBottomCorner().x >= virtualWidth * frameCounter) {
                if (xBackground1 < xBackground2) {
                    xBackground1 = xBackground2 + virtualWidth;
                } else if (xBackground2 < xBackground1) {
                    xBackground2 = xBackground1 + virtualWidth;
                }
                frameCounter++;
            }

            if (startScrolling) {
                camPos.x += sideScrollingVelocity;
            }


            // Components, the player, the boundaries and the clouds update before the pre-step
            // tasks and the physics step, so the step sees their changes and the tasks' changes in
            // the same frame.
            for (ProceduralComponent component : components) {
                component.update(delta);
            }

            player.update(delta);
            bottomRemove.update(delta);
            leftWall.update(delta);
            rightWall.update(delta);
            clouds.update(delta, levelCam.getRectViewport());

            if (!runBeforeWorldStep.isEmpty()) {
                // Each task is removed after it runs, even if it threw. Exceptions are logged so
                // one failing task does not stop the rest of the tasks or the frame.
                for (Iterator<Runnable> iterator = runBeforeWorldStep.iterator(); iterator.hasNext(); ) {
                    Runnable runnable = iterator.next();
                    try {
                        runnable.run();
                    } catch (Exception exc) {
                        GameLogModule.get().log(Level.SEVERE, exc);
                    }
                    iterator.remove();
                }
            }

            // A variable time step using the frame delta, with 6 velocity and 2 position
            // iterations.
            world.step(delta, 6, 2);
            // A long frame lets a fast fall skip the thin remove strip, and a player that passes
            // over the left wall falls behind it; one screen below the view the run ends anyway.
            if (player.getWorldPosition().y < -virtualHeight && !player.isToRemoveFlagEnabled()) {
                player.setRemovalFalg();
            }

            // The camera moves toward camPos after the physics step, so it follows this frame's
            // positions.
            hud.update(delta);
            levelCam.update(delta, camPos);

            // The player's pixel x becomes meters, for example 1234 gives 12.34, rounded with 2 as
            // the precision argument.
            hud.setMeters(MathUtils.round(player.getWorldPosition().x / METER_CONSTANT, 2));
            break;
        }
    }

    @Override
    public void render(float delta) {
        switch (state) {
        case PLAY_INTRODUCTION:
        case RENDER_LEVEL:
            // PLAY_INTRODUCTION shares this drawing, but update does not advance in that state, so
            // the scene is drawn without moving.
            Rectangle rectViewport = levelCam.getRectViewport();

            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            SpriteBatch spriteBatch = refGameState.get().getGame().getGameSpriteBatch();
            // The projection and view are set separately from the level camera, so batch
            // coordinates are world pixels.
            spriteBatch.setProjectionMatrix(levelCam.getCam().projection);
            spriteBatch.setTransformMatrix(levelCam.getCam().view);

            spriteBatch.begin();
            // The backgrounds are drawn first so clouds, components and the player overlay them.
            spriteBatch.draw(texBackground, xBackground1, 0);
            spriteBatch.draw(texBackground, xBackground2, 0);

            clouds.render(spriteBatch);

            for (ProceduralComponent component : components) {
                component.render(spriteBatch, rectViewport);
            }

            player.render(spriteBatch, delta);

            spriteBatch.end();

            // The HUD draws after the batch ends, and the debug renderer uses b2dCam, so both use
            // their own matrices.
            hud.render(delta);

            if (box2DebugRenderer != null) {
                box2DebugRenderer.render(world, b2dCam.combined);
            }

            if (touchScreenRenderer != null) {
                touchScreenRenderer.render(delta);
            }

            break;
        }
    }

    /**
     * The only listener registered with the world. It forwards each begin and end contact to every
     * entry of contactListeners, in order.
     */
    private final ContactListener contactListener = new ContactListenerAdapter() {
        @Override
        public void endContact(Contact contact) {
            for (ContactListener contactListener : contactListeners) {
                contactListener.endContact(contact);
            }
        }

        @Override
        public void beginContact(Contact contact) {
            for (ContactListener contactListener : contactListeners) {
                contactListener.beginContact(contact);
            }
        }
    };
}
