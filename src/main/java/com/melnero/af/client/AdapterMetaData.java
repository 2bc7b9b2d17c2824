/*
 * Fixed metadata: a constant adapter name and a version string stating the supported IWAE level.
 */
package com.melnero.af.client;

import com.cydetia.adapters.IAdapterMetaData;

public class AdapterMetaData implements IAdapterMetaData
{
	public String adapterName()
	{
		return "AE";
	}


	public String adapterVersion()
	{
		return "Supports IWAE v1.0 only";
	}
}
