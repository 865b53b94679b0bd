/*
 * Adapts a scene2d WidgetGroup to the ObjectAccessor interface so animation code can read and
 * change its position, scale and rotation. The group is held through a weak reference. Every
 * getter returns -1 once the group is gone, and every setter or mover then does nothing. dispose
 * removes the group from its parent and drops the reference.
 */
package game.menu;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import game.animation.ObjectAccessor;

import java.lang.ref.WeakReference;

public class WidgetGroupAccessor implements ObjectAccessor {
    private final WeakReference<WidgetGroup> refGroup;

    public WidgetGroupAccessor(WidgetGroup group) {
        this.refGroup = new WeakReference<>(group);
    }

    @Override
    public float getX() {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            return group.getX();
        } else {
            // -1 marks a collected group, but it cannot be told apart from a real coordinate of
            // -1.
            return -1;
        }
    }

    @Override
    public float getY() {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            return group.getY();
        } else {
            return -1;
        }
    }

    @Override
    public float getScale() {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            // Only the X scale is reported, while setScale below applies the value to both axes.
            return group.getScaleX();
        } else {
            return -1;
        }
    }

    @Override
    public float getAngle() {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            return group.getRotation();
        } else {
            return -1;
        }
    }

    @Override
    public void setY(float y) {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.setY(y);
        }
    }

    @Override
    public void setX(float x) {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.setX(x);
        }
    }

    @Override
    public void setScale(float scale) {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.setScale(scale);
        }
    }

    @Override
    public void setAngle(float angle) {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.setRotation(angle);
        }
    }

    @Override
    public void rotate(float degrees) {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.rotateBy(degrees);
        }
    }

    @Override
    public void moveBy(float amountX, float amountY) {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.moveBy(amountX, amountY);
        }
    }

    @Override
    public void dispose() {
        WidgetGroup group = refGroup.get();
        if (group != null) {
            group.remove();
            // Clearing the reference makes every later call take the null branch.
            refGroup.clear();
        }
    }
}
