package com.ralsavo.android.babyadopter.entities;

/**
 * Plain holder for one location. The name is a fixed English key, the resource id the localized
 * label string and the sound resource id the location's background sound.
 */
public class Location {
	private int id = 0;
	private String name = "";
    private int resId = 0;
    private int soundResId = 0;

	public Location(int ident, String nm, int rsId, int sndRsId){
		this.id = ident;
		this.name = nm;
		this.resId = rsId;
		this.soundResId = sndRsId;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public int getResId() {
		return this.resId;
	}
}
