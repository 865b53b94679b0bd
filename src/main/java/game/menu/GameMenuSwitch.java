package game.menu;

/**
 * Holds the menus taking part in a switch between two menus. render needs startSwitch to have run
 * with toShow set, or showing is null.
 */
public class GameMenuSwitch{
	/**
	 * The menu which is currently showing.
	 */
	private BaseGameMenu showing;
	/**
	 * The menu to switch to.
	 */
	private BaseGameMenu toShow;
	/**
	 * The menu which will be hidden in this switch or has been hidden.
	 */
	private BaseGameMenu toHide;
	
	public GameMenuSwitch(){
	}
	
	/**
	 * Define the menu which will be hidden in the switch.
	 * @param toHide the menu which is about to be hidden.
	 */
	public void setToHide(BaseGameMenu toHide){
		this.toHide = toHide;
	}
	
	/**
	 * Define the menu to switch to.
	 * @param toShow the menu to switch to.
	 */
	public void setToShow(BaseGameMenu toShow){
		this.toShow = toShow;
	}
	
	/**
	 * Call this method to start switching from
	 * one menu to the another one.
	 */
	public void startSwitch(){
		// The switch happens at once: the new menu becomes the shown one without any transition.
		showing = this.toShow;
	}
	
	/**
	 * Renders the showing menu, has to be called in each frame.
	 * @param delta time since the last frame
	 */
	public void render(float delta){
		showing.render(delta);
	}
}
