package com.ralsavo.android.littlegirlmagic.entities;

/**
 * Plain holder. The no-argument form leaves id, type and resource ids at 0 and the default name
 * as "". The type is a set of GirlType bits; the resource id is the head drawable.
 */
public class Girl {
	private int id = 0;
	private String defaultName = "";
	private int type = 0;
    private int resourceId = 0;
    private int descriptionResourceId = 0;
		
	public Girl(){}
	
	public Girl(int ident, String nm, int rsId){
		setId(ident);
		setDefaultName(nm);
		setResourceId(rsId);
	}

	public Girl(int ident, String nm, int tp, int rsId, int dscRsId){
		setId(ident);
		setDefaultName(nm);
		setType(tp);
		setResourceId(rsId);
		setDescriptionResourceId(dscRsId);
	}

	public void setId(int ident) {
		this.id = ident;
	}

	public int getId() {
		return this.id;
	}
	
	public void setDefaultName(String nm) {
		this.defaultName = nm;
	}

	public String getDefaultName() {
		return this.defaultName;
	}

	public void setType(int tp) {
		this.type = tp;
	}

	public int getType() {
		return this.type;
	}

	public void setResourceId(int rsId) {
		this.resourceId = rsId;
	}

	public int getResourceId() {
		return this.resourceId;
	}

	public void setDescriptionResourceId(int dscRsId) {
		this.descriptionResourceId = dscRsId;
	}

	public int getDescriptionResourceId() {
		return this.descriptionResourceId;
	}
}
