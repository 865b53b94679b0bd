package game.database;

/**
 * One achievement (or limit) of a level: 1 played time in seconds, 2 coins, 3 hearts, 4 gadgets.
 */
public class LevelAchievement {

    /**
     * Fixed id. The value changes in place when setAchievement overwrites it.
     */
    private final int id;
    private int value;

    public LevelAchievement(int id, int value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return this.id;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
