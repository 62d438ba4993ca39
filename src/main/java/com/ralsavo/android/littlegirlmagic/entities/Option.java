/*
 * Mutable holder for one option: id, name, an int resource id and a description string, each
 * behind a plain getter and setter that store values unchecked.
 */
package com.ralsavo.android.littlegirlmagic.entities;

public class Option {
	private int id = 0;
	private String name = "";
    private int resId = 0;
    private String description = "";
		
	/**
	 * Leaves id and resId at 0 and both strings as the empty string.
	 */
	public Option(){}
	
	public Option(int ident, String nm, int rsId, String desc){
		setId(ident);
		setName(nm);
		setResId(rsId);
		setDescription(desc);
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
	
	public void setResId(int rsId) {
		this.resId = rsId;
	}

	public int getResId() {
		return this.resId;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public String getDescription() {
		return this.description;
	}		
}
