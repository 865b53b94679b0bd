package game.menu;

import game.mode.story.core.GameLevelDescription;

/**
 * Told which level a LevelButton stands for when it is clicked.
 */
public interface MenuSelectedListener {

	/**
	 * levelDesc is the clicked button's own description; locked levels are included.
	 */
	void handle(GameLevelDescription levelDesc);
}
