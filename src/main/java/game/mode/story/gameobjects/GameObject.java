package game.mode.story.gameobjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Disposable;

import game.animation.Animation;
import game.core.GameAssets;
import game.debug.Debuggable;
import game.logging.GameLogModule;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectDescription;
import game.scripts.GameObjectScript;
import game.triggers.GameObjectTriggerRegistry.GameObjectTriggerListener;
import game.triggers.TriggerSystem;
import game.utils.ParceableUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * A story game object bound to one Box2D body; the body's user data points back here so contacts
 * can be mapped to objects. Same design as ProceduralGameObject, plus triggers, scripts and
 * checkpoint copies.
 */
public class GameObject implements ContactListener, Disposable, Comparable<GameObject> {
	/** null until a factory names the object; unnamed trigger receivers get a random name */
	protected String name = null;

	protected String objectId = null;

	protected String texId = "no-tex";

	protected int layer = TiledMapVars.DEFAULT_GAME_OBJECT_LAYER;

	protected Animation animation;

	/**
	 * The half is derived from the default 720, giving 360; setVirtualHeight keeps both in step.
	 */
	protected float virtualHeight = 720, hVirtualHeight = virtualHeight / 2;

	protected float width, hWidth;

	protected float height, hHeight;

	protected float scaleX = 1.0f;

	protected float scaleY = 1.0f;

	protected boolean spriteFlipX = false;

	protected boolean spriteFlipY = false;

	protected boolean doRotation = false;

	protected boolean originAtCenter = false;

	/**
	 * Rotation and scale origin measured from the sprite's bottom-left corner, unused when
	 * originAtCenter is on.
	 */
	protected final Vector2 origin = new Vector2();

	protected final Vector2 worldPosition = new Vector2();

	/** pixels per box2d metre */
	protected float b2dConversion = TiledMapVars.DEFAULT_B2D_CONVERSION;

	protected Body body;

	protected MapObject mapDefinition;

	protected TriggerSystem cmpTriggerSystem;

	private boolean secretProperty = false;

	private boolean toRemoveFlag = false;

	/**
	 * Makes SPAWN fire on the first update only.
	 */
	private boolean spawned = false;

	private final WeakReference<GameLevel> refLevel;

	/**
	 * Saved at construction so enableBody can undo disableBody; with no fixture the filter bits
	 * stay 0.
	 */
	private BodyType originalBodyType;

	private short originalFilterDataCategory;

	private short originalFilterDataMask;

	private LightComponent cmpLight;

	private GameObjectScript script;

	private final Rectangle renderRectangle = new Rectangle();

	/**
	 * The body may have no fixture yet (ExplosionTrigger passes a bare body); then there is no
	 * filter to restore in enableBody.
	 */
	public GameObject(final GameLevel level, final Body body) {
		this.refLevel = new WeakReference<GameLevel>(level);
		this.body = body;
		// Contacts reach this object only through this user data.
		this.body.setUserData(this);
		this.originalBodyType = body.getType();
		if (body.getFixtureList().size > 0) {
			final Filter filter = body.getFixtureList().get(0).getFilterData();
			this.originalFilterDataCategory = filter.categoryBits;
			this.originalFilterDataMask = filter.maskBits;
		}
	}

	public GameLevel getGameLevel() {
		return refLevel.get();
	}

	public Body getBody() {
		return body;
	}

	public void setMapDefinition(final MapObject mapDefinition) {
		this.mapDefinition = mapDefinition;
	}

	/**
	 * Groups objects with the same texture next to each other in a layer.
	 */
	@Override
	public int compareTo(final GameObject o) {
		// Not consistent with equals: different objects with the same texId compare as 0.
		return texId.compareTo(o.texId);
	}

	@Debuggable
	public void setName(final String name) {
		this.name = name;
	}

	@Debuggable
	public String getName() {
		return name;
	}

	@Debuggable
	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	@Debuggable
	public String getObjectId() {
		return objectId;
	}

	@Debuggable
	public void setLayer(final int layer) {
		this.layer = layer;
	}

	@Debuggable
	public int getLayer() {
		return layer;
	}

	public void setSecretProperty(final boolean secret) {
		this.secretProperty = secret;
	}

	public boolean hasSecretProperty() {
		return secretProperty;
	}

