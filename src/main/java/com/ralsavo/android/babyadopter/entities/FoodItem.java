/*
 * Mutable holder for one food entry: id, name, a yummy-factor score, an award value and three int
 * resource ids, each behind a plain getter and setter. Nothing is validated, so any int, including
 * negatives, and a null name are kept as given.
 */
package com.ralsavo.android.babyadopter.entities;

public class FoodItem {
	private int id = 0;
	private String name = "";
	private int yummyFactor = 0;
	private int award = 0;
    private int foodResId = 0;
    private int soundResId = 0;
    private int eatingStepsResId = 0;
		
	/**
	 * Leaves every int field at 0 and the name as the empty string.
	 */
	public FoodItem(){}
	
	/**
	 * Sets all seven fields through their setters, in the same order as the parameters.
	 */
	public FoodItem(int ident, String nm, int yf, int awrd, int fdResId, int sndRsId, int eatngStpsResId){
		setId(ident);
		setName(nm);
		setYummyFactor(yf);
		setAward(awrd);
		setFoodResId(fdResId);
		setSoundResId(sndRsId);
		setEatingStepsResId(eatngStpsResId);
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

	public void setYummyFactor(int yf) {
		this.yummyFactor = yf;
	}

	public int getYummyFactor() {
		return this.yummyFactor;
	}
	
	public void setAward(int award) {
		this.award = award;
	}

	public int getAward() {
		return this.award;
	}
	
	public void setFoodResId(int fdResId) {
		this.foodResId = fdResId;
	}

	public int getFoodResId() {
		return this.foodResId;
	}

	public void setSoundResId(int sndRsId) {
		this.soundResId = sndRsId;
	}

	public int getSoundResId() {
		return this.soundResId;
	}
	
	public void setEatingStepsResId(int eatngStpsResId) {
		this.eatingStepsResId = eatngStpsResId;
	}

	public int getEatingStepsResId() {
		return this.eatingStepsResId;
	}
	
	
}
