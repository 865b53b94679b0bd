package game.mode.story.gameobjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import game.logging.GameLogModule;
import game.mode.story.core.CheckpointHandler;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectDescription;
import game.scripts.AbstractGameObjectScript;
import game.scripts.GameObjectScript;
import game.scripts.GameObjectScriptLoader;
import game.scripts.SimpleScriptLoader;
import game.triggers.AbstractTriggerListener;
import game.triggers.GameObjectTriggerRegistry;
import game.triggers.TriggerSystem;
import game.utils.Optional;
import game.utils.ParceableUtil;
import game.utils.RandomUtil;
import game.utils.ReflectionTool;
import game.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class defines the base handling for tiled map parsing.
 * That means parse custom properties, add script info and Box2d specific options to the attached game objects
 *
 */
public abstract class AbstractGameObjectFactory implements GameObjectFactory
{

    /**
     * Emits one Java put statement per property, joined by CRLF with no trailing newline; values
     * are inserted unescaped, so quotes in a value end up in the output as is.
     */
    public String genPropertiesAsCode(MapObject mo)
    {
        final StringBuilder str = new StringBuilder();
        final MapProperties props = mo.getProperties();
        final Iterator<String> keys = props.getKeys();
        while (keys.hasNext())
        {
            final String key = keys.next();
            str.append("mapObject.getProperties().put(\"").append(key).append("\", \"").
                    append(props.get(key)).append("\");");
            if (keys.hasNext())
            {
                str.append("\r\n");
            }
        }
        return str.toString();
    }

    /**
     * Adds common properties of game objects to the attached game object.
     *
     * @param mapObject source object to read the properties from
     * @param gameObject that gets all common properties
     */
    public void addGameObjectStuff(MapObject mapObject, GameObject gameObject)
    {
        // Layer defaults to 1 and the secret flag to false when the map object does not define
        // them.
        gameObject.setLayer(TiledMapProperties.GAME_OBJECT_LAYER.get(mapObject, TiledMapVars.DEFAULT_GAME_OBJECT_LAYER).get());
        gameObject.setObjectId(TiledMapProperties.GAME_OBJECT_ID.<String>get(mapObject, null).get());
        gameObject.setSecretProperty(Boolean.parseBoolean(TiledMapProperties.COLLECTABLES_IS_SECRET.get(mapObject, "false").get()));
    }

    /**
     * Adds standard geometry shape properties to attached game object
     *
     * @param mapObject source object to read the properties from
     * @param go that gets all geometry properties
     */
    public void addGeometryStuff(MapObject mapObject, GameObject go)
    {
        final Optional<Float> standardWidth = TiledMapProperties.STANDARD_WIDTH.get(mapObject, 0.0f);
        final Optional<Float> standardHeight = TiledMapProperties.STANDARD_HEIGHT.get(mapObject, 0.0f);
        final Optional<Float> standardRotation = TiledMapProperties.STANDARD_ROTATION.get(mapObject, 0.0f);
        go.setWidth(standardWidth.get());
        go.setHeight(standardHeight.get());
        go.setRotation(standardRotation.get());
    }

