/*
 * Pause overlay for the procedural level mode. Each frame it draws a translucent black layer over
 * the whole stage, then a darker centre column, then a scene2d stage. The stage holds a dialog
 * with resume, restart and quit buttons and two sound toggles. initWidgets must run before show,
 * render or resize, because the stage, viewport and dialog are created there. show syncs the
 * toggles with SoundConfigurationState and adds the stage to the game's input dispatcher, and hide
 * removes it. The buttons never switch screens themselves: they ask ProceduralGameState for a new
 * internal state.
 */
package game.mode.procedural.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.SoundConfigurationState;

import java.lang.ref.WeakReference;

/**
 * Allows the user to pause the game
 **/
public class ProceduralPauseMenu implements Screen {
    private boolean initialized = false;
    private boolean showing = false;
    /**
     * Held weakly so this menu does not keep the game state reachable; every access goes through
     * getProceduralGameState, which returns whatever the reference still holds.
     */
    private final WeakReference<ProceduralGameState> refProceduralGameState;
    private ProceduralPauseDialog pauseDialog;
    private OrthographicCamera cam;
    private Viewport viewport;
    private Skin skin;
    private Stage stage;
    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Width in world units of the centre column drawn in renderBackground, also passed to the
     * dialog as its width; with 500 the column spans from 250 left to 250 right of the stage
     * centre.
     */
    private int middleBlackBackgroundWidth = 500;
    /**
     * The alpha given here is replaced by 0.85 in the constructor.
     */
    private final Color bgColorShapeRenderer = new Color(0, 0, 0, 0f);
    private final ShapeRenderer dimmingShapeRenderer = new ShapeRenderer();
    /**
     * renderBackground sets this colour's alpha to alphaDimming on every frame, so the 0.5 given
     * here is never the one drawn.
     */
    private final Color dimmingColor = new Color(0, 0, 0, 0.5f);
    private final float alphaDimming = 0.65f;

    public ProceduralPauseMenu(ProceduralGameState state) {
        bgColorShapeRenderer.a = 0.85f;
        refProceduralGameState = new WeakReference<>(state);
    }

    /**
     * The stage reuses the game's SpriteBatch rather than creating its own. FillViewport keeps the
     * virtual aspect ratio and crops to fill the window. The dialog gets the stage height, which
     * at this point is the virtual height.
     */
    private void initBasics() {
        cam = new OrthographicCamera();

        final float VIRTUAL_HEIGHT = getProceduralGameState().getGame().getVirtualHeight();
        final float VIRTUAL_WIDTH = getProceduralGameState().getGame().getVirtualWidth();

        viewport = new FillViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, cam);
        stage = new Stage(viewport, getProceduralGameState().getGame().getSpriteBatch());
        skin = GameAssets.get().get("uiskin", Skin.class);

        // Create 'Paused' dialog
        pauseDialog = new ProceduralPauseDialog(getProceduralGameState(), getSkin(), middleBlackBackgroundWidth, stage.getHeight());
        pauseDialog.build();

