/*
 * Moves a game-world camera after a target point, closing a fixed fraction of the gap each update
 * and keeping the view inside the level rectangle. A view offset shifts the followed point;
 * setOffset changes it at once, requestOffset walks it to a new value at a set speed, and the
 * w/s/a/d keys nudge it. Whenever the camera moves, its matrices, lower-left corner and viewport
 * rectangle are refreshed and the update handler is told. Zoom changes are refused once the zoomed
 * view would cover more area than the level.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.InputState;
import game.logging.GameLogModule;
import game.utils.MathUtils;
import game.utils.OnAction;

import java.util.logging.Level;

public class ProceduralLevelCam {
    /**
     * Step of the current update along each axis, only meaningful between its calculation and use
     * inside update().
     */
    private float moveCamX, moveCamY;
    private OnAction<ProceduralLevelCam> onUpdateHandler;
    /**
     * Set when the position changed in this update and cleared by updateCamera().
     */
    private boolean camDirty = false;
    private final Vector2 camPosOffset = new Vector2(0, 0);
    private Vector2 leftBottomCorner = new Vector2(0, 0);
    /**
     * Fraction of the gap to the target closed per update; 0.1 closes a tenth each time, 1 snaps
     * onto the target.
     */
    private float diffAdaption = 0.1f;
    private boolean firstUpdate = true;
    private final Vector2 requestedCamOffset = new Vector2(0, 0);
    private float requestedCamOffsetVelocityX = 3.0f, requestedCamOffsetVelocityY = 3.0f;
    private boolean offsetMoveRight = false;
    private boolean offsetMoveTop = false;
    private boolean isCamOffsetRequested = false;
    private float virtualWidth, virtualHeight, levelHeight, levelWidth;
    private float levelArea;
    private final OrthographicCamera cam;
    private final Viewport viewport;
    private final Rectangle rectViewport;

    public ProceduralLevelCam(float virtualWidth, float virtualHeight, float levelWidth, float levelHeight) {
        this.virtualWidth = virtualWidth;
        this.virtualHeight = virtualHeight;
        this.levelHeight = levelHeight;
        this.levelWidth = levelWidth;
        // Kept for the area limit in zoom() and setZoom().
        levelArea = this.levelHeight * this.levelWidth;
        this.cam = new OrthographicCamera();
        this.viewport = new FitViewport(virtualWidth, virtualHeight, cam);
        // Centring the camera puts its position at the middle of the virtual size, the starting
        // point from which update() follows the target.
        this.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        this.viewport.apply();
        // Holds the starting view until the first camera move overwrites it.
        this.rectViewport = new Rectangle(0, 0, virtualWidth, virtualHeight);
    }

    public float getDiffAdaption() {
        return diffAdaption;
    }

    public void setDiffAdaption(float diffAdaption) {
        this.diffAdaption = diffAdaption;
    }

    /**
     * Places the camera at the given point; the matrices follow on the next camera update.
     */
    public void setPosition(float x, float y) {
        cam.position.set(x, y, cam.position.z);
    }

    public void setOffset(float offsetX, float offsetY) {
        camPosOffset.x = offsetX;
        camPosOffset.y = offsetY;
    }

    /**
     * Direction flags and speeds are fixed at request time; speeds are taken as magnitudes because
     * the direction comes from comparing current and requested offsets. For example offset x 0,
     * requested 20 and velX -4 move the x offset right by 4 per update, 4, 8 up to 20, and the
     * request ends on the update after it arrives.
     */
    public void requestOffset(float requestedOffsetX, float requestedOffsetY, float velX, float velY) {
        requestedCamOffset.set(requestedOffsetX, requestedOffsetY);
        requestedCamOffsetVelocityX = Math.abs(velX);
        requestedCamOffsetVelocityY = Math.abs(velY);
        isCamOffsetRequested = true;
        if (camPosOffset.x > requestedCamOffset.x) {
            offsetMoveRight = false;
        } else {
            offsetMoveRight = true;
        }
        if (camPosOffset.y > requestedCamOffset.y) {
            offsetMoveTop = false;
        } else {
            offsetMoveTop = true;
        }

    }

    public OrthographicCamera getCam() {
        return cam;
    }

    public Vector2 getCamPosOffset() {
        return camPosOffset;
    }

    public void setOnUpdateHandler(OnAction<ProceduralLevelCam> onUpdateHandler) {
        this.onUpdateHandler = onUpdateHandler;
    }

    public float getX() {
        return cam.position.x;
    }

    public float getY() {
        return cam.position.y;
    }

    /**
     * Returns the live field, which changes with each camera move.
     */
    public Vector2 getLeftBottomCorner() {
        return leftBottomCorner;
    }

    public Rectangle getRectViewport() {
        return rectViewport;
    }

    public void update(float delta, Vector2 target) {
        if (firstUpdate) {
            // Refreshed on the first update too, so the viewport takes the screen size as it is
            // once play begins and re-centres the camera.
            viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            firstUpdate = false;
        }
        checkInput();
        if (isCamOffsetRequested) {
            // The request ends only when the rounded distance is zero, so an offset that lands on
            // the target still takes one more update to clear the flag.
            float disCamOffset = MathUtils.round(camPosOffset.dst(requestedCamOffset), 2);
            if (disCamOffset != 0) {
                if (offsetMoveTop) {
                    // Each step moves by the whole velocity, clamped at the target, so the last
                    // step lands on it and the request ends.
                    if (camPosOffset.y < requestedCamOffset.y) camPosOffset.y = Math.min(camPosOffset.y + requestedCamOffsetVelocityY, requestedCamOffset.y);
                } else {
                    if (camPosOffset.y > requestedCamOffset.y) camPosOffset.y = Math.max(camPosOffset.y - requestedCamOffsetVelocityY, requestedCamOffset.y);
                }
                if (offsetMoveRight) {
                    if (camPosOffset.x < requestedCamOffset.x) camPosOffset.x = Math.min(camPosOffset.x + requestedCamOffsetVelocityX, requestedCamOffset.x);
                } else {
                    if (camPosOffset.x > requestedCamOffset.x) camPosOffset.x = Math.max(camPosOffset.x - requestedCamOffsetVelocityX, requestedCamOffset.x);
                }
            } else {
                isCamOffsetRequested = false;
            }
        }
        // Step towards target plus offset, scaled by diffAdaption; target x 500, camera x 400,
        // offset 20 and diffAdaption 0.1 give a step of 12.
        moveCamX = (target.x - cam.position.x + camPosOffset.x) * diffAdaption;
        moveCamY = (target.y - cam.position.y + camPosOffset.y) * diffAdaption;
        // Half the visible size in world units, so a zoom of 2 doubles the span the bounds check
        // must fit.
        final float camWidthHalf = (cam.viewportWidth * cam.zoom) * 0.5f;
        final float camHeightHalf = (cam.viewportHeight * cam.zoom) * 0.5f;
        final float camLeftSide = cam.position.x - camWidthHalf + moveCamX;
        final float camRightSide = cam.position.x + camWidthHalf + moveCamX;
        final float camTopSide = cam.position.y + camHeightHalf + moveCamY;
        final float camBottomSide = cam.position.y - camHeightHalf + moveCamY;
        // If the stepped view would cross a border, the camera is first pushed in by the overshoot
        // and then still takes the step, which lands that edge exactly on the border; with half
        // width 400, x 405 and step -10 the left edge would be -5, so x goes to 410 and then 400,
        // putting the left edge at 0.
        if (camLeftSide < 0) {
            cam.position.x += Math.abs(camLeftSide);
            camDirty = true;
        }
        if (camRightSide > levelWidth) {
            cam.position.x -= Math.abs(camRightSide - levelWidth);
            camDirty = true;
        }
        if (camTopSide > levelHeight) {
            cam.position.y -= Math.abs(camTopSide - levelHeight);
            camDirty = true;
        }
        if (camBottomSide < 0) {
            cam.position.y += Math.abs(camBottomSide);
            camDirty = true;
        }
        // In this branch both axes take their full step, including an axis whose edges were not
        // crossed.
        if (camDirty) {
            cam.position.x += moveCamX;
            cam.position.y += moveCamY;
        }

        // Without a border crossing each axis moves on its own, and only when its whole step keeps
        // both of its edges inside the level; otherwise that axis stays where it is for this
        // update.
        if (!camDirty) {
            if (cam.position.x + camWidthHalf + moveCamX <= levelWidth
                    && cam.position.x - camWidthHalf + moveCamX >= 0) {
                cam.position.x += moveCamX;
                camDirty = true;
            }
            if (cam.position.y + camHeightHalf + moveCamY <= levelHeight
                    && cam.position.y - camHeightHalf + moveCamY >= 0) {
                cam.position.y += moveCamY;
                camDirty = true;
            }
        }
        // Matrices and derived rectangles are rebuilt only after a move, so an update with no
        // movement also skips the handler.
        if (camDirty) {
            updateCamera(camWidthHalf, camHeightHalf);
        }
    }

    /**
     * Uses the half sizes measured before the move, which still hold because neither zoom nor
     * viewport size changes inside update().
     */
    private void updateCamera(float camWidthHalf, float camHeightHalf) {
        cam.update();
        leftBottomCorner.x = cam.position.x - camWidthHalf;
        leftBottomCorner.y = cam.position.y - camHeightHalf;
        rectViewport.x = leftBottomCorner.x;
        rectViewport.y = leftBottomCorner.y;
        rectViewport.height = cam.viewportHeight * cam.zoom;
        rectViewport.width = cam.viewportWidth * cam.zoom;
        camDirty = false;
        // The handler runs after the corner and rectangle are current, so it can read them.
        if (onUpdateHandler != null) {
            onUpdateHandler.run(this);
        }
    }

    public float getZoom() {
        return cam.zoom;
    }

    /**
     * Applies the change only if the zoomed view area stays within the level area; with an 800 by
     * 480 view (384000) and a 1600 by 960 level (1536000), zoom 2 gives 384000 * 4 = 1536000 and
     * is accepted, while 2.1 is refused and the zoom stays as it was.
     */
    public void zoom(float amount, Vector2 targetPosition) {
        final float zoom = cam.zoom + amount;
        final float viewportArea = cam.viewportWidth * cam.viewportHeight;
        if ((viewportArea * zoom * zoom) <= levelArea)
            cam.zoom = zoom;
    }

    /**
     * Same area limit as zoom(), but taking an absolute value instead of a change.
     */
    public void setZoom(float zoom, Vector2 targetPosition) {
        final float viewportArea = cam.viewportWidth * cam.viewportHeight;
        if ((viewportArea * zoom * zoom) <= levelArea)
            cam.zoom = zoom;
    }

    /**
     * Turns a world point into screen pixels with the camera, then scales it to the virtual
     * resolution and rounds; on a 1920-wide screen with a 1280-wide virtual size, a projected x of
     * 960 becomes 640. The vector is changed in place.
     */
    public void projectVirtualScreen(Vector3 screenCoordinates) {
        cam.project(screenCoordinates);
        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();
        float projectedToVirtualX = virtualWidth * (screenCoordinates.x / screenWidth);
        float projectedToVirtualY = virtualHeight * (screenCoordinates.y / screenHeight);
        screenCoordinates.x = MathUtils.round(projectedToVirtualX, 0);
        screenCoordinates.y = MathUtils.round(projectedToVirtualY, 0);
    }

    public void resize(int width, int height) {
        this.viewport.update(width, height, true);
    }

    /**
     * Each of w, s, a or d moves the offset by 5 and shifts the camera by the same amount at once,
     * so the view jumps instead of easing over; the character is consumed so one key press is
     * applied only once.
     */
    private void checkInput() {
        char typedCharacter = InputState.get().getCharacter();
        if (typedCharacter == 'w') {
            InputState.get().consumeCharacter();
            // Removing the old offset and adding the new one moves the camera by exactly the
            // change of 5 units.
            cam.position.y -= camPosOffset.y;
            getCamPosOffset().y += 5;
            cam.position.y += camPosOffset.y;
            cam.update();
            GameLogModule.get().log(Level.INFO,
                    "CamOffset:" + camPosOffset.toString());
        } else if (typedCharacter == 's') {
            InputState.get().consumeCharacter();
            cam.position.y -= camPosOffset.y;
            getCamPosOffset().y -= 5;
            cam.position.y += camPosOffset.y;
            cam.update();
            GameLogModule.get().log(Level.INFO,
                    "CamOffset:" + camPosOffset.toString());
        } else if (typedCharacter == 'a') {
            InputState.get().consumeCharacter();
            cam.position.x -= camPosOffset.x;
            getCamPosOffset().x -= 5;
            cam.position.x += camPosOffset.x;
            cam.update();
            GameLogModule.get().log(Level.INFO,
                    "CamOffset:" + camPosOffset.toString());
        } else if (typedCharacter == 'd') {
            InputState.get().consumeCharacter();
            cam.position.x -= camPosOffset.x;
            getCamPosOffset().x += 5;
            cam.position.x += camPosOffset.x;
            cam.update();
            GameLogModule.get().log(Level.INFO,
                    "CamOffset:" + camPosOffset.toString());
        }
    }

}
