/*
 * Runs timed effects on game objects. Each entry pairs one game object, held by a weak reference,
 * with a list of GameObjectEffect instances. update advances each effect; when an effect's update
 * returns false, onFinish is called and the effect is dropped. An entry is removed once its list
 * is empty or its game object has been garbage-collected. render draws every effect still listed.
 * The first add for an object fixes whether that entry accepts more effects. Managed entries also
 * keep a strong reference, refuse remove, and ask the object's level to dispose the object when
 * they are disposed.
 */
package game.mode.story.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import game.logging.GameLogModule;
import game.mode.story.gameobjects.GameObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class GameObjectEffector implements Disposable {

    /**
     * Only the value given on the first add for an object counts. Values passed on later adds for
     * the same object are not looked at.
     */
    public enum GameObjectEffectorVars {
        SINGLE_EFFECTOR,
        MULTIPLE_EFFECTOR,
        MANAGED_GAME_OBJECT,
    }

    /**
     * update returns false to signal that the effect is done, and onFinish is then called once
     * before the effect is dropped.
     */
    public interface GameObjectEffect {
        void render(SpriteBatch batch, GameObject animatedObject, float delta);
        boolean update(GameObject animatedObject, float delta);
        void onFinish(GameObject animatedObject);
        String getId();
    }


    /**
     * Holds at most one entry per game object, matched by identity through getObjectAnimation.
     */
    private final List<ObjectEffect> objects;


    public GameObjectEffector() {
        objects = new ArrayList<>();
    }


    public boolean hasElements() {
        return objects.size() > 0;
    }


    @Override
    public void dispose() {
        // Disposing a managed entry also makes its level dispose the game object, so this can tear
        // down objects and not just effects.
        Iterator<ObjectEffect> iter = objects.iterator();
        while (iter.hasNext()) {
            ObjectEffect obj = iter.next();
            obj.dispose();
            iter.remove();
        }
    }


    public void update(float delta) {
        // add also locks the list, so effects are not added while this loop iterates.
        synchronized (objects) {
            Iterator<ObjectEffect> obIter = objects.iterator();
            while (obIter.hasNext()) {
                ObjectEffect obj = obIter.next();
                Iterator<GameObjectEffect> animIter = obj.getEffectProviders().iterator();
                while (animIter.hasNext()) {
                    GameObjectEffect anim = animIter.next();
                    GameObject go = obj.getGameObject();
                    // A null object means it was collected. The whole entry is dropped and its
                    // remaining effects get no onFinish call.
                    if (go == null) {
                        // the weakly referenced game object has already been collected
                        obj.getEffectProviders().clear();
                        obIter.remove();
                        break;
                    }
                    if (!anim.update(go, delta)) {
                        anim.onFinish(go);
                        animIter.remove();
                        // Once the last effect is gone the entry itself is removed, and the break
                        // leaves the inner loop for that entry.
                        if (obj.getEffectProviders().size() == 0) {
                            obIter.remove();
                            break;
                        }
                    }
                }
            }
        }
    }


    public void render(SpriteBatch batch, float delta) {
        for (ObjectEffect objectEffect : objects) {
            for (GameObjectEffect effect : objectEffect.getEffectProviders()) {
                effect.render(batch, objectEffect.getGameObject(), delta);
            }
        }
    }


    public void add(GameObject object, GameObjectEffectorVars vars, GameObjectEffect effect) {
        synchronized (objects) {
            // Example: after addSingle(obj, a), a call to addSingle(obj, b) or addMulti(obj, b)
            // finds the existing SINGLE_EFFECTOR entry, so b is dropped without notice.
            ObjectEffect objectEffect = this.getObjectAnimation(object);
            if (objectEffect == null) {
                objectEffect = new ObjectEffect(object, vars);
                objectEffect.getEffectProviders().add(effect);
                this.objects.add(objectEffect);
            } else {
                if (objectEffect.getAllowedNumberEffectors() == GameObjectEffectorVars.MULTIPLE_EFFECTOR) {
                    objectEffect.getEffectProviders().add(effect);
                }
            }
        }
    }


    public void add(GameObject object, GameObjectEffectorVars vars, GameObjectEffect effect, boolean isManaged) {
        synchronized (objects) {
            ObjectEffect objectEffect = this.getObjectAnimation(object);
            if (objectEffect == null) {
                // Creates a managed entry. Its strong reference keeps the object alive for as long
                // as the entry exists.
                objectEffect = new ManagedObjectEffect(object, vars);
                objectEffect.getEffectProviders().add(effect);
                this.objects.add(objectEffect);
            } else {
                if (objectEffect.getAllowedNumberEffectors() == GameObjectEffectorVars.MULTIPLE_EFFECTOR) {
                    objectEffect.getEffectProviders().add(effect);
                }
            }
        }
    }


    public void addSingle(GameObject object, GameObjectEffect effect) {
        this.add(object, GameObjectEffectorVars.SINGLE_EFFECTOR, effect);
    }


    public void addMulti(GameObject object, GameObjectEffect effect) {
        this.add(object, GameObjectEffectorVars.MULTIPLE_EFFECTOR, effect);
    }


    /**
     * Matches by identity. It returns false only for a managed entry and true both when an entry
     * was removed and when none matched.
     */
    public boolean remove(GameObject object) {
        Iterator<ObjectEffect> iter = objects.iterator();
        while (iter.hasNext()) {
            ObjectEffect anim = iter.next();
            if (anim.getGameObject() == object) {
                if (anim instanceof ManagedObjectEffect) {
                    // we can't remove a game object from the outside,
                    // when the objectAnimator is controlling it!
                    return false;
                } else {
                    anim.dispose();
                    iter.remove();
                    break;
                }
            }
        }
        return true;
    }


    /**
     * Linear search by identity that returns null when the object has no entry.
     */
    private ObjectEffect getObjectAnimation(GameObject object) {
        ObjectEffect result = null;
        if (objects.size() > 0) {
            Iterator<ObjectEffect> iter = objects.iterator();
            while (iter.hasNext()) {
                ObjectEffect a = iter.next();
                if (a.getGameObject() == object) {
                    result = a;
                    break;
                }
            }
        }
        return result;
    }


    private class ObjectEffect implements Disposable {

        /**
         * A weak reference, so an unmanaged entry never keeps its game object alive on its own.
         */
        private final WeakReference<GameObject> gameObject;
        private final List<GameObjectEffect> effectProviders;
        private final GameObjectEffectorVars allowedNumberEffectors;


        public ObjectEffect(GameObject gameObject, GameObjectEffectorVars allowedNumberEffectors) {
            this.effectProviders = new ArrayList<>();
            this.gameObject = new WeakReference<>(gameObject);
            this.allowedNumberEffectors = allowedNumberEffectors;
        }


        public GameObjectEffectorVars getAllowedNumberEffectors() {
            return allowedNumberEffectors;
        }


        public GameObject getGameObject() {
            return gameObject.get();
        }


        List<GameObjectEffect> getEffectProviders() {
            return effectProviders;
        }


        @Override
        public void dispose() {
            // After this, getGameObject returns null and the entry has no effects left.
            gameObject.clear();
            effectProviders.clear();
        }
    }


    private class ManagedObjectEffect extends ObjectEffect {

        /**
         * This strong reference stops the object being collected while the entry lives, and it
         * still reaches the object after super.dispose clears the weak one.
         */
        private GameObject gameObject;


        public ManagedObjectEffect(GameObject gameObject, GameObjectEffectorVars vars) {
            super(gameObject, vars);
            this.gameObject = gameObject;
        }


        @Override
        public void dispose() {
            // The base cleanup runs first. The strong reference then lets the level dispose the
            // object itself.
            super.dispose();
            GameLevel level = gameObject.getGameLevel();
            if (level != null) {
                level.disposeGameObject(gameObject);
            } else {
                GameLogModule.get().log(Level.SEVERE, new NullPointerException("game level was null?!"));
            }
        }
    }
}
