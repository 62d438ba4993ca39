/*
 * Mutable holder for one action record: an id, a name, an award value and three int resource ids,
 * each behind a plain getter and setter. Nothing is validated, so negatives or a null name are
 * stored as given.
 */
package com.ralsavo.android.babyadopter.entities;

public class Action {
	private int id = 0;
	private String name = "";
	private int award = 0;
    private int resId = 0;
    private int soundResId = 0;
    private int stepsResId = 0;
		
	/**
	 * Leaves every int field at 0 and the name as the empty string.
	 */
	public Action(){}
	
	/**
	 * Arguments go through the setters in parameter order.
	 */
	public Action(int ident, String nm, int awrd, int rsId, int sndRsId, int stpsRsId){
		setId(ident);
		setName(nm);
		setAward(awrd);
		setResId(rsId);
		setSoundResId(sndRsId);
		setStepsResId(stpsRsId);
	}

	public void setId(int ident) {
		this.id = ident;
	}

	public int getId() {
		return this.id;
	}
	
	public void setName(String nm) {
		this.name = nm;
	}

	public String getName() {
		return this.name;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getAward() {
		return this.award;
	}
	
	public void setResId(int rsId) {
		this.resId = rsId;
	}

	public int getResId() {
		return this.resId;
	}

	public void setSoundResId(int sndRsId) {
		this.soundResId = sndRsId;
	}

	public int getSoundResId() {
		return this.soundResId;
	}

	public void setStepsResId(int stpsRsId) {
		this.stepsResId = stpsRsId;
	}

	public int getStepsResId() {
		return this.stepsResId;
	}
	
	
}
