/*
 * Spawns an explosion at the source object's body position when triggered, and takes no
 * properties. All Box2D work is queued through runPhysics because bodies cannot be created while
 * the world is stepping.
 */
package game.triggers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import game.mode.story.gameobjects.B2dExplosion;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class ExplosionTrigger extends AbstractTriggerListener
{
  /**
   * Holds only the most recent explosion; each trigger replaces it.
   */
  private B2dExplosion explosion;

  @Override
  protected int getPropertyLength()
  {
    return 0;
  }

  @Override
  protected void onTrigger(TriggerEvent event)
  {
    Optional<GameObject> sourceOpt = event.getSource();

    if (sourceOpt.isPresent())
    {
      final GameObject go = sourceOpt.get();

      runPhysics(go.getGameLevel(), new Runnable()
      {
        @Override
        public void run()
        {
          // A static anchor body at the source position, used by the explosion object.
          Body explodeBody = createStupidBody(go.getGameLevel().getWorld(), go
              .getBody().getPosition());
          explosion = new B2dExplosion(go.getGameLevel(), explodeBody, go
              .getBody().getPosition(), 36);
          go.getGameLevel().addGameObject(explosion);
          explosion.explode((short) 0xFE, 5f);
        }
      });
    }
  }

  Body createStupidBody(World world, Vector2 position)
  {
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.StaticBody;
    bodyDef.position.set(position.x, position.y);

    // Needs an unlocked world, which is why the call site goes through runPhysics.
    return world.createBody(bodyDef);
  }
}
