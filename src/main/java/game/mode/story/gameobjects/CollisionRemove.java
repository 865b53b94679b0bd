package game.mode.story.gameobjects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import game.logging.GameLogModule;
import game.mode.story.core.GameLevel;

import java.util.logging.Level;

/**
 * A generic extension of the {@link GameObject} class. Currently this class is mainly used
 * for simple box2d collision detection for removing the map object from the world
 * if it touches the static map body. 
 */
public class CollisionRemove extends GameObject {

	/**
	 * Create a new collision remove object.
	 * 
	 * @param level the current {@link GameLevel} this object belongs to
	 * @param body the place holder {@link Body} for this object
	 */
	public CollisionRemove(GameLevel level, Body body) {
		super(level, body);
	}
	
	/**
	 * Flags whatever begins touching this object for removal, whatever its type. It logs the other
	 * object's name, or its class name when it has none.
	 */
	@Override
	protected void onBeginContact(Contact contact, GameObject other) {
		// just remove the actual object from the world
		GameLogModule.get().log(
				Level.INFO, 
				"Removed object "+ (other.getName()!=null?other.getName():other.getClass().getName()));
		other.setRemovalFalg();
	}

}
