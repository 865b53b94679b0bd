package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import game.core.ContactListenerAdapter;
import game.core.Game;
import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.SoundConfigurationState;
import game.database.LevelAchievement;
import game.lights.ImprovedRayHandler;
import game.lights.PointLight;
import game.logging.GameLogModule;
import game.mode.story.gameobjects.Coin;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.GameObjectFactory;
import game.mode.story.gameobjects.LightComponent;
import game.mode.story.gameobjects.MovingGround;
import game.mode.story.gameobjects.ObjectSensor;
import game.mode.story.gameobjects.Player;
import game.mode.story.gameobjects.SimpleDynamicObject;
import game.mode.story.gameobjects.TiledMapProperties;
import game.utils.FpsLogger;
import game.utils.OnAction;
import game.utils.OnFinish;
import game.utils.Optional;
import game.utils.RandomUtil;
import game.utils.ReflectionTool;
import game.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * The GameLevel, it holds the game object layers, the hud, the {@link World} model implementation and more!
 * This represents a tiled map.
 */
public class GameLevel implements Screen {

	/**
	 * Number of game object layers
	 */
	private static final int GAME_OBJECT_LAYERS = 3;

	/** Earth gravity is used in this game. */
	public static final float GRAVITY_X = -0.0f;
	/** GRAVITY_Y for earth is 9.81 m/s^2 */
	public static final float GRAVITY_Y = -9.81f;

	/**
	 * Initial value for the camera zoom
	 */
	private static final float INIT_CAM_ZOOM = 1f;
	
	/**
	 * Volume factor of the checkpoint sound
	 */
	private static final float SFX_CHECKPOINT_SET = 0.8f;

	/** to render game objects b2ds **/
	private OrthographicCamera b2dCam;

	/** the background render **/
	private BigTexture background;
	/** the box 2ddebug renderer **/
	private Box2DDebugRenderer box2DebugRenderer;

	/** a weak reference as camera focus. Normally the user. */
	private WeakReference<GameObject> camFocus;

	/** the custom game level class. Nearly every level has its own code **/
	private CustomGameLevel customGameLevel;

	/** the game level timer **/
	private GameLevelTimer gameLevelTimer;

	/** all game objects are organized in layers for rendering **/
	private GameObjectLayers gameObjectLayers;

	/** The head up display for showing messages, lifes etc. **/
	private Hud hud;

	/** random id of this level instance **/
	private long id;

	/** Every level got a camera for its levels. It's position for example is not locked to the player in some worlds.  */
	private LevelCam levelCam;

	/** A little stage, with background that one can hide, it contains the title **/
	private PlayIntroduction playIntroduction;

	/** The raw level contains the tiled map **/
	private RawLevel rawLevel;

	/** the box2d lights handler, null if no lights are set **/
	private ImprovedRayHandler rayHandler;

	/** a weak reference onto the super class: The gamelevel state **/
	private WeakReference<GameLevelState> refGameLevelState;

	/** A rect instance used for checking which gameobjects have to be drawn */
	private Rectangle renderPort;

	/** Maybe the user want to see the touchscreen buttons **/
	private TouchButtonsScreenRenderer touchScreenRenderer;

	/** the entire model **/
	private World world;

	/** the name of the level */
	private String name = "no-name";

	/** Caches the reflection factories **/
	private final HashMap<String, GameObjectFactory> gameObjectFactoriesCache = new HashMap<String, GameObjectFactory>();
	/** some game objects wants to handle contact action itself... /-: **/
	Array<ContactListener> contactListeners = new Array<ContactListener>();

	/** the gameobject effector is used to handle some graphical effects as jumping **/
	private final GameObjectEffector effector = new GameObjectEffector();

	/** some levels has a fixed length. Set in the <b>configuration</b> layer. */
	private int maxLevelTime = 300;

	/** runnables which are queued, before evaluating the {@link World#step(float, int, int)} method. */
	private Set<Runnable> runBeforeWorldStep = new HashSet<Runnable>();

	/** just set the standard value of box2d = 100 v2p. Value is overwritten in the tilemap. */
	private float boxToWorld = 100;
	/** worldToBox = 1 / boxToWorld **/
	private float worldToBox = 1f / boxToWorld;

	/** the current state of the level, first it will play an introduction, then the level starts. */
	private GameLevelStates state = GameLevelStates.PLAY_INTRODUCTION;

	/** cached reference to the player */
	private WeakReference<Player> refPlayer = null;

	/** used to log the fps from time to time **/
	private final FpsLogger fpsLogger = new FpsLogger();

	/** A fixed value to ensure no blanks would be not rendered (overlapping tilemap rendering) **/
	private final float constOverlappingTiledMapCamPart = 50f;

	/**
	 * the difficulty of the level, -1 if not set
	 */
	private int levelDifficulty = -1;

