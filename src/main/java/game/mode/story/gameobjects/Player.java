package game.mode.story.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Body;

import game.animation.Animation;
import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.InputState;
import game.debug.Debuggable;
import game.logging.GameLogModule;
import game.mode.procedural.core.ProceduralPlayer;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameLevelState;
import game.mode.story.core.Hud;
import game.utils.MathUtils;
import game.utils.OnFinish;
import game.utils.RandomUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * The story player: loads a jump while one half of the screen is touched and jumps to that side on
 * release (as ProceduralPlayer), stands on what its foot sensor touches, collects coins and items
 * into the HUD and dies on enemies and remove zones.
 */
public class Player extends GameObject {
	/**
	 * Vibration length on jump, in milliseconds, as Gdx.input.vibrate takes it.
	 */
	private static final int FORCE_FEEDBACK_JUMP = 100;

	public static final String NO_ANIMATION = "no.animation";
	public static final String ANIMATION_IDLE_001 = "idle_001";
	public static final String ANIMATION_IDLE_002 = "idle_002";
	private static final String ANIMATION_IDLE = "idle";

	private final Vector2 movement = new Vector2();

	private String jumpSoundName;
	private String dieSoundName;
	private float jumpSoundVolumePercentage = TiledMapVars.DEFAULT_SOUND_PERCENTAGE;
	private float dieSoundVolumePercentage = TiledMapVars.DEFAULT_SOUND_PERCENTAGE;

	private float jumpForceX = TiledMapVars.DEFAULT_JUMP_X_DIRECTION;
	private float jumpForceY = TiledMapVars.DEFAULT_JUMP_Y_DIRECTION;
	private float maxXVelocity = TiledMapVars.DEFAULT_JUMP_X_MAX;
	private float maxYVelocity = TiledMapVars.DEFAULT_JUMP_Y_MAX;
	private float jumpForceLoadingIncrement = TiledMapVars.DEFAULT_JUMP_LOADING_INCREMENT;
	private float torque = TiledMapVars.DEFAULT_PLAYER_TORQUE;

	private float jumpSegments = TiledMapVars.DEFAULT_JUMP_SEGMENTS;
	/**
	 * Load in 0..1; it scales only the vertical jump impulse.
	 */
	private float currentJumpForceLoadingState = 0f;
	private boolean loadingJump = false;
	/** side of the last loading: true = right half, jump to +x with negative torque */
	private boolean jumpRight = true;

	private float thresholdLinearVelocityXForStopping = 0.5f;
	private float errorZeroForXVelocity = 0.000001f;
	private float alphaFactorExponentialStop = -0.08f;
	/**
	 * Seconds summed since the current ground slowdown began; zeroed whenever the slowdown does
	 * not apply.
	 */
	private float accDtForExponentialFunction = 0;
	private boolean doStoppingXAlgorithm = true;

	private boolean inputActive = true;
	private boolean doForceFeedback = true;
	private boolean dead = false;

	/** 15% of the screen height at the top does not load jumps (the HUD is there) */
	private final float touchZone = Gdx.graphics.getHeight() * 0.15f;

	/** ground objects the foot sensor touches; not empty = standing */
	private final WeakHashMap<GameObject, Boolean> groundContacts = new WeakHashMap<GameObject, Boolean>();

	/** coins and items already picked up, so a second contact does not count twice */
	private final WeakHashMap<GameObject, Boolean> pickedUp = new WeakHashMap<GameObject, Boolean>();

	private final HashMap<String, Animation> animations = new HashMap<String, Animation>();
	private String currentPlayingAnimation = NO_ANIMATION;
	/**
	 * Seconds the body has been still, counted up to the two-second idle trigger.
	 */
	private float accIdle = 0;

	public Player(final GameLevel level, final Body body) {
		super(level, body);
		// keeps reporting contacts and velocity while standing still
		body.setSleepingAllowed(false);
		body.setLinearDamping(0.1f);
		body.setAngularDamping(0.1f);
	}