        // The container fills the stage. align(Align.center) replaces the alignment set by
        // bottom() just before it, so centring is what applies. The dialog's children use x
        // offsets around zero, such as -width/2, so they line up on the dialog's origin.
        final Container cont = new Container<>(pauseDialog);
        cont.setFillParent(true);
        cont.bottom();
        cont.align(Align.center);
        getStage().addActor(cont);
    }

    /**
     * Create and initialize all menu widgets.
     * DISCLAIMER: call when all resources are loaded, e.g inside AssetManager's 'finishLoading()'
     */
    public void initWidgets() {
        // Guards against building a second stage and dialog; dispose() clears the flag, but it also
        // releases the shape renderers, so a disposed menu is not drawn again.
        if (!initialized) {
            initBasics();
            // Runs after initBasics so that an override of onInitWidgets can already use getStage
            // and getSkin.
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

    public ProceduralGameState getProceduralGameState() {
        return refProceduralGameState.get();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        // Fails if initWidgets has not run, since pauseDialog is only built there. Adding the
        // stage to the dispatcher is what lets the buttons and toggles receive clicks.
        pauseDialog.show();
        getProceduralGameState().getGame().getInputDispatcher().addProcessor(stage);
        showing = true;
    }

    @Override
    public void render(float delta) {
        // The background is drawn before the stage so the widgets appear on top of the dimming and
        // the column.
        renderBackground();
        stage.act(delta);
        stage.draw();
    }

    private void renderBackground() {
        // Blending is turned on only for the dimming pass, so its alpha of 0.65 darkens the game
        // frame beneath; it is turned off again before the column is drawn.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        dimmingColor.a = alphaDimming;
        dimmingShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        dimmingShapeRenderer.setColor(dimmingColor);
        // Both renderers use the stage camera, so the rectangles are in virtual world units, not
        // pixels.
        dimmingShapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        dimmingShapeRenderer.rect(0, 0, stage.getWidth(), stage.getHeight());
        dimmingShapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColorShapeRenderer);
        shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        // For example, with a stage width of 1280 the column starts at x = 640 - 250 = 390 and is
        // 500 wide, covering the full stage height.
        shapeRenderer.rect(stage.getWidth() / 2f - middleBlackBackgroundWidth / 2, 0, middleBlackBackgroundWidth, stage.getHeight());
        shapeRenderer.end();
    }

    @Override
    public void resize(int width, int height) {
        // centerCamera true puts world (0,0) at the bottom-left corner, which the background
        // rectangles rely on.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        // Without this the pause stage would keep taking input after the menu is hidden.
        getProceduralGameState().getGame().getInputDispatcher().removeProcessor(stage);
        showing = false;
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
        dimmingShapeRenderer.dispose();
        initialized = false;
    }

    /**
     * Hook for subclasses, run once per initialization after the stage and dialog exist.
     */
    protected void onInitWidgets() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public void update(final float delta) {}

    /**
     * Places every actor at an absolute offset from its own origin instead of laying them out in a
     * table, so size changes to one widget do not move the others.
     */
    private class ProceduralPauseDialog extends WidgetGroup {
        private static final int CLICK_SOUND_VOLUME = 1;
        private static final String DEFAULT_BUTTON_CLICK_SOUND = "button_001";
        private final WeakReference<ProceduralGameState> refGameState;
        private final WeakReference<Skin> refSkin;
        private final float width;
        private final float height;
        private CheckBox soundBackGroundMusic;
        private CheckBox soundBackGroundSfx;

        public ProceduralPauseDialog(ProceduralGameState state, Skin skin, float width, float height) {
            refGameState = new WeakReference<>(state);
            refSkin = new WeakReference<>(skin);
            this.height = height;
            this.width = width;
        }

        /**
         * Positions run downward from y = height/2. For height 720: y is 360, the title sits at
         * 260, and currentLabelY becomes 210. Resume then spans 100 to 210, restart spans -21 to
         * 89 (210 - 231), and quit spans -142 to -32 (210 - 352). The factors 2.1 and 3.2 leave an
         * 11-unit gap between buttons.
         */
        public void build() {
            final I18NBundle i18n = GameAssets.get().getBundle("i18n_menu");
            final ProceduralGameState gameState = refGameState.get();
            final Skin skin = refSkin.get();

            final float y = height / 2f;

            final int topYOffset = 100;
            final int labelButtonYPad = 50;

            float currentLabelY = y - topYOffset;

            final Label pauseLabel = new Label(i18n.get("level.pause.pause"), skin, "WhiteLabel48");
            pauseLabel.setPosition(-pauseLabel.getWidth()/2, currentLabelY);
            addActor(pauseLabel);
            currentLabelY -= labelButtonYPad;

            // Resume Button
            final TextButton btnResume = new TextButton(i18n.get("level.pause.resume"), skin, "GreenButton");
            btnResume.setWidth(200);
            btnResume.setHeight(110);
            btnResume.setPosition(-btnResume.getWidth()/2, currentLabelY-btnResume.getHeight());
            addActor(btnResume);

            // Restart Button
            final TextButton btnRestart = new TextButton(i18n.get("level.pause.restart"), skin, "YellowButton");
            btnRestart.setWidth(200);
            btnRestart.setHeight(110);
            btnRestart.setPosition(-btnRestart.getWidth()/2, currentLabelY-btnRestart.getHeight()*2.1f);
            addActor(btnRestart);

            // Quit Button
            final TextButton btnQuit = new TextButton(i18n.get("level.pause.quit"), skin, "RedButton");
            btnQuit.setWidth(200);
            btnQuit.setHeight(110);
            btnQuit.setPosition(-btnQuit.getWidth()/2, currentLabelY-btnQuit.getHeight()*3.2f);
            addActor(btnQuit);

            btnResume.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameMediaPlayer.get().playSfx(DEFAULT_BUTTON_CLICK_SOUND, SoundConfigurationState.get().getSfxVolume());
                    resume();
                }
            });

            btnRestart.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameMediaPlayer.get().playSfx(DEFAULT_BUTTON_CLICK_SOUND, SoundConfigurationState.get().getSfxVolume());
                    restart();
                }
            });

            btnQuit.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameMediaPlayer.get().playSfx(DEFAULT_BUTTON_CLICK_SOUND, SoundConfigurationState.get().getSfxVolume());
                    quit();
                }
            });

            // Continuing the 720 example, currentLabelY drops to 210 - 330 - 100 = -220. The
            // toggles then occupy -335 to -220, and their captions sit at -205 above them.
            currentLabelY -= btnQuit.getHeight() * 3f;
            currentLabelY -= 100; // pad before the sounds settings

            soundBackGroundMusic = new CheckBox("", skin, "MusicButtonGreen");
            soundBackGroundMusic.setWidth(120);
            soundBackGroundMusic.setHeight(115);
            // A checked toggle means music is audible: not muted and volume above zero. show
            // applies the same rule again each time the menu opens.
            soundBackGroundMusic.setChecked(!SoundConfigurationState.get().isMusicMuted() && SoundConfigurationState.get().getMusicVolume() > 0);
            soundBackGroundMusic.setPosition(-soundBackGroundMusic.getWidth() - 50, currentLabelY - soundBackGroundMusic.getHeight());
            soundBackGroundMusic.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundConfigurationState soundState = SoundConfigurationState.get();
                    // When the music volume is zero the mute flag is left as it is; the toggle is
                    // also disabled in show in that case.
                    if (soundState.getMusicVolume() > 0) {
                        if(soundBackGroundMusic.isChecked()){
                            soundState.unmuteMusic();
                        }else{
                            soundState.muteMusic();
                        }
                    }
                    GameMediaPlayer.get().playSfx(DEFAULT_BUTTON_CLICK_SOUND, soundState.getSfxVolume());
                    // Cancelling stops the event from travelling further up the actor tree after
                    // the toggle has been handled here.
                    event.cancel();
                }
            });
            addActor(soundBackGroundMusic);

            final Label bgmLabel = new Label(i18n.get("menu.bgm"), skin, "WhiteLabel16");
            bgmLabel.setPosition(soundBackGroundMusic.getX()+soundBackGroundMusic.getWidth()/2f-bgmLabel.getWidth()/2f, currentLabelY + 15);
            addActor(bgmLabel);

            soundBackGroundSfx = new CheckBox("", skin, "MusicButtonYellow");
            soundBackGroundSfx.setWidth(120);
            soundBackGroundSfx.setHeight(115);
            soundBackGroundSfx.setChecked(!SoundConfigurationState.get().isSfxMuted() && SoundConfigurationState.get().getSfxVolume() > 0);
            soundBackGroundSfx.setPosition(50, currentLabelY - soundBackGroundSfx.getHeight());
            soundBackGroundSfx.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundConfigurationState soundState = SoundConfigurationState.get();
                    // Same rule as the music toggle: with an SFX volume of zero the mute flag is
                    // not touched.
                    if (soundState.getSfxVolume() > 0) {
                        if(soundBackGroundSfx.isChecked()){
                            soundState.unmuteSfx();
                        }else{
                            soundState.muteSfx();
                        }
                    }
                    // Plays the named "jump_002" sound instead of the usual click, at the current
                    // SFX volume.
                    GameMediaPlayer.get().playSfx("jump_002", soundState.getSfxVolume());
                    event.cancel();
                }
            });
            addActor(soundBackGroundSfx);

            final Label sgLabel = new Label(i18n.get("menu.sfx"), skin, "WhiteLabel16");
            sgLabel.setPosition(soundBackGroundSfx.getX() + soundBackGroundSfx.getWidth()/2f - sgLabel.getWidth()/2f, currentLabelY + 15);
            addActor(sgLabel);
        }

        /**
         * Re-reads the sound settings on each opening, so the toggles match changes made while the
         * menu was hidden. A toggle whose volume is zero or below is disabled.
         */
        public void show() {
            soundBackGroundMusic.setChecked(!SoundConfigurationState.get().isMusicMuted() && SoundConfigurationState.get().getMusicVolume() > 0);
            soundBackGroundSfx.setChecked(!SoundConfigurationState.get().isSfxMuted() && SoundConfigurationState.get().getSfxVolume() > 0);

            if(SoundConfigurationState.get().getMusicVolume() <= 0){
                soundBackGroundMusic.setDisabled(true);
            }else{
                soundBackGroundMusic.setDisabled(false);
            }
            if(SoundConfigurationState.get().getSfxVolume() <= 0){
                soundBackGroundSfx.setDisabled(true);
            }else{
                soundBackGroundSfx.setDisabled(false);
            }
        }

        void resume() {
            // Only requests the change; ProceduralGameState decides when the level resumes and
            // hides this menu.
            refGameState.get().requestState(ProceduralGameState.InternalProceduralGameLevelStates.RENDER_LEVEL);
        }

        void quit() {
            // Asks the game state to leave the level; the same request path is used by resume and
            // restart.
            refGameState.get().requestState(ProceduralGameState.InternalProceduralGameLevelStates.QUIT_LEVEL);
        }

        void restart() {
            refGameState.get().requestState(ProceduralGameState.InternalProceduralGameLevelStates.RESTART_LEVEL);
        }
    }
}
