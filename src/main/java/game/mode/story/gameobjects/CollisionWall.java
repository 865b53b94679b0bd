package game.mode.story.gameobjects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import game.mode.story.core.GameLevel;

/**
 * Eine Kollisions-Wand.
 * 
 * <p>
 * Beruehrt der Player die Wand, erhaelt er einen Impuls (BumpEffect), dessen x-Richtung von der Lage der Wand zum
 * Player abhaengt.
 * </p>
 * 
 */
public class CollisionWall extends GameObject {

  /**
   * The default impulse is 0.2 along x. Only the magnitude of x matters, because onBeginContact
   * overwrites its sign on every contact.
   */
  private Vector2 bumbEffect = new Vector2(0.2f, 0);

  public CollisionWall(GameLevel level, Body body) {
    super(level, body);
  }
 
  /**
   * Setzt den BumpEffect.
   */
  public void setBumpEffect(float x, float y) {
    this.bumbEffect.x = x;
    this.bumbEffect.y = y;
  }

  /**
   * Liefert den gesetzten BumpEffect.
   */
  public Vector2 getBumpEffectX() {
    // This returns the live vector, not a copy, so changes made by the caller affect later
    // impulses. Its x sign also reflects the most recent contact.
    return this.bumbEffect;
  }

  @Override
  protected void onBeginContact(Contact contact, GameObject otherObject) {
    // Contacts with anything other than a Player are ignored.
    if (otherObject instanceof Player) {
      // Only the x positions of the two bodies decide the direction. If they are exactly equal, no
      // impulse is applied.
      if (this.getBody().getPosition().x > otherObject.getBody().getPosition().x) {
        // Wand rechts vom Player - Impuls in positive x-Richtung
        this.bumbEffect.x = Math.abs(bumbEffect.x);
        // Applies the impulse at the player's centre of mass so it does not spin the player, and
        // wakes the body.
        otherObject.getBody().applyLinearImpulse(bumbEffect, otherObject.getBody().getWorldCenter(), true);
      } else if (this.getBody().getPosition().x < otherObject.getBody().getPosition().x) {
        // Wand links vom Player - Impuls in negative x-Richtung
        this.bumbEffect.x = Math.abs(bumbEffect.x) * (-1);
        otherObject.getBody().applyLinearImpulse(bumbEffect, otherObject.getBody().getWorldCenter(), true);
      }
    }
  }
}
