package game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import game.database.LevelModel;
import game.mode.story.core.GameLevelDescription;

/**
 * A button of the level menu: the level number over 0 to 3 stars, greyed out while the level is
 * locked. A click hands the level to the listener, locked or not.
 */
public class LevelButton extends Button {

	private static final int MAX_STARS = 3;
	private static final float STAR_SIZE = 36;

	private final Skin skin;
	private final GameLevelDescription levelDesc;
	private MenuSelectedListener listener;

	/**
	 * Note the order: height first, then width.
	 */
	public LevelButton(Skin skin, GameLevelDescription levelDesc, float height, float width) {
		// Uses a text button style though it shows no text; the skin must define YellowButton.
		super(skin.get("YellowButton", TextButton.TextButtonStyle.class));
		this.skin = skin;
		this.levelDesc = levelDesc;
		// setSize takes width first, hence the swap of the constructor arguments.
		setSize(width, height);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					// Passes the description even when the level is locked; the listener decides
					// what a locked level does.
					listener.handle(LevelButton.this.levelDesc);
				}
			}
		});
	}

	public void setMenuSelectionListener(MenuSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the number and the stars from the level's model as it is now.
	 */
	public void build() {
		// Removes the old cells so build can run again after the model changed.
		clearChildren();
		LevelModel model = levelDesc.getLevelModel();
		boolean locked = model.isLocked();
		Color look = locked ? Color.GRAY : Color.WHITE;
		setColor(look);

		Label number = new Label(String.valueOf(levelDesc.getVisualLevelNumber()), skin, "WhiteLabel48");
		number.setColor(look);
		// The number spans all star columns so it sits centred over the stars.
		add(number).colspan(MAX_STARS);
		row();

		CheckBox.CheckBoxStyle starStyle = skin.get("LevelClearedStar", CheckBox.CheckBoxStyle.class);
		int stars = model.getLevelAchievements().getStars();
		for (int i = 0; i < MAX_STARS; i++) {
			// Stars below the earned count use the on image, e.g. 2 stars give on, on, off.
			Image star = new Image(i < stars ? starStyle.checkboxOn : starStyle.checkboxOff);
			star.setColor(look);
			add(star).size(STAR_SIZE).pad(2);
		}
	}
}
