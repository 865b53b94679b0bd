/*
 * Turns named Tiled map properties into typed values. Each enum constant pairs a property key with
 * the Java type it should hold. The three get overloads read that key from a MapProperties, from a
 * MapObject's properties or from a plain Map. When the constant declares Integer or Float, they
 * convert string values to that type, and they fall back to a caller-supplied default when the key
 * is absent. parse goes the other way and turns a raw key string back into its constant. The enum
 * holds no mutable state, so its methods may be called in any order.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;

import game.logging.GameLogModule;
import game.utils.Optional;

import java.util.Map;
import java.util.logging.Level;

/**
 * The properties class should decouple the usage of the properties delivered from
 * the tiled map GUI.
 */
public enum TiledMapProperties {

    /**
     * A key's spelling must match the map's property name exactly, because every lookup and parse
     * compares keys as given. The declared type only steers how a string value is converted; it
     * does not check values that are not strings.
     */
    STANDARD_TYPE("type",String.class),
    STANDARD_X("x",Float.class),
    STANDARD_Y("y",Float.class),
    STANDARD_WIDTH("width",Float.class),
    STANDARD_HEIGHT("height",Float.class),
    STANDARD_ROTATION("rotation",Float.class),
    MAP_TILE_HEIGHT("map.tile.height",Float.class),
    MAP_TILE_WIDTH("map.tile.width",Float.class),
    SPRITE_ANIMATION_DELAY("sprite.animation.delay",Float.class),
    SPRITE_SCALE_X("sprite.scale.x",Float.class),
    SPRITE_SCALE_Y("sprite.scale.y",Float.class),
    SPRITE_ORIGIN_X("sprite.origin.x",Float.class),
    SPRITE_ORIGIN_Y("sprite.origin.y",Float.class),
    SPRITE_HEIGHT("sprite.height",Integer.class),
    SPRITE_WIDTH("sprite.width",Integer.class),
    SPRITE_KEY("sprite.key",String.class),
    /**
     * get does no parsing for Boolean keys such as these. A value stored as text comes back as
     * that String, and only a value already stored as a Boolean comes back as a Boolean.
     */
    SPRITE_FLIP_X("sprite.flip.x",Boolean.class),
    SPRITE_FLIP_Y("sprite.flip.y",Boolean.class),
    ATLAS_KEY("atlas.key",String.class),
    B2D_SHAPE("b2d.shape",String.class),
    B2D_SHAPE_RADIUS("b2d.shape.radius",Float.class),
    B2D_SHAPE_ROTATION("b2d.shape.rotation",Float.class),
    B2D_SHAPE_POINTS("b2d.shape.points",String.class),
    B2D_FRICTION("b2d.friction",Float.class),
    B2D_DENSITY("b2d.density",Float.class),
    B2D_RESTITUTION("b2d.restitution",Float.class),
    B2D_BUMP_X("b2d.force.bump.x",Float.class),
    B2D_BUMP_Y("b2d.force.bump.y",Float.class),
    B2D_GRAVITY_SCALE("b2d.gravity.scale",Float.class),
    B2D_TYPE("b2d.type",String.class),
    B2D_COLLISION("b2d.collision",String.class),
    B2D_FORCE_LINEAR_CENTER_X("b2d.force.linear.center.x",Float.class),
    B2D_FORCE_LINEAR_CENTER_Y("b2d.force.linear.center.y",Float.class),
    B2D_CONVERSION("b2d.conversion",Float.class),
    B2D_LIGTHS("b2d.lights",String.class),
    B2D_LIGTHS_RAYS("b2d.lights.rays",Integer.class),
    B2D_LIGHTS_COLOR("b2d.lights.color",String.class),
    B2D_LIGHTS_DISTANCE("b2d.lights.distance",Float.class),
    B2D_LIGHTS_XRAYS("b2d.lights.xrays",String.class),
    B2D_LIGHTS_STATE("b2d.lights.state",String.class),
    COUNTER("counter",Integer.class),
    REMOVE_BIT("bit.remove",Boolean.class),
    SFX_ENTRY("sfx.entry",String.class),
    SFX_EXIT("sfx.exit",String.class),
    SFX_VOLUME("sfx.volume",Float.class),
    SFX_DURATION("sfx.duration",Float.class),
    SFX_TIMES("sfx.times",Integer.class),
    PLAYER_JUMP_FORCE_Y_DIRECTION("player.jump.force.y",Float.class),
    PLAYER_JUMP_FORCE_X_DIRECTION("player.jump.force.x",Float.class),
    PLAYER_JUMP_FORCE_X_MAX("player.jump.force.max.x",Float.class),
    PLAYER_JUMP_FORCE_Y_MAX("player.jump.force.max.y",Float.class),
    PLAYER_JUMP_FORCE_LOADING_INCREMENT("player.jump.force.loading.increment",Float.class),
    PLAYER_JUMP_SEGMENTS("player.jump.segments",Integer.class),
    PLAYER_TORQUE("player.torque",Float.class),
    PLAYER_CONSTANT_VELOCITY_X("player.constant.velocity.x",Float.class),
    PLAYER_CONSTANT_VELOCITY_Y("player.constant.velocity.y",Float.class),
    PLAYER_COLLISION_RADIUS("player.collision.radius",Float.class),
    PLAYER_COLLISION_RADIUS_SENSOR("player.collision.radius.sensor",Float.class),
    PLAYER_JUMP_SOUND("player.sound.jump",String.class),
    PLAYER_JUMP_SOUND_PERCENTAGE("player.sound.jump.percentage",Float.class),
    PLAYER_DIE_SOUND("player.sound.die",String.class),
    PLAYER_DIE_SOUND_PERCENTAGE("player.sound.die.percentage",Float.class),
    PLAYER_LINEAR_VELOCITY_THRESHOLD_X("player.linear.velocity.threshold.x",Float.class),
    PLAYER_LINEAR_VELOCITY_ERROR_X("player.linear.velocity.error.x",Float.class),
    PLAYER_EXPONENTIAL_ALPHA("player.linear.velocity.stop.exponential.alpha",Float.class),
    COLLECTABLES_POINTS("collectable.points",Integer.class),
    COLLECTABLES_COLLECT_SOUND("collectable.collect.sound",String.class),
    COLLECTABLES_COLLECT_SOUND_PERCENTAGE("collectable.collect.sound.percentage",Float.class),
    /**
     * This key is declared Long, but get converts text only for Integer and Float, so a string
     * value here is returned unconverted.
     */
    COLLECTABLES_FLY_TO_HUD_DURATION("collectable.animation.oncollect.flytohud.duration",Long.class),
    COLLECTABLES_FLY_TO_HUD_WITH_B2D_BODY("collectable.animation.oncollect.flytohud.b2d",Boolean.class),
    COLLECTABLES_IS_DYNAMIC("collectable.dynamic",Boolean.class),
    COLLECTABLES_RESPAWN_TIME("collectable.respawn.time",Integer.class),
    COLLECTABLES_RESPAWN_COUNTER("collectable.respawn.counter",Integer.class),
    COLLECTABLES_RESPAWN_ON_DIE("collectable.respawn.on.die",String.class),
    COLLECTABLES_RESPAWN_ORIGINAL("collectable.respawn.original",String.class),
    COLLECTABLES_IS_SECRET("collectable.secret",String.class),
    SIMPLE_DYN_OBJECT_COLLECTABLE("object.collectable",Boolean.class),
    SIMPLE_DYN_OBJECT_COLLECTABLE_ID("object.collectable.id",String.class),
    SIMPLE_DYN_OBJECT_MOVE_OTHER_OBJECT("drag.object.id",String.class),
    GAME_LEVEL_CLASS("game.level.class",String.class),
    INIT_FX_SOUND("init.fx.sound.level",Float.class),
    INIT_MUSIC_SOUND("init.music.sound.level",Float.class),
    GAME_LEVEL_MUSIC("game.level.music",String.class),
    GAME_LEVEL_TIME("game.level.time",Integer.class),
    GAME_LEVEL_BACKGROUND("game.level.background",String.class),
    OBJECT_VISIBLE_AT_DIFFICULTY("object.visible.at.difficulty",Integer.class),
    TRIGGER_SENDER_ID("trigger.sender.id",String.class),
    TRIGGER_SENDER_REASON("trigger.sender.reason",String.class),
    TRIGGER_SENDER_BROADCAST("trigger.sender.broadcast",String.class),
    CAM_OFFSET_X("cam.offset.x",Integer.class),
    CAM_OFFSET_Y("cam.offset.y",Integer.class),
    CAM_MOVE_THRESHOLD("cam.move.threshold",Float.class),
    CAM_DIFF_ADAPTION("cam.diff.adaption",Float.class),
    CAM_ZOOM("cam.zoom",Float.class),
    GAME_OBJECT_SCRIPT("script",String.class),
    GAME_OBJECT_LAYER("object.layer",Integer.class),
    GAME_OBJECT_ID("object.id",String.class),
    INSERT_ON_RESTART("insert.on.restart", String.class),
    REMOVE_ON_CHECKPOINT("remove.on.checkpoint", String.class);

