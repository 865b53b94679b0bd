/*
 * Shows credits, EULA and privacy-policy texts from bundled files in an auto-scrolling pane over a
 * board image. onInitWidgets builds the screen, starting on the credits text. Each switch button
 * reloads its file through loadText, jumps to the top, records the choice in textState and sends
 * an analytics event. update advances the scroll each call, hide resets it to the top, show sends
 * a generic analytics event, and Back asks the GameMenu for GameStartMenu.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.GameAssets;
import game.googleservices.analytics.GameAnalyticsModule;
import game.logging.GameLogModule;
import game.utils.Optional;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;

public class GameCreditsMenu extends BaseGameMenu {

    private ScrollPane scrollPane;

    /**
     * 1 is the EULA, 2 the credits and 3 the privacy policy. It starts at 2 because onInitWidgets
     * loads the credits, and clicking the button for the text already shown does nothing.
     */
    private int textState = 2;
    private Label lblText;

    /**
     * Added on every update call, not scaled by delta, so the speed follows the update rate.
     * ScrollPane clamps the value, so scrolling halts at the bottom.
     */
    private final static float SCROLL_INCREMENT = 0.5f;
    private final static int STARTING_Y_SCROLL = 0;

    public GameCreditsMenu(GameMenu gameMenu) {
        super(gameMenu);
    }

    @Override
    protected void onInitWidgets() {
        Stage stage = getStage();

        // *******************************
        // ******** Background ***********
        // *******************************
        final Texture levelBackground = GameAssets.get().get("level_menu_background", Texture.class);
        stage.addActor(new Image(levelBackground));

        // **************************************
        // ****** background images *************
        // **************************************
        final Texture boardTexture = GameAssets.get().get("level_board_simple", Texture.class);
        final Image board = new Image(boardTexture);
        board.setWidth(1050);
        board.setHeight(509);
        // Centers the 1050×509 board; on a 1280×720 stage it sits at (115, 105.5).
        board.setPosition(stage.getWidth() / 2f - board.getWidth() / 2f, stage.getHeight()/ 2f - board.getHeight() / 2f);

        stage.addActor(board);

        final Table table = new Table();
        table.setFillParent(true);
        table.setPosition(0,0);
        stage.addActor(table);

        Optional<String> gameCredits = getCreditsText();
        // Shown when the credits file cannot be read.
        String text = "Hardy the Game";
        if(gameCredits.isPresent()){
            text = gameCredits.get();
        }

        lblText = new Label(text, getSkin(), "CreditsLabel");
        lblText.setAlignment(Align.center);
        scrollPane = new ScrollPane(lblText, getSkin(), "credits-scroll-pane");

        // The full-stage table centers this fixed 950×400 cell, and the label scrolls inside it.
        table.add(scrollPane)
                .width(950)
                .height(400);

        final TextButton btnEula = new TextButton("Eula", getSkin(), "YellowButton");
        btnEula.setWidth(128);
        btnEula.setHeight(70);
        btnEula.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // If the file cannot be read, nothing changes and textState keeps its value, so
                // the next click tries again.
                if(textState != 1){
                    Optional<String> text = getEulaText();

                    if(text.isPresent()){
                        lblText.setText(text.get());
                        scrollPane.setScrollY(0);

                        textState = 1;
                        // Legal texts are left-aligned, while the credits are centered.
                        lblText.setAlignment(Align.left);
                        sendMessage("eula");
                    }
                }
            }
        });
        // The buttons are 128 wide with 15-unit gaps around the centered Credits button. On a
        // 1280-wide stage they sit at x 433 (EULA), 576 (Credits) and 719 (privacy policy), all at
        // y 35.
        btnEula.setPosition(stage.getWidth() / 2f - (btnEula.getWidth()* 1.5f) - 15f, btnEula.getHeight()/2f);
        stage.addActor(btnEula);

        final TextButton btnCredits = new TextButton("Credits", getSkin(), "YellowButton");
        btnCredits.setWidth(128);
        btnCredits.setHeight(70);
        btnCredits.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(textState != 2){
                    Optional<String> text = getCreditsText();

                    if(text.isPresent()){
                        lblText.setText(text.get());
                        scrollPane.setScrollY(0);

                        textState = 2;
                        lblText.setAlignment(Align.center);
                        sendMessage("credits");
                    }
                }
            }
        });
        btnCredits.setPosition(stage.getWidth() / 2f - btnCredits.getWidth()/2f, btnCredits.getHeight()/2f);
        stage.addActor(btnCredits);


        final TextButton btnPrivacyPolicy = new TextButton("P.Policy", getSkin(), "YellowButton");
        btnPrivacyPolicy.setWidth(128);
        btnPrivacyPolicy.setHeight(70);
        btnPrivacyPolicy.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(textState != 3){
                    Optional<String> text = getPrivacyPolicyText();

                    if(text.isPresent()){
                        lblText.setText(text.get());
                        scrollPane.setScrollY(0);
                        textState = 3;
                        lblText.setAlignment(Align.left);
                        sendMessage("p.policy");
                    }
                }
            }
        });

        btnPrivacyPolicy.setPosition(stage.getWidth() / 2f + btnCredits.getWidth()/2f + 15f, btnPrivacyPolicy.getHeight()/2f);
        stage.addActor(btnPrivacyPolicy);

        // ****************************
        // ***** Back button **********
        // ****************************
        ImageButton btnBack = new ImageButton(getSkin(), "BackButton");
        btnBack.setPosition(50,50);
        btnBack.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playDefaultClickSound();
                getGameMenu().requestMenu(GameStartMenu.class);
            }
        });

        stage.addActor(btnBack);


    }

    @Override
    protected String getSkinName() {
        return "uiskin";
    }

    private Optional<String> getCreditsText(){
        return loadText("credits/GameCredits.txt");
    }

    private Optional<String> getEulaText(){
        return loadText("credits/Eula.txt");
    }

    private Optional<String> getPrivacyPolicyText(){
        return loadText("credits/PrivacyPolicy.txt");
    }

    /**
     * Reads an internal asset line by line, adding "\n" after every line, including the last. An
     * IOException is logged and gives an empty result; no other exception type is caught.
     */
    private Optional<String> loadText(String fileName){
        BufferedReader br = null;

        try {
            StringBuilder sb = new StringBuilder();

            FileHandle fileHandle = Gdx.files.internal(fileName);
            br = new BufferedReader(fileHandle.reader());

            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                sb.append(sCurrentLine);
                sb.append("\n");
            }

            return Optional.of( sb.toString() );

        } catch (IOException e) {
            GameLogModule.get().log(Level.SEVERE, e);
        } finally {
            // Runs on both the success and failure paths, closing the reader after the return
            // value is built.
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                GameLogModule.get().log(Level.SEVERE, ex);
            }
        }

        return Optional.empty();
    }

    /**
     * Resetting after super.hide makes the auto-scroll restart from the top on the next show.
     * textState and the label text are kept, so the last chosen text reappears.
     */
    @Override
    public void hide() {
        super.hide();

        // zero the scroll bar
        scrollPane.setScrollY(STARTING_Y_SCROLL);
    }

    @Override
    public void show() {
        super.show();

        sendMessage();
    }

    @Override
    public void update(float delta) {
        scrollPane.setScrollY(scrollPane.getScrollY() + SCROLL_INCREMENT);
    }

    /**
     * Both overloads send the same first three strings. The String overload appends its argument
     * to the last one, so sendMessage("eula") sends "User used credits:eula".
     */
    void sendMessage(){
        GameAnalyticsModule analytics = GameAnalyticsModule.get();

        analytics.getAnalytics().sendMessage(
                "CreditsScreen",
                "credits.used",
                "menu.stuff",
                "User used credits");
    }

    // which one?: eula / credits / p.policy
    void sendMessage(String which){
        GameAnalyticsModule analytics = GameAnalyticsModule.get();

        analytics.getAnalytics().sendMessage(
                "CreditsScreen",
                "credits.used",
                "menu.stuff",
                "User used credits:" + which);
    }
}
