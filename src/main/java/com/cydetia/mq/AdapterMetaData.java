/*
 * Supplies the adapter's name and version by looking up the keys adapter.name and adapter.version
 * in the locale string manager passed to the constructor.
 */
package com.cydetia.mq;

import com.cydetia.adapters.IAdapterMetaData;
import com.melnero.util.LocaleStringManager;

public class AdapterMetaData implements IAdapterMetaData {
	
	private LocaleStringManager lsm;
	
	public String adapterName() {
		return lsm.getString("adapter.name");
	}

	public String adapterVersion() {
		return lsm.getString("adapter.version");
	}

	public AdapterMetaData() {
	}

	public AdapterMetaData(LocaleStringManager lsm) {
		this.lsm = lsm;
	}
	
}