    /**
     * Checks if there's a checkpoint info for this {@code mapObject} and the attached {@code level}.
     *
     * @param mapObject source object to read the properties from
     * @param level to read the checkpoint info from
     * @return the {@link GameObjectDescription} that might contains checkpoint related stuff of this game object
     */
    public Optional<GameObjectDescription> checkCheckpoint(MapObject mapObject, GameLevel level)
    {
        // Without an object id, a checkpoint lookup is still made with a null id.
        String goId = null;
        GameObjectDescription goCheckpointState = null;
        // check if this object has an id to check against checkpoint entries
        final Optional<String> id = TiledMapProperties.GAME_OBJECT_ID.get(mapObject, null);
        if (id.isPresent())
        {
            goId = id.get();
        }
        else
        {
            final Optional<String> type = TiledMapProperties.STANDARD_TYPE.get(mapObject, "no-type");
            GameLogModule.get().log(Level.WARNING, String.format("object %s with type %s has no %s",
                    mapObject.getName(), type.get(), TiledMapProperties.GAME_OBJECT_ID.getKey()));
        }

        final CheckpointHandler checkpointHandler = level.getGameLevelState().getCheckpointHandler();
        // When no checkpoint is set, a fresh description is built from the map object, so the
        // result is present; with a checkpoint it is present only if that id has a saved entry.
        if (checkpointHandler.isCheckpointSet())
        {
            final Optional<GameObjectDescription> cp = checkpointHandler.getGameObjectDescription(goId);
            if (cp.isPresent())
            {
                goCheckpointState = cp.get();
            }
        }
        else
        {
            goCheckpointState = new GameObjectDescription(mapObject);
        }
        return Optional.ofNullable(goCheckpointState);
    }

    /**
     * Adds common Box2d properties to attached game object
     * @param mapObject source object to read the properties from
     * @param go that gets all box2d properties
     */
    public void addCommonB2dProperties(MapObject mapObject, GameObject go)
    {
        // add Box2d properties
        final Optional<Float> gravityScale = TiledMapProperties.B2D_GRAVITY_SCALE.get(mapObject, 1.0f);
        go.getBody().setGravityScale(gravityScale.get());
        // collision settings
        final Optional<String> collision = TiledMapProperties.B2D_COLLISION.get(mapObject, null);
        if (collision.isPresent())
        {
            // Only the first fixture of the body gets the collision mask; other fixtures keep
            // their filters.
            final Fixture fixture = go.getBody().getFixtureList().get(0);
            final Filter filter = fixture.getFilterData();
            filter.maskBits = getCollisionFlag(collision.get());
            fixture.setFilterData(filter);
        }

        final Optional<String> bodyType = TiledMapProperties.B2D_TYPE.get(mapObject, null);
        if (bodyType.isPresent())
        {
            // The value must match a BodyType constant name exactly, otherwise valueOf throws
            // IllegalArgumentException.
            final BodyDef.BodyType type = BodyDef.BodyType.valueOf(bodyType.get());
            // store this body type also as the original b2d type
            go.getBody().setType(type);
            // Keeping the original type lets later code return the body to the type given in the
            // map.
            go.setOriginalBodyType(type);
        }
    }

    private short getCollisionFlag(String value)
    {
        // Comma separated short values are OR-ed into one mask, e.g. "1,4" gives 5; empty entries
        // from ",," are skipped, an empty string gives mask 0.
        final String[] flags = value.split(",");
        short result = 0;
        for (String flag : flags)
        {
            if (StringUtils.isNullOrEmpty(flag))
            {
                continue;
            }
            result |= Short.parseShort(flag);
        }
        return result;
    }

    /**
     * Adds light source properties to attached game object
     *
     * @param mapObject source object to read the properties from
     * @param go that gets all light properties
     */
    public void addLightsProperty(MapObject mapObject, GameObject go)
    {
        final Optional<String> lightsColor = TiledMapProperties.B2D_LIGHTS_COLOR.get(mapObject, null);
        final Optional<Float> lightsDistance = TiledMapProperties.B2D_LIGHTS_DISTANCE.get(mapObject, null);
        final Optional<String> xRays = TiledMapProperties.B2D_LIGHTS_XRAYS.get(mapObject, null);
        final Optional<String> lightsActive = TiledMapProperties.B2D_LIGHTS_STATE.get(mapObject, "true");

        // A light is built only when both colour and distance are given; the colour needs at least
        // four comma separated channels.
        if (lightsColor.isPresent() && lightsDistance.isPresent())
        {
            // each channel may be a fixed value or a random range
            float r, g, b, a;
            final String[] rgbA = lightsColor.get().split(",");
            r = parseLightValue(rgbA[0]);
            g = parseLightValue(rgbA[1]);
            b = parseLightValue(rgbA[2]);
            a = parseLightValue(rgbA[3]);

            final float distance = lightsDistance.get();
            final Color color = new Color(r, g, b, a);
            final LightComponent cmpLight = new LightComponent(color, distance);
            if (xRays.isPresent())
            {
                cmpLight.setXRays(Boolean.parseBoolean(xRays.get()));
            }
            if (lightsActive.isPresent())
            {
                cmpLight.setOn(Boolean.parseBoolean(lightsActive.get()));
            }

            go.setCmpLight(cmpLight);
        }
    }

