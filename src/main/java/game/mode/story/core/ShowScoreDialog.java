/*
 * Builds the score panel's widgets around its own origin and then reveals the results step by
 * step. build() lays out the title, three stars, the score label, four achievement icons with
 * their count labels, and the restart, menu and share buttons. show() fills the count labels from
 * the level model. showAchievements() stores the bitfield that the later steps read.
 * updateAnimation() is a small state machine: it checks the achievement icons, reveals the earned
 * stars one per second, then adds the cup and skull when their bits are set. Each reveal scatters
 * chips on the stage that AnimateObjectPhysics moves until they are removed. The restart and menu
 * buttons stop all music and set GameLevelState's internal state.
 */
package game.mode.story.core;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import game.animation.AnimateObjectPhysics;
import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.database.LevelAchievement;
import game.database.LevelModel;
import game.menu.WidgetGroupAccessor;
import game.utils.Bitfield;
import game.utils.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ShowScoreDialog extends WidgetGroup {

    private final WeakReference<GameLevelState> refGameLevelState;
    private final WeakReference<Skin> refSkin;
    private final float height;
    private final float width;
    private WeakReference<LevelModel> refLevelModel;
    /**
     * Filled by build() from left to right; addStars() checks them in that order.
     */
    private final CheckBox[] stars = new CheckBox[3];
    private CheckBox achievementCup;
    private CheckBox achievementSkull;

    private CheckBox achievementCoin;
    private CheckBox achievementHeart;
    private CheckBox achievementBlueDiamond;
    private CheckBox achievementTime;
    /**
     * Y of the achievement row, kept so the cup and skull added later are placed relative to it.
     */
    private float achievementY;
    private Label lblScore;
    private Label lblTextAchievedHearts;
    private Label lblTextAchievedCoins;
    private Label lblTextAchievedGadgets;
    private Label lblTextAchievedTime;
    private Button btnRestart;
    private Button btnMenu;
    private Button btnShare;
    private final Random random = new Random(System.currentTimeMillis());
    /**
     * Running chip animations; each is updated by updateAnimation() and dropped when its update
     * returns false.
     */
    private ArrayList<AnimateObjectPhysics> animators = new ArrayList<>();
    /**
     * Achievement bitfield from AchievementsCalculator; it stays 0 until showAchievements() is
     * called, so no icons or stars are shown before that.
     */
    private int achievements = 0;
    /**
     * Factor applied to the frame time passed to each chip animator, so chips move as if time ran
     * twice as fast.
     */
    private static final int SPEED_UP_GRAVITY = 2;

    public ShowScoreDialog(GameLevelState gameLevelState, Skin skin, float width, float height) {
        this.refGameLevelState = new WeakReference<>(gameLevelState);
        this.refSkin = new WeakReference<>(skin);
        this.height = height;
        this.width = width;
    }

    public void build() {
        I18NBundle menuBundle = GameAssets.get().getBundle("i18n_menu");
        Skin skin = refSkin.get();

        Label labelLevelCleared = new Label(menuBundle.get("level.level.cleared"), skin, "WhiteLabel48");
        labelLevelCleared.setTouchable(Touchable.disabled);
        addActor(labelLevelCleared);
        // Each actor is offset by minus half its width so it is centred on the dialog's origin,
        // which the parent container places at the screen centre.
        labelLevelCleared.setPosition(-labelLevelCleared.getWidth() / 2, 280);

        CheckBox star1 = new CheckBox("", skin, "LevelClearedStar");
        star1.setTouchable(Touchable.disabled);
        star1.setChecked(false);
        star1.setWidth(120);
        star1.setHeight(115);
        // With 120-wide stars and 5-unit gaps, the three stars start at x = -185, -60 and 65, so
        // the row spans -185 to 185.
        star1.setPosition(-star1.getWidth() / 2 - star1.getWidth() - 5, 150);
        addActor(star1);

        CheckBox star2 = new CheckBox("", skin, "LevelClearedStar");
        star2.setTouchable(Touchable.disabled);
        star2.setChecked(false);
        star2.setWidth(120);
        star2.setHeight(115);
        star2.setPosition(-star2.getWidth() / 2, 150);
        addActor(star2);

        CheckBox star3 = new CheckBox("", skin, "LevelClearedStar");
        star3.setTouchable(Touchable.disabled);
        star3.setChecked(false);
        star3.setWidth(120);
        star3.setHeight(115);
        star3.setPosition(-star3.getWidth() / 2 + star3.getWidth() + 5, 150);
        addActor(star3);

        stars[0] = star1;
        stars[1] = star2;
        stars[2] = star3;

        Label labelScore = new Label(menuBundle.get("level.level.credits"), skin, "WhiteLabel16");
        // Placed 2.6 label heights above the score label, which sits at y = 50.
        labelScore.setPosition(-labelScore.getWidth() / 2, 50 + labelScore.getHeight() * 2.6f);

        labelScore.setTouchable(Touchable.disabled);
        addActor(labelScore);

        lblScore = new Label("9999", skin, "Gold52");
        // The x offset comes from the width of the initial text "9999" and is computed once here.
        lblScore.setPosition(-lblScore.getWidth() / 2, 50);
        addActor(lblScore);

        float heightAchievements = -200f;
        achievementY = heightAchievements;
        Label labelAchievements = new Label("Achievements", skin, "WhiteLabel28");
        labelAchievements.setPosition(-labelAchievements.getWidth() / 2, heightAchievements + labelAchievements.getHeight() * 2.6f);

        labelAchievements.setTouchable(Touchable.disabled);
        addActor(labelAchievements);

        Table achievementsTable = new Table();
        // The table is centred at (27, -155); default right padding is 50, and the coin cell's own
        // padRight(70) replaces it.
        achievementsTable.setPosition(27, heightAchievements + 45, Align.center);
        achievementsTable.defaults().padRight(50);
        achievementCoin = new CheckBox("", skin, "AchievementCoin");
        achievementCoin.setTouchable(Touchable.disabled);
        achievementCoin.setChecked(false);
        achievementsTable.add(achievementCoin).width(70).height(70).padRight(70);
        achievementHeart = new CheckBox("", skin, "AchievementHeart");
        achievementHeart.setTouchable(Touchable.disabled);
        achievementHeart.setChecked(false);
        achievementsTable.add(achievementHeart).width(70).height(60);
        achievementBlueDiamond = new CheckBox("", skin, "AchievementBlueDiamond");
        achievementBlueDiamond.setTouchable(Touchable.disabled);
        achievementBlueDiamond.setChecked(false);
        achievementsTable.add(achievementBlueDiamond).width(70).height(50);
        achievementTime = new CheckBox("", skin, "AchievementTime");
        achievementTime.setTouchable(Touchable.disabled);
        achievementTime.setChecked(false);
        achievementsTable.add(achievementTime).width(70).height(70);
        achievementsTable.row();
        // The placeholder text gives the label a starting size; updateAchievementText() replaces
        // it.
        lblTextAchievedCoins = new Label("999/999", skin, "WhiteLabel16");
        achievementsTable.add(lblTextAchievedCoins).padRight(70);
        lblTextAchievedHearts = new Label("999/999", skin, "WhiteLabel16");
        achievementsTable.add(lblTextAchievedHearts);
        lblTextAchievedGadgets = new Label("999/999", skin, "WhiteLabel16");
        achievementsTable.add(lblTextAchievedGadgets);
        lblTextAchievedTime = new Label("999/999", skin, "WhiteLabel16");
        achievementsTable.add(lblTextAchievedTime);

        addActor(achievementsTable);

        // Buttons sit 150 units below the achievement row, at y = -350.
        float heightButtons = heightAchievements - 150;

        btnRestart = new Button(skin, "restart");
        btnRestart.setWidth(120);
        btnRestart.setHeight(115);
        float middleButtonX = -btnRestart.getWidth() / 2;
        // With 120-wide buttons and 50-unit gaps, restart, menu and share start at x = -230, -60
        // and 110.
        btnRestart.setPosition(middleButtonX - btnRestart.getWidth() - 50, heightButtons);
        addActor(btnRestart);
        btnRestart.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                restart();
            }
        });

        btnMenu = new Button(skin, "menu01");
        btnMenu.setWidth(120);
        btnMenu.setHeight(115);
        btnMenu.setPosition(middleButtonX, heightButtons);
        addActor(btnMenu);
        btnMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                menu();
            }
        });

        btnShare = new Button(skin, "share");
        btnShare.setWidth(120);
        btnShare.setHeight(115);
        btnShare.setPosition(middleButtonX + btnShare.getWidth() + 50, heightButtons);
        addActor(btnShare);
        btnShare.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                share();
            }
        });
    }

    public void show() {
        updateAchievementText();
    }

    public Label getLblScore() {
        return lblScore;
    }


    public void showAchievements(int achievements) {
        this.achievements = achievements;
    }

    public void setLevelModel(LevelModel levelModel) {
        this.refLevelModel = new WeakReference<>(levelModel);
    }

    private String getAchievement(int achievementId) {
        LevelModel levelModel = refLevelModel.get();
        if (levelModel != null) {
            // Ids map as 1 time, 2 coins, 3 hearts and 4 gadgets, matching the labels filled in
            // updateAchievementText().
            Optional<LevelAchievement> levelAchievement = levelModel.getLevelAchievements().getAchievement(achievementId);
            if (levelAchievement.isPresent()) {
                int value = levelAchievement.get().getValue();
                Optional<LevelAchievement> constraint = levelModel.getLevelConstrains().getAchievement(achievementId);
                // The constraint is read without an isPresent check, so a level that records an
                // achievement is expected to define a constraint for the same id.
                int valueMax = constraint.get().getValue();
                // Time values are counted in seconds and shown as mm:ss. For example, 125 with a
                // limit of 90 gives "02:05/01:30". Minutes are not capped, so 3700 shows as 61:40.
                if (achievementId == 1) {
                    int seconds = value % 60;
                    int minutes = value / 60;
                    String timeStr = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));

                    int secondsMax = valueMax % 60;
                    int minutesMax = valueMax / 60;

                    return timeStr + "/" + (minutesMax < 10 ? "0" + minutesMax : String.valueOf(minutesMax)) + ":" + (secondsMax < 10 ? "0" + secondsMax : String.valueOf(secondsMax));
                }
                // The other ids show as "achieved/limit", for example "7/10".
                return value + "/" + valueMax;
            }
        }
        // An empty label results when the model has been collected or the level has no entry for
        // this id.
        return "";
    }

    public void updateAchievementText() {
        lblTextAchievedCoins.setText(getAchievement(2));
        lblTextAchievedGadgets.setText(getAchievement(4));
        lblTextAchievedHearts.setText(getAchievement(3));
        lblTextAchievedTime.setText(getAchievement(1));
    }

    private void menu() {
        GameMediaPlayer.get().stopAllMusic();
        refGameLevelState.get().setInternalState(GameLevelState.InternalGameLevelStates.BACK_TO_LEVEL_MENU);
    }

    private void restart() {
        GameMediaPlayer.get().stopAllMusic();
        refGameLevelState.get().setInternalState(GameLevelState.InternalGameLevelStates.RESTART_LEVEL);
    }

    private void share() {
    }


    int animationState = 0;
    float accStars = 0;
    int animationCounterStars = 0;
    float animationDurationStars = 1000;

    /**
     * State 0 checks the achievement icons, 1 reveals stars, 2 adds the cup and 3 the skull. Later
     * states match no case, so only the chip animators keep running.
     */
    public void updateAnimation(float deltaTime) {
        switch (animationState) {
            case 0:
                animationState = animateAchievements(deltaTime);
                break;
            case 1:
                // the highest set star bit decides how many stars are shown
                if (Bitfield.testBit(2, achievements)) {
                    // Recomputed on every frame in state 1. With bits 0 and 2 set, the count is 3
                    // even though bit 1 is clear.
                    animationShowStars = 3;
                } else if (Bitfield.testBit(1, achievements)) {
                    animationShowStars = 2;
                } else if (Bitfield.testBit(0, achievements)) {
                    animationShowStars = 1;
                } else {
                    animationShowStars = 0;
                }
                animationState = addStars(deltaTime);
                break;
            case 2:
                animationState = addCup();
                break;
            case 3:
                animationState = addSkull();
                break;
        }
        if (!animators.isEmpty()) {
            Iterator<AnimateObjectPhysics> iterator = animators.iterator();
            while (iterator.hasNext()) {
                AnimateObjectPhysics animator = iterator.next();
                // Each chip is stepped with the doubled frame time; a false result means that
                // chip's animation is over.
                boolean result = animator.update(SPEED_UP_GRAVITY * deltaTime);
                if (!result) {
                    // The accessor is disposed before removal. Removing through the iterator
                    // avoids a ConcurrentModificationException while looping over the list.
                    animator.getAccessor().dispose();
                    iterator.remove();
                }
            }
        }
    }

    int animationShowStars = 0;

    /**
     * All icons are checked in a single call. Returning 1 moves the state machine to the star step
     * on the next frame.
     */
    public int animateAchievements(float deltaTime) {
        if (Bitfield.testBit(AchievementsCalculator.BIT_ALL_COINS, achievements)) {
            achievementCoin.setChecked(true);
        }
        if (Bitfield.testBit(AchievementsCalculator.BIT_ALL_HEARTS, achievements)) {
            achievementHeart.setChecked(true);
        }
        if (Bitfield.testBit(AchievementsCalculator.BIT_ALL_GADGETS, achievements)) {
            achievementBlueDiamond.setChecked(true);
        }
        if (Bitfield.testBit(AchievementsCalculator.BIT_TIME, achievements)) {
            achievementTime.setChecked(true);
        }
        // Returned as the next animation state.
        return 1;
    }

    /**
     * Runs once. The cup is created only if its bit is set, and the state advances to 3 either
     * way.
     */
    private int addCup() {
        int cupFinalState = 3;
        if (Bitfield.testBit(AchievementsCalculator.BIT_CUP, achievements)) {
            achievementCup = new CheckBox("", refSkin.get(), "AchievementCup");
            achievementCup.setTouchable(Touchable.disabled);
            achievementCup.setChecked(true);
            achievementCup.setWidth(240);
            achievementCup.setHeight(218);
            // Placed at x = 125, 100 units above the achievement row; being 240 wide, it spans x
            // 125 to 365.
            achievementCup.setPosition(125, achievementY + 100);
            addActor(achievementCup);
            animate("AchievementCup", 8, achievementCup, 1);
        }
        return cupFinalState;
    }

    /**
     * Runs once. The skull is created only if its bit is set, and the state advances to 4 either
     * way.
     */
    private int addSkull() {
        int skullFinalState = 4;
        if (Bitfield.testBit(AchievementsCalculator.BIT_SKULL, achievements)) {
            achievementSkull = new CheckBox("", refSkin.get(), "AchievementSkull");
            achievementSkull.setTouchable(Touchable.disabled);
            achievementSkull.setChecked(true);
            achievementSkull.setWidth(80);
            achievementSkull.setHeight(85);
            // Centred on x = 0, 150 units above the achievement row.
            achievementSkull.setPosition(-achievementSkull.getWidth() / 2, achievementY + 150);
            addActor(achievementSkull);
            animate("AchievementSkull", 8, achievementSkull, 1);
        }
        return skullFinalState;
    }

    private int addStars(float deltaTime) {
        int starsFinalState = 2;
        // With no stars earned, it goes straight on to the cup and skull steps.
        if (animationShowStars == 0) return starsFinalState;

        // Counts milliseconds spent in the star step. The first star appears once accStars passes
        // 1000, and each next star after another 1000.
        accStars += deltaTime * 1000;
        if (accStars > animationDurationStars) {
            // Stars are checked from the left. For two earned stars, star 1 appears after about 1
            // s and star 2 after about 2 s, then the step returns 2.
            CheckBox star = stars[animationCounterStars++];
            star.setChecked(true);
            animate("LevelClearedStar", 8, star, 1);
            if (animationCounterStars >= animationShowStars) return starsFinalState;
            // Reset only when more stars remain, so each wait starts from the previous star.
            accStars = 0;
        }
        return 1;
    }

    /**
     * With highLow 1 the chips start at the actor's centre; otherwise they start at its lower-left
     * corner. Only the direct parent's position is added, which gives stage coordinates for
     * children of this dialog.
     */
    public void animate(String name, int units, WidgetGroup actor, int highLow) {
        float x = 0, y = 0;
        if (highLow == 1) {
            //high
            x = actor.getX() + actor.getWidth() / 2 + (actor.hasParent() ? actor.getParent().getX() : 0);
            y = actor.getY() + actor.getHeight() / 2 + (actor.hasParent() ? actor.getParent().getY() : 0);
        } else {
            x = actor.getX() + (actor.hasParent() ? actor.getParent().getX() : 0);
            y = actor.getY() + (actor.hasParent() ? actor.getParent().getY() : 0);
        }
        createItemsForAnimation(name, units, x, y);
    }

    /**
     * Chips are added to the stage, not to this dialog, so x and y must be in stage coordinates
     * and the dialog must already be on a stage.
     */
    public void createItemsForAnimation(String name, int units, float x, float y) {
        Skin skin = refSkin.get();
        for (int i = 0; i < units; i++) {
            CheckBox animationChip = new CheckBox("", skin, name);
            animationChip.setTouchable(Touchable.disabled);
            animationChip.setChecked(true);
            // Widths range from 3 to 62, and each height is 95% of its width.
            animationChip.setWidth(random.nextInt(60) + 3);
            animationChip.setHeight(animationChip.getWidth() * 0.95f);
            animationChip.setPosition(x, y);
            getStage().addActor(animationChip);

            AnimateObjectPhysics animator = new AnimateObjectPhysics();
            WidgetGroupAccessor animatorAccessor = new WidgetGroupAccessor(animationChip);
            animator.setAccessor(animatorAccessor);
            // Launch angle from -60 to 59 and force from -5 to 4, so the chips spread in different
            // directions.
            animator.setAngle(random.nextInt(120) - 60);
            animator.setForce(random.nextInt(10) - 5);
            animators.add(animator);
        }
    }
}
