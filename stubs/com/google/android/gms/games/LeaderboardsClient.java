// Stand-in for games services' LeaderboardsClient: scores go nowhere; a leaderboard screen is a
// plain-action Intent naming the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	LeaderboardsClient() {
	}

	public void submitScore(String leaderboardId, long score) {
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
	}
}
