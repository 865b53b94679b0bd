package game.scripts;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

/**
 * Base of the scripts: after each activate() the next update calls onCreate once, then onUpdate
 * and onRender run every frame until deactivate().
 */
public abstract class AbstractGameObjectScript implements GameObjectScript
{
  /**
   * Kept constant so that checkpoint data written earlier still deserializes after compatible
   * changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Saved with the script, unlike created.
   */
  private String[] properties;

  private boolean active = false;

  /** not saved: a script restored from a checkpoint runs onCreate again on its new object */
  private transient boolean created = false;

  @Override
  public void activate()
  {
    active = true;
    // Resetting created makes a reactivated script run onCreate again.
    created = false;
  }

  @Override
  public void deactivate()
  {
    active = false;
  }

  /**
   * The array is sized by getPropertyLength; an index outside it throws.
   */
  @Override
  public void setProperty(final int index, final String value)
  {
    if (properties == null)
    {
      // Allocated once, on the first property, so getPropertyLength must already be valid at that
      // point.
      properties = new String[getPropertyLength()];
    }
    properties[index] = value;
  }

  protected Optional<String> getProperty(final int index)
  {
    // Before any setProperty call, every index gives empty and none throws.
    return properties != null ? Optional.ofNullable(properties[index]) : Optional.<String>empty();
  }

  @Override
  public void preParseParameters()
  {
  }

  @Override
  public void onDeserialize(final GameObject gameObject)
  {
  }

  @Override
  public void update(final GameObject gameObject, final float delta)
  {
    if (active)
    {
      if (!created)
      {
        created = true;
        onCreate(gameObject);
      }
      onUpdate(gameObject, delta);
    }
  }

  @Override
  public void render(final SpriteBatch batch, final GameObject gameObject, final float delta)
  {
    // Nothing is drawn until an update has run onCreate.
    if (active && created)
    {
      onRender(batch, gameObject, delta);
    }
  }

  @Override
  public void dispose()
  {
  }

  protected abstract int getPropertyLength();

  protected abstract void onCreate(GameObject gameObject);

  protected abstract void onUpdate(GameObject gameObject, float delta);

  protected abstract void onRender(SpriteBatch batch, GameObject gameObject, float delta);
}
