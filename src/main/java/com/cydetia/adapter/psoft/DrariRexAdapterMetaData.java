/*
 * Supplies the adapter's fixed name and version text through one shared static instance returned
 * by DrariRexAdapter.getMetaData.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IAdapterMetaData;

public class DrariRexAdapterMetaData implements IAdapterMetaData {

	public String adapterName() 
	{
		return name;
	}

	public String adapterVersion() 
	{
		return version;
	}
	
	private static String name="DrariRex";
	private static String version = "Supports DrariRex 8.\n";
	static IAdapterMetaData AdapterMetaData=new DrariRexAdapterMetaData();
	
}
