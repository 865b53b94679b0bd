/*
 * Shared constants for reading Tiled maps: Box2D shape names, fixed property names and object
 * identifiers, and default values whose Java types fit the types declared in TiledMapProperties.
 */
package game.mode.story.gameobjects;

/**
 * As interface fields, every value here is implicitly public, static and final.
 */
public interface TiledMapVars {
    //b2d shape types
    String B2D_SHAPE_CHAIN = "chain";
    String B2D_SHAPE_CIRCLE = "circle";
    String B2D_SHAPE_RECTANGLE = "rectangle";

    /**
     * PROPERTY_TYPE is the key TiledMapProperties.get reads to name an object's type in log
     * messages, and it equals the key of STANDARD_TYPE.
     */
    String PROPERTY_TYPE = "type";
    String PROPERTY_NAME = "name";

    float DEFAULT_ANIMATION_ITEM_Y_TRANSLATION = 250;
    float DEFAULT_MUSIC_MENU_SFX_VOLUME = 0.5f;
    float DEFAULT_PLAYER_TORQUE = 0.8f;

    float DEFAULT_PLAYER_COLLISION_RADIUS_SENSOR_RATIO = 1.6f;
    String ID_OBJECT_SENSOR = "object.sensor";
    String ID_LEVEL_KEY = "level.key";
    float DEFAULT_JUMP_Y_DIRECTION = 3;
    float DEFAULT_JUMP_X_DIRECTION = 0.25f;
    float DEFAULT_JUMP_LOADING_INCREMENT = 0.08f;
    float DEFAULT_JUMP_X_MAX = 1;
    float DEFAULT_JUMP_Y_MAX = 5;
    int DEFAULT_JUMP_SEGMENTS = 10;
    int DEFAULT_HEART_NUMBER = 3;
    float DEFAULT_SOUND_LEVEL = 0.25f;
    float DEFAULT_SOUND_PERCENTAGE = 1f;
    String DEFAULT_B2D_TYPE = "StaticBody";
    float DEFAULT_B2D_FRICTION = 0.2f;
    float DEFAULT_B2D_CONVERSION = 100f;
    /**
     * Default types mirror the types declared in TiledMapProperties. For example, these are int
     * for the Integer-typed sprite size keys, and the fly-to-hud duration below is long for its
     * Long-typed key, so a boxed default has the same class as a stored value.
     */
    int DEFAULT_SPRITE_WIDTH = 64;
    int DEFAULT_SPRITE_HEIGHT = 64;
    float DEFAULT_MAP_TILE_HEIGHT = 16;
    float DEFAULT_MAP_TILE_WIDTH = 16;
    long DEFAULT_COLLECTABLE_COLLECT_FLY_TO_HUD_DURATION = 500;
    boolean DEFAULT_DYN_OBJECT_COLLECTABLE = false;
    String ID_CHECKPOINT = "checkpoint";
    String ID_LEVLE_TIME_PLAYED = "level.time.played";
    String ID_LEVLE_TIME_DISPLAY = "level.time.display";
    String ID_HEART = "heart";
    String ID_DIAMOND_BLUE= "diamond.blue";
    String TYPE_DYN_SIMPLE = "simple.dynamic.object";
    String NAME_REMOVE_GROUND = "remove";
    String ID_CAM_FLY_OBJECT = "cam.fly";
    /**
     * Same text as the key of TiledMapProperties.GAME_LEVEL_CLASS.
     */
    String GAME_LEVEL_CLASS = "game.level.class";
    String START_WITH_TRIGGER_PROPERTY = "trigger.def";
    String TYPE_COIN = "coin";
    int DEFAULT_GAME_OBJECT_LAYER = 1;
    int DEFAULT_PLAYER_LIFE = 3;
    int DEFAULT_GAME_LEVEL_TIME = 300;
    float DEFAULT_CAM_DIFF_ADAPTION = 0.1f;
    float DEFAULT_CAM_MOVE_THRESHOLD = 25;
    int DEFAULT_CAM_OFFSET_X = 0;
    int DEFAULT_CAM_OFFSET_Y = 0;
    String CONFIGURATION_LAYER = "configuration";
    /**
     * Keys for the map's own tile and size attributes, distinct from the map.tile.* custom keys in
     * TiledMapProperties; width and height coincide with the STANDARD_WIDTH and STANDARD_HEIGHT
     * keys.
     */
    String KEY_MAP_TILE_WIDTH = "tilewidth";
    String KEY_MAP_TILE_HEIGHT = "tileheight";
    String KEY_MAP_WIDTH = "width";
    String KEY_MAP_HEIGHT = "height";
}
