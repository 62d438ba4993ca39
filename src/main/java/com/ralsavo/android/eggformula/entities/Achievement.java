package com.ralsavo.android.eggformula.entities;

/**
 * A rank of the match-3 game: its name (string id), the level it is reached at and its games
 * services achievement (string id, 0 for none).
 */
public class Achievement {
	private int id;
	private int level;
	private int gameServicesId;

	public Achievement(int id, int level, int gameServicesId) {
		this.id = id;
		this.level = level;
		this.gameServicesId = gameServicesId;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public int getGameServicesId() {
		return gameServicesId;
	}
}
