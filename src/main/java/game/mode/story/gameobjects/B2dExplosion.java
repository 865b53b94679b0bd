package game.mode.story.gameobjects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import game.mode.story.core.GameLevel;

import java.lang.ref.WeakReference;

/**
 * The <code>B2dExplosion</code> places a number of small circular box2d bodies
 * (granates) on a circle around an explosion point. When exploded, the bodies
 * become dynamic and are pushed away from the center. Sleeping bodies are
 * destroyed, and the object flags itself for removal once all bodies are gone.
 */
public class B2dExplosion extends GameObject {
	// the granate radius size
	private final float radiusGranate = 5f;
	// the reference to the game level
	private final WeakReference<GameLevel> refLevel;
	// the bodies array
	private final Body[] bodies;
	// the point where to explode the granates
	private final Vector2 pointToExplode;

	/**
	 * Create a new <code>B2dExplosion</code> object of the given 
	 * {@link GameLevel} called <code>level</code> with its placeholder body 
	 * and the number of granate bodies.
	 * 
	 * @param level the current {@link GameLevel} this object belongs to
	 * @param body the placeholder {@link Body} for this object 
	 * @param bodiesToExplode the new {@link Vector2} where to explode the granates
	 * @param size the number of granate bodies
	 */
	public B2dExplosion(
			final GameLevel level, 
			final Body body,
			final Vector2 bodiesToExplode,
			final int size) {
		super(level, body);
		// Held weakly. createGranates and dispose skip their world work once the level has been
		// collected, and the slots stay null.
		this.refLevel = new WeakReference<GameLevel>(level);
		// A size of 0 leaves the array empty, so the first update flags the object for removal. A
		// negative size throws.
		this.bodies = new Body[size];
		// Copied so later changes to the caller's vector do not move the point. It is added to
		// offsets already passed through worldToBox, so it must be in box2d units.
		this.pointToExplode = new Vector2(bodiesToExplode.x, bodiesToExplode.y);
		// and create the granate bodies
		createGranates(); 
	}
	
	/**
	 * Creates the granates around the explosion point.
	 */
	private void createGranates() {
		final GameLevel level = refLevel.get();
		// check for null pointer 
		if(null!=level){
			// create the body definition
			BodyDef bodyDef = new BodyDef();
			// Granates stay static until explode switches them to dynamic.
			bodyDef.type = BodyDef.BodyType.StaticBody;
			// calculate every possible point on the circle
			float factorAngle  = 360f/bodies.length;
			float angle = 0;
			// The ring radius equals one granate radius, so with three or more granates
			// neighbouring circles overlap around the center.
			float boxRadius = level.worldToBox(radiusGranate);
			// for every body
			for (int i = 0; i < bodies.length; i++) {
				// create the x position
				float xPos = (float) (Math.cos(Math.toRadians(angle)) * boxRadius);
				xPos+=pointToExplode.x;
				// create the y position
				float yPos = (float) (Math.sin(Math.toRadians(angle)) * boxRadius);
				yPos+=pointToExplode.y;
				// set the new position to the body
				bodyDef.position.set(xPos, yPos);

				// create the new body from the definition
				Body body = level.getWorld().createBody(bodyDef);
				// Every granate points back to this object, so a contact on any of them resolves
				// to the explosion.
				body.setUserData(this);
				// create the circle shape and set its position as a circle shape
				CircleShape shape = new CircleShape();
				shape.setRadius(level.worldToBox(radiusGranate));
				// the fixture definition 
        		FixtureDef fdef = new FixtureDef();
        		fdef.shape = shape;
        		fdef.density = 500f;
        		fdef.restitution = 0.05f; 
        		fdef.friction = .5f;
        		// Category 32 with mask 128: until explode replaces the mask, granates only accept
        		// contacts from category 128.
        		fdef.filter.categoryBits = 32;
        		fdef.filter.maskBits = 128;
        		// The fixture user data stores this granate's angle in degrees as a Float. explode
        		// unboxes it to pick the push direction, so it must stay a Float.
        		fdef.isSensor = false;
        		// set the angle as the user data
        		body.createFixture(fdef).setUserData(angle);
        		shape.dispose();
        		// add the body to the array
        		bodies[i]=body;
        		// increase the angle
				angle+=factorAngle;
			}
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// counts the removed bodies and helps to set 
		// the remove flag if all bodies are null
		int removedBodies = 0;
		// the bodies count
		for (int i = 0; i < bodies.length; i++) {
			// A granate that has gone to sleep counts as finished and is destroyed. Null slots
			// count too, so the flag is set once every slot is empty.
			Body body = bodies[i];
			if(null!=body && !body.isAwake()){
				getGameLevel().getWorld().destroyBody(body);
				bodies[i]=null;
				removedBodies++;
			} else if(null==body){
				removedBodies++;
			}
		}
		// if all bodies are removed
		if(removedBodies==bodies.length){
			// set e remove flag to remove this object
			setRemovalFalg();
		}
	}

	/**
	 * Explodes this bodies which means activating dynamic bodies and apply
	 * force to them.
	 * 
	 * @param maskBits the mask bits where to explode
	 * @param force the force for the explosion
	 */
	public void explode(short maskBits, float force) {
		// for every granate body
		for (int i = 0; i < bodies.length; i++) {
			// get the body
			Body body = bodies[i];
			// set the new mask for collisions 
			Fixture fixture = body.getFixtureList().get(0);
			// Changes to the returned filter reach box2d only through setFilterData.
			Filter filter = fixture.getFilterData();
			filter.maskBits = maskBits;
			// The impulse below has magnitude force along the granate's angle, e.g. (0, force) at
			// 90 degrees. It acts at the center of mass, so it adds no spin.
			fixture.setFilterData(filter);
			// get the angle of this body from the fixture user data
			float angle = (float) fixture.getUserData();
			// set the new type to dynamic body
			body.setType(BodyDef.BodyType.DynamicBody);
			// push the fragment away from the center along its angle
			body.applyLinearImpulse(
					(float)Math.cos(Math.toRadians(angle))*force, 
					(float)Math.sin(Math.toRadians(angle))*force, 
					body.getWorldCenter().x, 
					body.getWorldCenter().y,
					true);
		}
	}
	/**
	 * Destroys only the granates that update has not already destroyed and nulled. If the level is
	 * gone they are left to the world.
	 */
	@Override
	public void dispose() {
		super.dispose();
		GameLevel level = refLevel.get();
		// check for null pointer 
		if(null!=level){
			for (int i = 0; i < bodies.length; i++) {
				Body body = bodies[i];
				if(null!=body){
					level.getWorld().destroyBody(body);
				}
			}
		}
		// After this, refLevel.get() returns null, so createGranates and dispose see no level.
		refLevel.clear();
	}
}
