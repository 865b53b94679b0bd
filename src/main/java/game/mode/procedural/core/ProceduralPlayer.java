/*
 * Controls the Box2D player body in procedural mode. Each update reads touch or desktop input to
 * charge a jump. When the foot is on ground, the charge is released as a linear impulse plus
 * torque, and the resulting speed is capped. beginContact and endContact track ground contact by
 * adding and removing ground objects in a weak map; its size decides whether the body may jump and
 * whether a slow sliding body is braked by exponential decay. update also drives idle animations
 * and a landing particle effect and pushes the charge to the HUD, while touching a removal object
 * or enemy plays a die sound and restarts the level.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;

import game.animation.Animation;
import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.InputState;
import game.debug.Debuggable;
import game.logging.GameLogModule;
import game.utils.MathUtils;
import game.utils.OnFinish;
import game.utils.RandomUtil;

import java.util.HashMap;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Before update can start idle animations, loadTexture must have stored the base animation and
 * loadAnimation must have registered idle_001 and idle_002, since updateAnimation uses them
 * without a null check.
 */
public class ProceduralPlayer extends ProceduralGameObject
{
    /**
     * Vibration length in milliseconds, used after every released jump.
     */
    private static final int FORCE_FEEDBACK_LANDING = 100;
    public static final String USERDATA_PLAYER = "userdata.player";
    public static final String USERDATA_PLAYER_FOOT = "userdata.player.foot";

    private String dieSoundName;

    private String jumpSoundName;
    /**
     * The constructor replaces this fraction with 15% of the screen height in pixels, and
     * checkInput compares touch y against that pixel value.
     */
    private float touchZone = 0.15f;// 15% of the screen for loading jump's force
    private final Vector2 movement = new Vector2(0.0f, 0.0f);
    private float jumpSoundVolumePercentage = 1.0f;
    private float dieSoundVolumePercentage = 1.0f;

    private float jumpForceY = 3.0f;
    private float jumpForceX = 0.25f;
    /**
     * Mirrored values are cached so update can pick a direction without multiplying; the setters
     * keep each at minus the absolute value of its partner.
     */
    private float _neg_jumpForceX = jumpForceX * -1;
    private boolean usePosJumpForceX = true;
    private boolean usePosTorque = true;
    private boolean doStoppingXAlgorithm = true;

    private float jumpForceLoadingIncrement = 0.08f;
    /**
     * Charge in the range 0 to 1. It rises by jumpForceLoadingIncrement per update while a side is
     * held and scales jumpForceY at release.
     */
    private float currentJumpForceLoadingState = 0.0f;
    private float torque = 0.8f;
    private float _neg_torque = torque * -1;
    private float maxYVelocity = 5f;
    private float maxXVelocity = 2f;
    private float _neg_maxXVelocity = Math.abs(maxXVelocity) * -1;

    private final Vector2 jumpImpulse = new Vector2(0.0f, 0.0f);

    /**
     * With the default 10 segments the helpers are 10 and 0.1, which checkInput uses to snap the
     * charge down to a multiple of 0.1.
     */
    private float jumpSegments = 10f;

    private float _100th_of_jumpSegment = 100 / jumpSegments;
    private float _1th_of_jumpSegment = 1 / jumpSegments;

    private Array<String> collectedItems = new Array<String>(false, 5);

    /**
     * Volatile, so writes from another thread are seen by the update loop; true from the start of
     * a held touch until its release.
     */
    private volatile boolean loadingJump = false;

    private volatile boolean inputActive = true;

    /**
     * Cleared by the first released jump, which is the only jump that starts level scrolling.
     */
    private boolean firstJump = true;

    private final Random random = RandomUtil.random;

    private boolean doForceFeedback = true;

    /**
     * Milliseconds since the landing effect started, counted only while particlesOn is true.
     */
    float accParticles = 0;
    boolean particlesOn = false;

    /**
     * Ground objects currently touched by the foot fixture, each stored as key and value; a
     * non-empty map means grounded. Weak keys let a ground object that nothing else references
     * drop out without an endContact.
     */
    private WeakHashMap<Object, Object> collisionMap = new WeakHashMap<Object, Object>();