    /**
     * Property name looked up in the map and matched by parse.
     */
    private final String key;
    /**
     * get compares this by identity, and only Integer.class and Float.class cause string values to
     * be parsed.
     */
    private final Class<?> type;

    TiledMapProperties(String key,Class<?> type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }



    /**
     * will return the value defined for the given property key.
     * If a non string value is found, the value will be reused.
     *
     * @param properties The currently relevant map properties.
     * @param defaultValue If not defined in the map, this default value will be returned.
     * @param <T> generic type for the instance to cast to.
     * @return the value stored in the map for the defined key.
     */
    public <T> Optional<T> get(MapProperties properties,T defaultValue) {
        // A missing key and a key mapped to null are treated alike: both yield the default, which
        // may itself be null.
        Object val = properties.get(key);
        if(val == null) return Optional.ofNullable(defaultValue);
        Optional<T> optional;

        // Text is parsed according to the declared type. For example, SPRITE_WIDTH with the string
        // 32 becomes Integer 32, and B2D_FRICTION with 0.5 becomes Float 0.5. A malformed number
        // throws NumberFormatException to the caller, because this overload catches nothing.
        if(val instanceof String) {
            String vs = (String)val;
            if(type == Integer.class) {
                optional = Optional.of((T) Integer.valueOf(vs));
            } else if(type == Float.class) {
                optional = Optional.of((T) Float.valueOf(vs));
            } else {
                optional = Optional.of((T)vs);
            }

        } else {
            // Values that are not strings are passed through as stored. The cast to T is
            // unchecked, so a type mismatch shows up only where the caller uses the result.
            optional = Optional.of((T)val);
        }
        return optional;
    }

