/*
 * Mutable holder for one item: id, name, price, an int resource id and a generic int property1,
 * each behind a plain getter and setter with no validation.
 */
package com.ralsavo.android.littlegirlmagic.entities;

public class Item {
	private int id = 0;
	private String name = "";
	private int price = 0;
    private int resId = 0;
    private int property1 = 0;
		
	/**
	 * Leaves every int at 0 and the name empty.
	 */
	public Item(){}
	
	/**
	 * Leaves property1 at its default 0; use the five-argument form to set it.
	 */
	public Item(int ident, String nm, int prc, int rsId){
		setId(ident);
		setName(nm);
		setPrice(prc);
		setResId(rsId);
	}
	
	public Item(int ident, String nm, int prc, int rsId, int prprt1){
		setId(ident);
		setName(nm);
		setPrice(prc);
		setResId(rsId);
		setProperty1(prprt1);		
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

	public void setPrice(int prc) {
		this.price = prc;
	}

	public int getPrice() {
		return this.price;
	}
	
	public void setResId(int rsId) {
		this.resId = rsId;
	}

	public int getResId() {
		return this.resId;
	}

	public void setProperty1(int prprt1) {
		this.property1 = prprt1;
	}

	public int getProperty1() {
		return this.property1;
	}
		
}