    /**
     * A channel is either a plain float or a range like "ran(0.8:0.2)", which yields a random
     * value between the smaller and larger bound regardless of order.
     */
    private float parseLightValue(String value)
    {
        if (value.startsWith("ran"))
        {
            final String left = value.substring(value.indexOf("(") + 1, value.indexOf(":"));
            final String right = value.substring(value.indexOf(":") + 1, value.indexOf(")"));
            final float leftF = Float.parseFloat(left);
            final float rightF = Float.parseFloat(right);
            return RandomUtil.random(Math.min(leftF, rightF), Math.max(leftF, rightF));
        }
        return Float.parseFloat(value);
    }

    /**
     * Builds a TriggerReceiverInfo instance from source info string of a game object in a Tiled map.
     * Its combined value of all three property indices of the form:<br><br>
     * <b>1.)</b> senderId1,senderId2,senderId3;<br>
     * <b>2.)</b> reasonId1,reasonId2,reasonId3;<br>
     * <b>3.)</b> trigger1(param1),trigger2(param2),trigger3(param3)
     * <br><br>
     *
     * @param objectName name of the object, used in the error message
     * @param triggerValue the complete property value string
     * @return the instance that saves information about this sender trigger info
     */
    public static TriggerReceiverInfo parseTriggerReceiverInfo(final String objectName, String triggerValue)
    {
        // All three sections must exist, otherwise indexing throws; sender and reason lists must
        // have equal length because they are paired by index.
        final String[] indices = triggerValue.split(";");

        final String[] senderIds = indices[0].split(",");
        final String[] reasonIds = indices[1].split(",");

        if (reasonIds.length != senderIds.length)
        {
            throw new IllegalArgumentException("senderIds.length != reasonsIds.length in object:" + objectName);
        }

        final String[] triggerNames = indices[2].split(",");

        final int[] realReasonIds = new int[reasonIds.length];
        for (int i = 0; i < realReasonIds.length; i++)
        {
            realReasonIds[i] = Integer.parseInt(reasonIds[i]);
        }

        return new TriggerReceiverInfo(senderIds, realReasonIds, triggerNames);
    }

    /**
     * Collects all trigger entries from the attached map properties of a game object.
     *
     * @param props to read the trigger info from
     * @return a list that contains all trigger objects of the attached game object
     */
    private ArrayList<String> getAllTriggers(MapProperties props)
    {
        final ArrayList<String> result = new ArrayList<>(2);
        final Iterator<String> keys = props.getKeys();
        while (keys.hasNext())
        {
            final String key = keys.next();
            // Every key starting with the prefix counts, so several trigger definitions can be
            // attached to one object.
            if (key.startsWith("trigger.def"))
            {
                final String val = (String) props.get(key);
                result.add(val);
            }
        }

        result.trimToSize();
        return result;
    }