	public Vector2 getMovement() {
		return movement;
	}

	@Debuggable
	public void setJumpSegments(final float segments) {
		this.jumpSegments = segments;
	}

	@Debuggable
	public float getJumpSegments() {
		return jumpSegments;
	}

	@Debuggable
	public void setJumpSoundName(final String jumpSoundName) {
		this.jumpSoundName = jumpSoundName;
	}

	@Debuggable
	public void setDieSoundName(final String dieSoundName) {
		this.dieSoundName = dieSoundName;
	}

	@Debuggable
	public void setJumpSoundVolumePercentage(final float percentage) {
		this.jumpSoundVolumePercentage = percentage;
	}

	@Debuggable
	public void setDieSoundVolumePercentage(final float percentage) {
		this.dieSoundVolumePercentage = percentage;
	}

	@Debuggable
	public void setJumpForceX(final float jumpForceX) {
		// Only the size is kept; the side comes from jumpRight when the jump is released.
		this.jumpForceX = Math.abs(jumpForceX);
	}

	@Debuggable
	public void setJumpForceY(final float jumpForceY) {
		this.jumpForceY = jumpForceY;
	}

	@Debuggable
	public void setMaxXVelocity(final float maxXVelocity) {
		this.maxXVelocity = Math.abs(maxXVelocity);
	}

	@Debuggable
	public void setMaxYVelocity(final float maxYVelocity) {
		this.maxYVelocity = maxYVelocity;
	}

	@Debuggable
	public void setJumpForceLoadingIncrement(final float increment) {
		this.jumpForceLoadingIncrement = increment;
	}

	@Debuggable
	public void setTorque(final float torque) {
		// Only the size is kept; the sign is chosen from jumpRight when the jump is released.
		this.torque = Math.abs(torque);
	}

	@Debuggable
	public void setErrorZeroForXVelocity(final float errorZeroForXVelocity) {
		this.errorZeroForXVelocity = errorZeroForXVelocity;
	}

	@Debuggable
	public void setAlphaFactorExponentialStop(final float alphaFactorExponentialStop) {
		this.alphaFactorExponentialStop = alphaFactorExponentialStop;
	}

	@Debuggable
	public void setThresholdLinearVelocityXForStopping(final float threshold) {
		this.thresholdLinearVelocityXForStopping = threshold;
	}

	@Debuggable
	public void setDoStoppingXAlgorithm(final boolean value) {
		this.doStoppingXAlgorithm = value;
	}

	public void setDoForceFeedback(final boolean doForceFeedback) {
		this.doForceFeedback = doForceFeedback;
	}

	@Debuggable
	public void enableInput() {
		inputActive = true;
	}

	@Debuggable
	public void disableInput() {
		inputActive = false;
	}

	public void clearForces() {
		// Dropping the load here also stops update from releasing a jump afterwards.
		currentJumpForceLoadingState = 0;
		loadingJump = false;
		body.setLinearVelocity(0, 0);
		body.setAngularVelocity(0);
	}

	/**
	 * The centre of the body in world pixels (the camera target).
	 */
	@Override
	public Vector2 getWorldPosition() {
		worldPosition.x = b2dConversion * body.getPosition().x;
		worldPosition.y = b2dConversion * body.getPosition().y;
		return worldPosition;
	}

	/**
	 * PlayerFactory uses x and y as the body centre.
	 */
	@Override
	protected void writePosition(final MapProperties props) {
		props.put(TiledMapProperties.STANDARD_X.getKey(), b2dConversion * body.getPosition().x);
		props.put(TiledMapProperties.STANDARD_Y.getKey(), b2dConversion * body.getPosition().y);
	}

	/**
	 * Remove zones flag whatever enters them: for the player that is a death. The level must not
	 * remove the player, since the sub-level is rebuilt anyway.
	 */
	@Override
	public void setRemovalFalg() {
		die();
	}

