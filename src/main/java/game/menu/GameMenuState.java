/*
 * Runs the menu screen as a game state. onCreate builds the GameMenu and applies the saved sound
 * and vibration defaults. It also prepares the exit, settings and loading dialogs, queues a
 * one-time welcome text and starts the menu music. Each frame, update advances what the internal
 * state and the pop-up stack select, and render draws the menu first, then the top pop-up, then
 * the dialog for the current state. Menu widgets drive the screen by calling setState, showPopUp
 * and backKey, while show and hide add and remove the menu's input handler, so onCreate must run
 * before show.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;

import game.core.BaseGameState;
import game.core.Game;
import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.SoundConfigurationState;
import game.utils.IOUtil;

import java.util.Iterator;
import java.util.Stack;

public class GameMenuState extends BaseGameState  {
	private static final String MENU_BACKGROUND_MUSIC_NAME = "menu_background_music";
	private static final int BACKGROUDN_MUSIC_VOLUME = 1;
	private static final boolean LOOPING_BACKGROUND_MUSIC = true;
	private static final boolean RESTART_IF_PLAYING_BACKGROUND_MUSIC = false;
	
	/**
	 * This view has the following state:
	 */
	public static enum InternalGameMenuStates{
		/**
		 * Default state, the menu is shown.
		 */
		RENDER_MENU,
		/**
		 * When RENDER_MENU and back key is pressed.
		 */
		EXIT_DIALOG,
		/**
		 * Set by the start menu's settings button; update shows and advances the settings dialog
		 * until backKey returns to RENDER_MENU.
		 */
		SETTINGS_DIALOG,
		/**
		 * update does nothing in this state, while render still draws the menu and any top pop-up.
		 */
		TEXT_DIALOG,
		/**
		 * A loading dialog
		 */
		LOADING_DIALOG,
		/**
		 * QUIT should be set, when the game should end.
		 */
		QUIT
	}
	
	/**
	 * Read only in onCreate; when it is null the start menu is requested instead.
	 */
	private Class<? extends BaseGameMenu> menuToShow;
	/**
	 * TRUE if this state is showing, FALSE otherwise.
	 */
	private boolean showing = false;
	/**
	 * Current internal state.
	 */
	private InternalGameMenuStates state = InternalGameMenuStates.RENDER_MENU;
	/**
	 * Main widget holding the menus.
	 */
	private GameMenu gameMenu;
	/**
	 * Exit dialog when back is pressed at the main menu.
	 */
	private ExitDialog exitDialog;
	private SettingsDialog settingsDialog;
	private LoadingDialog loadingDialog;
	
	/**
	 * Pop-ups layered over the menu, newest on top; only the top entry is shown and updated, and
	 * only while the state is RENDER_MENU, though render draws it in every dialog state.
	 */
	private final Stack<PopUp<?>> popUps = new Stack<PopUp<?>>();

	public GameMenuState(){		
	}
	
	@Override
	protected void onCreate(){
		Game game = this.getGame();
		// Assets are prepared here only when the game reports them as not yet loaded.
		if(!game.isAssetsLoaded()){
			game.prepareLoadingAssets(false);
		}
		
		gameMenu = new GameMenu(this, game.getSpriteBatch());
		if(this.menuToShow != null){
			this.gameMenu.requestMenu(this.menuToShow);
		}
		else{
			this.gameMenu.requestMenu(GameStartMenu.class);
		}
		
		Preferences pref = Gdx.app.getPreferences("hardy.preferences");
		//Initialize default preferences, equals new game setup
		if(!pref.contains("hardy.pref.bgm")){
			pref.putFloat("hardy.pref.sfx", 0.75f);
			pref.putFloat("hardy.pref.bgm", 0.75f);
			pref.flush();
		}
		
		//Read game volume preferences
		float sfx = pref.getFloat("hardy.pref.sfx", 0.75f);
		// The 0.75 fallbacks match the defaults written above, so these reads give the same result
		// whether or not the keys existed before.
		float bgm = pref.getFloat("hardy.pref.bgm", 0.75f);
		
		// The shared SoundConfigurationState holds the volumes; the playMusic call at the end of
		// onCreate reads the music volume back from it.
		SoundConfigurationState.get().setMusicVolume(bgm);
		SoundConfigurationState.get().setSfxVolume(sfx);
		
		//Initialize vibration preference;
		if(!pref.contains("hardy.pref.vib")){
			pref.putBoolean("hardy.pref.vib", true);
			pref.flush();
		}
		//Create lazy ExitDialog
		if(this.exitDialog == null){
			// The null checks let a repeated onCreate keep the existing dialogs; update repeats
			// the same lazy creation for each dialog state.
			this.exitDialog = new ExitDialog(this);
			this.exitDialog.initWidgets();
		}
		
		//Create lazy SettingsDialog
		if(this.settingsDialog == null){
			this.settingsDialog = new SettingsDialog(this);
			this.settingsDialog.initWidgets();
		}
		
		if(this.loadingDialog == null){
			this.loadingDialog = new LoadingDialog(this);
			this.loadingDialog.initWidgets();
		}
		
		//When the welcome popup was not shown yet, then show it
		if(!pref.getBoolean("hardy.pref.show.welcome", false)){
			// The flag is written and flushed before the text is read, so the welcome pop-up is
			// queued only by the first creation that finds the flag false.
			pref.putBoolean("hardy.pref.show.welcome", true);
			pref.flush();

			// The bundle key resolves to an internal file path, and that file's whole contents
			// become the dialog text.
			String welcomeFile = GameAssets.get().getBundle("i18n_files").get("text.welcome");
			String welcomeText = IOUtil.readFile(Gdx.files.internal(welcomeFile).reader());
			
			TextDialog dialog = new TextDialog(this);
			dialog.initWidgets();
			dialog.setTextToShow(welcomeText);
			
			// The pop-up is only pushed here; the next update in RENDER_MENU hides the menu and
			// shows it.
			this.showPopUp(dialog);
		}
		
		// Passes the volume just configured, with looping on and restart-if-playing off.
		GameMediaPlayer.get().playMusic(MENU_BACKGROUND_MUSIC_NAME, LOOPING_BACKGROUND_MUSIC, SoundConfigurationState.get().getMusicVolume(), RESTART_IF_PLAYING_BACKGROUND_MUSIC, null);
	}
	
	public void showPopUp(final PopUp<?> popUp){
		this.popUps.push(popUp);
	}
	
	/**
	 * Matches by identity (==), not equals. The Stack iterator runs from the bottom, and only the
	 * first match is hidden and removed. The menu is shown again whatever position the pop-up
	 * held. An unknown or already removed pop-up changes nothing.
	 */
	public void removePopUp(final PopUp<?> popUp){
		if(this.popUps.isEmpty()){
			return;
		}
		
		Iterator<PopUp<?>> iterator = this.popUps.iterator();
		while(iterator.hasNext()){
			PopUp<?> aPopUp = iterator.next();
			if(popUp == aPopUp){
				aPopUp.hide();
				iterator.remove();
				this.gameMenu.show();
				break;
			}
		}
	}
	
	public boolean isPopUp(){
		return !this.popUps.isEmpty();
	}
	
	/**
	 * The top pop-up gets its cancel call before removePopUp hides it and shows the menu again.
	 */
	public void popPopUp(){
		if(!popUps.isEmpty()){
			PopUp<?> popUp = popUps.peek();
			popUp.cancel();
			this.removePopUp(popUp);
		}
	}

	/**
	 * Sets the menu to show when this state is created. Use this 
	 * method internal, to determine which menu to show, when
	 * another state switches to this state.
	 * @param toShow the menu to show.
	 */
	public void setMenuToShow(final Class<? extends BaseGameMenu> toShow){
		menuToShow = toShow;
	}
	
	/**
	 * Set the internal state.
	 * @param state state to set
	 */
	public void setState(final InternalGameMenuStates state){
		this.state = state;
	}
	
	/**
	 * Returns the internal state.
	 * @return the internal state
	 */
	public InternalGameMenuStates getState(){
		return state;
	}
	
	/**
	 * Back goes first to the top pop-up, then to an open exit or settings dialog. In
	 * LOADING_DIALOG, TEXT_DIALOG and QUIT with no pop-ups it does nothing.
	 */
	public void backKey(){
		if(this.isPopUp()){
			this.popPopUp();
		}
		else if(this.state == InternalGameMenuStates.EXIT_DIALOG){
			this.exitDialog.hide();
			this.gameMenu.show();
			this.setState(InternalGameMenuStates.RENDER_MENU);
		}
		else if(this.state == InternalGameMenuStates.SETTINGS_DIALOG){
			this.settingsDialog.hide();
			this.gameMenu.show();
			this.setState(InternalGameMenuStates.RENDER_MENU);
		}
		else if(this.state == InternalGameMenuStates.RENDER_MENU){
			// Only the menu is hidden here; the next update sees EXIT_DIALOG and shows the exit
			// dialog.
			this.gameMenu.hide();
			this.setState(InternalGameMenuStates.EXIT_DIALOG);
		}
	}
	
	@Override
	public void show(){
		// Needs gameMenu from onCreate; hide removes this same handler.
		this.getGame().getInputDispatcher().addProcessor(this.gameMenu.getInputHandler());
		this.showing = true;
	}
	
	@Override
	public void update(float delta) {
		switch (state) {
		case RENDER_MENU:
			// Pop-ups take priority: the top one is shown once, hiding the menu, and then it alone
			// is updated while the menu stays frozen.
			if(!this.popUps.isEmpty()){
				PopUp<?> popUp = this.popUps.peek();
				if(!popUp.isShowing()){
					this.gameMenu.hide();
					popUp.show();
				}
				popUp.update(delta);
			}
			else{
				gameMenu.update(delta);
			}
			break;
			
		case EXIT_DIALOG:
			// Lazy creation covers a state set before onCreate created the dialog.
			if(this.exitDialog == null){
				this.exitDialog = new ExitDialog(this);
				this.exitDialog.initWidgets();
			}
			if(!this.exitDialog.isShowing()){
				this.gameMenu.hide();
				this.exitDialog.show();
			}
			this.exitDialog.update(delta);
			break;
			
		case SETTINGS_DIALOG:
			if(this.settingsDialog == null){
				this.settingsDialog = new SettingsDialog(this);
				this.settingsDialog.initWidgets();
			}
			if(!this.settingsDialog.isShowing()){
				this.gameMenu.hide();
				this.settingsDialog.show();
			}
			this.settingsDialog.update(delta);
			break;

		case LOADING_DIALOG:
			if(this.loadingDialog == null){
				this.loadingDialog = new LoadingDialog(this);
				this.loadingDialog.initWidgets();
			}
			if(!this.loadingDialog.isShowing()){
				this.gameMenu.hide();
				this.loadingDialog.show();
			}
			this.loadingDialog.update(delta);
			break;
			
		case QUIT:
			// Runs on every frame while the state stays QUIT.
			this.getGame().setGameState(Game.GameStates.END);
			break;

		default: //Do nothing
			break;
		}
	}

	@Override
	public void render(float delta) {
		//Clear screen
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		// Clears to opaque black, for both color and depth.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		switch (state) {
		case RENDER_MENU:
		case EXIT_DIALOG:
		case SETTINGS_DIALOG:
		case LOADING_DIALOG:
		case TEXT_DIALOG:
			// Paint order makes the top pop-up and the state's dialog appear over the menu; in
			// QUIT only the cleared screen remains.
			gameMenu.render(delta);
			if(!this.popUps.isEmpty()){
				this.popUps.peek().render(delta);
			}
			if(this.state == InternalGameMenuStates.EXIT_DIALOG){
				this.exitDialog.render(delta);
			}
			else if(this.state == InternalGameMenuStates.SETTINGS_DIALOG){
				this.settingsDialog.render(delta);
			}
			else if(this.state == InternalGameMenuStates.LOADING_DIALOG){
				this.loadingDialog.render(delta);
			}
			break;
			
		default: //Do nothing
			break;
		}
		
	}

	@Override
	public void pause(){
	}
	
	@Override
	public void resume(){
	}
	
	@Override
	public void resize(int width, int height) {
		// Each widget is resized only if it exists; pop-ups on the stack are not forwarded the new
		// size.
		if(exitDialog != null){
			this.exitDialog.resize(width, height);
		}
		if(gameMenu != null){
			gameMenu.resize(width, height);
		}
		if(settingsDialog != null){
			this.settingsDialog.resize(width, height);
		}
		if(loadingDialog != null){
			this.loadingDialog.resize(width, height);
		}
	}

	@Override
	public void hide() {
		// Stops the music and detaches input before the dialogs and the menu are hidden; showing
		// goes false so isShowing reports it.
		GameMediaPlayer.get().stopMusic(MENU_BACKGROUND_MUSIC_NAME);
		//Remove input adapter
		this.getGame().getInputDispatcher().removeProcessor(this.gameMenu.getInputHandler());
		
		if(this.exitDialog != null){
			this.exitDialog.hide();
		}
		if(this.settingsDialog != null){
			this.settingsDialog.hide();
		}
		if(gameMenu != null){
			gameMenu.hide();
		}
		this.showing = false;
	}

	@Override
	public void dispose() {
		if(this.exitDialog != null){
			this.exitDialog.dispose();
		}
		if(this.settingsDialog != null){
			this.settingsDialog.dispose();
		}
		if(gameMenu != null){
			gameMenu.dispose();
		}
		if(this.loadingDialog != null){
			this.loadingDialog.dispose();
		}
		this.showing = false;
	}

	@Override
	public boolean isShowing() {
		return this.showing;
	}

	@Override
	public void saveState(Game game) {
	}
	
}