    /**
     * Below this absolute x speed, a grounded body is braked by getLinearXVelocityToStop.
     */
    private float thresholdLinearVelocityXForStopping = 0.5f;

    /**
     * Speeds within this of zero count as stopped, both for braking and for idle detection.
     */
    private float errorZeroForXVelocity = 0.000001f;

    /**
     * Decay exponent per second; it is negative so exp shrinks the speed.
     */
    private float alphaFactorExponentialStop = -0.08f;

    /**
     * Seconds of continuous braking, reset whenever the body is airborne or faster than the
     * threshold.
     */
    private float accDtForExponentialFunction = 0;

    public final String NO_ANIMATION = "no.animation";

    public final String ANIMATION_IDLE_001 = "idle_001";
    public final String ANIMATION_IDLE_002 = "idle_002";
    public final String ANIMATION_EXPLOSION_001 = "hardy_explosion_001";
    public final String ANIMATION_HARDY_RED = "hardy_red";
    public final String ANIMATION_IDLE = "idle";

    /**
     * Maps animation keys to loaded animations; NO_ANIMATION holds the base texture animation
     * stored by loadTexture.
     */
    private final HashMap<String, Animation> animations = new HashMap<String, Animation>();
    private String currentPlayingAnimation = NO_ANIMATION;

    /**
     * Milliseconds the body has stayed still, compared against durationIdle.
     */
    private int accIdle = 0;
    private int durationIdle = 2000;// 2 sec
    private int randomResult = 0;

    private final Application.ApplicationType appType;

    private ParticleEffect particleEffectRunning;

    public ProceduralPlayer(ProceduralGameLevel gameLevel, Body body)
    {
        super(gameLevel, body);

        // Sleeping is disabled so Box2D never puts the body to sleep while it rests on ground.
        this.body.setSleepingAllowed(false);
        this.body.setLinearDamping(0.1f);
        this.body.setAngularDamping(0.1f);
        // touchZone and appType are read from Gdx here, so the player must be built once the
        // libGDX application is running.
        this.touchZone = Gdx.graphics.getHeight() * 0.15f;
        this.appType = Gdx.app.getType();
        
        // setup the particle effects
        Vector2 worldPosition = getWorldPosition();
        particleEffectRunning = new ParticleEffect();
        particleEffectRunning.load(Gdx.files.internal("particle_effects/hardy_effect_jump250ms"), Gdx.files.internal("particle_effects/"));
        // Only the first emitter is positioned here; later starts move the whole effect through
        // setPosition.
        particleEffectRunning.getEmitters().first().setPosition(worldPosition.x, worldPosition.y);
        particleEffectRunning.start();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Releases the particle effect; clearing the maps drops the references they hold to
        // contacts and animations.
        this.particleEffectRunning.dispose();
        this.collisionMap.clear();
        this.animations.clear();
    }

    @Debuggable
    public float getJumpSegments()
    {
        return jumpSegments;
    }

    @Debuggable
    public float getJumpForceLoadingIncrement()
    {
        return jumpForceLoadingIncrement;
    }

    @Debuggable
    public final String getDieSoundName()
    {
        return dieSoundName;
    }

    @Debuggable
    public final float getDieSoundVolumePercentage()
    {
        return dieSoundVolumePercentage;
    }

    @Debuggable
    public final float getTorque()
    {
        return torque;
    }

    @Debuggable
    public final boolean isInputActive()
    {
        return inputActive;
    }

    @Debuggable
    public float getMaxXVelocity()
    {
        return maxXVelocity;
    }

    @Debuggable
    public float getMaxYVelocity()
    {
        return maxYVelocity;
    }

    @Debuggable
    public float getJumpForceX()
    {
        return jumpForceX;
    }

    @Debuggable
    public float getJumpForceY()
    {
        return jumpForceY;
    }

    public Vector2 getJumpImpulse()
    {
        return jumpImpulse;
    }

    @Debuggable
    public String getJumpSoundName()
    {
        return jumpSoundName;
    }

    @Debuggable
    public float getJumpSoundVolumePercentage()
    {
        return jumpSoundVolumePercentage;
    }

    @Debuggable
    public float getThresholdLinearVelocityXForStopping()
    {
        return this.thresholdLinearVelocityXForStopping;
    }

