// Stand-in for Google Play Games' Leaderboards API (com.google.android.gms.games.leaderboard), which no registry
// serves: submit a score of the player of a client and get the intent that shows a leaderboard.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {

	void submitScore(GoogleApiClient client, String leaderboardId, long score);

	Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);
}
