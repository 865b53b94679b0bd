package game.mode.story.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import game.core.InputState;

/**
 * A basic class used to provide information about touch input on the whole screen for each input (left/right).
 *
 */
public class TouchButtonsScreenRenderer implements Disposable
{
    private final ShapeRenderer renderer = new ShapeRenderer();

    private final Color bgColorTouchRenderer = new Color(0, 1, 1, 0.25f);
    private boolean showTouchFeatureOn = true;

    private final float untouchedAlpha = 0.35f;
    private final float touchedAlpha = 0.85f;

    private float leftAlpha = untouchedAlpha;
    private float rightAlpha = untouchedAlpha;

    private final float startingRadius = 60;
    private final Matrix4 projectionMatrix;
    private final float y_pos;
    private final int x_pos = 45;
    private final float rightPos;
    private final float leftPos;

    /**
     * Constructs a instance of <tt>{@link TouchButtonsScreenRenderer}</tt> with a given view projection
     * matrix and screen size of the game
     *
     * @param projectionMatrix whose touch areas represents
     * @param screenWidth of the game
     * @param screenHeight of the game
     */
    public TouchButtonsScreenRenderer(Matrix4 projectionMatrix, float screenWidth, float screenHeight)
    {
        this.projectionMatrix = projectionMatrix;

        // The indicators sit at 60% of the screen height; with a 100-wide screen, centres land at
        // 45+60=105 on the left and width-105 on the right, so each circle keeps a 45 unit margin
        // from its edge.
        y_pos = screenHeight * 0.6f;
        rightPos = screenWidth - startingRadius - x_pos;
        leftPos = x_pos + startingRadius;
    }

    /**
     * Sets the info that touch is enabled and touch areas should be rendered.
     *
     * @param showTouchFeatureOn <tt>{@code true}</tt> for rendering the touch areas, otherwise <tt>{@code false}</tt>
     */
    public void setShowTouchFeatureOn(boolean showTouchFeatureOn)
    {
        this.showTouchFeatureOn = showTouchFeatureOn;
    }

    /**
     * Checks if the touch feature should be rendered.
     *
     * @return <tt>{@code true}</tt> if the touch areas should be rendered, otherwise <tt>{@code false}</tt>
     */
    public boolean isShowTouchFeatureOn()
    {
        return showTouchFeatureOn;
    }

    /**
     * Renders the touch feature.
     *
     * @param delta frame time (not used)
     */
    public void render(float delta)
    {
        renderScreenTouch(delta);
    }

    /**
     * Renders the <tt>{@link ShapeRenderer}</tt> on the touched screen area for both left and right touch areas.
     *
     * @param delta frame time (not used)
     */
    private void renderScreenTouch(float delta)
    {
        final InputState state = InputState.get();
        boolean leftBtnPressed = false;
        boolean rightBtnPressed = false;
        // Desktop reads the first mouse/pointer buttons while Android reads screen halves; on any
        // other platform both flags stay false and both sides render untouched.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            leftBtnPressed = state.isLeftDown(0);
            rightBtnPressed = state.isRightDown(0);
        }
        else if (Gdx.app.getType() == Application.ApplicationType.Android)
        {
            leftBtnPressed = state.isScreenTouchedLeftPart();
            rightBtnPressed = state.isScreenTouchedRightPart();
        }

        // Left wins when both are pressed, so only one side is ever highlighted per frame.
        if (leftBtnPressed)
        {
            leftAlpha = touchedAlpha;
            rightAlpha = untouchedAlpha;
        }
        else if (rightBtnPressed)
        {
            leftAlpha = untouchedAlpha;
            rightAlpha = touchedAlpha;
        }
        else
        {
            leftAlpha = untouchedAlpha;
            rightAlpha = untouchedAlpha;
        }

        // Work on copies so the fading below does not change the stored per-side alphas for the
        // next frame.
        float leftA = leftAlpha;
        float rightA = rightAlpha;

        // Blending must be on for the translucent alpha values to show; it is switched off again
        // after drawing.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        renderer.begin(ShapeRenderer.ShapeType.Line);
        Gdx.gl.glLineWidth(10);
        renderer.setColor(bgColorTouchRenderer);

        renderer.setProjectionMatrix(projectionMatrix);
        // Four concentric rings shrink by 15 each (60, 45, 30, 15) and fade by 0.15 each; touched
        // side gives 0.70, 0.55, 0.40, 0.25, untouched 0.20, 0.05, then clamps to 0.05.
        for (int i = 0; i < 4; i++)
        {
            leftA -= 0.15f;
            rightA -= 0.15f;
            // The shared colour object is mutated per ring, so its alpha after this method is
            // whatever the last ring used.
            bgColorTouchRenderer.a = leftA;
            if (bgColorTouchRenderer.a < 0)
            {
                bgColorTouchRenderer.a = 0.05f;
            }
            renderer.setColor(bgColorTouchRenderer);
            renderer.circle(leftPos, y_pos, startingRadius - i * 15);

            bgColorTouchRenderer.a = rightA;
            if (bgColorTouchRenderer.a < 0)
            {
                bgColorTouchRenderer.a = 0.05f;
            }
            renderer.setColor(bgColorTouchRenderer);
            renderer.circle(rightPos, y_pos, startingRadius - i * 15);
        }
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    @Override
    public void dispose()
    {
        renderer.dispose();
    }
}
