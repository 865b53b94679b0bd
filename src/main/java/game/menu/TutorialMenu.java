/*
 * Builds a tutorial screen that shows one full-screen image per step in a single horizontal row,
 * drifting sideways on each update, with a back button to the start menu. onInitWidgets picks the
 * image files for the device language, orders them by the number in their names, and places the
 * textures from GameAssets in a table inside a scroll pane. Each show also sends an analytics
 * event.
 */
package game.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import game.core.GameAssets;
import game.googleservices.analytics.GameAnalyticsModule;

import java.util.Locale;

public class TutorialMenu extends BaseGameMenu {

    public static final String TUTORIALS_DIR = "tutorials/";
    public static final String IMAGE_EXTENSION = ".jpg";
    private static final  String NUMBER_DELIMITER = "_";
    private ScrollPane pane;

    public TutorialMenu(GameMenu menu) {
        super(menu);
    }

    @Override
    protected String getSkinName() {
        return "uiskin";
    }

    @Override
    protected void onInitWidgets() {
        Stage stage = getStage();
        GameMenu gameScreen = getGameMenu();
        float virtualWidth = gameScreen.getGame().getVirtualWidth();
        float virtualHeight = gameScreen.getGame().getVirtualHeight();
        // The lower-cased language code becomes part of the file-name suffix that selects which
        // images are listed.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if(!language.equals("en") && language.equals("de")){
            language = "en"; // German falls back to the English tutorial images
        }
        String pathPrefix = "";
        // On desktop, the internal tutorial folder is read from under the bin directory.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            pathPrefix = "./bin/";
        }
        // Only files whose names end with the language plus ".jpg", for example "en.jpg", are
        // listed.
        FileHandle[] files = Gdx.files.internal(pathPrefix + TUTORIALS_DIR).list(language + IMAGE_EXTENSION);

        // The array has one slot per listed file, so each file's number must lie between zero and
        // the file count minus one.
        Texture[] textures = new Texture[files.length];
        Table table = new Table();
        GameAssets assets = GameAssets.get();
        for(FileHandle file : files){
            String fileName = file.file().getName();
            // The text between the first and last underscore is the slot index: for a name like
            // step_2_en.jpg, "2" puts that texture in slot 2. A duplicate number overwrites a
            // slot, and a skipped number leaves a null entry.
            int i = Integer.parseInt(fileName.substring(fileName.indexOf(NUMBER_DELIMITER) + 1, fileName.lastIndexOf(NUMBER_DELIMITER)));
            // The texture is looked up in GameAssets by its bare file name, so it must be loaded
            // under that name beforehand.
            Texture t = assets.get(fileName,  Texture.class);
            textures[i] = t;
        }

        for(Texture t : textures){
            // Each image gets one cell sized to the full virtual screen, all in one row, so the
            // table is file-count screens wide.
            table.add(new Image(t)).width(virtualWidth).height(virtualHeight);
        }

        pane = new ScrollPane(table);
        pane.setWidth(virtualWidth);
        pane.setHeight(virtualHeight);
        stage.addActor(pane);

        ImageButton back = new ImageButton(getSkin(), "BackButton");
        back.setPosition(50, 50);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGameMenu().requestMenu(GameStartMenu.class);
            }
        });
        getStage().addActor(back);
    }

    @Override
    public void update(float delta) {
        // Asks the pane to show the area one unit to the right of the current scroll, so the row
        // drifts about one unit per call, independent of delta.
        pane.scrollTo(pane.getScrollX() + 1f, pane.getScrollY(), pane.getWidth(), pane.getHeight());
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void show() {
        super.show();
        // Every call to show sends the event, so repeated visits are counted each time.
        sendMessage();
    }

    /**
     *  This method sends a message to Google Analytics
     */
    void sendMessage() {
        GameAnalyticsModule.get().getAnalytics().sendMessage("TutorialScreen","tutorial.used","menu.stuff", "User used tutorial");
    }
}
