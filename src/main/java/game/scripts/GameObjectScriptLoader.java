package game.scripts;

/**
 * Creates scripts by class name.
 */
public interface GameObjectScriptLoader
{

  /**
   * @return the script, or null if it could not be created
   */
  GameObjectScript loadScript(String className);

  /**
   * Directory searched for script classes that are not on the game's classpath.
   */
  void setPath(String path);

  void setProtocol(String protocol);
}
