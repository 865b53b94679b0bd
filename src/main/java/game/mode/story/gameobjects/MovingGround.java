/*
 * Game object for ground pieces that simply hands the level and its collision body to the base
 * class.
 */
package game.mode.story.gameobjects;

import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.core.GameLevel;

public class MovingGround extends GameObject {

    public MovingGround(GameLevel gl, Body b2dCollisionBody) {
        super(gl, b2dCollisionBody);
    }

}
