/*
 * Keeps a stack of menu screens and forwards every Screen callback to the menu on top, skipping
 * them while a menu switch is under way. requestMenu either reuses the menu of the requested class
 * already on the stack or creates one by reflection. It then hides the previous top, initialises
 * and shows the chosen menu, and moves it to the top. An input processor routes back and escape to
 * the menu state or the start menu, and Q toggles music and sound effects.
 */
package game.menu;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.core.Game;
import game.core.InputProcessorAdapter;
import game.core.SoundConfigurationState;
import game.logging.GameLogModule;
import game.utils.ReflectionTool;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;
import java.util.logging.Level;

/**
 * Screen that manages a stack of menus and forwards the screen events to the
 * menu on top of the stack.
 */
public class GameMenu implements Screen {

    /**
     * Each menu class appears at most once, because requestMenu removes an existing instance
     * before pushing it. The Screen callbacks peek without checking, so one request must succeed
     * before any of them run, or Stack.peek throws EmptyStackException.
     */
    private final Stack<BaseGameMenu> stackMenus = new Stack<BaseGameMenu>();

    /**
     * This flag is set true while a menu is requested. Screen events are
     * ignored in the meantime.
     */
    private volatile boolean requesting = false;

    /**
     * Back and escape are consumed (true) for popups and for the start, level, credits and
     * tutorial menus; for any other menu false is returned and the key goes unhandled here.
     */
    private final InputProcessor inputHandler = new InputProcessorAdapter() {
        @Override
        public boolean keyDown(int keycode) {

            if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                // Peeked before the popup check, so an empty stack fails here even when a popup is
                // open.
                BaseGameMenu curGameMenu = stackMenus.peek();
                if (getGameMenuState().isPopUp()) {
                    getGameMenuState().backKey();
                    return true;
                }

                // we are in the start menu -> let the menu state handle the back key
                if (curGameMenu.getClass().equals(GameStartMenu.class)) {
                    getGameMenuState().backKey();
                    return true;
                } else if (curGameMenu.getClass().equals(GameLevelMenu.class)
                        || curGameMenu.getClass().equals(GameCreditsMenu.class)
                        || curGameMenu.getClass().equals(TutorialMenu.class)

                        ) {
                    // jump back to the start menu
                    requestMenu(GameStartMenu.class);
                    return true;
                }
                return false;
            }else if (keycode == Keys.Q) {
                // Q flips music and sound effects separately, so if only one was muted they swap
                // rather than both turning on or off; the key then still falls through to the
                // adapter's keyDown.
                SoundConfigurationState config = SoundConfigurationState.get();
                if(config.isMusicMuted()){
                    config.unmuteMusic();
                }else{
                    config.muteMusic();
                }

                if(config.isSfxMuted()){
                    config.unmuteSfx();
                }else{
                    config.muteSfx();
                }
            }
            return super.keyDown(keycode);
        }
    };

    /**
     * Weak references do not keep the batch or menu state alive; once either is collected its
     * getter returns null and getGame fails, so the owner must hold strong references.
     */
    private final WeakReference<SpriteBatch> refBatch;
    private final WeakReference<GameMenuState> refGameMenuState;

    public GameMenu(GameMenuState gameMenuState, SpriteBatch batch) {
        refBatch = new WeakReference<SpriteBatch>(batch);
        refGameMenuState = new WeakReference<GameMenuState>(gameMenuState);
    }

    public void requestMenu(Class<? extends BaseGameMenu> clazz) {
        synchronized (stackMenus) {
            // Screen callbacks are skipped while this is true; it is only cleared once a menu is
            // found or created, so a failed creation leaves them suppressed.
            this.requesting = true;
            BaseGameMenu gameMenu = null;
            BaseGameMenu oldGameMenu = null;
            Iterator<BaseGameMenu> gameMenuIterator = stackMenus.iterator();

            if (!stackMenus.isEmpty()) {
                oldGameMenu = stackMenus.peek();
            }

            while (gameMenuIterator.hasNext()) {
                BaseGameMenu gm = gameMenuIterator.next();
                // Exact class match, so an instance of a subclass is not reused for its parent
                // class.
                if (gm.getClass() == clazz) {
                    gameMenu = gm;
                    break;
                }
            }

            if (gameMenu == null) {
                try {
                    // The new menu is constructed with this GameMenu as argument; any exception is
                    // logged and then caught by the null check below.
                    gameMenu = ReflectionTool.createInstance(clazz, this);
                } catch (Exception e) {
                    GameLogModule.get().log(Level.SEVERE, e);
                }
                if (gameMenu == null) {
                    GameLogModule.get().log(Level.SEVERE,
                            String.format("GameMenu class %s could not be " + "loaded!", clazz.getName()));
                    Game.safeExitOnError();
                }
            }

            if (gameMenu != null) {
                if (oldGameMenu != null) {

                    // When the requested menu is already on top, it is hidden here before being
                    // shown again.
                    oldGameMenu.hide();
                }
                // Widgets are initialised on every request, reused menus included.
                gameMenu.initWidgets();
                gameMenu.show();
                // Remove then push moves a reused menu to the top: with stack [Start, Level], a
                // Start request gives [Level, Start].
                stackMenus.remove(gameMenu);
                stackMenus.push(gameMenu);
                this.requesting = false;
            }

        }
    }

    public Game getGame() {
        return refGameMenuState.get().getGame();
    }

    public GameMenuState getGameMenuState() {
        return refGameMenuState.get();
    }

    public SpriteBatch getSpriteBatch() {
        return refBatch.get();
    }

    @Override
    public void show() {
        if (!requesting) {
            stackMenus.peek().show();
        }
    }

    public void update(float delta) {
        if (!requesting) {
            stackMenus.peek().update(delta);
        }
    }

    @Override
    public void render(float delta) {
        if (!requesting) {
            stackMenus.peek().render(delta);
        }
    }

    @Override
    public void resize(int width, int height) {
        if (!requesting) {
            stackMenus.peek().resize(width, height);
        }
    }

    @Override
    public void pause() {
        if (!requesting) {
            stackMenus.peek().pause();
        }
    }

    @Override
    public void resume() {
        if (!requesting) {
            stackMenus.peek().resume();
        }
    }

    @Override
    public void hide() {
        if (!requesting) {
            stackMenus.peek().hide();
        }
    }

    @Override
    public void dispose() {
        if (!requesting) {
            // Pops the top first, so menus are disposed in reverse order of their last request;
            // nothing is disposed while a request is under way.
            while (!stackMenus.isEmpty()) {
                stackMenus.pop().dispose();
            }

        }
    }

    public InputProcessor getInputHandler() {
        return inputHandler;
    }
}