	/**
	 * Costs a life and restarts the sub-level, once. subtractLife runs last, so its game-over
	 * state wins when no heart is left.
	 */
	private void die() {
		// Enemy contacts and remove zones can both fire for one death; only the first costs a
		// life.
		if (dead) {
			return;
		}
		dead = true;
		GameMediaPlayer.get().playSfx(dieSoundName, dieSoundVolumePercentage);
		final GameLevel level = getGameLevel();
		final GameLevelState state = level.getGameLevelState();
		state.setReasonForRestart(GameLevelState.ReasonForRestartGame.PLAYER_DIED);
		state.setInternalState(GameLevelState.InternalGameLevelStates.RESTART_SUBLEVEL);
		level.getHud().subtractLife();
	}

	/**
	 * Counts a collected gadget in the HUD. Gadgets are not carried over on a restart, so one given
	 * back from a checkpoint counts in the HUD again, like the coins GameLevel credits back.
	 */
	public void addCollectedItem(final String id) {
		// Only the blue diamond counts as a gadget; any other id adds nothing here.
		if (TiledMapVars.ID_DIAMOND_BLUE.equals(id)) {
			getGameLevel().getHud().addGadget();
		}
	}

	/**
	 * Effects of picking up an item: hearts, the checkpoint token, gadgets and the level key, which
	 * ends the sub-level.
	 */
	private void collectItem(final String id) {
		// Runs for every id, so a gadget is counted before the checks below.
		addCollectedItem(id);
		final GameLevel level = getGameLevel();
		final Hud hud = level.getHud();
		if (TiledMapVars.ID_HEART.equals(id)) {
			hud.addLife();
		} else if (TiledMapVars.ID_CHECKPOINT.equals(id)) {
			hud.setCheckpoint();
		} else if (TiledMapVars.ID_LEVEL_KEY.equals(id)) {
			hud.getLevelKey().setChecked(true);
			// The key is marked before the level moves on.
			level.nextLevel();
		}
	}

	@Override
	protected void onBeginContact(final Contact contact, final GameObject other) {
		// Foot contacts are handled first, so the foot sensor touching an enemy or coin neither
		// kills nor collects; only the other fixtures do.
		if (isFootContact(contact)) {
			if (isGround(other)) {
				groundContacts.put(other, Boolean.TRUE);
			}
		} else if (other instanceof SimpleEnemy) {
			die();
		} else if (other instanceof Coin && !pickedUp.containsKey(other)) {
			final Coin coin = (Coin) other;
			// Recorded before the sound and animation, so further contacts while the coin is still
			// in the world add no points.
			pickedUp.put(coin, Boolean.TRUE);
			getGameLevel().getHud().addCoins(coin.getPoints());
			coin.playCollectSound();
			coin.playCollectAnimation();
		} else if (other instanceof SimpleDynamicObject && ((SimpleDynamicObject) other).isCollectable()
				&& !pickedUp.containsKey(other)) {
			collect((SimpleDynamicObject) other);
		}
	}

	/**
	 * Items that do not respawn on death are recorded, so the rebuilt sub-level leaves them out.
	 */
	private void collect(final SimpleDynamicObject item) {
		pickedUp.put(item, Boolean.TRUE);
		item.playCollectSound();
		item.playCollectAnimation();
		// Both properties default to "true": without map values, items come back after a death and
		// are not recorded.
		final boolean respawnOnDie = Boolean.parseBoolean(
				TiledMapProperties.COLLECTABLES_RESPAWN_ON_DIE.get(item.mapDefinition, "true").get());
		if (!respawnOnDie) {
			final boolean insertOnRestart = Boolean.parseBoolean(
					TiledMapProperties.INSERT_ON_RESTART.get(item.mapDefinition, "true").get());
			getGameLevel().getGameLevelState().getCollectedItemsHandler().addCollectedItem(item.objectId, insertOnRestart);
		}
		collectItem(item.getCollectableId());
	}

	@Override
	protected void onEndContact(final Contact contact, final GameObject other) {
		if (isFootContact(contact)) {
			// Removing an object that was never added is harmless, so the ground check is not
			// repeated.
			groundContacts.remove(other);
		}
	}

