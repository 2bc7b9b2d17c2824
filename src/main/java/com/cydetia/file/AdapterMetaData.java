package com.cydetia.file;

import com.cydetia.adapters.IAdapterMetaData;

/**
 * @see com.cydetia.file.FileAdapter#getMetaData()
 */

public class AdapterMetaData implements IAdapterMetaData {
	
	/**
	 * Returns <code>File</code>.
	 */
	
	public String adapterName() { return "File"; }
	
	/**
	 * Returns <code>Supports File v1.0 or above</code>.
	 */
	
	public String adapterVersion() { return "Supports File v1.0 or above"; }
	
}