    protected void addTriggerStuff(MapObject mapObject, GameObject go)
    {
        final ArrayList<String> triggerReceivers = getAllTriggers(mapObject.getProperties());
        // add info to listen onto other trigger senders
        if (!triggerReceivers.isEmpty())
        {
            for (String triggerMetaInfo : triggerReceivers)
            {
                addTriggerReceiver(parseTriggerReceiverInfo(mapObject.getName(), triggerMetaInfo), go);
            }
        }

        // add trigger properties of the sender instance to the game object
        final Optional<String> triggerSenderId = TiledMapProperties.TRIGGER_SENDER_ID.get(mapObject, null);
        final Optional<String> reasonId = TiledMapProperties.TRIGGER_SENDER_REASON.get(mapObject, null);
        final Optional<String> broadcast = TiledMapProperties.TRIGGER_SENDER_BROADCAST.get(mapObject, "true");

        if (triggerSenderId.isPresent())
        {
            final String[] senderIds = triggerSenderId.get().split(",");
            // A sender id without a reason property makes this get fail, since the reason default
            // is null.
            final String[] reasonIds = reasonId.get().split(",");
            if (reasonIds.length != senderIds.length)
            {
                throw new IllegalArgumentException(String.format("%s length != %s length",
                        TiledMapProperties.TRIGGER_SENDER_ID.getKey(),
                        TiledMapProperties.TRIGGER_SENDER_REASON.getKey()));
            }
            final TriggerSystem triggerSystem = new TriggerSystem();
            triggerSystem.setBroadcast(Boolean.parseBoolean(broadcast.get()));

            // support for multiple senders
            for (int i = 0; i < senderIds.length; i++)
            {
                // A bad reason number skips only that sender; the remaining ones are still added.
                try
                {
                    triggerSystem.addSender(senderIds[i], Integer.parseInt(reasonIds[i]));
                }
                catch (NumberFormatException e)
                {
                    GameLogModule.get().log(Level.SEVERE, String.format("NumberFormatException, Object with name %s " +
                                    "or id %s from type %s in level %s", go.getName(), go.getObjectId(),
                            go.getClass().getName(), go.getGameLevel().getName()));
                }
            }
            go.setCmpTriggerSystem(triggerSystem);
        }
    }

    protected void addSpriteStuff(MapObject mapObject, GameObject go)
    {
        final Optional<Float> aniDelay = TiledMapProperties.SPRITE_ANIMATION_DELAY.get(mapObject, 0.0f);
        final Optional<String> texKey = TiledMapProperties.SPRITE_KEY.get(mapObject, null);
        final Optional<String> atlasKey = TiledMapProperties.ATLAS_KEY.get(mapObject, null);
        final Optional<Float> scaleX = TiledMapProperties.SPRITE_SCALE_X.get(mapObject, 1.0f);
        final Optional<Float> scaleY = TiledMapProperties.SPRITE_SCALE_Y.get(mapObject, 1.0f);
        final Optional<Integer> spriteHeight = TiledMapProperties.SPRITE_HEIGHT.get(mapObject, TiledMapVars.DEFAULT_SPRITE_HEIGHT);
        final Optional<Integer> spriteWidth = TiledMapProperties.SPRITE_WIDTH.get(mapObject, TiledMapVars.DEFAULT_SPRITE_WIDTH);
        final Optional<String> spriteFlipX = TiledMapProperties.SPRITE_FLIP_X.get(mapObject, "false");
        final Optional<String> spriteFlipY = TiledMapProperties.SPRITE_FLIP_Y.get(mapObject, "false");
        
        if (atlasKey.isPresent())
        {
            // if only one img/sprite inside the atlas, image index is 0
            final String[] imgIndex = texKey.get().split(",");
            go.loadTextureFromAtlas(atlasKey.get(), aniDelay.get(), imgIndex);
        }
        else if (texKey.isPresent())
        {
            go.loadTexture(texKey.get(), spriteWidth.get(), spriteHeight.get(), aniDelay.get());
        }

        go.setScaleX(scaleX.get());
        go.setScaleY(scaleY.get());
        go.setSpriteFlip(Boolean.parseBoolean(spriteFlipX.get()), Boolean.parseBoolean(spriteFlipY.get()));
    }

