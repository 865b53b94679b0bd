/*
 * Game over screen. On the first initWidgets it builds a stage that uses a FitViewport sized to
 * the game's virtual resolution and the game's sprite batch, and adds a centered "Game Over"
 * label. show and hide add and remove the stage as an input processor of the game's dispatcher.
 * Each render clears to black, draws the stage and adds delta to a timer; once the timer passes
 * showTime seconds, the level state is set to EXIT_WITHOUT_SAVING. initWidgets has to run before
 * show, render, resize or dispose, since they all use the stage it creates.
 */
package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;

import java.lang.ref.WeakReference;

public class GameOverDialog implements Screen {


    private OrthographicCamera cam;
    private Stage stage;
    private Skin skin;
    private Viewport viewport;
    /**
     * Held weakly, so getGameLevelState returns null once the state has been collected.
     */
    private final WeakReference<GameLevelState> refGameLevelState;

    private boolean initialized = false;
    private boolean showing = false;

    private float accShowTime = 0;
    /**
     * How long the dialog stays up, in seconds, before it asks the level state to exit.
     */
    private float showTime = 3;

    public GameOverDialog(GameLevelState state) {
        this.refGameLevelState = new WeakReference<GameLevelState>(state);
    }


    public Viewport getViewport() {
        return viewport;
    }


    private void initBasics() {
        this.cam = new OrthographicCamera();
        float height = this.getGameLevelState().getGame().getVirtualHeight();
        float width = this.getGameLevelState().getGame().getVirtualWidth();
        this.viewport = new FitViewport(width, height, cam);
        // The stage draws with the game's shared sprite batch rather than creating its own.
        this.stage = new Stage(this.viewport, this.getGameLevelState().getGame().getSpriteBatch());
        this.skin = GameAssets.get().get("uiskin", Skin.class);

        Label gameOverLabel = new Label("Game Over", this.skin, "WhiteLabel48");
        Container<Label> labelContainer = new Container<Label>(gameOverLabel);
        labelContainer.setFillParent(true);
        // The container fills the stage, and its label is aligned to the bottom and then centered.
        labelContainer.bottom();
        labelContainer.align(Align.center);
        this.getStage().addActor(labelContainer);
    }


    public void initWidgets() {
        // The guard makes repeated calls do nothing until dispose clears the flag.
        if (!this.initialized) {
            this.initBasics();
            this.onInitWidgets();
            this.initialized = true;
        }
    }

    /**
     * Runs after initBasics, so subclasses can already use the stage and skin here.
     */
    protected void onInitWidgets() {
        // override for some widgets
    }


    public Skin getSkin() {
        return skin;
    }


    public Stage getStage() {
        return stage;
    }

    public GameLevelState getGameLevelState() {
        return this.refGameLevelState.get();
    }


    public boolean isShowing() {
        return showing;
    }

    //---------------------------------------------------------
    //               s c r e e n
    //---------------------------------------------------------


    @Override
    public void show() {
        this.getGameLevelState().getGame().getInputDispatcher().addProcessor(this.stage);
        this.showing = true;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // Uses the framework's frame time clamped to 1/30 s, not the delta parameter, so one long
        // frame advances the stage's actions by at most 1/30 s.
        this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        this.stage.draw();

        this.accShowTime += delta;
        // Example: at 0.016 s per frame, the timer passes 3 s after about 188 frames, and from
        // then on every render sets the exit state again.
        if (this.accShowTime > this.showTime) {
            this.getGameLevelState().setInternalState(
                GameLevelState.InternalGameLevelStates.EXIT_WITHOUT_SAVING
            );
        }
    }


    public void update(float delta) {
        // override method, if needed!
    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centers the camera on the new viewport.
        this.stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        // ignore ...
    }

    @Override
    public void resume() {
        // ignore ...
    }

    @Override
    public void hide() {
        this.showTime = 0f;
        this.getGameLevelState().getGame().getInputDispatcher().removeProcessor(this.stage);
        this.showing = false;
    }

    @Override
    public void dispose() {
        this.stage.dispose();
        // Clearing the flag lets a later initWidgets build a fresh stage.
        this.initialized = false;
    }
}
