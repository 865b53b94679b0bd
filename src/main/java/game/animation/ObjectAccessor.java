package game.animation;

import com.badlogic.gdx.utils.Disposable;

/**
 * Gives an animation access to the position, scale and angle of an object it moves.
 */
public interface ObjectAccessor extends Disposable {
	/**
	 * Units are those of the wrapped object; AnimateObjectPhysics treats a y below -100 as off
	 * screen.
	 */
	float getX();

	float getY();

	float getScale();

	float getAngle();

	void setX(float x);

	void setY(float y);

	void setScale(float scale);

	void setAngle(float angle);

	void rotate(float degrees);

	void moveBy(float amountX, float amountY);
}