    @Debuggable
    public float getAlphaFactorExponentialStop()
    {
        return this.alphaFactorExponentialStop;
    }

    @Debuggable
    public float getErrorZeroForXVelocity()
    {
        return this.errorZeroForXVelocity;
    }

    @Debuggable
    public void setDoStoppingXAlgorithm(boolean val)
    {
        this.doStoppingXAlgorithm = val;
    }

    public void setDoForceFeedback(boolean doForceFeedback)
    {
        this.doForceFeedback = doForceFeedback;
    }

    @Debuggable
    public void setJumpSegments(float segments)
    {
        // The two derived helpers are recomputed together with the segment count, because
        // checkInput and the HUD read them in the same update.
        this.jumpSegments = segments;
        _100th_of_jumpSegment = 100 / jumpSegments;
        _1th_of_jumpSegment = 1 / jumpSegments;
    }

    @Debuggable
    public void setTorque(float torque)
    {
        this.torque = torque;
        // The mirrored value is always minus the absolute value while torque keeps its sign, so
        // the pair points in opposite directions only for a non-negative argument; the same holds
        // for setJumpForceX and setMaxXVelocity.
        this._neg_torque = Math.abs(torque) * -1;
    }

    @Debuggable
    public void setJumpForceLoadingIncrement(float jumpForceLoadingIncrement)
    {
        this.jumpForceLoadingIncrement = jumpForceLoadingIncrement;
    }

    @Debuggable
    public void setJumpForceX(float jumpForceX)
    {
        this.jumpForceX = jumpForceX;
        this._neg_jumpForceX = Math.abs(jumpForceX) * -1;
    }

    @Debuggable
    public void setJumpForceY(float jumpForceY)
    {
        this.jumpForceY = jumpForceY;
    }

    @Debuggable
    public void setMaxXVelocity(float maxXVelocity)
    {
        this.maxXVelocity = maxXVelocity;
        this._neg_maxXVelocity = Math.abs(maxXVelocity) * -1;
    }

    @Debuggable
    public void setMaxYVelocity(float maxYVelocity)
    {
        this.maxYVelocity = maxYVelocity;
    }

    @Debuggable
    public void setJumpSoundVolumePercentage(float jumpSoundVolumePercentage)
    {
        this.jumpSoundVolumePercentage = jumpSoundVolumePercentage;
    }

    @Debuggable
    public void setJumpSoundName(String jumpSoundName)
    {
        this.jumpSoundName = jumpSoundName;
    }

    @Debuggable
    public void setDieSoundName(String dieSoundName)
    {
        this.dieSoundName = dieSoundName;
    }

    @Debuggable
    public void setDieSoundVolumePercentage(float dieSoundVolumePercentage)
    {
        this.dieSoundVolumePercentage = dieSoundVolumePercentage;
    }

    @Debuggable
    public void setThresholdLinearVelocityXForStopping(float thresholdLinearVelocityXForStopping)
    {
        this.thresholdLinearVelocityXForStopping = thresholdLinearVelocityXForStopping;
    }

    @Debuggable
    public void setAlphaFactorExponentialStop(float alphaFactorExponentialStop)
    {
        this.alphaFactorExponentialStop = alphaFactorExponentialStop;
    }

    @Debuggable
    public void setErrorZeroForXVelocity(float errorZeroForXVelocity)
    {
        this.errorZeroForXVelocity = errorZeroForXVelocity;
    }

    @Override
    public void setRemovalFalg()
    {
        super.setRemovalFalg();
        // After the base flag is set, playDieAnimation plays the die sound and restarts the level.
        this.playDieAnimation(this.getBody().getPosition());
    }

    public void clearForces()
    {
        // Stops motion and drops the charge but leaves loadingJump as it is, so a jump that is
        // still held keeps charging on the next update.
        this.currentJumpForceLoadingState = 0;
        this.getBody().setLinearVelocity(0, 0);
        this.getBody().setAngularVelocity(0);
    }

