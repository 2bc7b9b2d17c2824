package com.melnero.iwrepository.util;

/**
 * Character data of any length; toString() gives it back.
 */
public class IWClob {

	private String value;

	public void setString(String value) {
		this.value = value;
	}

	/**
	 * This returns null until setString is called.
	 */
	public String toString() {
		return value;
	}
}
