/*
 * Shows a randomly chosen splash image with a progress bar under it. create must be called first:
 * it registers one of four images with GameAssets under a single key and builds the stage. render
 * polls until the image has loaded, adds it to the stage once, and then draws the image and the
 * bar on each frame. The bar fills in proportion to the value passed to setProgress.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.Game;
import game.core.GameAssets;
import game.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.Random;

public class SplashScreen implements Screen {

    /**
     * The fixed asset key that the chosen image is registered under, whichever file was picked.
     */
    private static final String SPLASH_001 = "splash_001";
    private static final String IMAGE_EXTENSION = ".jpg";
    private Texture tex;
    private Stage stage;
    private WeakReference<Game> refGame;
    private OrthographicCamera cam;
    private Viewport viewport;

    private float progress=0.0f;
    private float xPosProgressBar, yPosProgressBar;
    private final float widthProgressBar = 400.0f;
    private final float heightProgressBar = 5.0f;
    private final float heightBackgroundProgressBar = 5.0f;
    private final ShapeRenderer shapeRenderer;
    private final Random random;

    public SplashScreen() {
        shapeRenderer = new ShapeRenderer();
        random = RandomUtil.random;
    }

    public void create(Game game) {
        this.refGame = new WeakReference<>(game);

        // nextInt(4) returns 0 to 3; for example, 2 maps to "splash/Splash_2.jpg".
        int imgId = random.nextInt(4);

        GameAssets.get().map(1, SPLASH_001, "splash/Splash_" + String.valueOf(imgId) + IMAGE_EXTENSION, Texture.class, false);
        cam = new OrthographicCamera();
        viewport = new FitViewport(game.getVirtualWidth(), game.getVirtualHeight(), cam);
        stage = new Stage(viewport, game.getSpriteBatch());
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // y is 5% of the viewport's screen height in pixels, while x is in world units: a world
        // width of 1280 gives 640 - 200 = 440.
        yPosProgressBar = viewport.getScreenHeight() * 0.05f;
        xPosProgressBar = cam.viewportWidth * 0.5f - widthProgressBar * 0.5f;
    }

    /**
     * Multiplied by the bar width, so 0.5 draws 200 units of cyan over the grey background.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void show() {

        tex = GameAssets.get().get(SPLASH_001, Texture.class);
        final Image image = new Image(tex);
        Container<Image> c = new Container<>(image);
        c.setFillParent(true);
        c.bottom();
        c.align(Align.center);
        stage.addActor(c);
    }

    @Override
    public void render(float delta) {

        // add the splash image only once, as soon as it has been loaded
        if (tex == null && GameAssets.get().isLoaded(SPLASH_001))
            show();

        // Nothing is drawn until the texture is set and the game is still reachable through the
        // weak reference.
        if (tex != null &&  refGame.get() != null) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            stage.act(delta);
            stage.draw();
            // Drawn after the stage, so the bar appears on top of the image.
            drawProgressbar();
        }
    }

    public void drawProgressbar() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setProjectionMatrix(cam.combined);
        shapeRenderer.setColor(Color.DARK_GRAY);
        shapeRenderer.rect(xPosProgressBar, yPosProgressBar, widthProgressBar, heightBackgroundProgressBar);

        shapeRenderer.setColor(Color.CYAN);
        shapeRenderer.rect(xPosProgressBar, yPosProgressBar, widthProgressBar * progress, heightProgressBar);
        shapeRenderer.end();
    }

    @Override
    public void resize(int width, int height) {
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
    }

    @Override
    public void dispose() {
        // Releases the renderer, the stage and the splash texture; the screen cannot be drawn
        // after this.
        refGame.clear();
        shapeRenderer.dispose();
        stage.dispose();
        GameAssets.get().dispose(SPLASH_001);
    }

}