    protected void addTriggerReceiver(TriggerReceiverInfo info, GameObject go)
    {
        for (String trigger : info.getTriggers())
        {
            // A trigger entry must look like name(count:p1:p2); without parentheses substring
            // throws before the try block.
            final String trgName = trigger.substring(0, trigger.indexOf("(", 0));

            final String props = trigger.substring(trigger.indexOf("(", 0) + 1, trigger.indexOf(")", 0));
            final String[] params = props.split(":");

            final String clsName;
            // Names without a dot are resolved in the trigger listener package; dotted names are
            // used as full class names.
            if (!trgName.contains("."))
            {
                // leading package
                final String scriptPackageName = AbstractTriggerListener.class.getPackage().getName();
                clsName = scriptPackageName + "." + trgName;
            }
            else
            {
                clsName = trgName;
            }
            try
            {
                // A separate listener instance is created and registered for every sender, paired
                // with the reason at the same index.
                for (int i = 0; i < info.getSenderIds().length; i++)
                {
                    final GameObjectTriggerRegistry.GameObjectTriggerListener listener = ReflectionTool.createInstance(GameObjectTriggerRegistry.GameObjectTriggerListener.class, clsName);

                    // give unnamed objects a random name
                    if (go.getName() == null)
                    {
                        // The random name is only assigned once, so all listeners of the object
                        // share it.
                        go.setName("N/A" + RandomUtil.random(0, Integer.MAX_VALUE));
                    }
                    listener.setId(go.getName());
                    // save the game object inside the listener first
                    listener.setWaitingObject(go);
                    listener.setSenderId(info.getSenderIds()[i]);
                    // parse times out param
                    if (params.length > 0)
                    {
                        // first param is trigger count
                        listener.setTriggerTimes(Integer.parseInt(params[0]));
                    }
                    // skip first param
                    for (int p = 1; p < params.length; p++)
                    {
                        // accept empty params to use a standard value inside the scriptfile
                        if (StringUtils.isNullOrEmpty(params[p]))
                        {
                            listener.setProperty(p - 1, null);
                        }
                        else
                        {
                            // NOTE that the indices MUST start at 0 !!
                            listener.setProperty(p - 1, params[p]);
                        }
                    }
                    // finally register the listener
                    GameObjectTriggerRegistry.get().addTriggerListener(listener, info.getSenderIds()[i], info.getReasons()[i]);
                }
            }
            catch (Exception e)
            {
                GameLogModule.get().log(Level.SEVERE, e);
            }
        }
    }

    protected void addPropertiesStartingBy(String startsWith, Map<String, String> map, MapProperties props)
    {
        final Iterator<String> keys = props.getKeys();
        while (keys.hasNext())
        {
            final String key = keys.next();
            // look if key starts with given string
            if (key.startsWith(startsWith))
            {
                map.put(key, (String) props.get(key));
            }
        }
    }

