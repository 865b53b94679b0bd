/*
 * Shows a pop-up that displays a block of wrapped text in a slowly scrolling pane over a dimmed
 * screen, with a Back button that closes it. initWidgets builds the camera, viewport, stage and
 * the inner DialogWidgets group once. show and hide add and remove the stage from the game's input
 * dispatcher. Each frame, update advances the text scroll, and render paints the dimming layer and
 * a dark centre strip before drawing the stage. Both the Back button and cancel report completion
 * through the OnFinish callback with a null result, but only Back also removes the pop-up from the
 * menu state.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.utils.OnFinish;

import java.lang.ref.WeakReference;

public class TextDialog implements PopUp<Void> {

    /**
     * Added to the pane's vertical scroll on every update call and not scaled by delta, so at 60
     * calls a second the text moves 30 units a second.
     */
    private static final float SCROLL_INCREMENT = 0.5f;
    private static final int STARTING_Y_SCROLL = 0;
    private OnFinish<Void> callback;
    private OrthographicCamera cam;
    private DialogWidgets dialog;
    private Skin skin;
    private Stage stage;
    private Viewport viewport;
    private boolean initialized = false;
    private boolean showing = false;
    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Width in stage units of the dark strip drawn behind the text, a little wider than the
     * 450-unit text pane built in initBasics.
     */
    private int middleBlackBackgroundWidth = 500;
    private final Color bgColorShapeRenderer = new Color(0, 0, 0, 0.85f);
    private final ShapeRenderer dimmingShapeRenderer = new ShapeRenderer();
    private final Color dimmingColor = new Color(0, 0, 0, 0.5f);
    /**
     * Written into dimmingColor's alpha on every background render, so the dimming layer is drawn
     * at 0.65 rather than the 0.5 it is created with.
     */
    private final float alphaDimming = 0.65f;
    private String textToShow;

    /**
     * Held weakly so the dialog does not by itself keep the menu state reachable; every accessor
     * below dereferences it directly.
     */
    private final WeakReference<GameMenuState> refGameMenuState;

    public TextDialog(GameMenuState refMenu) {
        textToShow = "";
        this.refGameMenuState = new WeakReference<>(refMenu);
    }

    private void initBasics() {
        // The FitViewport over the game's virtual size scales the stage to any window while
        // keeping its aspect ratio, and the stage reuses the game's sprite batch instead of
        // creating its own.
        cam = new OrthographicCamera();
        float w = refGameMenuState.get().getGame().getVirtualWidth();
        float h = refGameMenuState.get().getGame().getVirtualHeight();
        viewport = new FitViewport(w, h, cam);
        stage = new Stage(viewport, getGameMenuState().getGame().getSpriteBatch());
        skin = GameAssets.get().get("uiskin", Skin.class);

        // The skin must be looked up before build, because build reads it for the label and button
        // styles; the group is 450 units wide and as tall as the stage.
        dialog = new DialogWidgets(450, stage.getHeight());
        dialog.build();
        Container<DialogWidgets> container = new Container<>(dialog);
        // Filling the parent lets the container position the dialog group relative to the whole
        // stage, and the group's children are placed by fixed offsets from the group's origin.
        container.setFillParent(true);
        container.bottom();
        container.align(Align.center);
        getStage().addActor(container);
    }

    public void initWidgets() {
        // Setup runs only once until dispose clears the flag; the onInitWidgets hook runs after
        // the stage and dialog exist, so an override can use them.
        if (!initialized) {
            initBasics();
            onInitWidgets();
            initialized = true;
        }
    }

    public Viewport getViewport() {
        return viewport;
    }

    public Skin getSkin() {
        return skin;
    }

    public Stage getStage() {
        return stage;
    }

    public GameMenuState getGameMenuState() {
        return refGameMenuState.get();
    }

    /**
     * Inner group that reads the outer dialog's textToShow and skin when built, and owns the
     * label, its scroll pane and the Back button.
     */
    public class DialogWidgets extends WidgetGroup {
        private Label lblText;
        private ScrollPane scrollPane;
        private final float height;
        private final float width;

        public DialogWidgets(float width, float height) {
            this.height = height;
            this.width = width;
        }

        public void build() {
            // The label takes the text current at build time; later changes arrive through
            // setTextToShow.
            lblText = new Label(textToShow, TextDialog.this.skin, "WhiteLabel28");
            lblText.setWidth(width);
            lblText.setWrap(true);
            // The label has a fixed width and wraps, so long text grows taller than the pane, and
            // that extra height is what update scrolls through.
            scrollPane = new ScrollPane(lblText);
            scrollPane.setPosition(-width / 2f, -250);
            scrollPane.setWidth(width);
            scrollPane.setHeight(height);
            this.addActor(scrollPane);
            TextButton back = new TextButton("Back", skin, "RedButton");
            back.setWidth(200);
            back.setHeight(109);
            back.setPosition(11, -351);
            this.addActor(back);

            back.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The pop-up is removed before the callback runs, so the callback sees the
                    // menu without this dialog.
                    getGameMenuState().removePopUp(TextDialog.this);
                    if (callback != null) {
                        callback.onFinish(null);
                    }
                }
            });
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * this method add the stage to the current active input processor to listen for any Input
     */
    @Override
    public void show() {
        // initWidgets must have run first, or the stage is still null when it is registered for
        // input.
        getGameMenuState().getGame().getInputDispatcher().addProcessor(this.stage);
        showing = true;
    }

    /**
     * advances the scroll position of the text a little on every update
     */
    @Override
    public void update(float delta) {
        // Needs the dialog built by initWidgets; each call moves the text by SCROLL_INCREMENT.
        dialog.scrollPane.setScrollY(dialog.scrollPane.getScrollY() + SCROLL_INCREMENT);
    }

    /**
     * here we render the window and the background
     *
     * @param delta since the last rendering -> in seconds
     */

    @Override
    public void render(float delta) {
        // The background is drawn first so the stage's widgets appear on top of the dimming and
        // the strip.
        renderBackground();
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    private void renderBackground() {
        // Alpha blending is turned on only for the dimming rectangle and turned off again before
        // the strip is drawn.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        dimmingColor.a = alphaDimming;
        dimmingShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        dimmingShapeRenderer.setColor(dimmingColor);
        dimmingShapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        // Covers the whole stage in stage coordinates, because the projection comes from the stage
        // camera.
        dimmingShapeRenderer.rect(0, 0, stage.getWidth(), stage.getHeight());
        dimmingShapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColorShapeRenderer);
        shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        // The strip is centred horizontally; with a stage 1280 wide it starts at 640 - 250 = 390
        // and spans to 890, using the integer half of 500.
        shapeRenderer.rect(stage.getWidth() / 2 - middleBlackBackgroundWidth / 2, 0, middleBlackBackgroundWidth, stage.getHeight());
        shapeRenderer.end();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera on the viewport after each resize.
        stage.getViewport().update(width, height, true);
    }

    /**
     * here we deregister the stage from the input dispatcher
     */
    @Override
    public void hide() {
        getGameMenuState().getGame().getInputDispatcher().removeProcessor(this.stage);
        showing = false;
    }

    @Override
    public void dispose() {
        // Stage and the two ShapeRenderers are disposed; the dialog is not rendered after this.
        dialog.clear();
        stage.dispose();
        shapeRenderer.dispose();
        dimmingShapeRenderer.dispose();

        // Clearing the flag lets a later initWidgets call build a new camera, stage and dialog.
        initialized = false;
    }

    public void setTextToShow(String textToShow) {
        // The dialog must already be built by initWidgets, because the label is updated directly.
        this.textToShow = textToShow;
        updateTextToShow();
    }

    private void updateTextToShow() {
        dialog.lblText.setText(textToShow);
    }

    @Override
    public void setOnFinish(OnFinish<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
        // Unlike the Back button, this only notifies the callback and leaves removing the pop-up
        // to the caller.
        if (callback != null) {
            callback.onFinish(null);
        }
    }

    // Initialize all the widgets to defaults state
    protected void onInitWidgets() {

    }
}
