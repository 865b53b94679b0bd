/*
 * Turns a class name into a new GameObjectScript instance. It first tries the application class
 * path through Class.forName. Only if that fails and a path is set does it try a URLClassLoader
 * over that local directory. The loader is built on the first external lookup and then kept, so it
 * serves the path that was set at that moment.
 */
package game.scripts;

import com.badlogic.gdx.Gdx;

import game.utils.Optional;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class SimpleScriptLoader implements GameObjectScriptLoader
{
  private String protocol = "file://";
  private String path;
  private URL url;
  private URLClassLoader loader;

  private void createLoader() throws MalformedURLException
  {
    // Gdx.files.local resolves the path against the app's local storage. File.toURI ends the URL
    // with a slash when the directory exists, and URLClassLoader reads such a URL as a class
    // folder rather than a JAR.
    url = Gdx.files.local(path).file().toURI().toURL();

    loader = URLClassLoader.newInstance(new URL[]
    {url});
  }

  private Optional<Class<GameObjectScript>> loadClassInternal(String script)
  {
    Class<GameObjectScript> clazz = null;
    try
    {
      // A missing class here is expected and stays silent, because the external lookup follows.
      clazz = (Class<GameObjectScript>) Class
          .forName(script);
    }
    catch (ClassNotFoundException e)
    {

    }

    return Optional.ofNullable(clazz);
  }

  private Optional<Class<GameObjectScript>> loadClassExternal(String script)
  {
    Class<GameObjectScript> clazz = null;

    try
    {
      // Needs createLoader to have run; loadScript does that before calling here.
      clazz = (Class<GameObjectScript>) loader.loadClass(script);
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }

    return Optional.ofNullable(clazz);
  }

  @Override
  public GameObjectScript loadScript(String script)
  {
    GameObjectScript script2run = null;

    try
    {
      Class<GameObjectScript> clazz = null;

      Optional<Class<GameObjectScript>> clazzInt = loadClassInternal(script);

      if (clazzInt.isPresent())
        clazz = clazzInt.get();
      else if (path != null)
      {
        if (loader == null)
          createLoader();

        Optional<Class<GameObjectScript>> clazzExt = loadClassExternal(script);

        if (clazzExt.isPresent())
          clazz = clazzExt.get();
      }

      if (clazz != null)
        script2run = clazz.newInstance();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return script2run;
  }

  @Override
  public void setPath(String path)
  {
    this.path = path;
  }

  @Override
  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }
}