    /**
     * Adds the attached {@link GameObjectScript} to the {@link GameObject} instance.
     *
     * @param mapObject source where to get the script info
     * @param gameObject the GameObject instance that should have the script
     * @param checkpoint the checkpoint info of this game object or <tt>null</tt> if not needed
     */
    protected void addScript(MapObject mapObject, GameObject gameObject, GameObjectDescription checkpoint)
    {
        final Optional<String> objectScript = TiledMapProperties.GAME_OBJECT_SCRIPT.get(mapObject, null);

        if (objectScript.isPresent())
        {
            // A saved script from a checkpoint takes priority over loading a fresh one, keeping
            // its state; if deserialising yields nothing, the object gets no script.
            if (checkpoint != null && checkpoint.getSerializedScript() != null)
            {
                final ByteArrayInputStream bis = new ByteArrayInputStream(checkpoint.getSerializedScript().toByteArray());
                final Optional<ParceableUtil.Parceable> result = ParceableUtil.deserialize(bis);
                if (result.isPresent())
                {
                    final GameObjectScript serializedScript = (GameObjectScript) result.get();
                    serializedScript.onDeserialize(gameObject);
                    gameObject.setScript(serializedScript);
                }
            }
            else
            {
                final GameObjectScriptLoader factory = new SimpleScriptLoader();
                factory.setPath((String) gameObject.getGameLevel().getGame().getGameProperties().get("script.path"));
                factory.setProtocol("file://");
                final String preScriptFileFlags = objectScript.get();
                try
                {
                    final GameObjectScript script;
                    final ScriptInfo scriptInfo = getScriptInfo(preScriptFileFlags);

                    script = factory.loadScript(scriptInfo.getClassName());
                    // look if we should switch on
                    if (scriptInfo.isScriptActive())
                    {
                        script.activate();
                    }
                    else
                    {
                        script.deactivate();
                    }

                    // preparse script args
                    final String[] scriptProps = scriptInfo.getParams();
                    if (scriptProps != null && scriptProps.length > 1)
                    {
                        // NOTE that it starts at index 1 since index 0 is for
                        // active flag
                        for (int i = 1; i < scriptProps.length; i++)
                        {
                            // accept empty params to use a 'standard' value inside the scriptfile
                            if (!StringUtils.isNullOrEmpty(scriptProps[i]))
                            {
                                // NOTE that the indices MUST start at 0 !!
                                script.setProperty(i - 1, scriptProps[i]);
                            }
                        }
                    }

                    // Parameters are set before preparsing so it sees all values from the map.
                    script.preParseParameters();
                    gameObject.setScript(script);
                }
                catch (Exception e)
                {
                    GameLogModule.get().log(Level.SEVERE, e);
                }
            }
        }
    }

    private ScriptInfo getScriptInfo(final String scriptFileFlags)
    {
        // The script value has the form Name(active:p1:p2); anything not parsed as "true" in the
        // first slot, including an empty one, deactivates the script.
        final String scriptName = scriptFileFlags.substring(0, scriptFileFlags.indexOf("(", 0));
        final String props = scriptFileFlags.substring(scriptFileFlags.indexOf("(", 0) + 1,
                scriptFileFlags.indexOf(")", 0));
        final String[] scriptProps = props.split(":");
        boolean activateScript = true;
        if (scriptProps != null && scriptProps.length >= 0)
        {
            activateScript = Boolean.parseBoolean(scriptProps[0]);
        }

        // build simple name of script class to load
        final String clsName;
        if (!scriptName.contains("."))
        {
            // need package info
            final String scriptPackageName = AbstractGameObjectScript.class.getPackage().getName();
            clsName = scriptPackageName + "." + scriptName;
        }
        else
        {
            clsName = scriptName;
        }
        return new ScriptInfo(clsName, scriptProps, activateScript);
    }

    /**
     * Holds the resolved class name, the raw colon separated parameters including the active flag,
     * and that flag parsed.
     */
    private class ScriptInfo
    {
        private final String[] params;
        private final String className;
        private final boolean scriptActive;

        public ScriptInfo(final String className, final String[] params, boolean scriptActive)
        {
            this.params = params;
            this.className = className;
            this.scriptActive = scriptActive;
        }

        public String getClassName()
        {
            return className;
        }

        public String[] getParams()
        {
            return params;
        }

        public boolean isScriptActive()
        {
            return scriptActive;
        }
    }

    /**
     * Save each property needed to register a trigger receiver to this instance.
     *
     */
    public static class TriggerReceiverInfo
    {
        private final String[] senderIds;
        private final int[] reasons;
        private final String[] triggers;

        public TriggerReceiverInfo(String[] senderIds, int[] reasons, String[] triggers)
        {
            this.senderIds = senderIds;
            this.reasons = reasons;
            this.triggers = triggers;
        }

        public int[] getReasons()
        {
            return reasons;
        }

        public String[] getSenderIds()
        {
            return senderIds;
        }

        public String[] getTriggers()
        {
            return triggers;
        }
    }
}
