/*
 * Builds game objects from Tiled map objects through factory classes named in an XML
 * configuration. The singleton is created when the class is initialized, and its constructor reads
 * that file into a map from type name to factory class name, so Gdx.files must be usable by then.
 * createGameObject reads the object's standard type property, looks up the factory class name,
 * asks the level for a factory of that class and lets it create the object. It then injects the
 * level's Box2D conversion factor and the game's virtual height. A missing factory mapping is
 * logged and gives an empty result, while any exception during creation is logged as severe and
 * ends the game through Game.safeExitOnError.
 */
package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;

import game.core.Game;
import game.logging.GameLogModule;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.GameObjectFactory;
import game.mode.story.gameobjects.TiledMapProperties;
import game.utils.Optional;
import game.utils.XML;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GameObjectBuilder {

    private final static String CFG_PATH = "cfg/GameObjectBuilder.xml";
    /**
     * Selects every Type element under GameObjectFactoryMapping, and each one is expected to carry
     * both a name and a class attribute.
     */
    private final static String XPATH_FACTORY_MAPPINGS = "GameObjectBuilder/GameObjectFactoryMapping/Type";
    private final static String XML_ATTR_TYPE_NAME = "name";
    private final static String XML_ATTR_TYPE_CLASS = "class";
    /**
     * Created eagerly, so the configuration file is parsed once, the first time the class is
     * touched.
     */
    private final static GameObjectBuilder INSTANCE = new GameObjectBuilder();

    public static GameObjectBuilder get() {
        return INSTANCE;
    }

    /**
     * Keys are type names and values are the class attribute text. The level resolves these values
     * into factory instances.
     */
    private final Map<String, String> factories;


    //--------------------------------------------------------
    //                 c o n s t r u c t o r
    //--------------------------------------------------------
    
    private GameObjectBuilder() {
        // The map must exist before readConfigurationFile fills it.
        factories = new HashMap<>();
        readConfigurationFile();
    }

    //--------------------------------------------------------
    //   r e a d   c o n f i g u r a t i o n   f i l e
    //--------------------------------------------------------
    
    private void readConfigurationFile() {
        // Reads the file from the internal (packaged) files and parses it with the project's XML
        // helper.
        XML xml = XML.valueOf(Gdx.files.internal(CFG_PATH).read());
        NodeList types = xml.getNodes(XPATH_FACTORY_MAPPINGS);
        int len = types.getLength();
        
        for (int i = 0; i < len; i++) {
            Node mapping = types.item(i);
            // A Type node with no attributes is skipped with a warning instead of stopping the
            // load.
            if (mapping.hasAttributes()) {
                NamedNodeMap attrs = mapping.getAttributes();
                String type = attrs.getNamedItem(XML_ATTR_TYPE_NAME).getTextContent();
                String clazz = attrs.getNamedItem(XML_ATTR_TYPE_CLASS).getTextContent();
                // HashMap.put means a later Type node with the same name replaces the earlier
                // mapping.
                factories.put(type, clazz);
            } else {
                GameLogModule.get().log(
                        Level.WARNING,
                        XPATH_FACTORY_MAPPINGS + " has a type node with no attributes!"
                );
            }
        }
    }
    
    //--------------------------------------------------------
    //              g a m e   f a c t o r y
    //--------------------------------------------------------

    public Optional<GameObject> createGameObject(GameLevel level,
                                                 MapObject mapObject) {
        Optional<GameObject> result = null;
        
        // A null map object is logged as severe and answered with an empty result before the level
        // is used at all.
        if (mapObject == null) {
            // we require none NULL params!
            GameLogModule.get().log(
                    Level.SEVERE, 
                    new NullPointerException("mapObject can't be null at this point!")
            );
            result = Optional.empty();
        } else {
            
            Optional<String> opType;
            String type, name = mapObject.getName();
            String factoryClass;
            
            // get the type string and factory class
            opType = TiledMapProperties.STANDARD_TYPE.get(mapObject, "no-type-set");
            // If no type comes back, the warning identifies the object by its name, or by its hash
            // code when it has no name.
            if (!opType.isPresent()) {
                if (name != null) {
                    GameLogModule.get().log(
                            Level.WARNING,
                            new NullPointerException(
                                    String.format("Type not available in MapObject with name %s",
                                            name)
                            )
                    ); 
                } else {
                    GameLogModule.get().log(
                            Level.WARNING,
                            new NullPointerException(
                                    String.format("Type and Name not available in MapObject with hash %s",
                                            mapObject.hashCode())
                            )
                    ); 
                }
            } else if ((factoryClass = factories.get(type = opType.get())) == null) {
                
                GameLogModule.get().log(
                        Level.WARNING,
                        String.format("The given type %s has no factory class attached.", type)
                );
                result = Optional.empty();
            } else {
            
                try {
                    // The level turns the class name into a factory instance. An absent factory
                    // raises a NullPointerException, which the catch below logs before exiting the
                    // game.
                    Optional<GameObjectFactory> optFactory = level.getGameObjectFactory(factoryClass);
                    if (optFactory.isPresent()) {
                        result = optFactory.get().createObject(level, mapObject);
                        // The factory may decline to build the object, and then the empty result
                        // returns early so the injection steps are skipped.
                        if (!result.isPresent()) {
                            return Optional.empty();
                        }
                    } else {
                        throw new NullPointerException(String.format("The class %s could not be created?",
                                factoryClass));
                    }

                    
                    // inject some runtime underlying objects into the game object 
                    GameObject obj = result.get();
                    // Passes the level's conversion of 1.0 through boxToWorld as the object's
                    // Box2D-to-world scale factor.
                    obj.setB2dConversion(level.boxToWorld(1.0f));
                    obj.setVirtualHeight(level.getGame().getVirtualHeight());
                    obj.setVirtualHeight(level.getGame().getVirtualHeight());
                    
                } catch (Exception e) {
                    // Any exception from the factory lookup, the creation or the injection is
                    // treated as fatal: it is logged and the game exits.
                    GameLogModule.get().log(
                            Level.SEVERE, 
                            e
                    ); 
                    Game.safeExitOnError();
                }
            }
        }
        
        return result;
    }
    
}
