package com.cydetia.http.adapter;

import com.cydetia.adapters.IAdapterMetaData;

/**
 * Shared by both HTTP adapters. adapterVersion returns descriptive text rather than a version
 * number, so callers should not parse it.
 */
public class AdapterMetaData implements IAdapterMetaData {

    /*
     *  Get the adapter's human-friendly short name or text
     *  description for listing.
     *
     */
    public String adapterName () {
        return "HTTP";
    }

    /*
     *  Get any additional human-friendly descriptive text about the adapter.
     *
     */
    public String adapterVersion () {
        return "Supports HTTP v1.0 only";
    }

}