    @Debuggable
    public void restPosition(float x, float y)
    {
        // Unlike clearForces, this also clears loadingJump. The small downward velocity exceeds
        // errorZeroForXVelocity, so the body does not count as idle in the next updateAnimation.
        this.body.setTransform(x, y, 0);
        this.body.setAngularVelocity(0);
        this.body.setLinearVelocity(0, -0.01f);
        this.currentJumpForceLoadingState = 0;
        this.loadingJump = false;
    }

    @Override
    public Vector2 getWorldPosition()
    {
        // Scales Box2D body coordinates by b2dConversion into the worldPosition vector; each call
        // overwrites and returns that same instance, so callers copy it if they need the old
        // value.
        worldPosition.x = b2dConversion * this.body.getPosition().x;
        worldPosition.y = b2dConversion * this.body.getPosition().y;
        return worldPosition;
    }

    public Vector2 getMovement()
    {
        return movement;
    }

    @Debuggable
    public void enableInput()
    {
        this.inputActive = true;
    }

    @Debuggable
    public void disableInput()
    {
        this.inputActive = false;
    }

    @Debuggable
    public void playJumpSound()
    {
        GameMediaPlayer.get().playSfx(jumpSoundName, jumpSoundVolumePercentage);
    }

    @Debuggable
    public void playDieSound()
    {
        GameMediaPlayer.get().playSfx(dieSoundName, dieSoundVolumePercentage);
    }


    @Override
    public void update(float dt)
    {
        final Vector2 velo = this.getBody().getLinearVelocity();

        if (doStoppingXAlgorithm)
        {
            // Braking applies only on ground and below the threshold, and it replaces x while
            // keeping the current y. Leaving either condition resets the accumulated time, so the
            // next braking phase starts from exp(0) = 1.
            if (this.collisionMap.size() > 0 && Math.abs(velo.x) < thresholdLinearVelocityXForStopping)
            {
                float newVelocityX = this.getLinearXVelocityToStop(velo.x, dt);
                this.getBody().setLinearVelocity(newVelocityX, velo.y);
            }
            else
            {
                this.accDtForExponentialFunction = 0;
            }
        }

        if (this.inputActive == true)
        {
            checkInput();
        }

        // update Animation
        this.updateAnimation(dt);

        // A jump fires on an update after release, once checkInput has cleared loadingJump and
        // snapped the charge. A charge released in the air stays stored and fires on the first
        // grounded update. A short tap of one update (0.08) snaps to 0 and fires nothing.
        if (this.loadingJump == false)
        {
            if (this.collisionMap.size() > 0)
            { // can jump
                if (currentJumpForceLoadingState > 0)
                {
                    if (firstJump)
                    {
                        this.getGameLevel().setStartScrolling();
                        firstJump = false;
                    }
                    // On Android the side comes from touch x compared with hDeviceWidth, not from
                    // the flags set in checkInput; desktop uses those flags. Torque always opposes
                    // the x impulse's sign. Any other application type keeps jumpImpulse from the
                    // previous jump and applies no torque. Example: jumpForceY 3 with charge 0.5
                    // gives a y impulse of 1.5.
                    switch (appType)
                    {
                        case Android:
                        {
                            if (InputState.get().getX() > this.hDeviceWidth)
                            {
                                jumpImpulse.x = this.jumpForceX;
                                jumpImpulse.y = this.jumpForceY * this.currentJumpForceLoadingState;
                                body.applyTorque(this._neg_torque, true);
                            }
                            else
                            {
                                jumpImpulse.x = this._neg_jumpForceX;
                                jumpImpulse.y = this.jumpForceY * this.currentJumpForceLoadingState;
                                body.applyTorque(this.torque, true);
                            }
                            break;
                        }

                        case Desktop:
                        {
                            jumpImpulse.x = this.usePosJumpForceX ? this.jumpForceX : this._neg_jumpForceX;
                            jumpImpulse.y = this.jumpForceY * this.currentJumpForceLoadingState;
                            body.applyTorque(this.usePosTorque ? this.torque : this._neg_torque, true);
                            break;
                        }
                    }
                    body.applyLinearImpulse(jumpImpulse, body.getWorldCenter(), true);

                    // check max y velocity
                    final Vector2 curVelo = body.getLinearVelocity();
                    // These caps are enforced only right after the impulse, not every frame. Only
                    // upward y is capped, while x is capped both ways, so 2.7 becomes 2 and -2.7
                    // becomes -2.
                    if (curVelo.y > maxYVelocity)
                    {
                        body.setLinearVelocity(curVelo.x, maxYVelocity);
                    }

                    // check max x velocity
                    final Vector2 curVelo2 = body.getLinearVelocity();
                    if (Math.abs(curVelo2.x) > maxXVelocity)
                    {
                        if (curVelo2.x < 0)
                        {
                            body.setLinearVelocity(_neg_maxXVelocity, curVelo2.y);
                        }
                        else
                        {
                            body.setLinearVelocity(maxXVelocity, curVelo2.y);
                        }
                    }

                    // Clearing the charge stops the same jump from firing again on the next
                    // grounded update.
                    currentJumpForceLoadingState = 0;
                    this.playJumpSound();
                    this.playForceFeedBack(ProceduralPlayer.FORCE_FEEDBACK_LANDING);
                }
            }
        }
        // The HUD shows whole segments: a charge of 0.56 with 10 segments shows 5.
        this.getGameLevel().getHud().setJumpForce((int) Math.floor(currentJumpForceLoadingState * this.jumpSegments));
        
        this.updateParticleEffect(dt);
      
    }
    
