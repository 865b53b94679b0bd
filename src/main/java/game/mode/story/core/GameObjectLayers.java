package game.mode.story.core;

import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import game.logging.GameLogModule;
import game.mode.story.gameobjects.GameObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Manages object layers as an array of lists. Lower indexes are drawn first and therefore lay behind
 * objects with higher indexes! When adding a new object it is inserted after the first game object
 * with the same priority, otherwise at the end of the layer.
 * Disposing the layers disposes all contained objects and removes them.
 */
public class GameObjectLayers implements Disposable {


    private static final int INIT_SIZE = 100;
    private final ArrayList<GameObject>[] layers;
    /**
     * Weak so the layers do not keep the level alive; dispose then skips the contact listeners.
     */
    private final WeakReference<GameLevel> refGameLevel;


    //-------------------------------------------------------
    //                c o n s t r u c t o r
    //------------------------------------------------------
    /***
     * Creates the layers. The level is used so that the layers can inform
     * the level's contact listeners about disposed objects so that a disposed object can be removed.
     * If the level is set to null, then the contact listeners are not informed!
     * @param level the level (optional!)
     * @param layers the count of layers
     */
    @SuppressWarnings("unchecked")
    public GameObjectLayers(GameLevel level, int layers) {
        this.refGameLevel = new WeakReference<>(level);
        // Each layer starts with capacity 100 and grows as needed.
        this.layers = new ArrayList[layers];
        this.createLists();
    }


    //-------------------------------------------------------
    //                   l a y e r s
    //-------------------------------------------------------


    private void createLists() {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = new ArrayList<GameObject>(INIT_SIZE);
        }
    }


    /**
     * Returns the count of available layers indexed from 0 to x!
     * @return the count of layers.
     */
    public int getLayerCount() {
        return this.layers.length;
    }


    /**
     * Returns a specified layer as a list of game objects.
     * @param index the index starting from 0.
     * @return the specified layer.
     *
     * @exception IllegalArgumentException if the index is not within 0 to x!
     */
    public ArrayList<GameObject> getLayer(int index) {
        if (index >= this.layers.length || index < 0) {
            throw new IllegalArgumentException("there is no such layer " + index);
        }
        return this.layers[index];
    }


    /**
     * Adds a game object to the array.
     *
     *
     * @param obj the object
     * @param index the layer index, lower indexes lie below higher ones!
     *
     * @exception IllegalArgumentException if the layer is not within 0 to x!
     */
    public void add(GameObject obj, int index) {
        ArrayList<GameObject> layer = this.getLayer(index);
        boolean skip = false;
        if (obj != null) {
            int size = layer.size();
            for (int i = 0; i < size; i ++) {
                int next = i + 1;
                // The next < size check means a match at the last element is never taken, so such
                // objects fall through to the end of the list.
                if (next < size && layer.get(i).compareTo(obj) == 0) {
                    layer.add(i + 1, obj);
                    skip = true;
                    break;
                }
            }

            if (!skip) {
                // no matching object with the same priority was found before the last one,
                // so we add it to the end of the list
                layer.add(size, obj);
            }
        } else {
            Thread.currentThread().getStackTrace();
            GameLogModule.get().log(
                    Level.WARNING,
                    "a given object " );
        }
    }


    /**
     * Switches a game object from one layer to another.
     *
     * @param obj the object
     * @param from the old layer
     * @param to the new layer
     *
     * @exception IllegalArgumentException if a layer is not within 0 to x!
     */
    public void switchLayer(GameObject obj, int from, int to) {
        ArrayList<GameObject> layer = this.getLayer(from);
        // Removes only the first occurrence; obj is added to the target layer even if it was not
        // in the source one.
        layer.remove(obj);
        this.add(obj, to);
    }


    /*
     * Disposes all objects that where added to a layer.
     */
    @Override
    public void dispose() {
        GameLevel level = this.refGameLevel.get();
        Array<ContactListener> contactListeners;

        if (level != null) {
            contactListeners = level.getContactListeners();

        } else {
            contactListeners = null;
        }

        int max = this.getLayerCount();
        for (int i = 0; i < max; i ++) {
            Iterator<GameObject> oi = this.getLayer(i).iterator();
            while (oi.hasNext()) {
                GameObject obj = oi.next();
                obj.dispose();
                if (contactListeners != null) {
                    // Removal uses identity, so only listeners that are this very object are taken
                    // out.
                    contactListeners.removeValue(obj, true);
                }
                oi.remove();
            }
        }
    }
}
