package com.ralsavo.android.babyadopter.entities;

/**
 * The egg a trophy character hatches from. The value names its resources: drawables
 * "egg<value>_<cracks>" (cracks 0 to 3) and the string "egg<value>".
 */
public enum TrophyCharacterContainerType {
	EggFourBands(1),
	EggGreenDots(2),
	EggGreenYellow(3),
	EggZigzag(4),
	EggFlowers(5),
	EggRed(6),
	EggBlueDots(7);

	private final int value;

	TrophyCharacterContainerType(int val) {
		this.value = val;
	}

	public int getValue() {
		return this.value;
	}
}
