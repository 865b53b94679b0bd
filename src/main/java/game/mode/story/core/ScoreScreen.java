/*
 * Shows the end-of-level score panel by dimming the game behind a dark vertical column and drawing
 * a ShowScoreDialog on its own stage. initWidgets() must run before show() or render(), because it
 * creates the camera, viewport, stage and dialog. show() hands the stage to the game's input
 * dispatcher, starts music and reports the cleared level. update() first flashes random numbers on
 * the score label for 1.5 seconds, then shows the real score from AchievementsCalculator and steps
 * the dialog's reveal animation on every later call. The game level state and level model are held
 * through weak references, so their getters return null once those objects are collected.
 */
package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.SoundConfigurationState;
import game.database.LevelModel;
import game.googleservices.analytics.GameAnalyticsModule;
import game.logging.GameLogModule;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.logging.Level;

public class ScoreScreen implements Screen {
    private ShowScoreDialog showScoreDialog;

    private static final float MAX_SCORE = 9999;
    /**
     * Width in stage units shared by the dark middle column and the dialog, so the dialog's
     * content lines up with the column.
     */
    private int middleBlackBackgroundWidth = 500;
    private final Color bgColorShapeRenderer = new Color(0f,0f,0f,0.85f);
    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    private final ShapeRenderer dimmingShapeRenderer = new ShapeRenderer();
    private final Color dimmingColor = new Color(0f,0f,0f,0.5f);

    /**
     * the camera
     */
    private OrthographicCamera cam;

    /**
     * the viewport
     */
    private Viewport viewport;

    /**
     * the skin
     */
    private Skin skin;

    /**
     * the stage
     */
    private Stage stage;
    /**
     * Overwrites the 0.5 alpha of dimmingColor on every frame, so the game behind is drawn at 0.65
     * black.
     */
    private final float alphaDimming = 0.65f;
    /**
     * Guards initWidgets() so the stage and dialog are built once; dispose() clears it again.
     */
    private boolean initialized = false;
    private boolean showing = false;

    private final Random random;
    /**
     * Milliseconds since the score label last got a random number.
     */
    private float acc = 0;
    /**
     * Milliseconds between two random numbers on the score label.
     */
    private float duration = 25;

    /**
     * Length in milliseconds of the random-number phase before the real score is shown.
     */
    private float animationScoreDuration = 1500f;
    private float accAnimationDuration = 0f;

    /**
     * True until the real score has been computed, so AchievementsCalculator runs only once per
     * screen.
     */
    private boolean calculateScore = true;

    private final WeakReference<GameLevelState> refGameLevelState;
    private WeakReference<LevelModel> refLevelModel;

    /**
     * constructor
     */
    public ScoreScreen(GameLevelState gameLevelState, LevelModel levelModel) {
        super();
        // Seeded from the clock, so the random numbers differ on each run.
        this.random = new Random(System.currentTimeMillis());
        refGameLevelState = new WeakReference<GameLevelState>(gameLevelState);
        refLevelModel = new WeakReference<LevelModel>(levelModel);
    }

    /**
     * initialize basic stuff
     */
    private void initBasics() {
        cam = new OrthographicCamera();
        // The viewport is built from the game's virtual size, so layout is in virtual units
        // whatever the window size is.
        float height = getGameLevelState().getGame().getVirtualHeight();
        float width = getGameLevelState().getGame().getVirtualWidth();
        // set up view port
        viewport = new FitViewport(width, height, cam);
        // create the stage
        stage = new Stage(viewport, getGameLevelState().getGame().getSpriteBatch());
        // get the skin
        skin = GameAssets.get().get("uiskin", Skin.class);
        // The dialog gets the column width and the full stage height as its size.
        showScoreDialog = new ShowScoreDialog(getGameLevelState(), getSkin(), middleBlackBackgroundWidth, stage.getHeight());
        showScoreDialog.setLevelModel(refLevelModel.get());
        showScoreDialog.build();

        // ShowScoreDialog places its children around its own origin (for example x = -width/2) and
        // does not override its preferred size, so centering it in a full-stage container puts
        // that origin at the middle of the screen.
        Container myContainer = new Container(showScoreDialog);
        myContainer.setFillParent(true);
        myContainer.bottom();
        myContainer.align(Align.center);
        getStage().addActor(myContainer);
    }

    /**
     * init the widgets only when necessary
     */
    public void initWidgets() {
        if (!initialized) {
            // initialize basics
            initBasics();
            // initialize widgets
            onInitWidgets();
            initialized = true;
        }
    }

    /**
     * @return the viewport
     */
    public Viewport getViewport() {
        return viewport;
    }

    /**
     * @return the skin
     */
    public Skin getSkin() {
        return skin;
    }

    /**
     * @return the stage
     */
    public Stage getStage() {
        return stage;
    }

    /**
     * @return the main game object
     */
    public GameLevelState getGameLevelState() {
        // Returns null once the level state has been collected; every caller in this class
        // dereferences the result directly.
        return refGameLevelState.get();
    }

    public void setLevelModel(LevelModel levelModel) {
        // Only this screen's reference is replaced; the dialog keeps the model it was given in
        // initBasics().
        refLevelModel = new WeakReference<LevelModel>(levelModel);
    }

