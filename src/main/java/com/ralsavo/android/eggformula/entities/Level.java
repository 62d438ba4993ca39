package com.ralsavo.android.eggformula.entities;

/**
 * One level of the match-3 game as read by Gson from assets/level_<n>.json. tiles is the 9x9 map,
 * one row per entry: 0 no cell, 1 plain cell, 2 one-level ice, 4 two-level ice, 8 wall, 9 coin.
 */
public class Level {
	private int map;
	private int numOfColors;
	private int target;
	private int moves;
	private int numOfCoins;
	private int mode;
	private int[][] tiles;

	public int getMap() {
		return map;
	}

	public int getNumOfColors() {
		return numOfColors;
	}

	public int getTarget() {
		return target;
	}

	public int getMoves() {
		return moves;
	}

	public int getNumOfCoins() {
		return numOfCoins;
	}

	public int getMode() {
		return mode;
	}

	public int[][] getTiles() {
		return tiles;
	}
}