    private void updateParticleEffect(float dt)
    {
        this.particleEffectRunning.update(dt);
        // Once a landing has started the effect, completion is allowed after 250 ms and the flag
        // is cleared, so emitters wind down instead of looping.
        if(this.particlesOn)
        {
            // dt is in seconds, so the counter is in milliseconds.
            this.accParticles += (1000f * dt);
            if(this.accParticles > 250f)
            {
                this.particleEffectRunning.allowCompletion();
                this.accParticles = 0;
                this.particlesOn = false;
            }
        }        
    }
    
    private void setParticlesEffectActive()
    {
        // Called from beginContact when the foot touches ground. The effect starts only if the
        // body arrives with |vy| above 0.5 and |vx| above 0.3, so gentle contacts emit nothing.
        if(Math.abs(this.body.getLinearVelocity().y) > 0.5 && Math.abs(this.body.getLinearVelocity().x) > 0.3)
        {
            Vector2 worldPosition = this.getWorldPosition();
            // The effect is placed 16 world units below the body's centre.
            this.particleEffectRunning.setPosition(worldPosition.x, worldPosition.y - 16);
            this.particleEffectRunning.start();
            particlesOn = true;
        }        
    }
    
    @Override
    public void render(SpriteBatch batch, float dt)
    {
        // Particles are drawn before the base render, so the sprite appears over them.
        this.particleEffectRunning.draw(batch);
        super.render(batch, dt);
    }

    private void checkInput()
    {
        if (InputState.get().isScreenTouchedLeftPart()
                && InputState.get().isScreenTouchedRightPart())
        {
            // Touching both halves at once cancels the charge but leaves loadingJump as it was.
            currentJumpForceLoadingState = 0;
        }
        else if (InputState.get().isScreenTouchedLeftPart() 
                && InputState.get().getY() > touchZone)
        {
            // The left side charges a jump to the left: usePosJumpForceX false gives a negative x
            // impulse, paired with positive torque. The charge is clamped at 1; with the default
            // increment 0.08 it reaches 1 after 13 updates.
            currentJumpForceLoadingState += jumpForceLoadingIncrement;
            if (currentJumpForceLoadingState > 1)
            {
                currentJumpForceLoadingState = 1;
            }
            usePosJumpForceX = false;
            usePosTorque = true;
            loadingJump = true;
        }
        else if (InputState.get().isScreenTouchedRightPart()
                && InputState.get().getY() > touchZone)
        {
            // The right side mirrors the left: positive x impulse with negative torque.
            currentJumpForceLoadingState += jumpForceLoadingIncrement;
            if (currentJumpForceLoadingState > 1)
            {
                currentJumpForceLoadingState = 1;
            }
            usePosJumpForceX = true;
            usePosTorque = false;
            loadingJump = true;
        }
        else
        {
            // On release, the charge is snapped down to whole segments and loadingJump is cleared,
            // which lets update fire the jump. With 10 segments, 0.56 becomes 56, rounds to 56, 56
            // / 10 truncates to 5, and 5 * 0.1 gives 0.5.
            if (currentJumpForceLoadingState > 0)
            {
                // snap the loaded force to whole jump segments
                currentJumpForceLoadingState *= 100;
                currentJumpForceLoadingState = MathUtils.round(currentJumpForceLoadingState, 0);
                currentJumpForceLoadingState = ((int) (currentJumpForceLoadingState / this._100th_of_jumpSegment)) * this._1th_of_jumpSegment;
                loadingJump = false;
            }
        }
        this.getGameLevel().getHud().setJumpForce((int) Math.floor(currentJumpForceLoadingState * this.jumpSegments));
    }

