// Stand-in for Google Play Games' Achievement (com.google.android.gms.games.achievement), which no registry serves:
// one achievement of the signed-in player.
package com.google.android.gms.games.achievement;

public interface Achievement {

	int STATE_UNLOCKED = 0;

	int TYPE_INCREMENTAL = 1;

	String getAchievementId();

	String getName();

	String getDescription();

	int getState();

	int getType();

	int getCurrentSteps();
}
