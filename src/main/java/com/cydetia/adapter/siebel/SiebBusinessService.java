/*
 * Holds a business service's name, id, hidden and inactive flags, plus a method list supplied
 * through setMethods. isHidden is true only for "Y" and isActive only for "N", both compared
 * case-insensitively.
 */
package com.cydetia.adapter.siebel;

import java.util.ArrayList;

public class SiebBusinessService {
		
	private String name;
	private String id;
	private String hidden;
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
		// A null hidden value throws NullPointerException; any value other than "Y" counts as
		// visible.
		if(hidden.equalsIgnoreCase("Y")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isActive() {
		if(inactive.equalsIgnoreCase("N")) {
			return true;
		} else {
			return false;
		}
	}

	private final void initFields() {
		name = null;
		id = null;
		hidden = null;
		inactive = null;
		mthList = null;
	}

	public SiebBusinessService(String name, String id, String hidden, String inactive) {
		initFields();
		this.name = name;
		this.id = id;
		this.hidden = hidden;
		this.inactive = inactive;
	}

}