    @Debuggable
    private void playDieAnimation()
    {
        this.playDieAnimation(this.getWorldPosition());
    }   

    private void playDieAnimation(final Vector2 pos)
    {
        // Plays the fixed die_002 sound at full volume, independent of dieSoundName and its
        // volume, then restarts the level.
        GameMediaPlayer.get().playSfx("die_002", 1.0f);
        
        this.getGameLevel().restart();     
    }

    private void playForceFeedBack(final int millis)
    {
        if (this.doForceFeedback)
        {
            // Gdx.input.vibrate takes milliseconds.
            Gdx.input.vibrate(millis);
        }
    }

    @Override
    public void beginContact(Contact contact)
    {
        Fixture fA = contact.getFixtureA();
        Fixture fB = contact.getFixtureB();
        Object objA = fA.getBody().getUserData();
        Object objB = fB.getBody().getUserData();
        // Contacts that don't involve this player are ignored; the player body's user data must be
        // this instance for any contact to count.
        if (objA != this && objB != this)
            return;

        String fixtureUserData = null;
        Object contactObject = null;
        if (objA == this)
        {
            contactObject = objB;
            // The player fixture's user data is cast to String, so any other type there throws
            // ClassCastException; null is allowed and matches nothing.
            fixtureUserData = (String) fA.getUserData();
        }
        else
        {
            contactObject = objA;
            fixtureUserData = (String) fB.getUserData();
        }

        // Only the foot fixture touching a Bottom counts as ground; a Bottom touched by any other
        // player fixture is neither recorded nor lethal.
        if ( (contactObject instanceof ProceduralBottom.Bottom)
                && fixtureUserData != null && fixtureUserData.equals(USERDATA_PLAYER_FOOT))
        {
            // A repeated contact with the same Bottom overwrites its entry, so a single endContact
            // for it removes that Bottom.
            collisionMap.put(contactObject, contactObject);
            this.setParticlesEffectActive();
        }
        else if (contactObject instanceof ProceduralRemoveObject || contactObject instanceof ProceduralEnemy)
        {
            // setRemovalFalg plays the die sfx and restarts the level.
            this.setRemovalFalg();
        }
    }

    @Override
    public void endContact(Contact contact)
    {
        Fixture fA = contact.getFixtureA();
        Fixture fB = contact.getFixtureB();
        Object objA = fA.getBody().getUserData();
        Object objB = fB.getBody().getUserData();
        if (objA != this && objB != this)
            return;

        String fixtureUserData = null;
        Object contactObject = null;
        if (objA == this)
        {
            contactObject = objB;
            fixtureUserData = (String) fA.getUserData();
        }
        else
        {
            contactObject = objA;
            fixtureUserData = (String) fB.getUserData();
        }

        if ( (contactObject instanceof ProceduralBottom.Bottom)
                && fixtureUserData != null && fixtureUserData.equals(USERDATA_PLAYER_FOOT))
        {
            // Once no Bottom remains in the map, the player is airborne, which blocks jumping and
            // braking.
            collisionMap.remove(contactObject);
        }
    }

