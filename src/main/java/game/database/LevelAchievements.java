package game.database;

import game.utils.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements of a level, at most one per id, plus the stars they earned.
 */
public class LevelAchievements {

    private final List<LevelAchievement> achievements = new ArrayList<>();
    /**
     * No method here sets it. It stays 0 until setStars.
     */
    private int stars;

    /**
     * The live list: callers that add or clear it skip the one-per-id rule.
     */
    public List<LevelAchievement> getAchievments() {
        return this.achievements;
    }

    public Optional<LevelAchievement> getAchievement(int id) {
        // The first match wins.
        for (LevelAchievement achievement : this.achievements) {
            if (achievement.getId() == id) {
                return Optional.of(achievement);
            }
        }
        return Optional.empty();
    }

    /**
     * Adds the achievement; an existing one with that id is kept as it is.
     */
    public void setAchievement(int id, int value) {
        setAchievement(id, value, false);
    }

    /**
     * Adds the achievement; an existing one with that id gets the value only when overwrite is set.
     */
    public void setAchievement(int id, int value, boolean overwrite) {
        final Optional<LevelAchievement> achievement = getAchievement(id);
        // Without overwrite the first value stays. Rows loaded with a repeated id keep the first
        // one.
        if (!achievement.isPresent()) {
            this.achievements.add(new LevelAchievement(id, value));
        } else if (overwrite) {
            achievement.get().setValue(value);
        }
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getStars() {
        return this.stars;
    }
}
