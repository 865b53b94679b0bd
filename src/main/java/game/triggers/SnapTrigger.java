/*
 * Snaps the event's source object onto the waiting object. The source body is made static and
 * moved to the waiting body's position and angle, with these body changes run through runPhysics
 * on the level.
 */
package game.triggers;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class SnapTrigger extends AbstractTriggerListener {

  @Override protected void onTrigger(TriggerEvent evt) {
    Optional<GameObject> objectOptional = evt.getSource();
    if (!objectOptional.isPresent()) return;
    final GameObject object = objectOptional.get();
    // Consumption happens only once a source exists, but before the waiting object is checked.
    evt.consume(TriggerEvent.CONSUME_BY_TYPE);
    final GameLevel gameLevel = object.getGameLevel();
    Optional<GameObject> waitingForOptional = getWaitingObject();
    if (!waitingForOptional.isPresent()) return;
    final GameObject waitingObject = waitingForOptional.get();
    runPhysics(gameLevel, new Runnable() {
      @Override public void run() {
        Body body = object.getBody();
        // A source without a physics body is left untouched.
        if (body == null) return;
        body.setType(BodyDef.BodyType.StaticBody);
        Body waitingBody = waitingObject.getBody();
        body.setTransform(waitingBody.getPosition().x, waitingBody.getPosition().y, waitingBody.getAngle());
      }
    });
  }

  @Override protected int getPropertyLength() {
    return 0;
  }
}
