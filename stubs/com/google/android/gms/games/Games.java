// Stand-in for games services' Games: hands out the clients for a signed-in account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Hands out new clients; unlike the real API, only the player's name is taken from the account.
 */
public class Games {

	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static EventsClient getEventsClient(Context context, GoogleSignInAccount account) {
		return new EventsClient();
	}

	public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
		return new PlayersClient(new Player(account.getDisplayName()));
	}
}
