/*
 * Collects the i18n keys the menus pass to I18NBundle.get, as GameLevelMenu does with
 * MENU_LEVEL_LOCKED from the "i18n_menu" bundle.
 */
package game.menu;

/**
 * i18n keys used by the menus.
 */
public interface GameMenuLiterals {

    /**
     * Interface fields are implicitly public static final; each value must match a bundle key
     * exactly, since I18NBundle.get throws MissingResourceException for an unknown key.
     */
    public static final String MENU_YES = "menu.yes";

    public static final String MENU_NO = "menu.no";

    public static final String MENU_CREDITS = "menu.credits";

    public static final String MENU_EXIT_LEAVING_HARDY = "menu.exit.leaving.hardy";

    public static final String MENU_EXIT = "menu.exit";

    public static final String MENU_SFX = "menu.sfx";

    public static final String MENU_BGM = "menu.bgm";

    public static final String MENU_SETTINGS = "menu.settings";

    public static final String MENU_SHOP = "menu.shop";

    public static final String MENU_START = "menu.start";

    public static final String MENU_CONTROLS = "menu.controls";

    public static final String MENU_FORCE_FEEDBACK = "menu.force.feedback";

    public static final String MENU_SHOW_TOUCH_BUTTONS = "menu.show.touch.buttons";

    public static final String MENU_RESET = "menu.reset";

    public static final String MENU_DIALOG_LOADING = "menu.dialog.loading";

    public static final String MENU_TUTORIAL = "menu.tutorial";

    public static final String MENU_CLEAR_PREFERENCES = "menu.clear.preferences";

    public static final String MENU_SHOW_TIPPS = "menu.show.tipps";

    /**
     * Shown by GameLevelMenu in a TextDialog when a locked level button is clicked.
     */
    public static final String MENU_LEVEL_LOCKED = "menu.level.locked";

    public static final String MENU_SORRY_SHOP_NOT_OPENED_YET = "menu.sorry.shop.not.opened.yet";

    public static final String MENU_SORRY_MISSING_SHARE_FEATURE = "menu.sorry.missing.share.feature";

    /**
     * The key text has no sorry segment, unlike the constant name, so bundles hold it as
     * menu.shop.not.supported.
     */
    public static final String MENU_SORRY_SHOP_NOT_SUPPORTED = "menu.shop.not.supported";

    public static final String MENU_SORRY_LEVEL_UNDER_CONSTRUCTION = "menu.sorry.level.under.construction";

    /**
     * The keys from here to LEVEL_LEVEL_CREDITS share the level. prefix instead of menu.
     */
    public static final String LEVEL_PAUSE_PAUSE = "level.pause.pause";

    public static final String LEVEL_PAUSE_RESUME = "level.pause.resume";

    public static final String LEVEL_PAUSE_RESTART = "level.pause.restart";

    public static final String LEVEL_PAUSE_QUIT = "level.pause.quit";

    public static final String LEVEL_LEVEL_CLEARED = "level.level.cleared";

    public static final String LEVEL_LEVEL_CREDITS = "level.level.credits";

    /**
     * From here the keys return to the menu. prefix.
     */
    public static final String MENU_YOUTUBE = "menu.youtube";

    public static final String MENU_SHOP_BUY_LIGHTS = "menu.shop.buy.lights";

    public static final String MENU_SHOP_DONATE = "menu.shop.donate";
}
