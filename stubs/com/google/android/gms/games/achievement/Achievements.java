// Stand-in for Google Play Games' Achievements API (com.google.android.gms.games.achievement), which no registry
// serves: unlock and increment achievements of the player of a client, load them, and get the intent that shows them.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Achievements {

	interface LoadAchievementsResult {

		Status getStatus();

		AchievementBuffer getAchievements();

		void release();
	}

	Intent getAchievementsIntent(GoogleApiClient client);

	void unlockImmediate(GoogleApiClient client, String id);

	void increment(GoogleApiClient client, String id, int numSteps);

	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);
}
