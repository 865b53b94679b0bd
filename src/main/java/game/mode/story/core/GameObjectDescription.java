/*
 * Keeps a map object together with its game object id, which is read from the GAME_OBJECT_ID
 * property. If the property is absent, the id falls back to "no-id" and a warning is logged. The
 * object also carries a serialized script stream that is attached later.
 */
package game.mode.story.core;

import com.badlogic.gdx.maps.MapObject;

import game.logging.GameLogModule;
import game.mode.story.gameobjects.TiledMapProperties;
import game.utils.Optional;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

public class GameObjectDescription {

    private final MapObject mapDefinition;
    private final String id;
    /**
     * Stays null until setSerializedScript is called, which is why this field is not final.
     */
    private ByteArrayOutputStream serializedScript;


    public GameObjectDescription(MapObject mapObject) {
        this.mapDefinition = mapObject;
        Optional<String> opId = TiledMapProperties.GAME_OBJECT_ID.get(mapObject, null);
        if (opId.isPresent()) {
            id = opId.get();
        } else {
            // Every object without an id shares this same value, so ids are only unique when the
            // property is set.
            id = "no-id";
            Optional<String> opType = TiledMapProperties.STANDARD_TYPE.get(mapObject, "no-type");
            GameLogModule.get().log(Level.WARNING, String.format("object %s with type %s has no %s",
                    mapObject.getName(), opType.get(), TiledMapProperties.GAME_OBJECT_ID.getKey()));
        }
    }


    public String getId() {
        return id;
    }


    public MapObject getMapDefinition() {
        return mapDefinition;
    }


    public void setSerializedScript(ByteArrayOutputStream serializedScript) {
        this.serializedScript = serializedScript;
    }


    public ByteArrayOutputStream getSerializedScript() {
        return serializedScript;
    }
}
