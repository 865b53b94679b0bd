// Part of the stand-in for Google Play Games (com.google.android.gms.games), which no registry serves: the
// Achievements API. It keeps, for each client, the achievements it was sent: unlocked ones, and incremental ones with
// their steps. It knows no names or descriptions beyond the ids (the name is the id). The intent that shows the
// achievements lists the unlocked ids.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds each client's achievements in memory, made on the first unlock or increment; load hands
 * back copies, and the intent lists the unlocked ids.
 */
final class PlayerAchievements implements Achievements {

	static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	static final String EXTRA_UNLOCKED_IDS = "unlockedIds";

	private static final int STATE_REVEALED = 1;
	private static final int TYPE_STANDARD = 0;

	private final Map<GoogleApiClient, Map<String, PlayerAchievement>> achievements = new WeakHashMap<>();

	@Override
	public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
		final ArrayList<String> unlocked = new ArrayList<>();
		for (PlayerAchievement a : achievementsOf(client).values()) {
			if (a.state == Achievement.STATE_UNLOCKED) {
				unlocked.add(a.id);
			}
		}
		return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED_IDS, unlocked);
	}

	@Override
	public synchronized void unlockImmediate(GoogleApiClient client, String id) {
		achievementOf(client, id, TYPE_STANDARD).state = Achievement.STATE_UNLOCKED;
	}

	@Override
	public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
		// Steps only grow and never unlock the achievement, unlike Play Games, which unlocks an
		// incremental one once its total steps are reached.
		achievementOf(client, id, Achievement.TYPE_INCREMENTAL).steps += numSteps;
	}

	@Override
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final List<Achievement> copies = new ArrayList<>();
		for (PlayerAchievement a : achievementsOf(client).values()) {
			copies.add(a.copy());
		}
		final LoadAchievementsResult result = new LoadAchievementsResult() {
			private final AchievementBuffer buffer = new AchievementBuffer(copies);

			@Override
			public Status getStatus() {
				return new Status(0);
			}

			@Override
			public AchievementBuffer getAchievements() {
				return buffer;
			}

			@Override
			public void release() {
				buffer.release();
			}
		};
		return new PendingResult<LoadAchievementsResult>() {
			@Override
			public LoadAchievementsResult await(long time, TimeUnit unit) {
				return result;
			}
		};
	}

	private Map<String, PlayerAchievement> achievementsOf(GoogleApiClient client) {
		Map<String, PlayerAchievement> map = achievements.get(client);
		if (map == null) {
			map = new LinkedHashMap<>();
			achievements.put(client, map);
		}
		return map;
	}

	private PlayerAchievement achievementOf(GoogleApiClient client, String id, int type) {
		final Map<String, PlayerAchievement> map = achievementsOf(client);
		PlayerAchievement a = map.get(id);
		if (a == null) {
			a = new PlayerAchievement(id, type);
			map.put(id, a);
		}
		return a;
	}

	private static final class PlayerAchievement implements Achievement {

		final String id;
		final int type;
		int state = STATE_REVEALED;
		int steps;

		PlayerAchievement(String id, int type) {
			this.id = id;
			this.type = type;
		}

		PlayerAchievement copy() {
			final PlayerAchievement copy = new PlayerAchievement(id, type);
			copy.state = state;
			copy.steps = steps;
			return copy;
		}

		@Override
		public String getAchievementId() {
			return id;
		}

		/**
		 * The name is the id and the description is empty, where Play Games gives the ones defined
		 * for the achievement.
		 */
		@Override
		public String getName() {
			return id;
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public int getState() {
			return state;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public int getCurrentSteps() {
			return steps;
		}
	}
}
