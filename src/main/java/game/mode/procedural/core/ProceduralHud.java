/*
 * Shows the in-run heads-up display of the procedural mode on its own scene2d stage: distance
 * covered, stored record, a pause button and a jump-force bar. The constructor loads the saved
 * level model and builds the widgets, but the stage gets no input until show() adds it to the
 * game's input dispatcher; hide() takes it away again. During play the game state feeds setMeters,
 * addMeter and setJumpForce, and setMeters raises the stored record once the run passes it. hide()
 * saves the model and, when a record was set, posts it to the leaderboard.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.database.GameDatabaseModule;
import game.database.ProceduralLevelModel;
import game.database.ProceduralLevelTable;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.achievement.HardyAchievementIds;
import game.mode.story.core.JumpForceGui;
import game.utils.Optional;

import java.lang.ref.WeakReference;

public class ProceduralHud implements Screen {
    private static final int POS_JUMP_FORCE_BAR_Y = 35;
    private ProceduralLevelModel levelModel;
    private float meter = 0;
    private boolean newRecord = false;
    private boolean playedNewRecordSound = false;

    /**
     * Weak, so the HUD does not keep the game state alive; hide() checks get() for null before
     * using it.
     */
    private final WeakReference<ProceduralGameState> refGameLevelState;
    private final float virtualHeight;
    private final float virtualWidth;
    /**
     * Viewport setup
     */
    private OrthographicCamera cam;
    private Viewport viewport;
    private Stage stage;
    private Skin skin;
    /**
     * GUI elements
     */
    private Label lblMeters;
    private Label lblRecord;
    private JumpForceGui jumpForceGui;

    public ProceduralHud(ProceduralGameState gameState, int maxJumpForce) {
        this.refGameLevelState = new WeakReference<>(gameState);
        this.virtualHeight = gameState.getGame().getVirtualHeight();
        this.virtualWidth = gameState.getGame().getVirtualWidth();

        // Load user data
        loadFromDatabase();
        // A stored record of 0 means there is nothing to beat, so the sound flag starts as already
        // played and passing 0 stays silent.
        if (levelModel.getMeters() == 0) {
            playedNewRecordSound = true;
        }
        cam = new OrthographicCamera();
        viewport = new FitViewport(virtualWidth, virtualHeight, cam);
        // The stage draws with the game's shared sprite batch, which is why render() resets the
        // batch projection first.
        stage = new Stage(viewport, gameState.getGame().getSpriteBatch());
        skin = GameAssets.get().get("uiskin", Skin.class);
        lblMeters = new Label(String.valueOf(meter), skin, "NumberEnabled");
        updateMeters();
        stage.addActor(lblMeters);
        Button pauseButton = new Button(skin, "pause");
        pauseButton.setWidth(80);
        pauseButton.setHeight(80);
        pauseButton.setPosition(25, virtualHeight - pauseButton.getHeight() - 10);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Cancelling stops the click from travelling on to other listeners before the game
                // state is asked to pause.
                event.cancel();
                refGameLevelState.get().requestState(ProceduralGameState.InternalProceduralGameLevelStates.PAUSE_LEVEL);
            }
        });
        stage.addActor(pauseButton);
        // The record label is filled only here and in updateRecord(), which only the constructor
        // calls, so it keeps showing the record loaded at start even when setMeters raises it
        // mid-run.
        lblRecord = new Label(String.valueOf(levelModel.getMeters()), skin, "WhiteLabel28");
        updateRecord();
        stage.addActor(lblRecord);

        // Jump segments
        TextureAtlas itemsAtlas = GameAssets.get().get("items", TextureAtlas.class);
        TextureAtlas.AtlasRegion backgroundJump = itemsAtlas.findRegion("background_jump");
        TextureAtlas.AtlasRegion jumpSegmentDisabled = itemsAtlas.findRegion("jump_segment_disabled");
        TextureAtlas.AtlasRegion jumpSegmentEnabled = itemsAtlas.findRegion("jump_segment_enabled");
        jumpForceGui = new JumpForceGui(backgroundJump, jumpSegmentEnabled, jumpSegmentDisabled, maxJumpForce);
        jumpForceGui.build();
        // Centres the bar horizontally and lifts it off the bottom edge; a 1280-wide stage and a
        // 400-wide background give x = 640 - 200 = 440, and a 60-high background gives y = 30 + 35
        // = 65.
        jumpForceGui.setPosition(stage.getWidth() * 0.5f - jumpForceGui.getBackGroundWidth() * 0.5f, jumpForceGui.getBackGroundHeight() * 0.5f + POS_JUMP_FORCE_BAR_Y);
        stage.addActor(jumpForceGui);
    }

    private void loadFromDatabase() {
        Optional<ProceduralLevelTable> table = GameDatabaseModule.get().getTable(ProceduralLevelTable.class);
        if (table.isPresent()) {
            levelModel = table.get().loadProceduralLevelModel();
        }
    }

    public void update(float delta) {
    }

    @Override
    public void show() {
        refGameLevelState.get().getGame().getInputDispatcher().addProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    public Stage getStage() {
        return stage;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Saved on every hide, whether or not the record changed.
        GameDatabaseModule.get().save(levelModel);
        if (newRecord && refGameLevelState.get() != null) {
            // The record in centimetres, e.g. 12.5 gives 1250 and 40.0 gives 4000, so the
            // leaderboard orders scores as the meters do.
            long statScore = Math.round(levelModel.getMeters() * 100.0);
            GameAchievementModule.get().getGooglePlayServices().publishLeaderboardScore(HardyAchievementIds.LEADERBOARD_ENDLESS_RUN.getId(), statScore);
        }
        ProceduralGameState gameLevelState = refGameLevelState.get();
        if (gameLevelState != null) {
            gameLevelState.getGame().getInputDispatcher().removeProcessor(stage);
        }
    }

    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
        }
        // Clearing the flag means a later hide() does not post the same record again.
        newRecord = false;
    }

    /**
     * Adds to the distance without the record check that setMeters performs, so meters gained here
     * never raise the stored record by themselves.
     */
    public void addMeter(int meter) {
        this.meter += meter;
        updateMeters();
    }

    public float getMeter() {
        return meter;
    }

    /**
     * Only raises the distance, never lowers it. With meter 10 and a record of 11, setMeters(8) is
     * ignored, setMeters(11) shows 11 without a record, and setMeters(12) shows 12, plays the
     * sound once, stores 12 as the record and marks it for the leaderboard.
     */
    public void setMeters(float meters) {
        if (meters > this.meter) {
            this.meter = meters;
            updateMeters();
            if (this.meter > levelModel.getMeters()) {
                playNewRecordAnimation();
                levelModel.setMeters(this.meter);
                newRecord = true;
            }
        }
    }

    private void updateMeters() {
        // String.valueOf on a float always prints a decimal part, so 12 shows as "12.0 m"; the
        // label is placed again near the top centre on every change.
        lblMeters.setText(String.format("%s m", String.valueOf(meter)));
        lblMeters.setPosition(stage.getWidth() * 0.5f, stage.getHeight() - 25f, Align.center);
    }

    private void updateRecord() {
        lblRecord.setText(String.format("Record: %s m", String.valueOf(levelModel.getMeters())));
        lblRecord.setPosition(15, virtualHeight - 150, Align.left);
    }

    public void setJumpForce(int jumpForce) {
        jumpForceGui.setJumpSegmentsEnabled(jumpForce);
    }

    /**
     * The projection is set before drawing because the batch is shared with the game and may still
     * hold another camera's matrix.
     */
    public void render(float delta) {
        stage.getBatch().setProjectionMatrix(stage.getCamera().combined);
        stage.act(delta);
        stage.draw();
    }

    private void playNewRecordAnimation() {
        // The flag limits the sound to one play per HUD, however many times the record is beaten
        // again in the same run.
        if (!playedNewRecordSound) {
            playedNewRecordSound = true;
            GameMediaPlayer.get().playSfx("new_record", 1.0f);
        }
    }
}
