package com.ralsavo.android.littlegirlmagic.entities;

/**
 * Each value is a single bit, so a girl's type can combine several with bitwise OR.
 */
public enum GirlType {
	White(1 << 0),
	Black(1 << 1),
	Asian(1 << 2);

	private final int value;

	GirlType(int val) {
		this.value = val;
	}

	public int getValue() {
		return this.value;
	}
}
