/*
 * Base for menu screens built on a scene2d Stage. Widgets are created lazily in initWidgets, which
 * first builds a camera, a FitViewport at the game's virtual size, a Stage on the menu's shared
 * SpriteBatch and the skin named by the subclass, and then calls onInitWidgets once. show and hide
 * attach and detach the stage from the game's input dispatcher, and render clears to black, then
 * updates and draws the stage. dispose frees the stage and clears the flag, so a later initWidgets
 * builds everything again.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.logging.GameLogModule;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public abstract class BaseGameMenu  implements Screen {
	private static final int  CLICK_SOUND_VOLUME=1;
	private static final String DEFAULT_BUTTON_CLICK_SOUND="button_001";
	/**
	 * Held weakly, so the GameMenu must stay reachable elsewhere; every getter that goes through
	 * it fails once the menu has been collected.
	 */
	private final WeakReference<GameMenu> refGameMenu;
	private Stage stage;
	private OrthographicCamera cam;
	private Viewport viewport;
	private Skin skin;
	private boolean initialized=false;


	public BaseGameMenu(GameMenu gameMenu) {
		refGameMenu=new WeakReference<GameMenu>(gameMenu);
	
	}

	
	private void initBasics() {
		cam = new OrthographicCamera();
		viewport = new FitViewport(getVirtualWidth(),getVirtualHeight(), cam);
		stage = new Stage(viewport, getGameMenu().getSpriteBatch());
		skin = GameAssets.get().get(getSkinName(), Skin.class);
		
	}

	public void initWidgets() {
		// render, resize, show and hide all use the stage, so initWidgets must run before the
		// screen is shown.
		if(!initialized){
			initBasics();
			onInitWidgets();
			initialized=true;
		}
	}


public void playDefaultClickSound(){
	GameMediaPlayer.get().
	playSfx(DEFAULT_BUTTON_CLICK_SOUND, CLICK_SOUND_VOLUME);
}

	


	

	protected abstract String getSkinName();
	protected abstract void onInitWidgets();
	/**
	 * only for debugging override addDragListenerDebug method,
	 * i method to drag widget on screen
	 * 
	 * @param actor
	 */
	public static void doDragListenerDebug(final Actor actor){
		actor.addListener(new DragListener(){
			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				// x and y are local to the actor, so subtracting half its size moves the actor's
				// centre onto the pointer. The log uses SEVERE so it passes the default threshold.
				actor.moveBy(x-actor.getWidth()/2 , y-actor.getHeight()/2);
				GameLogModule.get().log(Level.SEVERE, "new pos actor x=%s, y=%s", String.valueOf(actor.getX()), String.valueOf(actor.getY()));
			}
		});
	}

	/**
	 * Override this to supply the desired listener to interested actors for
	 * doing dragging if needed. Otherwise ignore it.<br>
	 * e.g.<br>
	 * 
	 * <pre>
	 * &#064;Override
	 * protected void addDragListenerDebug(Actor actor) {
	 * 	doDragListenerDebug(actor);
	 * }
	 * </pre>
	 * 
	 * @param actor
	 */
	protected void addDragListenerDebug(Actor actor){
		// left for child overrides
	}

	
	@Override
	public void pause() {
	}
	public void resume() {
	}
	
	public void update(float delta){
	}
	
	public Viewport getViewport() {
		return viewport;
	}
	public int getVirtualHeight() {
		return refGameMenu.get().getGame().getVirtualHeight();
	}


	public int getVirtualWidth() {
		return refGameMenu.get().getGame().getVirtualWidth();
	}


	public Skin getSkin() {
		return skin;
	}


	public Stage getStage() {
		return stage;
	}
	
	public GameMenu getGameMenu() {
		return refGameMenu.get();
	}
	
	@Override
	public void show() {
		getGameMenu().getGame().getInputDispatcher().addProcessor(stage);
	}
	@Override
	public void hide() {
		getGameMenu().getGame().getInputDispatcher().removeProcessor(stage);
		
	}
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}
	@Override
	public void resize(int width, int height) {
		// Passing true recentres the camera on the virtual area after the viewport refits it to
		// the new window size.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		stage.dispose();
		initialized=false;
	}
	
}