	@Debuggable
	public void setWidth(final float width) {
		this.width = width;
		// The halves turn the body centre into the sprite's bottom-left corner.
		hWidth = width * .5f;
	}

	@Debuggable
	public void setHeight(final float height) {
		this.height = height;
		hHeight = height * .5f;
	}

	/**
	 * Keeps nothing: the factories already turned the body by the map's rotation, and render draws
	 * with the body's angle when setDoRotation is on.
	 */
	@Debuggable
	public void setRotation(final float angle) {
	}

	/**
	 * Lets enableBody restore a type other than the one the body had at construction.
	 */
	public void setOriginalBodyType(final BodyType originalBodyType) {
		this.originalBodyType = originalBodyType;
	}

	/**
	 * Turns the body static and clears the filter of its first fixture, so it stops colliding.
	 */
	public void disableBody() {
		// Needs at least one fixture; only the first one is changed, others keep colliding.
		body.setType(BodyType.StaticBody);
		final Fixture fixture = body.getFixtureList().get(0);
		final Filter filter = fixture.getFilterData();
		filter.categoryBits = 0;
		filter.maskBits = 0;
		// The edited filter applies only once it is set back on the fixture.
		fixture.setFilterData(filter);
	}

	/**
	 * Restores the original body type and the filter of the first fixture.
	 */
	public void enableBody() {
		// Needs at least one fixture, like disableBody.
		body.setType(originalBodyType);
		final Fixture fixture = body.getFixtureList().get(0);
		final Filter filter = fixture.getFilterData();
		filter.categoryBits = originalFilterDataCategory;
		filter.maskBits = originalFilterDataMask;
		fixture.setFilterData(filter);
	}

	public void setCmpLight(final LightComponent light) {
		this.cmpLight = light;
	}

	public LightComponent getCmpLight() {
		return cmpLight;
	}

	public void setCmpTriggerSystem(final TriggerSystem triggerSystem) {
		this.cmpTriggerSystem = triggerSystem;
	}

	public TriggerSystem getCmpTriggerSystem() {
		return cmpTriggerSystem;
	}

	public void setScript(final GameObjectScript script) {
		this.script = script;
	}

	public GameObjectScript getScript() {
		return script;
	}

	public void setB2dConversion(final float b2dConversion) {
		this.b2dConversion = b2dConversion;
	}

	public void setVirtualHeight(final float virtualHeight) {
		this.virtualHeight = virtualHeight;
		this.hVirtualHeight = virtualHeight * .5f;
	}

	@Debuggable
	public void setScaleX(final float scale) {
		scaleX = scale;
	}

	@Debuggable
	public void setScaleY(final float scale) {
		scaleY = scale;
	}

	@Debuggable
	public float getScaleX() {
		return scaleX;
	}

	@Debuggable
	public float getScaleY() {
		return scaleY;
	}

	public void setSpriteFlip(final boolean flipX, final boolean flipY) {
		this.spriteFlipX = flipX;
		this.spriteFlipY = flipY;
	}

	@Debuggable
	public void setOrigin(final float x, final float y) {
		origin.set(x, y);
	}

	/**
	 * true: the sprite turns around its centre instead of the origin.
	 */
	public void setOriginAtCenter(final boolean originAtCenter) {
		this.originAtCenter = originAtCenter;
	}

	@Debuggable
	public void setDoRotation(final boolean doRotation) {
		this.doRotation = doRotation;
	}

	/**
	 * Loads the first row of a sprite sheet as animation. A missing key leaves the object without
	 * a sprite.
	 */
	public void loadTexture(final String key, final int frameWidth, final int frameHeight, final float frameDelay) {
		if (key == null) {
			GameLogModule.get().log(Level.WARNING, String.format("object %s has no sprite key", name));
			return;
		}
		try {
			final Texture tex = GameAssets.get().get(key, Texture.class);
			// [0] keeps the first row: a 256x64 sheet with 64x64 frames gives 4 frames. On failure
			// the exception is logged and animation and texId stay as they were.
			setAnimation(TextureRegion.split(tex, frameWidth, frameHeight)[0], frameDelay);
			// Set only after success, so sorting groups by the texture actually in use.
			texId = key;
		} catch (final Exception e) {
			GameLogModule.get().log(Level.SEVERE, e, String.format("Tried using texture key %s", key));
		}
	}