    public float getLinearXVelocityToStop(float currentVelocityX, float dt)
    {
        // Velocities already within the tolerance snap to exactly zero and don't advance the
        // accumulated time.
        if (Math.abs(currentVelocityX) <= this.errorZeroForXVelocity)
        {
            return 0;
        }

        this.accDtForExponentialFunction += dt;

        // Returns |v| * exp(alpha * t) with v's sign. Because it is applied to the current
        // velocity every frame, the decay compounds. Example: alpha -0.08, t = 1 s and v = 0.4
        // give 0.4 * 0.923 = 0.369.
        double tmp = this.alphaFactorExponentialStop * this.accDtForExponentialFunction;
        tmp = Math.exp(tmp);
        final double tmp2 = Math.abs(currentVelocityX);
        float result = (float) (tmp * tmp2);
        return currentVelocityX < 0 ? result * -1 : result;
    }

    @Override
    public void loadTexture(String key, int textureWidth, int textureHeight, float anim_frames_per_update)
    {
        super.loadTexture(key, textureWidth, textureHeight, anim_frames_per_update);
        // Registers the base animation under NO_ANIMATION so finished idle animations can switch
        // back to it.
        this.animations.put(this.NO_ANIMATION, this.animation);
    }

    public void loadAnimation(final String key, final String assetsGfxSpriteSheetKey, final int tilew, final int tileh, final float fpu, final int timesToPlay)
    {
        final Texture texture = GameAssets.get().get(assetsGfxSpriteSheetKey, Texture.class);
        // Failures while splitting or building the animation are logged as SEVERE and leave the
        // key unregistered; the asset lookup above sits outside the try.
        try
        {
            final TextureRegion[][] gfx = TextureRegion.split(texture, tilew, tileh);
            // Only the first row of tiles becomes frames.
            final Animation an = new Animation(gfx[0], fpu);
            an.setTimesToPlay(timesToPlay);
            // All loaded animations share one finish callback, which acts only when an idle
            // animation is playing.
            an.setOnFinish(this.onFinishAnimation);
            this.animations.put(key, an);
        }
        catch (Exception e)
        {
            GameLogModule.get().log(Level.SEVERE, e, String.format("Tried using texture key %s", assetsGfxSpriteSheetKey), new Object[0]);
        }
    }

    public void updateAnimation(final float dt)
    {
        // The body is idle when both velocity components are within errorZeroForXVelocity.
        if ( (Math.abs(body.getLinearVelocity().x) <= this.errorZeroForXVelocity) && (Math.abs(body.getLinearVelocity().y) <= this.errorZeroForXVelocity) )
        {
            this.accIdle += (1000f * dt);
            // One idle check runs per durationIdle milliseconds of stillness. The counter resets
            // whether or not an animation starts, so an idle animation already playing is not
            // replaced.
            if (this.accIdle > this.durationIdle)
            {
                if (this.currentPlayingAnimation.equals(this.NO_ANIMATION))
                {
                    // nextInt(100) yields 0 to 99, so 70 of 100 results pick idle_001, played 1 or
                    // 2 times, and 30 pick idle_002, played 2 to 5 times. Both are labelled
                    // ANIMATION_IDLE so the finish callback recognises them.
                    this.randomResult = random.nextInt(100);
                    if (this.randomResult >= 30)
                    {
                        this.animation = this.animations.get(this.ANIMATION_IDLE_001);
                        this.currentPlayingAnimation = this.ANIMATION_IDLE;
                        this.animation.setTimesToPlay(1 + random.nextInt(2));
                    }
                    else
                    {
                        this.animation = this.animations.get(this.ANIMATION_IDLE_002);
                        this.currentPlayingAnimation = this.ANIMATION_IDLE;
                        this.animation.setTimesToPlay(2 + random.nextInt(4));
                    }
                }
                this.accIdle = 0;
            }
        }
        else
        {
            this.accIdle = 0;
        }

        // animation is null if an idle finished before loadTexture stored a NO_ANIMATION entry.
        if (this.animation != null && this.animation.hasFrames())
        {
            this.animation.update(dt);
        }
    }

    /**
     * Resets the finished idle to frame 0 so its next use starts from the beginning, then switches
     * back to the base animation.
     */
    private OnFinish<Animation> onFinishAnimation = new OnFinish<Animation>()
    {
        @Override
        public void onFinish(Animation instance)
        {
            if (currentPlayingAnimation.equals(ANIMATION_IDLE))
            {
                instance.setFrame(0);
                animation = animations.get(NO_ANIMATION);
                currentPlayingAnimation = NO_ANIMATION;
            }
        }
    };
}
