package game.database;

import game.utils.OnAction;

/**
 * wrapper class for sql operations
 *
 * @param <T> the type of the model
 */
public class SqlOperation<T> {

    /**
     * model
     */
    private T model;

    /**
     * whether a new model has been set
     */
    private boolean hasChanged;

    /**
     * sql action to execute
     */
    private SqlAction sqlAction;


    /**
     * Starts unchanged with action NONE.
     */
    public SqlOperation(T model) {
        hasChanged = false;
        sqlAction = SqlAction.NONE;
        this.model = model;
    }

    /**
     * returns whether a new model has been set
     *
     * @return whether a new model has been set
     */
    public boolean hasChanged() {
        return this.hasChanged;
    }

    /**
     * @param action the sql action to execute
     */
    public void setSqlAction(final SqlAction action) {
        this.sqlAction = action;
    }

    /**
     * gets the sql action to execute
     *
     * @return get the sql action to execute
     */
    public SqlAction getSqlAction() {
        return this.sqlAction;
    }

    /**
     * runs the action with the model if a new model has been set
     *
     * @param action on performing the action
     */
    public void runIfChanged(final OnAction<T> action) {
        // The action runs only after setNewModel; the model passed to the constructor alone never
        // triggers it.
        if (hasChanged) {
            action.run(model);
        }
    }

    /**
     * sets the new model
     *
     * @param model the new model
     */
    public void setNewModel(final T model) {
        // Any call counts as a change, even with the same or a null model.
        this.hasChanged = true;
        this.model = model;
    }

    /**
     * @return returns the model
     */
    public T getModel() {
        return this.model;
    }

    public enum SqlAction {
        INSERT, DELETE, UPDATE, NONE
    }
}
