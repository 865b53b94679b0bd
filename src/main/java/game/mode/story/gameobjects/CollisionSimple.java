package game.mode.story.gameobjects;

import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.core.GameLevel;

/**
 * Eine einfache Kollisions-Wand ohne eigenes Verhalten.
 */
public class CollisionSimple extends GameObject {

  /**
   * The wall adds no behaviour of its own; the body passed in defines everything.
   */
  public CollisionSimple(GameLevel level, Body body) {
    super(level, body);
  }
}
