package com.cydetia.jms;

import com.cydetia.adapters.IAdapterMetaData;
import com.melnero.util.LocaleStringManager;

/**
 * Implementation of the IAdapterMetaData
 */
public class AdapterMetaData implements IAdapterMetaData {

    /**
     * Set only by the one-argument constructor; the no-argument form leaves it null.
     */
    private LocaleStringManager lsm;

    /**
     * Returns the adapter name.
     */
    public String adapterName() {
        return lsm.getString("adapter.name");
    }

    /**
     * Returns the version of the adapter.
     */
    public String adapterVersion() {
        return lsm.getString("adapter.version");
    }

    public AdapterMetaData() {
    }

    public AdapterMetaData(LocaleStringManager lsm) {
        this.lsm = lsm;
    }

}
