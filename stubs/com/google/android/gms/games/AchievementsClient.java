// Stand-in for games services' AchievementsClient: steps go nowhere; the achievements screen is a
// plain-action Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	AchievementsClient() {
	}

	public void setSteps(String achievementId, int numSteps) {
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
	}
}