	/**
	 * Loads the named regions of an atlas as animation frames.
	 */
	public void loadTextureFromAtlas(final String atlasKey, final float frameDelay, final String... regions) {
		try {
			final TextureAtlas atlas = GameAssets.get().get(atlasKey, TextureAtlas.class);
			final TextureRegion[] frames = new TextureRegion[regions.length];
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < regions.length; i++) {
				sb.append(regions[i]);
				frames[i] = atlas.findRegion(regions[i]);
			}
			setAnimation(frames, frameDelay);
			// The joined region names act as the texture id, so only the same regions in the same
			// order group together.
			texId = sb.toString();
		} catch (final Exception e) {
			GameLogModule.get().log(Level.SEVERE, e,
					String.format("Tried using atlas key %s and regions %s", atlasKey, String.join(",", regions)));
		}
	}

	/**
	 * The object size is taken from the first frame.
	 */
	private void setAnimation(final TextureRegion[] frames, final float frameDelay) {
		// An empty frame array throws at frames[0], which the callers catch and log.
		animation = new Animation(frames, frameDelay);
		setWidth(frames[0].getRegionWidth());
		setHeight(frames[0].getRegionHeight());
	}

	/**
	 * Bottom-left corner in world pixels. The vector is shared and overwritten on every call.
	 */
	public Vector2 getWorldPosition() {
		// The body position is the centre in metres: at 32 px per metre, x = 2 m and width 64 give
		// 64 - 32 = 32 px.
		worldPosition.x = b2dConversion * body.getPosition().x - hWidth;
		worldPosition.y = b2dConversion * body.getPosition().y - hHeight;
		return worldPosition;
	}

	public Rectangle getRenderingBoundingBox() {
		final Vector2 pos = getWorldPosition();
		// The rectangle is shared as well and overwritten on every call.
		return renderRectangle.set(pos.x, pos.y, width, height);
	}

	public boolean hasSprite() {
		return animation != null;
	}

	/**
	 * Runs inside batch.begin(); flipping is done while drawing, so shared atlas regions are not
	 * changed.
	 */
	public void render(final SpriteBatch batch, final float delta) {
		// Needs an animation; call only when hasSprite is true.
		final TextureRegion frame = animation.getFrame();
		final float ox = originAtCenter ? hWidth : origin.x;
		final float oy = originAtCenter ? hHeight : origin.y;
		// The body angle is in radians, the batch takes degrees.
		batch.draw(frame.getTexture(),
				b2dConversion * body.getPosition().x - hWidth, b2dConversion * body.getPosition().y - hHeight,
				ox, oy, width, height, scaleX, scaleY,
				doRotation ? (float) Math.toDegrees(body.getAngle()) : 0f,
				frame.getRegionX(), frame.getRegionY(), frame.getRegionWidth(), frame.getRegionHeight(),
				spriteFlipX, spriteFlipY);
		if (script != null) {
			script.render(batch, this, delta);
		}
	}

	/**
	 * Order: SPAWN triggers (first call only), animation, script; subclasses add their logic after
	 * calling super.
	 */
	public void update(final float delta) {
		if (!spawned) {
			spawned = true;
			fireTrigger(GameObjectTriggerListener.SPAWN);
		}
		if (animation != null && animation.hasFrames()) {
			animation.update(delta);
		}
		if (script != null) {
			script.update(this, delta);
		}
	}

	/**
	 * Fires every sender id of this object's trigger system for the reason. The ids are copied,
	 * because the registry drops senders nobody listens to while firing.
	 */
	protected void fireTrigger(final int reason) {
		if (cmpTriggerSystem != null) {
			for (final String senderId : new ArrayList<String>(cmpTriggerSystem.getSenderIds())) {
				cmpTriggerSystem.trigger(this, reason, senderId, senderId);
			}
		}
	}

	/**
	 * Mark this object to be deleted
	 */
	public void setRemovalFalg() {
		this.toRemoveFlag = true;
	}

	public boolean isToRemoveFlagEnabled() {
		return toRemoveFlag;
	}

	/**
	 * A deep copy of the map definition with the current position (and script state), so the owning
	 * factory rebuilds the object where it is now.
	 */
	public GameObjectDescription copy() {
		// Needs setMapDefinition to have been called.
		final MapObject copy = new MapObject();
		copy.setName(mapDefinition.getName());
		copy.getProperties().putAll(mapDefinition.getProperties());
		writePosition(copy.getProperties());
		final GameObjectDescription description = new GameObjectDescription(copy);
		if (script != null) {
			description.setSerializedScript(ParceableUtil.serialize(script));
		}
		return description;
	}

	/**
	 * Writes the corner that the factories turn back into the body centre (the inverse of
	 * GeometryUtils.b2dTiledGetCorrectedCoordinates): centre minus the rotated (w/2, -h/2) gives
	 * Tiled's top-left corner, whose y is the bottom edge plus h.
	 */
	protected void writePosition(final MapProperties props) {
		// Size from the map definition, not the sprite, defaulting to 0.
		final float w = TiledMapProperties.STANDARD_WIDTH.get(mapDefinition, 0f).get();
		final float h = TiledMapProperties.STANDARD_HEIGHT.get(mapDefinition, 0f).get();
		final float angle = body.getAngle();
		final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		// Angle 0, centre (100, 200) px, w 64, h 32: vx 32, vy -16, so x = 68 and y = 200 + 16 -
		// 32 = 184.
		final float vx = w * .5f * cos + h * .5f * sin;
		final float vy = w * .5f * sin - h * .5f * cos;
		props.put(TiledMapProperties.STANDARD_X.getKey(), b2dConversion * body.getPosition().x - vx);
		props.put(TiledMapProperties.STANDARD_Y.getKey(), b2dConversion * body.getPosition().y - vy - h);
		// Negated because Tiled rotates clockwise in degrees and Box2D counter-clockwise in
		// radians.
		props.put(TiledMapProperties.STANDARD_ROTATION.getKey(), (float) -Math.toDegrees(angle));
	}

	/**
	 * Order matters: onRemove and the REMOVE triggers run while body and level are reachable, the
	 * light leaves its body before the body is destroyed, and the user data is cleared first so
	 * contact callbacks of the destruction no longer map the body to this object.
	 */
	@Override
	public void dispose() {
		onRemove();
		final GameLevel level = getGameLevel();
		// REMOVE fires only while the level runs, so unloading it does not set triggers off.
		if (level != null && level.getState() == GameLevel.GameLevelStates.RENDER_LEVEL) {
			fireTrigger(GameObjectTriggerListener.REMOVE);
		}
		if (script != null) {
			script.dispose();
		}
		if (cmpLight != null) {
			cmpLight.dispose();
		}
		if (body != null) {
			body.setUserData(null);
			// Box2D forbids destroying bodies during a world step or contact callback, so this
			// must run outside them.
			body.getWorld().destroyBody(body);
			// A later dispose skips the body part.
			body = null;
		}
		refLevel.clear();
	}

	/**
	 * Only contacts that involve this object's body are handled; other is null when the other body
	 * carries no game object. COLLISION triggers fire when the player touches this object.
	 */
	@Override
	public void beginContact(final Contact contact) {
		if (isInvolved(contact)) {
			final GameObject other = getOther(contact);
			onBeginContact(contact, other);
			// COLLISION triggers only for contact with the player, not with other objects.
			if (other instanceof Player) {
				fireTrigger(GameObjectTriggerListener.COLLISION);
			}
		}
	}

	@Override
	public void endContact(final Contact contact) {
		if (isInvolved(contact)) {
			onEndContact(contact, getOther(contact));
		}
	}

	private boolean isInvolved(final Contact contact) {
		// Every object gets every contact of the world; this filters out the others.
		return contact.getFixtureA().getBody().getUserData() == this
				|| contact.getFixtureB().getBody().getUserData() == this;
	}

	private GameObject getOther(final Contact contact) {
		final Object a = contact.getFixtureA().getBody().getUserData();
		final Object other = a == this ? contact.getFixtureB().getBody().getUserData() : a;
		return other instanceof GameObject ? (GameObject) other : null;
	}

	protected void onBeginContact(final Contact contact, final GameObject other) {
	}

	protected void onEndContact(final Contact contact, final GameObject other) {
	}

	/**
	 * Called first in dispose, before the object leaves the world.
	 */
	public void onRemove() {
	}

	@Override
	public void preSolve(final Contact contact, final Manifold oldManifold) {
	}

	@Override
	public void postSolve(final Contact contact, final ContactImpulse impulse) {
	}
}
