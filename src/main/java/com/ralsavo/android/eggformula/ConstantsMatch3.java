package com.ralsavo.android.eggformula;

import com.ralsavo.android.eggformula.entities.Achievement;
import com.ralsavo.android.littlegirlmagic.R;

public class ConstantsMatch3 {

	/**
	 * Holds the most recently constructed object; every new construction replaces it.
	 */
	private static ConstantsMatch3 instance; 
	
	public ConstantsMatch3() {
		// Publishes this object through the static field, so a later constructor call overwrites
		// any earlier one.
		instance = this;
	}
	
	/**
	 * Action: defines the money increments assigned to single (horizontal or vertical) chain of fruits (from3 and above)
	 */
	public static int AWARD_CHAIN = 1;
	
	/**
	 * Action: defines the money increments assigned to chain type of T when swipping fruits
	 */
	public static int AWARD_CHAIN_T = 130;
	
	/**
	 * Action: defines the money increments assigned to chain type of L when swipping fruits
	 */
	public static int AWARD_CHAIN_L = 170;
	
	/**
	 * Action: defines the money increments assigned to single (horiz or vert) chain of 6 or more fruits
	 */
	public static int AWARD_CHAIN_MAGIC = 15;
	
	/**
	 * Action: defines the total number of levels available to play
	 */
	public static int LEVEL_COUNT = 125;
	
	/**
	 * Action: defines the level when warning messaging about pop up ads will be displayed
	 */
	public static int MIN_LEVEL_SHOW_ADS = 2;

	/**
	 * Builds a new array on every call. Entries go in ascending order of the second argument, 1 to
	 * 87. Only the first entry passes 0 as its third argument; the others pass a string resource.
	 */
	public static Achievement[] getAchievementList() {
		return new Achievement[] {
				new Achievement(R.string.student, 1, 0),
        		new Achievement(R.string.amateur, 2, R.string.achievement_amateur),
        		new Achievement(R.string.skilled, 3, R.string.achievement_skilled),
        		new Achievement(R.string.semipro, 5, R.string.achievement_semi_pro),
        		new Achievement(R.string.professional, 7, R.string.achievement_professional),
        		new Achievement(R.string.virtuoso, 11, R.string.achievement_virtuoso),
        		new Achievement(R.string.expert, 15, R.string.achievement_expert),
        		new Achievement(R.string.veteran, 21, R.string.achievement_veteran),
        		new Achievement(R.string.master, 27, R.string.achievement_master),
        		new Achievement(R.string.grandmaster, 35, R.string.achievement_grandmaster),
        		new Achievement(R.string.vip, 43, R.string.achievement_vip),
        		new Achievement(R.string.superstar, 53, R.string.achievement_superstar),
        		new Achievement(R.string.king, 63, R.string.achievement_king),
        		new Achievement(R.string.commander, 75, R.string.achievement_commander),
        		new Achievement(R.string.captain, 87, R.string.achievement_captain)
        };
        
	}

}
