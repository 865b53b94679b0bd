package game.scripts;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.mode.story.gameobjects.GameObject;
import game.utils.ParceableUtil;

/**
 * Code attached to a game object by the map property "script = Name(active:p1:p2...)". A script
 * is serialised into checkpoints, so it keeps the object only in transient fields.
 */
public interface GameObjectScript extends ParceableUtil.Parceable
{

  /**
   * See AbstractGameObjectScript for when onCreate follows.
   */
  void activate();

  void deactivate();

  /**
   * @param index 0 = the first map parameter after the active flag
   */
  void setProperty(int index, String value);

  /**
   * Called once after all properties are set.
   */
  void preParseParameters();

  /**
   * Called after the script was restored from a checkpoint, with its new game object.
   */
  void onDeserialize(GameObject gameObject);

  /**
   * Called every frame with the object the script currently belongs to.
   */
  void update(GameObject gameObject, float delta);

  /**
   * Called inside batch.begin()/end().
   */
  void render(SpriteBatch batch, GameObject gameObject, float delta);

  /**
   * Releases what the script holds.
   */
  void dispose();
}
