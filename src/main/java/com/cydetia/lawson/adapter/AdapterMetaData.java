package com.cydetia.lawson.adapter;

import com.cydetia.adapters.IAdapterMetaData;

/**
 * Class <em>AdapterMetaData</em>.
 *
 * @version Version: 7.3.3.ESP9, Version: 8.0.2.ESP6 (8.0.2.485)
 */
public class AdapterMetaData implements IAdapterMetaData {

	public AdapterMetaData() {
		super();
	}

	/** (non-Javadoc)
	 * @see com.cydetia.adapters.IAdapterMetaData#adapterName()
	 */
	public String adapterName() {
		return "Lawson";
	}

	/** (non-Javadoc)
	 * @see com.cydetia.adapters.IAdapterMetaData#adapterVersion()
	 */
	public String adapterVersion() {
		// The version text is the same as the class @version tag, so a change here must be made
		// there too.
		return "Version: 7.3.3.ESP9, Version: 8.0.2.ESP6 (8.0.2.485)";
	}

}