    /**
     * initialize the widgets on the input dialog
     */
    protected void onInitWidgets() {
        // initialize the elements of the dialog
    }

    @Override
    public void show() {
        // Fills the achievement text labels from the level model; showScoreDialog exists only
        // after initWidgets().
        showScoreDialog.show();
        // Paired with removeProcessor in hide(), so the dialog's buttons get input only while the
        // screen is shown.
        getGameLevelState().getGame().getInputDispatcher().addProcessor(stage);
        showing = true;
        GameMediaPlayer.get().stopAllMusic();
        GameMediaPlayer.get().playMusic("menu_mystery", false,
                SoundConfigurationState.get().getMusicVolume(), true, null);

        sendMessageLevelCleared();
    }

    @Override
    public void render(float delta) {
        // The background is drawn before the stage, so the dialog appears on top of the dim layer
        // and the column.
        renderBackground();

        // render stage
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    private void renderBackground() {
        // The dimming pass turns blending on, and it is switched off again after the middle column,
        // so the column's 0.85 alpha blends as well.
        if (alphaDimming > 0.0f) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // render the dimming rectangle
            dimmingColor.a = alphaDimming;
            dimmingShapeRenderer.begin(ShapeType.Filled);
            dimmingShapeRenderer.setColor(dimmingColor);
            // Uses the stage camera, so the rectangle covers the whole virtual area set by the
            // FitViewport.
            dimmingShapeRenderer.setProjectionMatrix(stage.getCamera().combined);
            dimmingShapeRenderer.rect(0, 0, stage.getWidth(), stage.getHeight());
            dimmingShapeRenderer.end();
        }
//      Render black area in the middle
        shapeRenderer.begin(ShapeType.Filled);
        shapeRenderer.setColor(bgColorShapeRenderer);
        shapeRenderer.setProjectionMatrix(stage.getViewport().getCamera().combined);
        // Centres the column. With a stage width of 1080, x = 540 - 250 = 290, so the column spans
        // 290 to 790.
        shapeRenderer.rect(stage.getWidth()/2 - middleBlackBackgroundWidth/2, 0, middleBlackBackgroundWidth,stage.getHeight());
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera, so stage coordinates keep starting at the lower-left
        // corner after a resize.
        viewport.update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        getGameLevelState().getGame().getInputDispatcher().removeProcessor(stage);
        showing = false;
    }

    @Override
    public void dispose() {
        // The stage and both shape renderers are disposed, and the flag is cleared so initWidgets()
        // builds the stage and dialog again; the screen is not rendered after this.
        stage.dispose();
        shapeRenderer.dispose();
        dimmingShapeRenderer.dispose();
        initialized = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Update the simulation
     *
     * @param deltaTime : elapsed time in seconds
     */
    public void update(float deltaTime) {
        // Both accumulators count milliseconds. At 60 fps a frame adds about 16.7 ms, so acc
        // passes 25 every second frame and the label changes roughly every 33 ms.
        acc += deltaTime * 1000;
        accAnimationDuration += deltaTime * 1000;
        // Both comparisons are strict, so on a frame where accAnimationDuration is exactly 1500
        // neither branch runs.
        if (acc > duration && accAnimationDuration < animationScoreDuration) {
            // nextInt(9000) yields 0 to 8999, so the label always shows a four-digit number from
            // 1000 to 9999.
            showScoreDialog.getLblScore().setText(String.valueOf(random.nextInt(9000) + 1000));
            acc = 0;
        } else if (accAnimationDuration > animationScoreDuration) {
            if (calculateScore) {
                int score = updateAchievementsOnDialog();
                showScoreDialog.getLblScore().setText(String.valueOf(score));
                calculateScore = false;
            }
            // Runs in the same call that set calculateScore to false, so the reveal animation
            // starts on the frame the real score appears.
            if (!calculateScore) {
                updateAnimation(deltaTime);
            }
        }
    }

    private void updateAnimation(float deltaTime) {
        showScoreDialog.updateAnimation(deltaTime);
    }

    private int updateAchievementsOnDialog() {
        // Set the achievements
        LevelModel levelModel = refLevelModel.get();
        // The result carries both the score shown on the label and the achievement bitfield that
        // the dialog's animation reads.
        AchievementsCalculator.AchievementResult result = AchievementsCalculator.calculator.calculateAchievements(levelModel);
        // Only stores the bitfield; nothing appears until updateAnimation() advances the dialog's
        // states.
        showScoreDialog.showAchievements(result.achievements);
        return result.score;
    }

    /**
     * Logs the cleared level and reports it to analytics.
     */
    void sendMessageLevelCleared() {
        GameLevel gameLevel = getGameLevelState().getGameLevel();

        // The HUD's text form becomes both the log message and the analytics payload.
        String message = gameLevel.getHud().toString();
        String levelName = gameLevel.getName();

        GameLogModule.get().log(Level.INFO, "LevelCleared:" + message);
        // The level name is sent in the form "Level:<name>" next to the HUD text.
        GameAnalyticsModule.get().getAnalytics().sendMessage("level.cleared", "level.stuff",
                message , String.format("Level:%s", levelName));

    }
}
