// Stand-in for Google Play Games' entry point (com.google.android.gms.games.Games), which no registry serves:
// the Achievements and Leaderboards APIs, kept in this process (no server) for each client they are called with.
package com.google.android.gms.games;

public final class Games {

	public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards = new PlayerLeaderboards();

	public static final com.google.android.gms.games.achievement.Achievements Achievements = new PlayerAchievements();

	private Games() {
	}
}
