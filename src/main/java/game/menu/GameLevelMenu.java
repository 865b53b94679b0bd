/*
 * Builds the level-selection screen from the builder's level descriptions. It pads them with
 * locked placeholders, merges saved progress to set each level's lock state and stars, and lays
 * them out as a grid of buttons in a scroll pane. Widget setup refreshes that progress first. It
 * then wires each button to either show a locked-level popup or hand its description to the game
 * and request the level state. The menu also registers with the player model controller so the
 * credits label follows later changes, and it offers a back button to the start menu.
 */
package game.menu;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;

import game.core.GameAssets;
import game.database.GameDatabaseModule;
import game.database.LevelModel;
import game.database.LevelProgressTable;
import game.database.OnDatabaseModelChangedListener;
import game.database.PlayerModel;
import game.database.PlayerModelController;
import game.mode.story.core.AchievementsCalculator;
import game.mode.story.core.GameLevelBuilder;
import game.mode.story.core.GameLevelDescription;
import game.mode.story.core.GameLevelState;
import game.utils.Optional;

import java.util.List;

/**
 * Menu for showing all available levels to the player.
 */
public class GameLevelMenu extends BaseGameMenu implements
        OnDatabaseModelChangedListener<PlayerModel> {

    /**
     * Padding target: with 19 or fewer levels from the builder, the list is filled to exactly 20
     * entries (indices 0 to 19), which the grid lays out as four rows of five.
     */
    private static final int MAX_LEVEL_PER_PAGE = 19;
    private List<GameLevelDescription> levels = null;
    /**
     * Count of builder levels minus one, taken before any placeholders are appended.
     */
    private final int availableLevels;

    public GameLevelMenu(GameMenu gameMenu) {
        super(gameMenu);
        // The placeholders below are added straight into the list object returned here.
        levels = GameLevelBuilder.get().getGameLevelDescriptions();
        availableLevels = levels.size() - 1;

        // Padding happens only when there are at most MAX_LEVEL_PER_PAGE real levels; with
        // exactly 19 one placeholder is added.
        if (levels.size() <= MAX_LEVEL_PER_PAGE) {
            // Example: 12 builder levels give i = 12..19, adding eight placeholders with visual
            // numbers 13 to 20; 20 or more levels skip the padding entirely.
            for (int i = levels.size(); i <= MAX_LEVEL_PER_PAGE; i++) {
                // fill up the page with locked placeholder levels
                GameLevelDescription gameLevelDescription = new GameLevelDescription(
                        i, 1, false);
                // Visual numbers are 1-based, one above the index; getDatabaseValuesForLevels
                // later rewrites them the same way from list position.
                gameLevelDescription.setVisualLevelNumber(i + 1);
                // Locked so the click handler shows the locked-level popup instead of starting it;
                // getDatabaseValuesForLevels may still change this if the progress table returns a
                // model for this id.
                gameLevelDescription.getLevelModel().setLocked(true);

                levels.add(gameLevelDescription);
            }
        }
    }


    /**
     * Created in onInitWidgets to scroll the table of level buttons.
     */
    private ScrollPane scrollPane;
    /**
     * Assigned in onInitWidgets and rewritten by onChange, so onChange depends on it being set
     * first.
     */
    private Label lblCredits;

    /**
     * Called by the PlayerModelController that onInitWidgets registers this menu with; it copies
     * the changed model's formatted credits into the label.
     */
    @Override
    public void onChange(PlayerModel contextObj) {
        lblCredits.setText(contextObj.getFormattedCredits());
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Read the level progress from the level progress table from the database.
     */
    private void getDatabaseValuesForLevels() {
        // Without a level progress table nothing below runs, so every level keeps the lock state
        // set by the builder or the constructor.
        Optional<LevelProgressTable> table =
                GameDatabaseModule.get().getTable(LevelProgressTable.class);
        if (table.isPresent()) {
            // Counts levels with saved achievements seen so far, starting at -1 so that it is 0
            // after the first cleared level; the else branch compares it with i - 1 to open the
            // level after the last clear.
            int currentUnlockedLevel = -1;
            AchievementsCalculator calculator = AchievementsCalculator.calculator;
            LevelProgressTable levelProgressTable = table
                    .get();
            int levelSize = levels.size();

            for (int i = 0; i < levelSize; i++) {
                GameLevelDescription levelDesc = levels.get(i);
                // Renumbers from list position, so index 0 shows as 1.
                levelDesc.setVisualLevelNumber(i+1);
                LevelModel levelModelInMemory = levelDesc.getLevelModel();

                // Saved state is looked up by the in-memory level's id and difficulty; if nothing
                // is stored, this level's lock state and stars stay untouched and the counter does
                // not move.
                Optional<LevelModel> optionalLevelModel = levelProgressTable
                        .loadLevelModel(levelModelInMemory.getId(),
                                levelModelInMemory.getLevelDifficulty());
                if (optionalLevelModel.isPresent()) {
                    LevelModel readLevelModel = optionalLevelModel.get();
                    // has achievements? (viz level clears)
                    if (readLevelModel.getLevelAchievements().getAchievments()
                            .size() > 0) {
                        // Appends the in-memory constraint achievements to the stored model's
                        // constraints before scoring, so the calculator sees the stored
                        // achievements together with those constraints.
                        readLevelModel.getLevelConstrains()
                                .getAchievments()
                                .addAll(levelModelInMemory.getLevelConstrains()
                                        .getAchievments());

                        int stars = calculator.getStars(calculator
                                .calculateAchievements(readLevelModel));

                        // Stars and achievements go onto the in-memory model that the buttons use;
                        // the stored achievement list replaces, rather than adds to, the in-memory
                        // one.
                        levelModelInMemory.getLevelAchievements().setStars(
                                stars);
                        levelModelInMemory.getLevelAchievements()
                                .getAchievments().clear();
                        levelModelInMemory
                                .getLevelAchievements()
                                .getAchievments()
                                .addAll(optionalLevelModel.get()
                                        .getLevelAchievements()
                                        .getAchievments());
                        // unlock this level
                        levelModelInMemory.setLocked(false);
                        // Only levels with stored achievements advance the counter.
                        currentUnlockedLevel++;
                    } else {

                        // there is no achievement state and the current level
                        // is currentUnlockedLevel+1 then unlock the level
                        if ((i - 1) == currentUnlockedLevel
                                && levelDesc.getPaths().size() > 0
                                || levelDesc.isDebugOpen()) {
                            // Reached when (i - 1 equals the counter and the level has paths) or
                            // the level is debug-open, since && binds tighter than ||. The counter
                            // counts clears rather than storing an index, so this matches only
                            // while clears run unbroken from index 0. With levels 0 and 1 cleared
                            // the counter is 1, so level 2 opens if it has paths while level 3
                            // stays locked.
                            levelModelInMemory.setLocked(false);
                        } else {
                            // Any other stored level without achievements is locked, even if it
                            // was unlocked before.
                            levelModelInMemory.setLocked(true);
                        }

                        // always unlock level 1
                        if (levelModelInMemory.getId() == 0) {
                            // Applies only in this branch, so id 0 is forced open only when a
                            // stored model without achievements exists for it.
                            levelModelInMemory.setLocked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, placeholders included.
     */
    public List<GameLevelDescription> getLevels() {
        return levels;
    }

    @Override
    protected void onInitWidgets() {
        // Runs first so lock state and stars on the shared descriptions are current before the
        // buttons are made from them.
        getDatabaseValuesForLevels();

        final Stage stage = getStage();
        final Skin skin = getSkin();
        final GameAssets assets = GameAssets.get();

        Texture menuBackgroundTexture = assets.get("level_menu_background", Texture.class);
        Image menuBackground = new Image(menuBackgroundTexture);
        stage.addActor(menuBackground);

        Texture tex = assets.get("level_board_simple", Texture.class);
        Image background = new Image(tex);
        float backSize = 1050;
        background.setWidth(backSize);
        float backHeightSize = 509;
        background.setHeight(backHeightSize);
        // Centres the 1050 x 509 board: x = stage width / 2 - 525, y = stage height / 2 - 254.5.
        background.setPosition(stage.getWidth() / 2f - background.getWidth()
                / 2f, stage.getHeight() / 2f - background.getHeight() / 2f);
        stage.addActor(background);

        Table table = new Table();
        float btnSize = 165;
        // Each cell is 160 wide (btnSize - 5) and 165 high with 35 px right and bottom gaps,
        // matching the LevelButton size arguments below.
        table.defaults().width(btnSize -5).height(btnSize).padRight(35)
                .padBottom((35)).padTop(2);
        //// create level buttons ////
        for (int i = 0; i < levels.size(); i++) {
            // Starts a new row before every fifth button after the first, giving five columns; 20
            // levels fill four rows.
            if (i % 5 == 0 && i != 0) {
                table.row();

            }
            final GameLevelDescription levelDesc = levels.get(i);
            LevelButton btn = new LevelButton(skin, levelDesc, btnSize,
                    btnSize - 5);
            // The handler reads the lock flag at click time, not at build time, from the
            // description the button passes in.
            btn.setMenuSelectionListener(new MenuSelectedListener() {
                @Override
                public void handle(GameLevelDescription gamelevelDesc) {
                    final I18NBundle i18ninput = assets.getBundle("i18n_menu");
                    final GameMenuState gameMenuState = getGameMenu()
                            .getGameMenuState();
                    // Locked levels only get a TextDialog with the localised locked message, shown
                    // as a popup on the menu state.
                    if (gamelevelDesc.getLevelModel().isLocked()) {
                        TextDialog txtDialog = new TextDialog(gameMenuState);
                        txtDialog.initWidgets();
                        txtDialog.setTextToShow(i18ninput
                                .get(GameMenuLiterals.MENU_LEVEL_LOCKED));
                        gameMenuState.showPopUp(txtDialog);
                    } else {
                        playDefaultClickSound();
                        // Hands the chosen description to the game, then asks for the level state.
                        getGameMenu().getGame().setGameLevelDescription(
                                gamelevelDesc);
                        getGameMenu().getGame().requestGameState(
                                GameLevelState.class);
                    }
                }
            });
            btn.setScale(1);
            btn.build();
            table.add(btn);
        }
        /// scroll ///
        scrollPane = new ScrollPane(table);
        scrollPane.setHeight(430);
        scrollPane.setWidth(1000);
        scrollPane.setScrollY(-150);
        scrollPane.setScrollX(0);
        // Centred like the board; at 1000 x 430 it sits inside the 1050 x 509 board image.
        scrollPane.setPosition(
                stage.getWidth() / 2f - scrollPane.getWidth() / 2f, stage
                        .getHeight() / 2f - scrollPane.getHeight() / 2f);
        stage.addActor(scrollPane);
        ImageButton back = new ImageButton(skin, "BackButton");
        back.setPosition(50, 50);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playDefaultClickSound();
                // Returns through GameMenu's stack, which reuses a start menu instance if one is
                // held.
                getGameMenu().requestMenu(GameStartMenu.class);
            }
        });
        getStage().addActor(back);

        // Three PageIndicator check boxes sit 45 px apart around the centre at y = 50. Only the
        // first is checked, the other two are disabled, and none accept touch, so they are display
        // only and nothing in this class updates them.
        CheckBox checkBox = new CheckBox("", skin, "PageIndicator");
        checkBox.setTouchable(Touchable.disabled);
        checkBox.setChecked(true);
        checkBox.setPosition(
                stage.getWidth() / 2f - checkBox.getWidth() / 2f - 45, 50);
        getStage().addActor(checkBox);

        checkBox = new CheckBox("", skin, "PageIndicator");
        checkBox.setTouchable(Touchable.disabled);
        checkBox.setChecked(false);
        checkBox.setDisabled(true);
        checkBox.setPosition(stage.getWidth() / 2f - checkBox.getWidth() / 2f,
                50);
        getStage().addActor(checkBox);

        checkBox = new CheckBox("", skin, "PageIndicator");
        checkBox.setTouchable(Touchable.disabled);
        checkBox.setChecked(false);
        checkBox.setDisabled(true);
        checkBox.setPosition(stage.getWidth() / 2f - checkBox.getWidth() / 2f
                + 45, 50);
        getStage().addActor(checkBox);

        PlayerModelController playerModelController = getGameMenu().getGame().getPlayerModelController();
        // Registers this menu so onChange keeps the credits label current; the label it writes is
        // assigned just below.
        playerModelController.addListener(this);
        PlayerModel playerModel = playerModelController.getPlayerModel();

        // The style name concatenates to "WhiteLabel28".
        lblCredits = new Label(playerModel.getFormattedCredits(), getSkin(), "WhiteLabel" + 28);
        // Centred horizontally from the label's own width, 50 px below the top of the stage.
        lblCredits.setPosition(stage.getWidth() * 0.5f - lblCredits.getWidth()
                * 0.5f, stage.getHeight() - 50);
        stage.addActor(lblCredits);

        TextureAtlas.AtlasRegion coinRegion =
                assets.get("uiitems", TextureAtlas.class).findRegion("AchievementCoin");
        Image imgCoins = new Image(coinRegion);
        imgCoins.setWidth(40);
        imgCoins.setHeight(40);
        // The 40 x 40 coin sits 50 px left of the label's x, leaving a 10 px gap before its left
        // edge.
        imgCoins.setPosition(lblCredits.getX() - 50, stage.getHeight() - 50);
        stage.addActor(imgCoins);
    }

    @Override
    protected String getSkinName() {
        return "uiskin";
    }
}
