/*
 * Wraps a Box2D body as a drawable game object. The constructor stores the object as the body's
 * user data and captures the first fixture's body type and collision filter, so disableBody and
 * enableBody can later zero and restore them. The draw position is worked out on each call as the
 * body position times b2dConversion, minus half the sprite size. Textures loaded by loadTexture or
 * loadTextureFromAtlas go through setAnimation, which takes the object's size from the first
 * frame; update then advances that animation and render draws its current frame. As a contact
 * listener it reacts only to contacts that involve its own body and passes them to overridable
 * hooks. dispose runs onRemove and then destroys the body.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import game.animation.Animation;
import game.core.GameAssets;
import game.debug.Debuggable;
import game.logging.GameLogModule;
import game.mode.story.gameobjects.GameObjectCollisionListener;
import game.mode.story.gameobjects.LightComponent;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

/**
 * Ordering compares texId only, so two objects loaded from the same sprite path compare as 0 even
 * when their other state differs.
 */
public class ProceduralGameObject implements ContactListener, Disposable, Comparable<ProceduralGameObject> {
	protected String name = "no-name-set";

	protected String objectId = null;

	protected String texId = "no-tex";

	protected int layer = 1;

	protected Animation animation;

	protected float virtualWidth = 1280, hVirtualWidth = virtualWidth / 2;

	protected float virtualHeight = 720, hVirtualHeight = virtualHeight / 2;

	protected float height;

	/**
	 * Integer division happens before widening, so a screen 1281 pixels wide gives 640, not 640.5;
	 * the value is read once, when the object is built.
	 */
	protected float hDeviceWidth = Gdx.graphics.getWidth() / 2;

	protected float width;

	protected float hHeight;

	protected float hWidth;

	protected float scaleX = 1.0f;

	protected float scaleY = 1.0f;

	protected float rotation;

	protected boolean spriteFlipX = false;

	protected boolean spriteFlipY = false;

	protected boolean doRotation = false;

	protected boolean originAtCenter = false;

	protected final Vector2 origin = new Vector2();

	protected final Vector2 worldPosition = new Vector2(0.f, 0.f);

	protected boolean doUpdateByBody = true;

	/**
	 * Multiplies Box2D body coordinates into drawing coordinates; a body at x = 2 is drawn from
	 * 460 minus hWidth.
	 */
	protected float b2dConversion = 230f;

	protected float gravityScale = 1.f;

	protected float density = 1.f;

	/**
	 * Only set here, never cleared; acting on the flag is left to whoever checks
	 * isToRemoveFlagEnabled.
	 */
	private boolean toRemoveFlag = false;

	/**
	 * Held weakly, so getGameLevel returns null once the level is gone or after dispose clears the
	 * reference.
	 */
	private WeakReference<ProceduralGameLevel> refLevel;

	protected Body body;

	protected MapObject mapDefinition;

	private BodyType originalBodyType;

	private Array<GameObjectCollisionListener> collisionListeners;

	/**
	 * Captured once from fixture 0 in the constructor; enableBody copies these back after
	 * disableBody has zeroed them.
	 */
	private final short originalFilterDataCategory;

	private final short originalFilterDataMask;

	private LightComponent cmpLight;

	public ProceduralGameObject(final ProceduralGameLevel level, final Body body) {
		refLevel = new WeakReference<ProceduralGameLevel>(level);
		this.body = body;
		this.body.setUserData(this);
		this.originalBodyType = body.getType();
		// The body must already have at least one fixture, or this get(0) throws; later fixtures
		// are never read or changed by this class.
		final Filter filter = body.getFixtureList().get(0).getFilterData();
		this.originalFilterDataCategory = filter.categoryBits;
		this.originalFilterDataMask = filter.maskBits;

		virtualHeight = level.getGame().getVirtualHeight();
		virtualWidth = level.getGame().getVirtualWidth();

		// width and height are still 0 here, so the first rectangle has zero size;
		// getRenderingBoundingBox refills it on each call.
		final Vector2 worldPosition = this.getWorldPosition();
		this.renderRectangle = new Rectangle(worldPosition.x, worldPosition.y, width, height);
	}

	public void setMapDefinition(final MapObject mapDefinition) {
		this.mapDefinition = mapDefinition;
	}

	@Override
	public int compareTo(final ProceduralGameObject o) {
		return texId.compareTo(o.texId);
	}

	public BodyType getOriginalBodyType() {
		return this.originalBodyType;
	}

