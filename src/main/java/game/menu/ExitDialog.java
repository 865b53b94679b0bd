/*
 * Shows an exit confirmation over the game menu, with a dimmed backdrop, a dark central strip, an
 * animated character, a title, and Yes/No buttons. initWidgets builds the stage on the game's
 * shared sprite batch, along with the widget and both animations, and it must run before show,
 * render or resize, which all use that stage. show and hide add and remove the stage from the
 * game's input dispatcher and flip the showing flag. Each frame, update runs the idle timer that
 * swaps in the blinking animation, and render draws the background, then the current frame, then
 * the stage. Yes sets the menu state to QUIT, and No calls the menu state's backKey.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.animation.Animation;
import game.core.GameAssets;
import game.logging.GameLogModule;
import game.utils.OnFinish;
import game.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;

public class ExitDialog implements Screen {

    private OrthographicCamera cam;

    private boolean initialized = false;
    private boolean showing = false;
    private Skin skin;
    private Stage stage;
    private Viewport viewport;

    /**
     * Held weakly, so the dialog does not keep the menu state reachable; the menu state must
     * outlive any use of the dialog, because getGameMenuState results are dereferenced directly.
     */
    private final WeakReference<GameMenuState> refGameMenuState;

    private ExitDialogWidget exitDialog;

    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Width in world units of the dark strip drawn centered behind the dialog. build also uses it,
     * and it is integer-halved when drawn.
     */
    private int middleBlackBackgroundWidth = 500;
    private final Color bgColorShapeRenderer = new Color(0, 0 , 0, 0.85f);

    private final ShapeRenderer dimmingShapeRenderer = new ShapeRenderer();
    private final Color dimmingColor = new Color( 0, 0 , 0, 0.5f);
    /**
     * Written into dimmingColor on every renderBackground call, so the dim is drawn at 0.65 alpha
     * rather than the colour's initial 0.5.
     */
    private final float alphaDimming = 0.65f;

    public ExitDialog(GameMenuState state) {
        refGameMenuState = new WeakReference<GameMenuState>(state);
    }

    protected void onInitWidgets() {}

    /**
     * The stage must exist before the widget is built, because the widget's size is read from it.
     * The animations are loaded last, and hardyAnimation must be set before the first render.
     */
    private void initBasics(){
        cam = new OrthographicCamera();

        float w = refGameMenuState.get().getGame().getVirtualWidth();
        float h = refGameMenuState.get().getGame().getVirtualHeight();

        viewport = new FitViewport(w, h, cam);

        stage = new Stage(viewport, getGameMenuState().getGame().getSpriteBatch());
        skin =   GameAssets.get().get("uiskin", Skin.class);

        // The stage's world size equals the virtual width and height given to the FitViewport.
        exitDialog = new ExitDialogWidget(stage.getWidth(), stage.getHeight());
        exitDialog.build();

        // ***************************
        // **** dialog layout ********
        // ***************************
        Container container = new Container(exitDialog);
        container.setFillParent(true);
        container.bottom();
        // Container.align replaces the alignment set by bottom(), so the widget ends up centered,
        // and build positions its children relative to that origin.
        container.align(Align.center);

        getStage().addActor(container);

        // ******************************
        // **** Hardy Animation *********
        // ******************************
        loadAnimation(NO_ANIMATION, "hary_crying", 256, 256, 1.f, -1);
        // Blinking frames last 0.02 s each. The -1 play count is replaced with 1 or 2 each time
        // updateAnimation starts a blink.
        loadAnimation(ANIMATION_IDLE_001, "hary_crying_blinking", 256, 256, 0.02f, -1);

        // Starts on the static crying sheet, which is a real animation with 1-second frames, even
        // though it is stored under NO_ANIMATION.
        hardyAnimation = animations.get(NO_ANIMATION);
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
     * Idempotent; dispose() resets it, but also releases the ShapeRenderers, so a disposed dialog
     * is not shown again.
     */
    public void initWidgets(){
        if(initialized)
            return;

        initBasics();

        // Runs after initBasics, so overrides can already use the stage and skin.
        onInitWidgets();

        initialized = true;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        // Touches reach the Yes/No buttons only while the stage is registered here; hide removes
        // the same stage.
        getGameMenuState().getGame().getInputDispatcher().addProcessor(stage);
        showing = true;
    }

    /**
     * render only draws the current frame, so the owner must call update each frame for the
     * character to animate.
     */
    public void update(float delta){
        updateAnimation(delta);
    }

    @Override
    public void render(float delta) {

        // Order matters: the background first, then the character through its own batch begin/end,
        // then the stage, so the labels and buttons sit on top of the sprite.
        renderBackground();

        exitDialog.render(delta);

        stage.act(delta);
        stage.draw();
    }

    private void renderBackground() {
        // Blending is on only for the dim pass so the menu shows through at 0.65 alpha. It is
        // disabled before the strip, so the strip's 0.85 alpha has no effect and the strip is
        // drawn solid black.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        dimmingColor.a = alphaDimming;
        dimmingShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        dimmingShapeRenderer.setColor(dimmingColor);
        dimmingShapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        dimmingShapeRenderer.rect(0, 0, stage.getWidth(), stage.getHeight());
        dimmingShapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColorShapeRenderer);
        shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        // Centers the strip horizontally; for example, on a 1280-wide stage, 640 − 250 puts it
        // from x 390 to 890, over the full stage height.
        shapeRenderer.rect(stage.getWidth() / 2f - middleBlackBackgroundWidth / 2, 0,
                middleBlackBackgroundWidth, stage.getHeight());
        shapeRenderer.end();
    }

    @Override
    public void resize(int width, int height) {
        // Re-centering the camera keeps positions computed from the stage's world size in place
        // after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void hide() {
        getGameMenuState().getGame().getInputDispatcher().removeProcessor(stage);
        showing = false;
    }

    @Override
    public void dispose() {
        // Releases the stage and the two ShapeRenderers; the dialog is not rendered after this.
        stage.dispose();
        shapeRenderer.dispose();
        dimmingShapeRenderer.dispose();
        initialized = false;
    }

    /**
     * Declared as an inner class so it can read the outer hardyAnimation, skin and strip width.
     */
    public class ExitDialogWidget extends WidgetGroup{
        private final float width;
        private final float height;

        private float posXHardyAnimaton = 0;

        public ExitDialogWidget(float width, float height){
            this.height = height;
            this.width = width;
        }

        /**
         * Draws outside the stage's own draw pass, borrowing the stage's batch, so it must not be
         * called while that batch is already begun.
         */
        public void render(float delta){
            TextureRegion tr = hardyAnimation.getFrame();

            // Computed on the first render and then cached, with 0 meaning "not yet computed". It
            // centers on the sheet texture's width.
            if(posXHardyAnimaton == 0)
                posXHardyAnimaton = (getStage().getWidth() / 2f) - (tr.getTexture().getWidth() / 2);

            Batch batch = getStage().getBatch();

            batch.begin();
                // The y position is fixed at 300 world units, whatever the stage height.
                batch.draw(tr, posXHardyAnimaton, 300);
            batch.end();
        }

        /**
         * Positions are local to the centered widget. For a 720-high stage, the title sits at y
         * 260 and the buttons 550 below it at y −290.
         */
        public void build(){
            I18NBundle i18NBundle = GameAssets.get().getBundle("i18n_menu");
            final int padding = 10;

            int thirdBackgroundWidth = middleBlackBackgroundWidth / 3;

            float posY = height / 2f - (padding * 10);

            String leavingHardy = i18NBundle.get("menu.exit.leaving.hardy");
            Label lblTitle = new Label(leavingHardy, skin, "WhiteLabel48");
            lblTitle.setPosition(-lblTitle.getWidth()/2f, posY);
            addActor(lblTitle);

            posY -= (padding * 55);

            String yes = i18NBundle.get("menu.yes");
            TextButton yesButton = new TextButton( yes, getSkin(), "RedButton");
            yesButton.setWidth(200);
            yesButton.setHeight(110);
            // Yes ends 10 units left of the origin and No starts 10 units right of it, leaving a
            // 20-unit gap centered under the title.
            yesButton.setPosition(-yesButton.getWidth() - padding, posY);
            addActor(yesButton);

            String no = i18NBundle.get("menu.no");
            TextButton noButton = new TextButton( no, getSkin(), "GreenButton");
            noButton.setWidth(200);
            noButton.setHeight(110);
            noButton.setPosition(padding, posY);
            addActor(noButton);

            yesButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    getGameMenuState().setState(GameMenuState.InternalGameMenuStates.QUIT);
                }
            });

            noButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    getGameMenuState().backKey();
                }
            });
        }
    }

    // ******************************************
    // ******************************************
    // **** ANIMATION STUFF *********************
    // ******************************************
    // ******************************************
    public final String NO_ANIMATION = "no.animation";
    public final String ANIMATION_IDLE_001 = "idle_001";
    /**
     * Never used as a key in animations. It only marks, in currentPlayingAnimation, that the blink
     * loaded under ANIMATION_IDLE_001 is playing, so onFinish knows to revert.
     */
    public final String ANIMATION_IDLE = "idle";

    private final Random random = RandomUtil.random;
    private final HashMap<String, Animation> animations = new HashMap<String, Animation>();
    private String currentPlayingAnimation = NO_ANIMATION;
    private Animation hardyAnimation;
    /**
     * Milliseconds. Starting at 1000 against the 2000 threshold means the first blink comes after
     * about one second.
     */
    private int accIdle = 1000;
    private int durationIdle = 2000;
    private int randomResult = 0;

    /**
     * Every loaded animation shares this listener. It acts only when the blink ends, rewinding it
     * to frame 0 and switching back to the static sheet, so the idle timer can start the blink
     * again.
     */
    private OnFinish<Animation> onFinishAnimation = new OnFinish<Animation>() {
        @Override
        public void onFinish(Animation who) {
            if(currentPlayingAnimation.equals(ANIMATION_IDLE) ) {
                who.setFrame(0);

                hardyAnimation = animations.get(NO_ANIMATION);
                currentPlayingAnimation = NO_ANIMATION;
            }
        }
    };

    /**
     * Splits only the first row of the sheet; a 1024×256 sheet with 256×256 frames gives 4 frames.
     * An exception while splitting or building is logged with the texture key, and the name is
     * left out of the map.
     */
    public void loadAnimation(String animationName, String spriteTextureName, int frameWidth, int frameHeight, float duration, int timesToPlay){
        GameAssets assets = GameAssets.get();
        Texture t =assets.get(spriteTextureName, Texture.class);

        try{
            TextureRegion[] frames = TextureRegion.split(t, frameWidth, frameHeight)[0];

            Animation anim = new Animation(frames, duration);
            anim.setTimesToPlay(timesToPlay);
            anim.setOnFinish(onFinishAnimation);

            animations.put(animationName, anim);
        }catch(Exception e){
            GameLogModule.get().log(Level.SEVERE, e, String.format("Tried using texture key %s", spriteTextureName));
        }


    }

    public void updateAnimation(float delta){
        // Converts seconds to whole milliseconds; a delta of 0.016 adds 16.
        accIdle = (int)(accIdle + (delta * 1000));

        // Each time the counter passes 2000 it resets. A blink, played once or twice, starts only
        // when the static sheet is showing; otherwise the timer just restarts.
        if(accIdle > durationIdle){
            if(currentPlayingAnimation.equals(NO_ANIMATION) ) {
                hardyAnimation = animations.get(ANIMATION_IDLE_001);
                currentPlayingAnimation = ANIMATION_IDLE;
                hardyAnimation.setTimesToPlay(random.nextInt(2) + 1);
            }

            accIdle = 0;
        }

        // The null check covers a name whose load failed.
        if(hardyAnimation != null && hardyAnimation.hasFrames()){
            hardyAnimation.update(delta);
        }
    }
}