    /**
     * Applies the same lookup and conversion as the MapProperties overload to the object's own
     * properties. It also logs missing properties and type mismatches, and it falls back to the
     * default whenever no value was produced.
     */
    public <T> Optional<T> get(MapObject mapObject, T defaultValue) {
        Optional<T> optional = Optional.empty();
        // The name and type are read only to label log messages; when either is absent,
        // placeholder text is used instead.
        String name = mapObject.getName();
        String objectType = (String)mapObject.getProperties().get(TiledMapVars.PROPERTY_TYPE);
        name = name != null ? name :"no-name-set";
        objectType = objectType != null ? objectType : "no-type-set";
         try {

           MapProperties properties = mapObject.getProperties();
           // With no properties, the warning is logged and the optional stays empty, so the final
           // return supplies the default.
           if (properties == null) {
               GameLogModule.get().log(Level.WARNING, String.format("No custom properties set for the mapObject with the name %s", name));
               optional = Optional.empty();
           } else {

               Object val = properties.get(key);
               if (val == null) {
                   optional = Optional.ofNullable(defaultValue);

               } else {

                   // Uses the same Integer/Float parsing rule as the first overload; a malformed
                   // number throws NumberFormatException, which the catch below does not cover.
                   if (val instanceof String) {
                       String vs = (String) val;
                       if (type == Integer.class) {
                           optional = Optional.of((T) Integer.valueOf(vs));
                       } else if (type == Float.class) {
                           optional = Optional.of((T) Float.valueOf(vs));
                       } else {
                           optional = Optional.of((T) vs);
                       }

                   } else {
                       optional = Optional.of((T) val);
                   }
               }
           }

       } catch(ClassCastException cs) {
           // A ClassCastException raised in the try block is logged with the object's name, type,
           // this key and the expected type name. The optional then stays empty, so the default is
           // returned.
           GameLogModule.get().log(Level.SEVERE, cs, String.format("The given mapObject with the name %s and the type %s uses " +
                                                                          " for the property %s the wrong type. Should be %s",
                   name,objectType,key,type.getName()));
       }
        // Every path that left the optional empty ends here with the default, wrapped by
        // ofNullable.
        return !optional.isPresent() ? Optional.ofNullable(defaultValue) : optional;
    }