	/**
	 * make GameObject update method free from camera control.
	 */
	private OnAction<LevelCam> onUpdateCamHandler = new OnAction<LevelCam>() {
		@Override
		public void run(LevelCam t) {
			// copy the data from the level cam onto the b2d cam.
			Vector3 position = b2dCam.position;
			// The box2d camera works in box units while the level cam works in world pixels, so
			// positions are scaled down here; with boxToWorld 100, a cam x of 800 becomes 8.
			position.x = GameLevel.this.worldToBox(t.getCam().position.x);
			position.y = GameLevel.this.worldToBox(t.getCam().position.y);
			// the same for the zoom
			b2dCam.zoom = t.getCam().zoom;
			b2dCam.update();
		}
	};

	/**
	 * Creates a gamelevel instance, but call create before using it!
	 */
	public GameLevel() { }

	public long getId() {
		return id;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public int getLevelDifficulty() {
		return levelDifficulty;
	}

	public void setLevelDifficulty(int levelDifficulty) {
		this.levelDifficulty = levelDifficulty;
	}

	public LevelCam getLevelCam() {
		return levelCam;
	}

	public WeakReference<GameObject> getCamFocus() {
		return camFocus;
	}

	public OrthographicCamera getB2dCam() {
		return b2dCam;
	}

	@Override
	public String toString() {
		return getName();
	}

	public int getMaxLevelTime() {
		return maxLevelTime;
	}

	public final GameLevelState getGameLevelState() {
		return refGameLevelState.get();
	}

	public Array<ContactListener> getContactListeners() {
		return contactListeners;
	}

	public final Game getGame() {
		return getGameLevelState().getGame();
	}

	public final RawLevel getRawLevel() {
		return rawLevel;
	}

	public GameLevelTimer getGameLevelTimer() {
		return gameLevelTimer;
	}

	public GameObjectLayers getGameObjectLayers() {
		return gameObjectLayers;
	}

	public Hud getHud() {
		return hud;
	}

	/**
	 * The box2d world of this level.
	 */
	public World getWorld() {
		return world;
	}

	/**
	 * Queues a runnable which is run once before the next world step.
	 */
	public void addRunBeforeWorldStep(Runnable runnable) {
		// The queue is a set, so adding the same runnable instance twice before a flush runs it
		// only once. The queue is only flushed in update while the state is RENDER_LEVEL.
		this.runBeforeWorldStep.add(runnable);
	}

	/**
	 * <p>
	 * At the next game render it will dispose and load the next level.
	 * </p>
	 */
	public void nextLevel() {
		// The checkpoint is discarded so the next level starts without it.
		getGameLevelState().getCheckpointHandler().dispose();
		getGameLevelState().setInternalState(GameLevelState.InternalGameLevelStates.NEXT_LEVEL);
	}

	public void setState(GameLevelStates state) {
		this.state = state;
	}

	/**
	 * Set a game object as focus point of the level cam
	 */
	public void setCamFocus(GameObject focus) {
		// The old weak reference is cleared before it is replaced.
		if(this.camFocus != null) {
			this.camFocus.clear();
		}

		this.camFocus = new WeakReference<GameObject>(focus);
	}

	/**
	 * Use unique name from object of tiled map!
	 */
	public Optional<GameObject> getGameObjectById(String id) {
		final int gameObjectLayerCount = this.gameObjectLayers.getLayerCount();
		for (int i = 0; i < gameObjectLayerCount; i++) {
			for (GameObject gameObject : this.gameObjectLayers.getLayer(i)) {
				// Returns the first object with a matching name, searching layers in ascending
				// order.
				if (gameObject.getName() != null && gameObject.getName().equals(id)) {
					return Optional.of(gameObject);
				}
			}
		}
		return Optional.empty();
	}

	public Optional<GameObject> getGameObjectByClass(Class<? extends GameObject> clazz) {
		final int gameObjectLayerCount = this.gameObjectLayers.getLayerCount();
		for (int i = 0; i < gameObjectLayerCount; i++) {
			for (GameObject gameObject : this.gameObjectLayers.getLayer(i)) {
				// This is an exact class match; subclasses of clazz are not found.
				if (gameObject.getClass() == clazz) {
					return Optional.of(gameObject);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * use debug renderer to show the current collision model. Should be used for debugging levels.
	 */
	public void debugRenderer(boolean enabled) {
		if(enabled) {
			if(box2DebugRenderer == null) {
				// Creating and disposing the debug renderer is deferred to the next flush, so the
				// change never happens in the middle of a render pass.
				this.addRunBeforeWorldStep(new Runnable() {

					@Override
					public void run() {
						box2DebugRenderer = new Box2DDebugRenderer();
					}
				});
			}
		} else {
			if(box2DebugRenderer != null) {
				this.addRunBeforeWorldStep(new Runnable() {

					@Override
					public void run() {
						box2DebugRenderer.dispose();
						box2DebugRenderer = null;
					}
				});
			}
		}
	}

	public boolean isDebugRendererEnabled() {
		return box2DebugRenderer != null;
	}

	/*
	 * #########
	 * ## resource cache
	 * #########
	 */

	/**
	 * Because every game object wants to create a GameObject Factory.
	 */
	public Optional<GameObjectFactory> getGameObjectFactory(String absoluteEntityClass) {
		try {
			GameObjectFactory gameObjectFactory = gameObjectFactoriesCache.get(absoluteEntityClass);
			// Factories are cached per class name. A failed creation is not cached, so it is
			// attempted again on the next call.
			if(gameObjectFactory == null) {
				gameObjectFactory = ReflectionTool.createInstance(GameObjectFactory.class, absoluteEntityClass);
				gameObjectFactoriesCache.put(absoluteEntityClass, gameObjectFactory);
			}
			return Optional.of(gameObjectFactory);
		} catch(Exception e) {
			GameLogModule.get().log(Level.SEVERE, e);
		}
		return Optional.empty();
	}

	/**
	 * Adds a game object to the contact listeners and to its layer.
	 */
	public void addGameObject(GameObject gameObject) {
		// Every game object is also a contact listener, so it must be registered in both places.
		contactListeners.add(gameObject);
		gameObjectLayers.add(gameObject, gameObject.getLayer());
	}

	public float worldToBox(float x) {
		return x * worldToBox;
	}

	public float boxToWorld(float x) {
		return x * boxToWorld;
	}

	/*
	 * ################## ## preparing the level ##
	 * ##################
	 */

	/**
	 * Saves the current state of the level as checkpoint.
	 */
	public void setCheckpoint() {
		// play a little sound 
		GameMediaPlayer.get().playSfx("checkpoint_lives", SoundConfigurationState.get().getSfxVolume() * SFX_CHECKPOINT_SET);

		// save map properties
		final CheckpointHandler ch = this.getGameLevelState().getCheckpointHandler();
		ch.createCheckpointMap();
		final int time = this.hud.getPlayedTime();
		// The played time is stored so the hud can resume from it at the checkpoint.
		ch.getGeneralProperties().putProperty("level.time.played", time);

		// store copies of the game objects which have to be restored
		final int gameObjectLayerCount = this.gameObjectLayers.getLayerCount();
		for (int i = 0; i < gameObjectLayerCount; i++) {
			for (GameObject gameObject : this.gameObjectLayers.getLayer(i)) {
				if(gameObject.getName() != null && gameObject.getName().equalsIgnoreCase("BrokenStone3")) {
					System.out.println();
				}
				// Only coins, simple dynamic objects, the player, moving ground and object sensors
				// are copied into the checkpoint; all other objects are rebuilt from the map.
				if (gameObject != null &&
					(gameObject instanceof Coin || 
					gameObject instanceof SimpleDynamicObject || 
					gameObject instanceof Player || 
					gameObject instanceof MovingGround
					)) {
						ch.addGameObjectDescription(gameObject.copy());
				} else if(gameObject != null && gameObject instanceof ObjectSensor) {
					final ObjectSensor ob = (ObjectSensor) gameObject;
					if(ob.isRemoveOnCheckpoint()) {
						if(ob.getCmpTriggerSystem() != null && (ob.getCmpTriggerSystem() == null || ob.getCmpTriggerSystem().isEmpty())) {
							continue;
						}
					}
					ch.addGameObjectDescription(ob.copy());
				}
			}
		}

		// level time has to safe up too...
		this.getGameLevelTimer().setCheckpoint(ch);

		// cam this should be safed too!
		final Vector2 camPosOffset = this.levelCam.getCamPosOffset();
		ch.setCamOffset(camPosOffset.x, camPosOffset.y);
	}

	public final void create(GameLevelState gameLevelState, RawLevel rawLevel) {
		// clear with black
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);

		refGameLevelState = new WeakReference<GameLevelState>(gameLevelState);
		this.rawLevel = rawLevel;
		// The id is a random non-negative int below Integer.MAX_VALUE. It is used only for
		// logging.
		id = RandomUtil.random.nextInt(Integer.MAX_VALUE);
		this.gameLevelTimer = new GameLevelTimer();
		// load map
		GameLogModule.get().log(Level.INFO, "Loading Level:" + this.rawLevel.getPath());

		// create configuration
		final MapLayer config = this.rawLevel.getTiledMap().getLayers().get("configuration");
		// Without a configuration layer, create returns early and most fields stay null, so this
		// instance must not be used afterwards.
		if(config == null) {
			GameLogModule.get().log(Level.SEVERE, new NullPointerException(), "no configuration layer: <configuration> set.");
			Game.safeExitOnError();
			return;
		}
		final MapProperties mapProperties = config.getProperties();

		// load background if one set
		final Optional<String> optionalBackgroundPath = TiledMapProperties.GAME_LEVEL_BACKGROUND.get(mapProperties, null);
		if(optionalBackgroundPath.isPresent()) {
			final Texture texture = GameAssets.get().get(optionalBackgroundPath.get(), Texture.class);
			this.background = new BigTexture(texture, this.getGame().getVirtualWidth(), this.getGame().getVirtualHeight());
		}
		// game level class 
		final Optional<String> optionalGameLevelClass = TiledMapProperties.GAME_LEVEL_CLASS.get(mapProperties, null);
		if(optionalGameLevelClass.isPresent()) {
			if(!StringUtils.isEmpty(optionalGameLevelClass.get())) {
				try {
					this.customGameLevel = GameLevelFactory.createGameLevel(optionalGameLevelClass.get());
				} catch (Exception e) {
					GameLogModule.get().log(Level.SEVERE, e);
				}
			} else {
				GameLogModule.get().log(Level.WARNING, String.format("Used %s property but provided empty string?!", TiledMapProperties.GAME_LEVEL_CLASS.getKey()));
			}
		}
		// at least
		if (this.customGameLevel == null) {
			GameLogModule.get().log(Level.INFO, "no game level class set in <configuration> using fall back.");
			// create dummy with no special code!
			this.customGameLevel = new DefaultGameLevel();
		}
		// box 2d value support
		boxToWorld = TiledMapProperties.B2D_CONVERSION.get(mapProperties, 100f).get();
		// worldToBox has to be recomputed whenever boxToWorld changes; a map value of 50 gives
		// 0.02. A value of 0 would make it infinite.
		worldToBox = 1f / boxToWorld;

		// gets the start fx volume
		TiledMapProperties.INIT_FX_SOUND.get(mapProperties, 0.25f);
		// gets start music volume for game level
		TiledMapProperties.INIT_MUSIC_SOUND.get(mapProperties, 0.25f);
		this.maxLevelTime = TiledMapProperties.GAME_LEVEL_TIME.get(mapProperties, 5 * 60).get();
		// setup the rawLevel, set the camera, and the box2d world
		final float w = getGameLevelState().getGame().getVirtualWidth(), h = getGameLevelState().getGame().getVirtualHeight();
		this.renderPort = new Rectangle(0, 0, w, h);
		// setup the camera for rendering tiled map! XXX maybe better using raw level renderer instead custom? b2ddebug manually synced?
		this.levelCam = new LevelCam(w, h, this.rawLevel.getWidth(), this.rawLevel.getHeight());

		// create level model instance
		this.world = new World(new Vector2(GRAVITY_X, GRAVITY_Y), true);
		if (Game.DO_DEBUG) {
			box2DebugRenderer = new Box2DDebugRenderer();
		}

		// create the box2d camera
		b2dCam = new OrthographicCamera();
		// The box2d camera viewport is the virtual size in box units; 800x480 with boxToWorld 100
		// gives 8x4.8.
		this.b2dCam.setToOrtho(false, w * worldToBox, h * worldToBox);

		// create game objects
		createGameObjects();

		// setup hud on top
		createTheHud();

		// delegate the contacts to the game objects
		world.setContactListener(contactListener);

		// start the playlist of the level
		GameMediaPlayer.get().playPlaylist(0, false);

		this.playIntroduction = new PlayIntroduction(this);
		this.playIntroduction.initWidgets();

		// maybe this game level could want to do something special
		this.customGameLevel.onCreate(this);

		// skip introduction
		if (Game.DO_DEBUG) {
			this.state = GameLevelStates.RENDER_LEVEL;
		}

		// camera setup from the configuration
		Optional<Integer> optionalCamOffsetX = TiledMapProperties.CAM_OFFSET_X.get(mapProperties, 0);
		Optional<Integer> optionalCamOffsetY = TiledMapProperties.CAM_OFFSET_Y.get(mapProperties, 0);
		Optional<Float> optionalCamAdaption = TiledMapProperties.CAM_DIFF_ADAPTION.get(mapProperties, 0.1f);
		Optional<Float> optionalCamZoom = TiledMapProperties.CAM_ZOOM.get(mapProperties, INIT_CAM_ZOOM);
		// The player is taken without a presence check, so every level map must contain a Player
		// object.
		final Player player = getPlayer().get(); 
		// position, followed by request
		levelCam.setOffset(optionalCamOffsetX.get(), optionalCamOffsetY.get());
		levelCam.requestOffset(optionalCamOffsetX.get(), optionalCamOffsetY.get(), 10f, 10f);
		levelCam.setDiffAdaption(optionalCamAdaption.get());
		levelCam.setZoom(optionalCamZoom.get(), player.getWorldPosition()); 
		setCamFocus(player);
		levelCam.setOnUpdateHandler(onUpdateCamHandler);
		// One update with a delta of 1000/45 (about 22.2) positions the cam on the player before
		// the first frame is drawn.
		levelCam.update(1000f / 45f, player.getWorldPosition());

		// enable box 2d lights if they are set in game level config
		activateB2dLights(mapProperties, true);

		// only when saved or set a checkpoint
		evaluteCheckpoint();

		GameLogModule.get().log(Level.FINE, "created level with id:" + this.id);

		// should be not nullable
		Preferences prefs = Gdx.app.getPreferences("hardy.preferences");
		player.setDoForceFeedback(prefs.getBoolean("hardy.pref.vib"));

		// some extra features
		checkExtraFeatures(prefs);

		// Ads are shown unless the random value is 0. When an ad finishes, the state is switched
		// to rendering the level.
		if (RandomUtil.random(0, 2) != 0) {
			this.getGame().showAds(new OnFinish<Void>() {
				@Override
				public void onFinish(Void data) {
					gameLevelState.setInternalState(GameLevelState.InternalGameLevelStates.RENDER_LEVEL);
				}
			});
		}
	}

	private void checkExtraFeatures(Preferences prefs) {
		if(prefs.contains("hardy.pref.show.touchbuttons") && prefs.getBoolean("hardy.pref.show.touchbuttons")) {
			this.touchScreenRenderer = new TouchButtonsScreenRenderer(this.hud.getStage().getCamera().combined.cpy(), 
					this.hud.getStage().getWidth(), this.hud.getStage().getHeight());
		}
	}
	
	/**
	 * restore the level...
	 */
	private void evaluteCheckpoint() {
		Optional<Player> optPlayer = this.getPlayer();
		if (!optPlayer.isPresent()) {
			GameLogModule.get().logStackTrace(Level.WARNING, 3, "Could not retrieve player instance");
		} else {
			final Player player = optPlayer.get();
			// how reset to level begin - state or read configuration - time, coins, lifes...
			final CheckpointHandler ch = this.getGameLevelState().getCheckpointHandler();
			if (ch.isCheckpointSet()) {
				final ArrayList<MapObject> removedObjects = ch.getRemovedObjects();
				if(removedObjects != null) {
					for(MapObject item : removedObjects) {
						// items has there tiled map properties
						final Optional<String> optStandardType = TiledMapProperties.STANDARD_TYPE.get(item, null);
						if(optStandardType.isPresent()) {
							final String type = optStandardType.get();
							// Coins collected before the checkpoint are credited again, with 1
							// point each unless the map item says otherwise.
							if(type.equals("coin")) {
								final Optional<Integer> optCreditPoints = TiledMapProperties.COLLECTABLES_POINTS.get(item, 1);
								this.hud.addCoins(optCreditPoints.get());
							} else if(type.equals("simple.dynamic.object")) {
								// give the collected item back to the player, except checkpoints
								final Optional<String> optCollectableId = TiledMapProperties.SIMPLE_DYN_OBJECT_COLLECTABLE_ID.get(item, null);
								// Collected items are returned to the player, except the
								// checkpoint item itself.
								if(optCollectableId.isPresent() && !optCollectableId.get().equals("checkpoint")) {
									player.addCollectedItem(optCollectableId.get());
								}
							} else {
								GameLogModule.get().log(Level.WARNING, type + " could not be given back to the player?");
							}
						} else {
							GameLogModule.get().log(Level.WARNING, "evaluteCheckpoint-no type available!");
						}
					}
					// at the end clean up transient data
					ch.getRemovedObjects().clear();
				}
				
				// restore the saved cam offset
				Optional<Vector2> camOffset = ch.getCamOffset();
				if(camOffset.isPresent()) {
					Vector2 vector = camOffset.get();
					this.levelCam.setOffset(vector.x, vector.y);
				}
			}
		}
	}

	private void activateB2dLights(MapProperties mapProperties, boolean flag) {
		/*
		 * Activating box2dlights
		 */
		Optional<String> optB2dLights = TiledMapProperties.B2D_LIGTHS.get(mapProperties, null);
		Optional<Integer> optRayCount = TiledMapProperties.B2D_LIGTHS_RAYS.get(mapProperties, 6);
		if(optB2dLights.isPresent() && flag) {
			// The light property must hold four comma separated values, r,g,b,a. Each value is a
			// plain float or ran(x:y).
			String[] rgbA = optB2dLights.get().split(",");
			float r = parseLightValue(rgbA[0]),
					g = parseLightValue(rgbA[1]),
					b = parseLightValue(rgbA[2]),
					a = parseLightValue(rgbA[3]);
			// default 6
			final int rayCount = optRayCount.get();
			rayHandler = new ImprovedRayHandler(this.getWorld());
			rayHandler.setCulling(true);
			rayHandler.setShadows(true);
			rayHandler.setAmbientLight(r, g, b, a);
			rayHandler.initRayHandler(this);
			ImprovedRayHandler.useDiffuseLight(true);
			
			/*
			 * The light is stored in the light component to manipulate it later (ie setting the color or distance).
			 */
			final int gameObjectLayerCount = this.gameObjectLayers.getLayerCount();
			for (int i = 0; i < gameObjectLayerCount; i++) {
				for (GameObject gameObject : this.gameObjectLayers.getLayer(i)) {
					final LightComponent cmpLight = gameObject.getCmpLight();
					// Only objects whose light component has a color get a point light. Each light
					// follows its object's body.
					if(cmpLight != null) {
						final Color color = cmpLight.getColor();
						if(color == null) {
							continue;
						}
						PointLight light = new PointLight(rayHandler, rayCount);
						light.setSoft(false);
						light.setDistance(cmpLight.getDistance());
						light.setColor(color);
						light.setXray(cmpLight.isXRays());
						light.attachToBody(gameObject.getBody());
						cmpLight.setLight(light);
					}
				}
			}
			
			
		}
	}

	/**
	 * Light values could be random on setting...
	 */
	private float parseLightValue(String channel) {
		float value = 0;
		if(channel.startsWith("ran")) {
			// random value... ran(0:1) 
			float a = Float.parseFloat(channel.substring(channel.indexOf("(")+1, channel.indexOf(":"))),
					b = Float.parseFloat(channel.substring(channel.indexOf(":")+1, channel.indexOf(")")));
			value = RandomUtil.random(Math.min(a,b), Math.max(a,b));
		} else {
			value = Float.parseFloat(channel);
		}
		return value;
	}

	/**
	 * The setup of the {@link #hud} variable.
	 */
	public void createTheHud() {
		Optional<Player> optionalPlayer = this.getPlayer();
		Optional<LevelAchievement> levelAchievement = this.getGameLevelState().getGameLevelModel().getLevelAchievements().getAchievement(3);
		// The hud also requires a player, because its jump segment count comes from it.
		this.hud = new Hud(this.getGameLevelState(), (int) optionalPlayer.get().getJumpSegments());
		this.hud.setLevel(0);
		this.hud.setCoins(0);
		this.hud.setTimeUpHandler(this.getGameLevelState().getTimeUpAction());
		this.hud.setNoLifeHandler(this.getGameLevelState().getGameOverAction());
		this.hud.setMaxTimeUpHandler(this.getGameLevelState().getMaxTimeUpAction());
		// if set select life achievement
		if (levelAchievement.isPresent()) {
			LevelAchievement levelAchievementData = levelAchievement.get();
			this.hud.setHearts(levelAchievementData.getValue());
		} else {
			this.hud.setHearts(3);
		}
		this.hud.show();
	}

	private final ContactListener contactListener = new ContactListenerAdapter() {

		/*
		 * This is called from box2d all objects have to run here!
		 */
		@Override
		public void endContact(Contact contact) {
			for (ContactListener listener : contactListeners) {
				// Each contact is passed on to every registered listener; each listener decides
				// whether the contact concerns it.
				listener.endContact(contact);
			}
		}

		/*
		 * This is called from box2d all objects have to run here!
		 */
		@Override
		public void beginContact(Contact contact) {
			for (ContactListener listener : contactListeners) {
				listener.beginContact(contact);
			}
		}
	};

	/*
	 * ######### ##run it! ###########

	 */

	/**
	 * Let game objects update...
	 */
	public final void update(final float delta) {
		this.fpsLogger.log(Level.FINE);
		switch (this.state) {
		case RENDER_LEVEL:
			// return back from the pause!
			if(this.playIntroduction.isShowing()) {
				this.playIntroduction.hide();
			}
			// camera update
			final GameObject camFocus = this.camFocus.get();
			// The focus is weakly held; once it is collected the cam simply stops moving.
			if(camFocus != null) {
				this.levelCam.update(delta, camFocus.getWorldPosition());
			}

			// effects... XXX zooming should be also allowed!
			if(this.effector.hasElements()) {
				this.effector.update(delta);
			}

			// ##
			// ## update all objects
			// ##
			final int gameObjectLayerCount = this.gameObjectLayers.getLayerCount();
			for (int i = 0; i < gameObjectLayerCount; i++) {
				final Iterator<GameObject> iterator = this.gameObjectLayers.getLayer(i).iterator();
				while(iterator.hasNext()) {
					final GameObject gameObject = iterator.next();
					// check if the object is to remove!
					if(gameObject.isToRemoveFlagEnabled()) {
						boolean remove = this.effector.remove(gameObject);
						// remove from Array
						this.contactListeners.removeValue(gameObject, true);
						// The object is disposed only when effector.remove returns true; otherwise
						// it is only dropped from its layer and from the contact listeners.
						if(remove) {
							/*
							 * If effecor has some items, issue is, that there could be an collision event after an coin
							 * is already hidden for an effect...
							 */
							gameObject.dispose();
						}
						iterator.remove();
					} else {
						gameObject.update(delta);
					}
				}
			}
			// update loop level if necessary
			this.customGameLevel.onUpdate(delta);

			// gametimer
			gameLevelTimer.update(this);

			// flush runnables
			Iterator<Runnable> it = this.runBeforeWorldStep.iterator();
			// Each runnable is removed even if it threw, so a failing runnable runs once and is
			// never retried.
			while(it.hasNext()) {
				GameLogModule.get().log(Level.FINE, "Run on level " + this.getId());
				Runnable r = it.next();
				try {
					r.run();
				} catch(Exception e) {
					GameLogModule.get().log(Level.SEVERE, e);
				}
				it.remove();
			}

			// update world
			this.world.step(delta, 6, 2);

			if (rayHandler != null) {
				rayHandler.update();
			}

			// update the Hud
			this.hud.update(delta);
			break;
		case PLAY_INTRODUCTION:
			if (!this.playIntroduction.isShowing()) {
				playIntroduction.show();
			}
			this.playIntroduction.update(delta);
			break;
		default:
			break;
		}
	}

	/**
	 * Render this gamelevel.
	 */
	@Override
	public final void render(final float deltaTime) {
		switch (this.state) {
		case PLAY_INTRODUCTION:
		case RENDER_LEVEL:
			// The screen is cleared every frame because the background and map are drawn over it.
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			final SpriteBatch batch = this.getGame().getGameSpriteBatch();
			batch.setProjectionMatrix(levelCam.getCam().projection);
			batch.setTransformMatrix(levelCam.getCam().view);

			// render scene (first we render only the background)
			final Rectangle viewport = this.levelCam.getRectViewport();

			/**
			 * We're using the render port to detect if an object is overlapping the visible area.
			 */
			// it's not perfect, maybe some objects are missing
			this.renderPort.height = viewport.height + this.constOverlappingTiledMapCamPart;
			this.renderPort.width = viewport.width + this.constOverlappingTiledMapCamPart;
			this.renderPort.x = viewport.x - this.constOverlappingTiledMapCamPart;
			this.renderPort.y = viewport.y - this.constOverlappingTiledMapCamPart;

			// ##
			// ## render map #0: sky... or something different?
			// ##
			/*
			 * Sky, render it first
			 */
			if (this.background != null) {
				this.background.draw(batch, (int) this.levelCam.getX(), (int) this.levelCam.getY());
			}

			// ##
			// ## render all objects: select only once
			// ##
			// 1. render background of all objects
			batch.begin();
			// Layer 0 is drawn before the tiled map, so it appears behind the tiles. Layers 1 and
			// 2 are drawn after the map and appear in front of it.
			for (GameObject gameObject : this.gameObjectLayers.getLayer(0)) {
				if (gameObject.hasSprite() && this.renderPort.overlaps(gameObject.getRenderingBoundingBox())) {
					gameObject.render(batch, deltaTime);
				}
			}
			batch.end();


			// ##
			// ## render maps #1: walls, grounds,..., #2: later we render foreground, something different?
			// ##
			final TiledMapRenderer mapRenderer = this.rawLevel.getRenderer();
			mapRenderer.setView(this.levelCam.getCam().combined, viewport.x - this.constOverlappingTiledMapCamPart, viewport.y - this.constOverlappingTiledMapCamPart,
					viewport.width + this.constOverlappingTiledMapCamPart, viewport.height + this.constOverlappingTiledMapCamPart);
			mapRenderer.render();

			// ##
			// ## render all other objects: 1. movable on 2. background, 3. ???
			// ##
			batch.begin();
			// 1. render foreground (player, enemies
			for (GameObject gameObject : this.gameObjectLayers.getLayer(1)) {
				if (gameObject.hasSprite() && this.renderPort.overlaps(gameObject.getRenderingBoundingBox())) {
					gameObject.render(batch, deltaTime);
				}
			}
			// 2. all the rest foreground
			for (GameObject gameObject : this.gameObjectLayers.getLayer(2)) {
				if (gameObject.hasSprite() && this.renderPort.overlaps(gameObject.getRenderingBoundingBox())) {
					gameObject.render(batch, deltaTime);
				}
			}
			// 3. gameobject effector
			if(this.effector.hasElements()) {
				this.effector.render(batch, deltaTime);
			}
			// 4. custom game level render itself eg. for static blinking images
			this.customGameLevel.onRender(batch, deltaTime);
			batch.end();

			// hud and box2d debug rendering
			this.hud.render(deltaTime);
			if (box2DebugRenderer != null) {
				box2DebugRenderer.render(world, this.b2dCam.combined);
			}

			// it's playing the welcome or introduction screen
			if (this.state == GameLevelStates.PLAY_INTRODUCTION) {
				playIntroduction.render(deltaTime);
			}
			
			// lights
			if (rayHandler != null) {
				// The lights are drawn after the hud and the introduction, using the box2d camera
				// matrix.
				rayHandler.setCombinedMatrix(b2dCam);
				rayHandler.render();
			}
			// touch buttons to touch pad
			if(this.touchScreenRenderer != null) {
				this.touchScreenRenderer.render(deltaTime);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * #############
	 * ## update the graphics
	 * #############
	 */

	@Override
	public void resize(final int width, final int height) {
		levelCam.resize(width, height);
		// The hud and introduction are created later in create, so each is checked for null before
		// it is resized.
		if(hud != null) {
			hud.resize(width, height);
		}
		if (playIntroduction != null) {
			playIntroduction.resize(width, height);
		}
	}

	@Override
	public void hide() {
		this.hud.hide();
		this.playIntroduction.hide();
	}

	public GameLevelStates getState() {
		return state;
	}

	@Override
	public final void dispose() {
		// The DISPOSING state makes both update and render do nothing from here on.
		this.state = GameLevelStates.DISPOSING;
		// destory objects
		GameLogModule.get().logStackTrace(Level.FINE, 2, "Start disposing game");
		this.runBeforeWorldStep.clear();
		this.gameLevelTimer.dispose();
		if (rayHandler != null) {
			rayHandler.dispose();
		}
		if(this.touchScreenRenderer != null) {
			this.touchScreenRenderer.dispose();
		}
		this.hud.dispose();

		this.disposeGameObjects();

		GameLogModule.get().logStackTrace(Level.FINE, 2, "Dispose GameLevel");
	}

	private final void disposeGameObjects() {
		gameObjectLayers.dispose();
		
		this.effector.dispose();
		this.rawLevel.dispose();

		this.refGameLevelState.clear();
		this.customGameLevel.dispose();
		this.hud.dispose();

		if (box2DebugRenderer != null) {
			box2DebugRenderer.dispose();
		}
		if (world != null) {
			world.dispose();
			// Setting world to null keeps a second disposeGameObjects call from disposing it
			// again.
			world = null;
		}
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void resume() {
	}

	@Override
	public void show() {
	}

	/**
	 * Removes and disposes the game object before the next world step.
	 */
	public void disposeGameObject(final GameObject gameObject) {
		// Removal is deferred until the next flush, so it also works when called from a contact
		// callback.
		this.addRunBeforeWorldStep(new Runnable() {
			@Override
			public void run() {
				if(gameObject != null) {
					contactListeners.removeValue(gameObject, true);
					int layer = gameObject.getLayer();
					getGameObjectLayers().getLayer(layer).remove(gameObject);
					gameObject.dispose();
				}
			}
		});
	}

	/**
	 * The effector for graphical effects.
	 */
	public final GameObjectEffector getEffector() {
		return effector;
	}

	// /////////////
	// helper methods
	// /////////////

	public Optional<Player> getPlayer() {
		// The player reference is cached weakly and the layers are rescanned when it is unset or
		// has been collected.
		if(this.refPlayer == null || this.refPlayer.get() == null) {
			final int gameObjectLayerCount = this.gameObjectLayers.getLayerCount();
			for (int i = 0; i < gameObjectLayerCount; i++) {
				for (GameObject gameObject : this.gameObjectLayers.getLayer(i)) {
					if (gameObject instanceof Player) {
						this.refPlayer = new WeakReference<Player>((Player) gameObject);
						break;
					}
				}
			}
		}
		// no player found in the level
		if (this.refPlayer == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(this.refPlayer.get());
	}

	/*
	 * Will create the game objects based on the raw level.
	 */
	private void createGameObjects() {
		this.gameObjectLayers = new GameObjectLayers(this, GAME_OBJECT_LAYERS);
		final Iterator<MapLayer> layers = this.rawLevel.getTiledMap().getLayers().iterator();
		while (layers.hasNext()) {
			final MapLayer mapLayer = layers.next();
			final Iterator<MapObject> mapObjects = mapLayer.getObjects().iterator();
			while (mapObjects.hasNext()) {
				final Optional<GameObject> createdGameObject = GameObjectBuilder.get().createGameObject(this, mapObjects.next());
				if (createdGameObject.isPresent()) {
					final GameObject object = createdGameObject.get();
					this.gameObjectLayers.add(object, object.getLayer());
					// set multi purpose listeners
					this.contactListeners.add(object);
				} else {
					GameLogModule.get().log(Level.WARNING, "One Game object couldn't be created!");
				}
			}
		}
	}

	/**
	 * The states of the level.
	 */
	public enum GameLevelStates {
		/**
		 * simply render the level and and game objects in {@link #render(float)}
		 */
		RENDER_LEVEL, 
		/**
		 * Simply the introduction to your level.
		 */
		PLAY_INTRODUCTION, DISPOSING,
	}
}
