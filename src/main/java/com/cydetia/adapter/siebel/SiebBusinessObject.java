/*
 * Holds a business object's name, id and inactive flag, plus the list of its business components
 * supplied through setBusinessComponents. isActive is true only for an inactive value of "N" in
 * any case, and isHidden is always false.
 */
package com.cydetia.adapter.siebel;

import java.util.ArrayList;

public class SiebBusinessObject {
		
	private String name;
	private String id;
	private String inactive;
	private ArrayList bcList;

	public ArrayList getBusinessComponents() {
		return bcList;
	}
	
	public void setBusinessComponents(ArrayList mths) {
		bcList = mths;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}

	public boolean isHidden() {
		// no Hidden flag for BusinessObject so always return false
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
		bcList = null;
	}

	public SiebBusinessObject(String name, String id, String inactive) {
		initFields();
		this.name = name;
		this.id = id;
		this.inactive = inactive;
	}

}
