/*
 * Holds a damage value for a Box2D-backed game object; damage starts at Integer.MAX_VALUE until
 * setDamage changes it.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.physics.box2d.Body;

import game.debug.Debuggable;
import game.mode.story.core.GameLevel;

public class SimpleEnemy extends GameObject {
	
	private int damage = Integer.MAX_VALUE;
	
	// Instance should be created by a factory
	public SimpleEnemy(GameLevel gameLevel, Body body) {
		super(gameLevel, body);
		
	}
	
	@Debuggable
	public void setDamage(int value){
		this.damage = value;
	}
	
	@Debuggable
	public int getDamage(){
		return this.damage;
	}
}