	public void setOriginalBodyType(final BodyType originalBodyType) {
		this.originalBodyType = originalBodyType;
	}

	public void setOriginAtCenter(final boolean originAtCenter) {
		this.originAtCenter = originAtCenter;
	}

	public void disableBody() {
		// With category and mask both 0 the fixture collides with nothing, and the static type
		// stops it from moving.
		body.setType(BodyType.StaticBody);
		// Clear the collision flags
		final Fixture fixture = body.getFixtureList().get(0);
		final Filter filter = fixture.getFilterData();
		filter.categoryBits = 0;
		filter.maskBits = 0;
		fixture.setFilterData(filter);
	}

	public void enableBody() {
		// Restores originalBodyType, which setOriginalBodyType may have replaced, while the filter
		// bits always come from the constructor.
		body.setType(this.originalBodyType);
		// Set collision flags from the game object
		final Fixture fixture = body.getFixtureList().get(0);
		final Filter filter = fixture.getFilterData();
		filter.categoryBits = this.originalFilterDataCategory;
		filter.maskBits = this.originalFilterDataMask;
		fixture.setFilterData(filter);
	}

	public void setCmpLight(final LightComponent light) {
		this.cmpLight = light;
	}

	public LightComponent getCmpLight() {
		return this.cmpLight;
	}

	/**
	 * Mark this object to be deleted
	 */
	public void setRemovalFalg() {
		this.toRemoveFlag = true;
	}

	/**
	 * Check if this object is marked as to be deleted
	 * 
	 * @return
	 */
	public boolean isToRemoveFlagEnabled() {
		return this.toRemoveFlag;
	}

	@Debuggable
	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Returns the object id
	 * 
	 * @return
	 */
	@Debuggable
	public String getObjectId() {
		return objectId;
	}

	public void setDoUpdateByBody(final boolean doUpdateByBody) {
		this.doUpdateByBody = doUpdateByBody;
	}

