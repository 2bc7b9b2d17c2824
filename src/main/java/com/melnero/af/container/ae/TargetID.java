/*
 * Identifies a target by the hashCode of an adapter name plus an index, printed as "hash:index"
 * and parsed back by the string constructor. Two names with the same hashCode give equal adapter
 * parts.
 */
package com.melnero.af.container.ae;

public class TargetID{
	private final static char SEPARATOR = ':';
	public final int adapter, index;
	public final String strAdapter;
	public String toString() {
		return new StringBuffer().append(adapter).append(SEPARATOR).append(index).toString();
	}
	
	public TargetID(String adapterName, int index){
		this.index = index;
		if (adapterName == null)
			throw new IllegalArgumentException("AdapterName cannot be null");
		adapter = adapterName.hashCode();
		strAdapter = String.valueOf(adapter);
	}
	
	/**
	 * Splits at the first ':', so "-5:2" gives adapter -5 and index 2. A non-numeric part on
	 * either side throws IllegalArgumentException.
	 */
	public TargetID(String tid) {
		int separatorIdx = tid.indexOf(SEPARATOR);
		if (separatorIdx == -1)
			throw new IllegalArgumentException("Invalid tid '" +  tid + "'.");
		
		strAdapter = tid.substring(0, separatorIdx);
		String strIndex = tid.substring(separatorIdx+1);
		
		try {
			adapter = Integer.valueOf(strAdapter).intValue();
			index = Integer.valueOf(strIndex).intValue();
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid tid '" +  tid + "'. Missing index part.");
		}
	}
}
