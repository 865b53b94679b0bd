/*
 * Builds a ProceduralPlayer from a Tiled map object: every tuning value is read through
 * TiledMapProperties with a fallback default, positions and radii are converted with the level's
 * worldToBox, and createBody makes a dynamic Box2D body with a solid circle and a foot-sensor
 * circle. The new player is then configured from the values read, and addAnimations registers a
 * fixed set of animations on it.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import game.core.Game;
import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.AbstractGameObjectFactory;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.TiledMapProperties;
import game.utils.Optional;

public class ProceduralPlayerFactory extends AbstractGameObjectFactory {
    public final static short STANDARD_FILTER_WITHOUT_LEVEL = 58;

    /**
     * Every property is read before the physics world is touched, so the defaults written here
     * apply whenever the map object lacks a key; this overload always returns an Optional holding
     * the player.
     */
    public Optional<ProceduralPlayer> createObject(ProceduralGameLevel level, MapObject object) {
        final String name = object.getName();
        final Optional<Float> x = TiledMapProperties.STANDARD_X.get(object, 0f);
        final Optional<Float> y = TiledMapProperties.STANDARD_Y.get(object, 0f);
        final Optional<Float> radius = TiledMapProperties.PLAYER_COLLISION_RADIUS.get(object, 0f);
        final Optional<Float> sensorRadius = TiledMapProperties.PLAYER_COLLISION_RADIUS_SENSOR.get(object, 0f);
        final Optional<Float> friction = TiledMapProperties.B2D_FRICTION.get(object, 0.2f);
        final Optional<Float> density = TiledMapProperties.B2D_DENSITY.get(object, 0f);
        final Optional<Float> restitution = TiledMapProperties.B2D_RESTITUTION.get(object, 0f);
        final Optional<Float> velocityx = TiledMapProperties.PLAYER_CONSTANT_VELOCITY_X.get(object, 0f);
        final Optional<Float> velocityy = TiledMapProperties.PLAYER_CONSTANT_VELOCITY_Y.get(object, 0f);
        final Optional<String> jumpSound = TiledMapProperties.PLAYER_JUMP_SOUND.get(object,
                "sfx/jump.wav");
        final Optional<Float> jumpSoundPer = TiledMapProperties.PLAYER_JUMP_SOUND_PERCENTAGE.get(object, 1f);
        final Optional<String> dieSound = TiledMapProperties.PLAYER_DIE_SOUND.get(object,
                "sfx/hit.wav");
        final Optional<Float> dieSoundPer = TiledMapProperties.PLAYER_DIE_SOUND_PERCENTAGE.get(object, 1f);

        final Optional<String> spriteKey = TiledMapProperties.SPRITE_KEY.get(object, null);
        final Optional<Integer> spriteHeight = TiledMapProperties.SPRITE_HEIGHT.get(object, 64);
        final Optional<Integer> spriteWidth = TiledMapProperties.SPRITE_WIDTH.get(object, 64);
        final Optional<Float> spriteScaleX = TiledMapProperties.SPRITE_SCALE_X.get(object, 1f);
        final Optional<Float> spriteScaleY = TiledMapProperties.SPRITE_SCALE_Y.get(object, 1f);

        final Optional<Float> spriteAnimationDelay = TiledMapProperties.SPRITE_ANIMATION_DELAY.get(object, 0f);

        // The sprite origin defaults to the sprite's centre, computed from the size already read:
        // a 64x64 sprite with no origin keys gets origin (32, 32). These two reads must stay after
        // the size reads.
        final Optional<Float> spriteOriginY = TiledMapProperties.SPRITE_ORIGIN_Y.get(object, spriteHeight.get() / 2f);
        final Optional<Float> spriteOriginX = TiledMapProperties.SPRITE_ORIGIN_X.get(object, spriteWidth.get() / 2f);


        final Optional<Float> forceX = TiledMapProperties.PLAYER_JUMP_FORCE_X_DIRECTION.get(object, 0.25f);
        final Optional<Float> forceY = TiledMapProperties.PLAYER_JUMP_FORCE_Y_DIRECTION.get(object, 3f);
        final Optional<Float> maxJumpForceY = TiledMapProperties.PLAYER_JUMP_FORCE_Y_MAX.get(object, 5f);
        final Optional<Float> maxJumpForceX = TiledMapProperties.PLAYER_JUMP_FORCE_X_MAX.get(object, 1f);
        final Optional<Float> jumpIncrement = TiledMapProperties.PLAYER_JUMP_FORCE_LOADING_INCREMENT.get(object, 0.08f);
        final Optional<Integer> numberJumpSegments = TiledMapProperties.PLAYER_JUMP_SEGMENTS.get(object, 10);
        final Optional<Float> torque = TiledMapProperties.PLAYER_TORQUE.get(object, 0.8f);

        // These three use null as their fallback, so they may be absent; further down they are
        // applied only when present, and otherwise the player keeps its own values.
        final Optional<Float> errorLinearVelocityZeroX = TiledMapProperties.PLAYER_LINEAR_VELOCITY_ERROR_X.get(object,
                null);
        final Optional<Float> thresholdLinearVelocity = TiledMapProperties.PLAYER_LINEAR_VELOCITY_THRESHOLD_X
                .get(object,
                        null);
        final Optional<Float> alpha = TiledMapProperties.PLAYER_EXPONENTIAL_ALPHA.get(object, null);


        // Position and collision radii go through worldToBox because Box2D works in its own units,
        // while sprite size and origin stay in world units.
        Body physicsBody = createBody(level, level.worldToBox(x.get()), level.worldToBox(y.get()),
                friction.get(), restitution.get(), density.get(), level.worldToBox(radius.get()), level.worldToBox
                        (sensorRadius.get()));
        ProceduralPlayer player = new ProceduralPlayer(level, physicsBody);
        // Bullet mode makes Box2D run continuous collision for this body, so a fast-moving player
        // does not tunnel through other fixtures between steps.
        physicsBody.setBullet(true);
        player.setMapDefinition(object);

        player.setName(name);
        player.loadTexture(spriteKey.get(), spriteWidth.get(), spriteHeight.get(), spriteAnimationDelay.get());

        player.getMovement().x = velocityx.get();
        player.getMovement().y = velocityy.get();

        player.setOrigin(spriteOriginX.get(), spriteOriginY.get());
        player.setDoRotation(true);
        player.setScaleX(spriteScaleX.get());
        player.setScaleY(spriteScaleY.get());
        // The segment count is read as an Integer, but the setter takes a float.
        player.setJumpSegments(numberJumpSegments.get().floatValue());

        player.setJumpSoundName(jumpSound.get());
        player.setDieSoundName(dieSound.get());
        player.setJumpSoundVolumePercentage(jumpSoundPer.get());
        player.setDieSoundVolumePercentage(dieSoundPer.get());

        player.setJumpForceX(forceX.get());
        player.setJumpForceY(forceY.get());
        player.setMaxXVelocity(maxJumpForceX.get());
        player.setMaxYVelocity(maxJumpForceY.get());
        player.setJumpForceLoadingIncrement(jumpIncrement.get());
        player.setTorque(torque.get());

        player.setOriginAtCenter(true);

        if (errorLinearVelocityZeroX.isPresent()) player.setErrorZeroForXVelocity(errorLinearVelocityZeroX.get());
        if (alpha.isPresent()) player.setAlphaFactorExponentialStop(alpha.get());
        if (thresholdLinearVelocity.isPresent())
            player.setThresholdLinearVelocityXForStopping(thresholdLinearVelocity.get());


        addAnimations(player);

        return Optional.of(player);
    }

    /**
     * Creates one dynamic body at the given box coordinates with two fixtures. The solid circle is
     * tagged USERDATA_PLAYER and the sensor circle USERDATA_PLAYER_FOOT, so contact code can tell
     * them apart by fixture user data.
     */
    private Body createBody(ProceduralGameLevel level, float startingX, float startingY, float friction, float
            restitution, float density, float colRadius, float sensorRadius) {

        final BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(startingX, startingY);

        final Body box = level.getWorld().createBody(def);

        CircleShape shape = new CircleShape();
        shape.setRadius(colRadius);

        FixtureDef fdef = new FixtureDef();
        fdef.friction = friction;
        fdef.restitution = restitution;
        fdef.density = density;
        fdef.shape = shape;

        // Category 4 with mask 122 (bits 2, 8, 16, 32, 64). The mask includes 32, the category of
        // ProceduralWallObject, whose own mask 44 includes 4. Box2D needs both masks to match, so
        // player and walls collide.
        fdef.filter.categoryBits = 4;
        fdef.filter.maskBits = 122;
        fdef.isSensor = false;

        box.createFixture(fdef).setUserData(ProceduralPlayer.USERDATA_PLAYER);
        // Box2D copies the shape into the fixture, so the native shape can be freed right away;
        // the same holds for feetShape below.
        shape.dispose();

        CircleShape feetShape = new CircleShape();
        feetShape.setRadius(sensorRadius);

        FixtureDef cdef = new FixtureDef();
        cdef.shape = feetShape;
        cdef.filter.categoryBits = 4;

        // Mask 98 (bits 2, 32, 64) leaves out bits 8 and 16 compared with the solid fixture. 0x80
        // is 128, the category of ProceduralRemoveObject, whose mask 62 includes the player's bit
        // 4.
        cdef.filter.maskBits = 98;
        // outside debug mode the foot sensor also collides with the removal area
        if (!Game.DO_DEBUG) cdef.filter.maskBits |= 0x80;

        cdef.isSensor = true;

        box.createFixture(cdef).setUserData(ProceduralPlayer.USERDATA_PLAYER_FOOT);
        feetShape.dispose();

        return box;
    }

    /**
     * Registers four animations under fixed keys, frame sizes and delays, independent of the map
     * object's sprite properties.
     */
    private void addAnimations(ProceduralPlayer player) {
        player.loadAnimation("idle_001", "hardy_idle_001", 128, 128, 0.02f, 2);
        player.loadAnimation("idle_002", "hardy_idle_002", 128, 128, 0.08f, 1);

        player.loadAnimation("hardy_explosion_001", "hardy_explosion_001", 256, 256, 0.08f, 1);
        player.loadAnimation("hardy_red", "hardy_red", 128, 128, 0.06f, 1);
    }

    @Override
    public Optional<GameObject> createObject(GameLevel gameLevel, MapObject object) {
        return null;
    }
}
