// Part of the stand-in for Google Play Games (com.google.android.gms.games), which no registry serves: the
// Leaderboards API. It keeps each client's best submitted score per leaderboard; the intent that shows a leaderboard
// names it and carries that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class PlayerLeaderboards implements Leaderboards {

	static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
	static final String EXTRA_BEST_SCORE = "bestScore";

	private final Map<GoogleApiClient, Map<String, Long>> bestScores = new WeakHashMap<>();

	@Override
	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		final Map<String, Long> scores = scoresOf(client);
		final Long best = scores.get(leaderboardId);
		// A higher score always wins here; a Play Games leaderboard can also be set to rank lower
		// scores first.
		if (best == null || score > best) {
			scores.put(leaderboardId, score);
		}
	}

	@Override
	public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		final Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
		intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		final Long best = scoresOf(client).get(leaderboardId);
		if (best != null) {
			intent.putExtra(EXTRA_BEST_SCORE, best.longValue());
		}
		return intent;
	}

	private Map<String, Long> scoresOf(GoogleApiClient client) {
		Map<String, Long> scores = bestScores.get(client);
		if (scores == null) {
			scores = new HashMap<>();
			bestScores.put(client, scores);
		}
		return scores;
	}
}
