package game.database;

import game.utils.Optional;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the player model loaded at start, stores it and tells the listeners after each save.
 */
public class PlayerModelController {

    private final PlayerModel playerModel;
    /**
     * A set, so a menu that registers again each time its widgets are built is told only once.
     */
    private final Set<OnDatabaseModelChangedListener<PlayerModel>> listeners = new LinkedHashSet<>();

    /**
     * Loads the player model through the PlayerTable; the module must be initialised.
     */
    public PlayerModelController() {
        final Optional<PlayerTable> table = GameDatabaseModule.get().getTable(PlayerTable.class);
        // Without a registered PlayerTable, e.g. before init, a fresh model at zero credits is
        // used.
        this.playerModel = table.isPresent() ? table.get().loadPlayerModel() : new PlayerModel();
    }

    public PlayerModel getPlayerModel() {
        return this.playerModel;
    }

    /**
     * Registers the listener for later changes; it is not called now.
     */
    public void addListener(OnDatabaseModelChangedListener<PlayerModel> listener) {
        this.listeners.add(listener);
    }

    /**
     * Stores the model, then tells every listener.
     */
    public void save() {
        // The result is ignored. Listeners are told even when no table stored the model.
        GameDatabaseModule.get().save(this.playerModel);
        // Listeners are told in registration order.
        for (OnDatabaseModelChangedListener<PlayerModel> listener : this.listeners) {
            listener.onChange(this.playerModel);
        }
    }
}
