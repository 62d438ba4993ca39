package com.ralsavo.android.littlegirlmagic;

/**
 * Plain holder. The no-argument form leaves id and resource id at 0 and name as "".
 */
public class Girl {
	private int id = 0;
	private String name = "";
    private int resourceId = 0;
		
	public Girl(){}
	
	public Girl(int ident, String nm, int rsId){
		setId(ident);
		setName(nm);
		setResourceId(rsId);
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

	public void setResourceId(int rsId) {
		this.resourceId = rsId;
	}

	public int getResourceId() {
		return this.resourceId;
	}
}
