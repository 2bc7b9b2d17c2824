/*
 * Holds an integration object's name, id and inactive flag, plus a method list supplied through
 * setMethods. isActive is true only for an inactive value of "N" in any case, and isHidden is
 * always false.
 */
package com.cydetia.adapter.siebel;

import java.util.ArrayList;

public class SiebIntegrationObject {
		
	private String name;
	private String id;
	private String inactive;
	private ArrayList mthList;

	public ArrayList getMethods() {
		return mthList;
	}

	public void setMethods(ArrayList mths) {
		mthList = mths;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}

	public boolean isHidden() {
		// no Hidden flag for IntegrationObject so always return false
		return false;
	}

	public boolean isActive() {
		// A null inactive value throws NullPointerException here.
		if(inactive.equalsIgnoreCase("N")) {
			return true;
		} else {
			return false;
		}
	}

	private final void initFields() {
		name = null;
		id = null;
		inactive = null;
		mthList = null;
	}

	public SiebIntegrationObject(String name, String id, String inactive) {
		initFields();
		this.name = name;
		this.id = id;
		this.inactive = inactive;
	}

}
