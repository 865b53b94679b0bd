package game.database;

/**
 * Told when a stored model has changed.
 *
 * @param <T> the type of the model
 */
public interface OnDatabaseModelChangedListener<T extends DatabaseModel> {

    /**
     * PlayerModelController calls it after each save, with its own model.
     */
    void onChange(T model);
}