    /**
     * Variant for a plain key-value map. It reads the type entry only for the log message and
     * always reports the name as no-name, since a bare map carries no object name.
     */
    public <T> Optional<T> get(Map<String,Object> properties, T defaultValue) {
        Optional<T> optional = Optional.empty();
        String name = "no-name";
        String objectType = null;
        objectType = (String)properties.get(TiledMapVars.PROPERTY_TYPE);
        try {


            Object val = properties.get(key);
            // An absent key gives the default, as in the other overloads. String values are parsed
            // by the same Integer/Float rule, and a malformed number throws NumberFormatException
            // uncaught.
            if (val == null) {
                optional = Optional.ofNullable(defaultValue);

            } else {

                if (val instanceof String) {
                    String vs = (String) val;
                    if (type == Integer.class) {
                        optional = Optional.of((T) Integer.valueOf(vs));
                    } else if (type == Float.class) {
                        optional = Optional.of((T) Float.valueOf(vs));
                    } else {
                        optional = Optional.of((T) vs);
                    }

                } else {
                    optional = Optional.of((T) val);
                }
            }
        } catch(ClassCastException cs) {
            GameLogModule.get().log(Level.SEVERE, cs, String.format("The given mapObject with the name %s and the type %s uses " +
                            " for the property %s the wrong type. Should be %s",
                    name,objectType,key,type.getName()));
        }
        // An empty optional is replaced by the default here, just as in the MapObject overload.
        return !optional.isPresent() ? Optional.ofNullable(defaultValue) : optional;
    }

    /**
     * Tries to get a enum value, based on the key name.
     * Otherwise absence signalized by a empty optional.
     * @param keyName the name of the key to search for.
     * @return the corresponding enum value of the given key name, else an empty optional
     */
    public static Optional<TiledMapProperties> parse(String keyName) {
        Optional<TiledMapProperties> tiledMapProperties = Optional.empty();
        // Scans the constants in declaration order and stops at the first whose key equals keyName
        // exactly, case included. An unknown name leaves the optional empty, and a null keyName
        // throws NullPointerException at equals.
        for(TiledMapProperties tiledMapProperty : values()) {
            if(keyName.equals(tiledMapProperty.getKey())) {
                tiledMapProperties = Optional.of(tiledMapProperty);
                break;
            }
        }
        return tiledMapProperties;
    }
}
