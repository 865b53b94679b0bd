/*
 * Plain mutable holder for GameAchievement: each setter stores its argument unchecked and the
 * matching getter returns it as is. The setters are outside the interface, so code that sees only
 * GameAchievement can read it but not change it.
 */
package game.android.googleservices.achievement;

import game.googleservices.achievement.GameAchievement;

/**
 * One achievement as loaded from the games client; steps stay 0 unless it is incremental.
 */
public class GameAchievementImpl implements GameAchievement {

    /**
     * Stays null until setId runs; name and description behave the same way.
     */
    private String id;
    private String name;
    private String description;
    private boolean unlocked;
    private boolean incremental;
    /**
     * Nothing ties this to incremental, and setSteps accepts any int, negatives included.
     */
    private int steps;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * No setter reads another field, so they can run in any order.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    @Override
    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
