// Stand-in for games services' PlayersClient: the current player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
	private final Player player;

	PlayersClient(Player player) {
		this.player = player;
	}

	public Task<Player> getCurrentPlayer() {
		return Tasks.forResult(player);
	}
}
