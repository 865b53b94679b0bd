/*
 * Creates the player from its Tiled map object: after the difficulty and checkpoint checks it
 * reads position, collision, sound, sprite and jump properties from the checkpoint's map
 * definition, each with a default or as optional. createCircleBody builds a dynamic body with a
 * solid circle fixture and a separate sensor circle, and the values then go into a Player through
 * its setters. Fixed animations, lights and the common object data are added last.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import game.core.Game;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectDescription;
import game.utils.Optional;

public class PlayerFactory extends AbstractGameObjectFactory {

    public static final short STANDARD_FILTER_WITHOUT_LEVEL = 58;

    @Override
    public Optional<GameObject> createObject(GameLevel gl, MapObject mo) {
        String name = mo.getName();

        // Test if the difficulty matches
        Optional<Integer> difficulty = TiledMapProperties.OBJECT_VISIBLE_AT_DIFFICULTY.get(mo, null);
        // A player without a difficulty property, or with another difficulty, is not created for
        // this level.
        if(!difficulty.isPresent() || gl.getLevelDifficulty() != difficulty.get()) {
            return Optional.empty();
        }

        // Test if it was removed on checkpoint
        Optional<GameObjectDescription> checkpoint = checkCheckpoint(mo, gl);
        if(!checkpoint.isPresent()) {
            return Optional.empty();
        }

        mo = checkpoint.get().getMapDefinition();

        // Position comes straight from the x and y properties rather than from corrected corner
        // coordinates, and it becomes the circle's center.
        Optional<Float> x = TiledMapProperties.STANDARD_X.get(mo, 0f);
        Optional<Float> y = TiledMapProperties.STANDARD_Y.get(mo, 0f);

        Optional<Float> radius = TiledMapProperties.PLAYER_COLLISION_RADIUS.get(mo, 0f);
        Optional<Float> radiusSensor = TiledMapProperties.PLAYER_COLLISION_RADIUS_SENSOR.get(mo, 0f);
        // Friction falls back to the shared default constant, while density and restitution fall
        // back to 0.
        Optional<Float> friction = TiledMapProperties.B2D_FRICTION.get(mo, TiledMapVars.DEFAULT_B2D_FRICTION);
        Optional<Float> density = TiledMapProperties.B2D_DENSITY.get(mo, 0f);
        Optional<Float> restitution = TiledMapProperties.B2D_RESTITUTION.get(mo, 0f);

        Optional<Float> cvx = TiledMapProperties.PLAYER_CONSTANT_VELOCITY_X.get(mo, 0f);
        Optional<Float> cvy = TiledMapProperties.PLAYER_CONSTANT_VELOCITY_Y.get(mo, 0f);

        Optional<String> jumpSound = TiledMapProperties.PLAYER_JUMP_SOUND.get(mo, "sfx/jump.wav");
        Optional<Float> jumpSoundVolume = TiledMapProperties.PLAYER_JUMP_SOUND_PERCENTAGE.get(mo, TiledMapVars.DEFAULT_SOUND_PERCENTAGE);
        Optional<String> dieSound = TiledMapProperties.PLAYER_DIE_SOUND.get(mo, "sfx/hit.wav");
        Optional<Float> dieSoundVolume = TiledMapProperties.PLAYER_DIE_SOUND_PERCENTAGE.get(mo, TiledMapVars.DEFAULT_SOUND_PERCENTAGE);

        Optional<String> spriteKey = TiledMapProperties.SPRITE_KEY.get(mo, null);
        Optional<Integer> spriteHeight = TiledMapProperties.SPRITE_HEIGHT.get(mo, TiledMapVars.DEFAULT_SPRITE_HEIGHT);
        Optional<Integer> spriteWidth = TiledMapProperties.SPRITE_WIDTH.get(mo, TiledMapVars.DEFAULT_SPRITE_WIDTH);
        Optional<Float> spriteScaleX = TiledMapProperties.SPRITE_SCALE_X.get(mo, 1f);
        Optional<Float> spriteScaleY = TiledMapProperties.SPRITE_SCALE_Y.get(mo, 1f);
        Optional<Float> spriteDelay = TiledMapProperties.SPRITE_ANIMATION_DELAY.get(mo, 0f);
        // Origins default to half the sprite size, e.g. a 128 by 128 sprite gets origin 64, 64,
        // which is why the sprite size is read first.
        Optional<Float> originY = TiledMapProperties.SPRITE_ORIGIN_Y.get(mo, spriteHeight.get() / 2f);
        Optional<Float> originX = TiledMapProperties.SPRITE_ORIGIN_X.get(mo, spriteWidth.get() / 2f);

        Optional<Float> jumpForceXDirection = TiledMapProperties.PLAYER_JUMP_FORCE_X_DIRECTION.get(mo, TiledMapVars.DEFAULT_JUMP_X_DIRECTION);
        Optional<Float> jumpForceYDirection = TiledMapProperties.PLAYER_JUMP_FORCE_Y_DIRECTION.get(mo, TiledMapVars.DEFAULT_JUMP_Y_DIRECTION);
        Optional<Float> maxJumpForceYDirection = TiledMapProperties.PLAYER_JUMP_FORCE_Y_MAX.get(mo, TiledMapVars.DEFAULT_JUMP_Y_MAX);
        Optional<Float> maxJumpForceXDirection = TiledMapProperties.PLAYER_JUMP_FORCE_X_MAX.get(mo, TiledMapVars.DEFAULT_JUMP_X_MAX);
        Optional<Float> jumpForceLoadingIncrement = TiledMapProperties.PLAYER_JUMP_FORCE_LOADING_INCREMENT.get(mo, TiledMapVars.DEFAULT_JUMP_LOADING_INCREMENT);

        Optional<Integer> jumpSegments = TiledMapProperties.PLAYER_JUMP_SEGMENTS.get(mo, TiledMapVars.DEFAULT_JUMP_SEGMENTS);

        Optional<Float> torque = TiledMapProperties.PLAYER_TORQUE.get(mo, TiledMapVars.DEFAULT_PLAYER_TORQUE);

        // These three are read with a null default and applied below only when present; otherwise
        // their setters are not called.
        Optional<Float> linearVelocityErrorX = TiledMapProperties.PLAYER_LINEAR_VELOCITY_ERROR_X.get(mo, null);
        Optional<Float> linearVelocityTresholdX = TiledMapProperties.PLAYER_LINEAR_VELOCITY_THRESHOLD_X.get(mo, null);
        Optional<Float> exponentialAlpha = TiledMapProperties.PLAYER_EXPONENTIAL_ALPHA.get(mo, null);

        // Position and radii are converted to box units here, because createCircleBody uses its
        // arguments unchanged.
        Body b2dCollisionBody = createCircleBody(gl, gl.worldToBox(x.get()), gl.worldToBox(y.get()), friction.get(), restitution.get(), density.get(), gl.worldToBox(radius.get()), gl.worldToBox(radiusSensor.get()));
        
        final Player hardy = new Player(gl, b2dCollisionBody);
        // Bullet mode turns on Box2D continuous collision against dynamic bodies too, to keep a
        // fast-moving player from passing through them between steps.
        b2dCollisionBody.setBullet(true);

        addGeometryStuff(mo, hardy);

        hardy.setMapDefinition(mo);
        hardy.setName(name);
        hardy.loadTexture(spriteKey.get(), spriteWidth.get(), spriteHeight.get(), spriteDelay.get());
        hardy.getMovement().x = cvx.get();
        hardy.getMovement().y = cvy.get();
        hardy.setOrigin(originX.get(), originY.get());
        hardy.setDoRotation(true);

        hardy.setScaleX(spriteScaleX.get());
        hardy.setScaleY(spriteScaleY.get());

        hardy.setJumpSegments(jumpSegments.get());

        hardy.setJumpSoundName(jumpSound.get());
        hardy.setDieSoundName(dieSound.get());
        hardy.setJumpSoundVolumePercentage(jumpSoundVolume.get());
        hardy.setDieSoundVolumePercentage(dieSoundVolume.get());
        hardy.setJumpForceX(jumpForceXDirection.get());
        hardy.setJumpForceY(jumpForceYDirection.get());
        // The X and Y jump maximums go to the max velocity setters.
        hardy.setMaxXVelocity(maxJumpForceXDirection.get());
        hardy.setMaxYVelocity(maxJumpForceYDirection.get());
        hardy.setJumpForceLoadingIncrement(jumpForceLoadingIncrement.get());
        hardy.setTorque(torque.get());
        hardy.setOriginAtCenter(true);

        if(linearVelocityErrorX.isPresent()) {
            hardy.setErrorZeroForXVelocity(linearVelocityErrorX.get());
        }

        if(exponentialAlpha.isPresent()) {
            hardy.setAlphaFactorExponentialStop(exponentialAlpha.get());
        }

        if(linearVelocityTresholdX.isPresent()) {
            hardy.setThresholdLinearVelocityXForStopping(linearVelocityTresholdX.get());
        }

        addAnimations(hardy);
        addLightsProperty(mo, hardy);
        addGameObjectStuff(mo, hardy);

        return Optional.of(hardy);
    }

    /**
     * Builds a circle body; all values are already in box units.
     */
    private Body createCircleBody(GameLevel gl, float x, float y, float friction, float restitution, float density, float radius, float radiusSensor){
        // Create body and fixture definitions

        BodyDef bodyDef = new BodyDef();
        // A dynamic body, so the physics step moves it under forces, gravity and collisions.
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(x, y);
        
        Body body = gl.getWorld().createBody(bodyDef);
        CircleShape bodyShape = new CircleShape();
        bodyShape.setRadius(radius);
        FixtureDef bodyFixtureDef = new FixtureDef();
        bodyFixtureDef.friction = friction;
        bodyFixtureDef.restitution = restitution;
        bodyFixtureDef.density = density;
        bodyFixtureDef.shape = bodyShape;
        // Category 4 with mask 122 contains ground category 2 (122 & 2 = 2) and object-sensor
        // category 8 (122 & 8 = 8), and both of those masks contain 4, so this fixture collides
        // with ground and triggers sensors.
        bodyFixtureDef.filter.categoryBits = 4;
        bodyFixtureDef.filter.maskBits = 122;
        bodyFixtureDef.isSensor = false;
        // Box2D clones the shape into the fixture, so it is freed right after.
        Fixture fixture = body.createFixture(bodyFixtureDef);
        bodyShape.dispose();
        // The string user data distinguishes the solid fixture from the foot sensor on the same
        // body.
        fixture.setUserData("userdata.player");

        CircleShape sensorShape = new CircleShape();
        sensorShape.setRadius(radiusSensor);
        FixtureDef sensorFixtureDef = new FixtureDef();
        sensorFixtureDef.shape = sensorShape;
        sensorFixtureDef.filter.categoryBits = 4;
        // Mask 98 contains ground category 2 (98 & 2 = 2) but not sensor category 8 (98 & 8 = 0),
        // so the foot touches ground but not object sensors.
        sensorFixtureDef.filter.maskBits = 98;
        
        if(!Game.DO_DEBUG) {
            // Outside debug mode bit 0x80 (128) is added, e.g. 98 | 128 = 226; the cast is needed
            // because | on shorts yields an int.
            sensorFixtureDef.filter.maskBits = (short) (sensorFixtureDef.filter.maskBits | 0x80);
        }

        // Being a sensor, this circle reports contacts without pushing the body.
        sensorFixtureDef.isSensor = true;
        Fixture sensorFixture = body.createFixture(sensorFixtureDef);
        sensorShape.dispose();
        sensorFixture.setUserData("userdata.player.foot");

        return body;
    }
    
    /**
     * Registers four animations under fixed keys with fixed frame sizes and delays, independent of
     * the map properties.
     */
    private void addAnimations(Player player) {
        player.loadAnimation("idle_001", "hardy_idle_001", 128, 128, 0.02F, 2);
        player.loadAnimation("idle_002", "hardy_idle_002", 128, 128, 0.08F, 1);
        player.loadAnimation("hardy_explosion_001", "hardy_explosion_001", 256, 256, 0.08F, 1);
        player.loadAnimation("hardy_red", "hardy_red", 128, 128, 0.06F, 1);
    }

}
