/*
 * Shows a settings panel over a dimmed background and keeps every option in the
 * "hardy.preferences" store. initWidgets must run once before show, render or resize, because it
 * creates the stage, skin and dialog. When the dialog is built it reads the preferences, writes
 * any missing flags and pushes the stored volumes into SoundConfigurationState. Each widget
 * listener then writes its own key back and flushes. The reset button clears the whole store and
 * calls invalidateDialog, which builds a fresh dialog from the default values. show and hide add
 * the stage to the game's input dispatcher and remove it again.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.SoundConfigurationState;
import game.googleservices.analytics.GameAnalyticsModule;
import game.logging.GameLogModule;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class SettingsDialog implements Screen {

    private boolean initialized = false;
    private boolean showing = false;
    private OrthographicCamera cam;
    private Stage stage;
    private Skin skin;
    private Viewport viewport;
    /**
     * Fixed at 0.65 and copied into dimmingColor.a on every frame, so the 0.5 alpha given to
     * dimmingColor is never used for drawing.
     */
    private final float alphaDimming;
    /**
     * The menu state is held weakly, so getGameMenuState returns null once it has been collected.
     */
    private final WeakReference<GameMenuState> refGameMenuState;
    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Width in world units of the centred dark strip. The dialog also derives w from it, for
     * example 500 / 3 = 166 in integer division.
     */
    private int middleBlackBackgroundWidth = 500;
    private final Color bgColorShapeRenderer = new Color(0.0f, 0.0f, 0.0f, 0.85f);
    private final ShapeRenderer dimmingShapeRenderer = new ShapeRenderer();
    private final Color dimmingColor = new Color(0,0,0,0.5f);
    private Container<DialogWidgets> dialogContainer;
    private DialogWidgets dialog;

    public SettingsDialog(GameMenuState refGameMenuState) {
        this.alphaDimming = 0.65f;
        this.refGameMenuState = new WeakReference<>(refGameMenuState);
    }

    /**
     * Order matters here: skin is assigned before DialogWidgets.build, because build calls getSkin
     * for every widget. The stage shares the game's SpriteBatch, and its world size is the game's
     * virtual size.
     */
    private void initBasics() {
        cam = new OrthographicCamera();
        float vWidth = getGameMenuState().getGame().getVirtualWidth();
        float vHeight = getGameMenuState().getGame().getVirtualHeight();
        viewport = new FitViewport(vWidth, vHeight, cam);
        stage = new Stage(viewport, getGameMenuState().getGame().getSpriteBatch());
        skin = GameAssets.get().get("uiskin", Skin.class);
        this.dialog = new DialogWidgets(getStage().getWidth(), getStage().getHeight());
        this.dialog.build();
        dialogContainer = new Container<>(dialog);
        dialogContainer.setFillParent(true);
        // align(Align.center) replaces the alignment that bottom() just set, so the dialog ends up
        // centred.
        dialogContainer.bottom();
        dialogContainer.align(Align.center);
        getStage().addActor(dialogContainer);
    }

    public void update(float delta){
    }

    /**
     * The initialized flag makes repeated calls reuse the existing stage. dispose sets it back to
     * false, so the next call rebuilds the camera, stage and dialog.
     */
    public void initWidgets() {
        if (!initialized) {
            initBasics();
            onInitWidgets();
            initialized = true;
        }
    }

    /**
     * Hook that runs once, right after initBasics and before initialized is set; it does nothing
     * here.
     */
    protected void onInitWidgets() {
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

    public boolean isShowing() {
        return showing;
    }

    /**
     * Adds the stage to the input dispatcher so its widgets get touches, and sends one analytics
     * event each time the screen is shown.
     */
    @Override
    public void show() {
        getGameMenuState().getGame().getInputDispatcher().addProcessor(stage);
        this.showing = true;
        this.sendMessage();
    }

    @Override
    public void render(float delta) {
        renderBackground();
        // Actors advance by the frame time reported by Gdx.graphics, not by the delta argument.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    /**
     * Draws in two passes, both in stage world coordinates. The first is a translucent black
     * rectangle over the whole stage, using alpha blending. The second is the centred strip. For
     * example, a stage 1280 wide puts the strip from x = 390 to x = 890.
     */
    private void renderBackground(){
        // alpha blending
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        dimmingColor.a = alphaDimming;
        dimmingShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        dimmingShapeRenderer.setColor(dimmingColor);
        dimmingShapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        dimmingShapeRenderer.rect(0,0, stage.getWidth(), stage.getHeight());
        dimmingShapeRenderer.end();
        // Blending is switched off before the strip is drawn, so the strip is written without
        // mixing with what lies beneath it.
        Gdx.gl.glDisable(GL20.GL_BLEND);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColorShapeRenderer);
        shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        // middleBlackBackgroundWidth / 2 is integer division: 500 gives 250.
        shapeRenderer.rect(stage.getWidth() / 2.0f - middleBlackBackgroundWidth / 2,
                0,
                middleBlackBackgroundWidth,
                stage.getHeight());
        shapeRenderer.end();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so world (0,0) stays at the bottom-left of the fitted
        // viewport.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Takes the stage out of the input dispatcher so hidden widgets get no input; showing
        // turns false for isShowing.
        getGameMenuState().getGame().getInputDispatcher().removeProcessor(stage);
        showing = false;
    }

    @Override
    public void dispose() {
        // Disposes the stage and the two ShapeRenderers; the dialog is not rendered after this.
        this.dialog.clear();
        this.stage.dispose();
        this.shapeRenderer.dispose();
        this.dimmingShapeRenderer.dispose();
        this.initialized = false;
    }

    /**
     * Detaches the old container and dialog, then builds a new DialogWidgets that reads the
     * preferences again. After a reset it therefore shows the defaults: both volumes at 0.5,
     * vibration on, touch buttons off, tips on. The stage must already exist.
     */
    public void invalidateDialog(){
        if (dialogContainer!=null){
            dialogContainer.remove();
            getStage().getActors().removeValue(dialogContainer, true);
        }
        if (dialog != null){
            dialog.remove();
            dialog = null;
        }
        this.dialog = new DialogWidgets(getStage().getWidth(), getStage().getHeight());
        this.dialog.build();
        dialogContainer = new Container<>(dialog);
        dialogContainer.setFillParent(true);
        dialogContainer.bottom();
        dialogContainer.align(Align.center);
        getStage().addActor(dialogContainer);

    }

    /**
     * Inner widget group that lays out the title and the options table at fixed offsets from its
     * own origin. It uses the outer class's skin, strip width and invalidateDialog. The width and
     * height are fixed when it is constructed.
     */
    public class DialogWidgets extends WidgetGroup {

        private final float height;
        private final float width;

        public DialogWidgets(float width, float height) {
            this.height = height;
            this.width = width;
        }


        public void build() {
            final I18NBundle bundle = GameAssets.get().getBundle("i18n_menu");
            //Preferences
            final Preferences pref = Gdx.app.getPreferences("hardy.preferences");

            // Each missing flag is written with its default and flushed at once. The defaults
            // match the getBoolean fallbacks below. The volume keys are not written here; they
            // fall back to 0.5 when read.
            if (!pref.contains("hardy.pref.vib")){
                final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                p.putBoolean("hardy.pref.vib", true);
                p.flush();
            }
            if (!pref.contains("hardy.pref.show.touchbuttons")){
                final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                p.putBoolean("hardy.pref.show.touchbuttons", false);
                p.flush();
            }
            if (!pref.contains("hardy.pref.show.tipps")){
                final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                p.putBoolean("hardy.pref.show.tipps", true);
                p.flush();
            }


            final float sfxVolume = pref.getFloat("hardy.pref.sfx", 0.5f);
            final float musicVolume = pref.getFloat("hardy.pref.bgm", 0.5f);
            final boolean vibrate = pref.getBoolean("hardy.pref.vib", true);
            final boolean touchButtons = pref.getBoolean("hardy.pref.show.touchbuttons", false);
            final boolean showTipps = pref.getBoolean("hardy.pref.show.tipps", true);

            // Runs on every build, so a rebuild after reset also sets the live music and effect
            // volumes back to 0.5.
            SoundConfigurationState.get().setMusicVolume(musicVolume);
            SoundConfigurationState.get().setSfxVolume(sfxVolume);

            final int w = middleBlackBackgroundWidth / 3;
            float titleYOffset = 80;
            // The title sits 80 units below half the group height; a height of 720 gives y = 280.
            // Its x is minus half the label width, which centres it on the group's origin.
            float yPos = height / 2.0f - titleYOffset;

            final Label lblTitle = new Label(bundle.get("menu.settings"), getSkin(), "WhiteLabel48");
            lblTitle.setPosition(-1.0f * (lblTitle.getWidth() / 2.0f), yPos);
            this.addActor(lblTitle);

            //Additional offset
            float xPos = 5.0f;
            yPos = -55.0f;
            final Table table = new Table();
            table.setPosition(xPos, yPos);
            // DialogWidgets.this.getHeight() is the actor's current height from WidgetGroup, not
            // the height field given to the constructor.
            table.setHeight(DialogWidgets.this.getHeight() * 0.75f);

            this.addActor(table);

            final Label lblMusic = new Label(bundle.get("menu.bgm"), getSkin(), "WhiteLabel28");
            table.add(lblMusic).left();

            // The range is 0 to 1 in steps of 0.025, which gives 41 positions. It matches the 0 to
            // 1 volume values that are stored.
            final Slider sliderBackgroundMusic = new Slider(0.0f, 1.0f, 0.025f, false, getSkin(), "hardy-slider-horizontal");
            // The value is set before the listener is added, so loading the stored volume does not
            // trigger a write back.
            sliderBackgroundMusic.setValue(musicVolume);
            sliderBackgroundMusic.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Runs on every step while the slider is dragged: it applies the volume live,
                    // then stores it and flushes.
                    SoundConfigurationState.get().setMusicVolume(sliderBackgroundMusic.getValue());
                    final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                    p.putFloat("hardy.pref.bgm", sliderBackgroundMusic.getValue());
                    p.flush();
                }
            });

            table.add(sliderBackgroundMusic).width(280.0f).padBottom(5.0f);
            table.row();

            final Label lblSfx = new Label(bundle.get("menu.sfx"), getSkin(), "WhiteLabel28");
            table.add(lblSfx).left();

            final Slider sliderSfx = new Slider(0.0f, 1.0f, 0.025f, false, getSkin(), "hardy-slider-horizontal");
            sliderSfx.setValue(sfxVolume);
            sliderSfx.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundConfigurationState.get().setSfxVolume(sliderSfx.getValue());
                    final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                    p.putFloat("hardy.pref.sfx", sliderSfx.getValue());
                    p.flush();
                }
            });

            table.add(sliderSfx).width(280.0f).padBottom(5.0f);
            table.row();


            final Label lblVibrate = new Label(bundle.get("menu.force.feedback"), getSkin(), "WhiteLabel28");
            table.add(lblVibrate).left();
            final CheckBox chkVibrate = new CheckBox("", getSkin(), "YesNo01");
            // The check state is set before the listener is attached, so no analytics event is
            // sent for the stored value.
            chkVibrate.setChecked(vibrate);
            chkVibrate.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                    p.putBoolean("hardy.pref.vib", chkVibrate.isChecked());
                    p.flush();
                    // Sends the new state after it has been stored, for example "User turned
                    // ForceFeedback to false".
                    sendMessageStateButtons("ForceFeedback", chkVibrate.isChecked());
                }
            });

            table.add(chkVibrate).width(100.0f).height(100.0f).padBottom(5.0f);
            table.row();

            table.add(new Label(bundle.get("menu.show.touch.buttons"), getSkin(), "WhiteLabel28")).left();
            final CheckBox chkTouchButtons = new CheckBox("", getSkin(), "YesNo01");
            chkTouchButtons.setChecked(touchButtons);
            chkTouchButtons.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                    p.putBoolean("hardy.pref.show.touchbuttons", chkTouchButtons.isChecked());
                    p.flush();
                    sendMessageStateButtons("TouchButtons", chkTouchButtons.isChecked());
                }
            });

            table.add(chkTouchButtons).width(100.0f).height(100.0f).padBottom(5.0f);
            table.row();

            table.add(new Label(bundle.get("menu.show.tipps"), getSkin(), "WhiteLabel28")).left();
            final CheckBox chkShowTipps = new CheckBox("", getSkin(), "YesNo01");
            chkShowTipps.setChecked(showTipps);
            chkShowTipps.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                    p.putBoolean("hardy.pref.show.tipps", chkShowTipps.isChecked());
                    p.flush();
                    sendMessageStateButtons("ShowTipps", chkShowTipps.isChecked());
                }
            });

            table.add(chkShowTipps).width(100.0f).height(100.0f).padBottom(5.0f);
            table.row();


            //CLEAR PREFERENCES
            table.add(new Label(bundle.get("menu.clear.preferences"), getSkin(), "WhiteLabel28")).left();
            final TextButton btnReset = new TextButton(bundle.get("menu.reset"), getSkin(), "YellowButton");
            btnReset.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameLogModule.get().log(Level.INFO, "Options clicked");
                    final Preferences p = Gdx.app.getPreferences("hardy.preferences");
                    // clear removes every key in this store, the volumes included.
                    // invalidateDialog then replaces this button's own dialog with a fresh one.
                    p.clear();
                    p.flush();
                    invalidateDialog();
                }
            });

            table.add(btnReset).width(150.0f).height(82.0f).padBottom(5.0f);

        }
    }

    void sendMessage() {
        GameAnalyticsModule.get().getAnalytics().sendMessage("SettingsScreen", "settings.used", "menu.stuff", "User used settings");
    }

    /**
     * String.valueOf gives "true" or "false" in the message, for example "User turned ShowTipps to
     * true".
     */
    void sendMessageStateButtons(String name, boolean state) {
        GameAnalyticsModule.get().getAnalytics().sendMessage("SettingsScreen", "settings.used", "menu.stuff", String.format("User turned %s to %s", name, String.valueOf(state)));
    }
}