	/**
	 * True when this player's side of the contact is its foot sensor.
	 */
	private boolean isFootContact(final Contact contact) {
		// If fixture A does not belong to this player, fixture B is taken as its own.
		final Fixture own = contact.getFixtureA().getBody().getUserData() == this ? contact.getFixtureA() : contact.getFixtureB();
		return ProceduralPlayer.USERDATA_PLAYER_FOOT.equals(own.getUserData());
	}

	private static boolean isGround(final GameObject o) {
		return o instanceof CollisionGround || o instanceof CollisionSimple || o instanceof CollisionWall
				|| o instanceof MovingGround
				|| (o instanceof SimpleDynamicObject && !((SimpleDynamicObject) o).isCollectable());
	}

	/**
	 * Standing on something; ground objects disposed meanwhile (their body is gone) no longer
	 * count.
	 */
	private boolean isOnGround() {
		// Being weak, the map also loses entries once the object is garbage collected.
		final Iterator<GameObject> iterator = groundContacts.keySet().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getBody() == null) {
				iterator.remove();
			}
		}
		return !groundContacts.isEmpty();
	}

	@Override
	public void update(final float delta) {
		updateIdle(delta);
		super.update(delta);

		final Vector2 velocity = body.getLinearVelocity();
		final boolean onGround = isOnGround();
		// The slowdown only applies while standing and already slow; otherwise the timer restarts,
		// so the next slowdown begins again at e^0.
		if (doStoppingXAlgorithm && onGround && Math.abs(velocity.x) < thresholdLinearVelocityXForStopping) {
			body.setLinearVelocity(getLinearXVelocityToStop(velocity.x, delta), velocity.y);
		} else {
			accDtForExponentialFunction = 0;
		}

		if (inputActive) {
			checkInput();
		}

		// the loaded force is released once loading has stopped, if standing
		if (!loadingJump && onGround && currentJumpForceLoadingState > 0) {
			// The horizontal impulse is always the full jumpForceX; only the vertical part grows
			// with the load.
			body.applyLinearImpulse(jumpRight ? jumpForceX : -jumpForceX, jumpForceY * currentJumpForceLoadingState,
					body.getWorldCenter().x, body.getWorldCenter().y, true);
			body.applyTorque(jumpRight ? -torque : torque, true);
			final Vector2 v = body.getLinearVelocity();
			// x is clamped to ±maxXVelocity; y is only capped from above.
			body.setLinearVelocity(Math.max(-maxXVelocity, Math.min(maxXVelocity, v.x)), Math.min(maxYVelocity, v.y));
			currentJumpForceLoadingState = 0;
			GameMediaPlayer.get().playSfx(jumpSoundName, jumpSoundVolumePercentage);
			if (doForceFeedback) {
				Gdx.input.vibrate(FORCE_FEEDBACK_JUMP);
			}
		}
		// The HUD shows whole segments, e.g. load 0.55 with 4 segments gives 2.
		getGameLevel().getHud().setJumpForce((int) Math.floor(currentJumpForceLoadingState * jumpSegments));
	}

	/**
	 * Touching one half (below the top touch zone) loads the jump toward that side; both halves
	 * cancel it. On release the force snaps down to whole segments, so a very short press does not
	 * jump.
	 */
	private void checkInput() {
		final InputState input = InputState.get();
		final boolean left = input.isScreenTouchedLeftPart();
		final boolean right = input.isScreenTouchedRightPart();
		// loadingJump is left as it is, but with a load of 0 nothing is released.
		if (left && right) {
			currentJumpForceLoadingState = 0;
		} else if ((left || right) && input.getY() > touchZone) {
			// Capped at 1; with an increment of 0.05, a full load takes 20 frames.
			currentJumpForceLoadingState = Math.min(1f, currentJumpForceLoadingState + jumpForceLoadingIncrement);
			jumpRight = right;
			loadingJump = true;
		} else if (currentJumpForceLoadingState > 0) {
			final float percent = MathUtils.round(currentJumpForceLoadingState * 100, 0);
			// Example with 4 segments: 0.37 gives 37 / 25 = 1.48, cut to 1, so the load becomes
			// 0.25; 0.10 gives 0 and no jump.
			currentJumpForceLoadingState = ((int) (percent / (100 / jumpSegments))) / jumpSegments;
			loadingJump = false;
		}
	}

	/**
	 * Exponential slowdown on ground: |v| * e^(alpha * t), t summed since the slowdown began.
	 */
	private float getLinearXVelocityToStop(final float velocityX, final float dt) {
		// Speeds this small snap to 0; the summed time is not reset here.
		if (Math.abs(velocityX) <= errorZeroForXVelocity) {
			return 0;
		}
		accDtForExponentialFunction += dt;
		// The factor multiplies the speed already reduced on earlier frames, so it compounds; e.g.
		// alpha -0.08 at t = 1 s keeps about 92%.
		final float result = (float) (Math.exp(alphaFactorExponentialStop * accDtForExponentialFunction) * Math.abs(velocityX));
		return velocityX < 0 ? -result : result;
	}

	/**
	 * The base animation is kept so idle animations can return to it.
	 */
	@Override
	public void loadTexture(final String key, final int frameWidth, final int frameHeight, final float frameDelay) {
		super.loadTexture(key, frameWidth, frameHeight, frameDelay);
		// The animation set by super is kept as the base that idle animations return to.
		animations.put(NO_ANIMATION, animation);
	}

	public void loadAnimation(final String key, final String textureKey, final int tileW, final int tileH,
			final float frameDelay, final int timesToPlay) {
		try {
			final Texture texture = GameAssets.get().get(textureKey, Texture.class);
			// Only the first row of the sheet is used as frames.
			final Animation an = new Animation(TextureRegion.split(texture, tileW, tileH)[0], frameDelay);
			an.setTimesToPlay(timesToPlay);
			an.setOnFinish(onFinishAnimation);
			animations.put(key, an);
		} catch (final Exception e) {
			// On failure no animation is stored under key, and updateIdle then skips it.
			GameLogModule.get().log(Level.SEVERE, e, String.format("Tried using texture key %s", textureKey));
		}
	}

	/**
	 * After two seconds without motion a random idle animation plays a few times.
	 */
	private void updateIdle(final float dt) {
		final Vector2 v = body.getLinearVelocity();
		if (Math.abs(v.x) > errorZeroForXVelocity || Math.abs(v.y) > errorZeroForXVelocity) {
			accIdle = 0;
			return;
		}
		accIdle += dt;
		if (accIdle > 2f) {
			accIdle = 0;
			// 70% idle_001, played 1 to 2 times; 30% idle_002, played 2 to 5 times.
			final boolean first = RandomUtil.random.nextInt(100) >= 30;
			final Animation idle = animations.get(first ? ANIMATION_IDLE_001 : ANIMATION_IDLE_002);
			// Only the base animation is replaced; an idle animation that is already playing is
			// not interrupted.
			if (NO_ANIMATION.equals(currentPlayingAnimation) && idle != null && animation != null) {
				idle.setTimesToPlay(first ? 1 + RandomUtil.random.nextInt(2) : 2 + RandomUtil.random.nextInt(4));
				animation = idle;
				currentPlayingAnimation = ANIMATION_IDLE;
			}
		}
	}

	private final OnFinish<Animation> onFinishAnimation = new OnFinish<Animation>() {
		@Override
		public void onFinish(final Animation instance) {
			if (ANIMATION_IDLE.equals(currentPlayingAnimation)) {
				// Rewound so the next idle run starts at its first frame.
				instance.setFrame(0);
				animation = animations.get(NO_ANIMATION);
				currentPlayingAnimation = NO_ANIMATION;
			}
		}
	};

	@Override
	public void dispose() {
		super.dispose();
		groundContacts.clear();
		pickedUp.clear();
		animations.clear();
	}
}