	public void setB2dConversion(final float b2dConversion) {
		this.b2dConversion = b2dConversion;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setSpriteFlip(final boolean flipX, final boolean flipY) {
		this.spriteFlipX = flipX;
		this.spriteFlipY = flipY;
	}

	@Debuggable
	public float getScaleX() {
		return this.scaleX;
	}

	@Debuggable
	public float getScaleY() {
		return this.scaleY;
	}

	public ProceduralGameLevel getGameLevel() {
		return this.refLevel.get();
	}

	public SpriteBatch getSpriteBatch() {
		return getGameLevel().getGame().getGameSpriteBatch();
	}

	@Debuggable
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Get the name of the game object
	 * 
	 * @return
	 */
	@Debuggable
	public String getName() {
		return name;
	}

	public String getTexId() {
		return texId;
	}

	@Debuggable
	public void setLayer(final int layer) {
		this.layer = layer;
	}

	@Debuggable
	public int getLayer() {
		return this.layer;
	}

	@Debuggable
	public void setOrigin(final float x, final float y) {
		origin.x = x;
		origin.y = y;
	}

	@Debuggable
	public void setOriginX(final float x) {
		origin.x = x;
	}

	@Debuggable
	public void setOriginY(final float y) {
		origin.y = y;
	}

	public Vector2 getWorldPosition() {
		// Example: body at (2, 1), width 64, height 32, conversion 230 gives x = 460 - 32 = 428
		// and y = 230 - 16 = 214. The same vector is returned on every call, so a caller that
		// keeps it sees it change on the next call.
		worldPosition.x = b2dConversion * this.body.getPosition().x - hWidth;
		worldPosition.y = b2dConversion * this.body.getPosition().y - hHeight;
		return this.worldPosition;
	}

	private Rectangle renderRectangle;

	public Rectangle getRenderingBoundingBox() {
		final Vector2 worldPosition = getWorldPosition();
		// One Rectangle is reused and returned on every call, so callers must copy it if they need
		// to keep the values.
		this.renderRectangle.x = worldPosition.x;
		this.renderRectangle.y = worldPosition.y;
		this.renderRectangle.height = height;
		this.renderRectangle.width = width;
		return this.renderRectangle;
	}

	/**
	 * Load a single sprite
	 * 
	 * @param pathToSprite
	 * @param spriteWidth
	 * @param spriteHeight
	 * @param duration
	 */
	public void loadTexture(final String pathToSprite, final int spriteWidth, final int spriteHeight,
			final float duration) {
		final Texture tex = GameAssets.get().get(pathToSprite, Texture.class);
		try {
			// split returns rows of frames and only row 0 is kept; a 256x128 sheet cut into 64x64
			// frames gives the 4 frames of its top row.
			final TextureRegion[] spriteframes = TextureRegion.split(tex, spriteWidth, spriteHeight)[0];
			setAnimation(spriteframes, duration);
			// texId changes only after setAnimation succeeds, so a failed load leaves the old
			// animation and key in place and only logs.
			texId = pathToSprite;
		} catch (final Exception e) {
			GameLogModule.get().log(Level.SEVERE, e, String.format("Tried using texture key %s", pathToSprite));
		}
	}

	/**
	 * Load a set of sprites from a texture atlas.
	 * 
	 * @param pathToAtlas
	 * @param duration
	 * @param textures
	 */
	public void loadTextureFromAtlas(final String pathToAtlas, final float duration, final String... textures) {
		// texId becomes the region names joined with no separator. findRegion results are not
		// checked here: a missing first name fails in setAnimation, which keeps the previous
		// animation, and a missing later name leaves a null frame in the array.
		final TextureAtlas atlas = GameAssets.get().get(pathToAtlas, TextureAtlas.class);
		final int n = textures.length;
		final StringBuilder sb = new StringBuilder();
		final TextureRegion[] sprites = new TextureRegion[n];
		for (int i = 0; i < n; ++i) {
			sb.append(textures[i]);
			sprites[i] = atlas.findRegion(textures[i]);
		}
		try {
			setAnimation(sprites, duration);
			texId = sb.toString();
		} catch (final Exception e) {
			// The log lists every requested name with a trailing comma, for example "a,b,".
			final StringBuilder sb2 = new StringBuilder();
			for (final String s : textures) {
				sb2.append(s);
				sb2.append(",");
			}
			GameLogModule.get().log(Level.SEVERE, e,
					String.format("Tried using atlas key %s and texture keys %s", pathToAtlas, sb2.toString()));
		}
	}

	/**
	 * The object's size is taken from the first frame, so an empty array or a null first frame
	 * fails here before width, height or the animation change.
	 */
	public void setAnimation(final TextureRegion[] sprites, final float duration) {
		setWidth(sprites[0].getRegionWidth());
		setHeight(sprites[0].getRegionHeight());
		animation = new Animation(sprites, duration);
	}

	public void update(final float delta) {
		if (animation != null) {
			animation.update(delta);
		}
	}

	public void render(final SpriteBatch batch, final float delta) {
		// animation must be non-null here, unlike update, so hasSprite should be checked before
		// drawing an object with no texture.
		final TextureRegion frame = animation.getFrame();

		// flip changes the region object itself and is only ever applied here, never undone, so
		// clearing spriteFlipX after a frame has been flipped leaves that frame flipped.
		if (spriteFlipX && !frame.isFlipX()) {
			frame.flip(true, false);
		}
		if (spriteFlipY && !frame.isFlipY()) {
			frame.flip(false, true);
		}
		// The drawn angle comes from the body, converted from radians to degrees, rather than from
		// the rotation field; when doRotation is false the frame is drawn unrotated.
		batch.draw(frame, // texture
				b2dConversion * this.body.getPosition().x - hWidth, // x
				b2dConversion * this.body.getPosition().y - hHeight, // y
				origin.x, origin.y, // origin
				width, height, // size
				scaleX, scaleY, // scale
				doRotation ? (float) Math.toDegrees(this.body.getAngle()) : 0.f);
	}

	public boolean hasSprite() {
		return animation != null;
	}

	public Body getBody() {
		return body;
	}

	@Debuggable
	public float getHeight() {
		return height;
	}

	@Debuggable
	public float getWidth() {
		return width;
	}

	@Debuggable
	public float getRotation() {
		return rotation;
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
	public void setDoRotation(final boolean doRotation) {
		this.doRotation = doRotation;
	}

	@Debuggable
	public void setHeight(final float height) {
		this.height = height;
		// The half size is kept in step because getWorldPosition and render subtract it to centre
		// the sprite on the body.
		hHeight = this.height * .5f;
	}

	@Debuggable
	public void setWidth(final float width) {
		this.width = width;
		hWidth = this.width * .5f;
	}

	@Debuggable
	public void setRotation(final float angle) {
		rotation = angle;
	}

	public void setVirtualHeight(final float virtualHeight) {
		this.virtualHeight = virtualHeight;
		this.hVirtualHeight = this.virtualHeight * .5f;
	}

	public void setVirtualWidth(final float width) {
		this.virtualWidth = width;
		this.hVirtualWidth = this.virtualWidth * .5f;
	}

	public float worldToBox(final float i) {
		return getGameLevel().worldToBox(i);
	}

	public float boxToWorld(final float i) {
		return getGameLevel().boxToWorld(i);
	}

	@Debuggable
	public void setGravityScale(final float scale) {
		gravityScale = scale;
		// The value is stored locally and also pushed to the body, so the getter and the physics
		// stay in agreement.
		body.setGravityScale(gravityScale);
	}

	@Debuggable
	public float getGravityScale() {
		return gravityScale;
	}

	@Debuggable
	public float getDensity() {
		return density;
	}

	@Debuggable
	public void setDensity(final float f) {
		this.density = f;
		// Only the first fixture's density changes; resetMassData recomputes the body's mass from
		// its fixtures, and without it the new density would not affect the mass.
		this.body.getFixtureList().get(0).setDensity(density);
		this.body.resetMassData();
	}

	@Override
	public void dispose() {
		// onRemove runs first, while the body and level reference are still valid for subclasses
		// to use.
		onRemove();
		if (collisionListeners != null) {
			collisionListeners.clear();
		}
		if (body != null) {
			// User data is cleared before destroyBody, so any contact reported while the body is
			// being destroyed no longer matches this object in beginContact or endContact.
			body.setUserData(null);
			body.getWorld().destroyBody(body);
			// Setting body to null makes a second dispose skip destruction, though onRemove still
			// runs again.
			body = null;
		}
		refLevel.clear();
	}

	/**
	 * Register a collision listener
	 * 
	 * @param listener
	 */
	public void addCollisionListener(final GameObjectCollisionListener listener) {
		if (collisionListeners == null) {
			// Created lazily, with capacity 2, the first time a listener is added.
			collisionListeners = new Array<GameObjectCollisionListener>(2);
		}
		collisionListeners.add(listener);
	}

	/**
	 * Remove a collision listener
	 * 
	 * @param listener
	 */
	public void removeCollisionListener(final GameObjectCollisionListener listener) {
		if (collisionListeners != null) {
			// Matches by identity, and add does not reject duplicates, so a listener added twice
			// needs two removals.
			collisionListeners.removeValue(listener, true);
		}
	}

	@Override
	public void beginContact(final Contact contact) {
		final Fixture fa = contact.getFixtureA();
		final Fixture fb = contact.getFixtureB();

		final Object oa = fa.getBody().getUserData();
		final Object ob = fb.getBody().getUserData();

		// The casts assume every body's user data is either a ProceduralGameObject or null; any
		// other type throws ClassCastException here.
		final ProceduralGameObject go1 = (ProceduralGameObject) oa;
		final ProceduralGameObject go2 = (ProceduralGameObject) ob;

		if (go1 != this && go2 != this) {
			return;
		}
		// other can be null when the opposing body has no user data, and it is this object itself
		// when both fixtures belong to the same body.
		final ProceduralGameObject other = go1 == this ? go2 : go1;
		onBeginContact(contact, other);
	}

	@Override
	public void endContact(final Contact contact) {
		final Fixture fa = contact.getFixtureA();
		final Fixture fb = contact.getFixtureB();

		final Object oa = fa.getBody().getUserData();
		final Object ob = fb.getBody().getUserData();

		final ProceduralGameObject go1 = (ProceduralGameObject) oa;
		final ProceduralGameObject go2 = (ProceduralGameObject) ob;

		// Uses the same filtering as beginContact, so a subclass sees only the end of contacts
		// that involve its own body.
		if (go1 != this && go2 != this) {
			return;
		}
		final ProceduralGameObject other = go1 == this ? go2 : go1;
		onEndContact(contact, other);
	}

	/**
	 * Empty hooks for subclasses; they receive only contacts already filtered to this object's
	 * body.
	 */
	protected void onBeginContact(final Contact contact, final ProceduralGameObject other) {
	}

	protected void onEndContact(final Contact contact, final ProceduralGameObject other) {
	}

	/**
	 * Will be called before the object is removed from the world
	 */
	public void onRemove() {
	}

	/**
	 * Box2D solver callbacks are not used by this class and are left empty.
	 */
	@Override
	public void preSolve(final Contact contact, final Manifold oldManifold) {
	}

	@Override
	public void postSolve(final Contact contact, final ContactImpulse impulse) {
	}

}
