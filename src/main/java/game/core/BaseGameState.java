package game.core;

import com.badlogic.gdx.Screen;

/**
 * A state of the game (menu, story level, endless run). Game builds it by its public no-arg
 * constructor, hands itself over with init, then calls onCreate, show and resize. A state is shown
 * once; Game calls hide and then dispose when it switches to another state.
 */
public abstract class BaseGameState implements Screen {

	/**
	 * Null until init. init is package-private, so only classes in game.core can set it.
	 */
	private Game game;

	/**
	 * Called by Game before onCreate; getGame stays valid until after dispose.
	 */
	void init(Game game) {
		this.game = game;
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Builds the state; runs once, after init and before show.
	 */
	protected abstract void onCreate();

	/**
	 * Advances the state by delta seconds; called every frame before render.
	 */
	public abstract void update(float delta);

	public abstract boolean isShowing();

	/**
	 * Called when the application is paused.
	 */
	public abstract void saveState(Game game);
}
