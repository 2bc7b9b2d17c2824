package com.cydetia.oraapps;

import com.cydetia.adapters.IAdapterMetaData;

public class OraAppsAdapterMetaData implements IAdapterMetaData {
public OraAppsAdapterMetaData() {
}

 /**
  * returns the adapter name
  * @return name
  */
public String adapterName() {
  return"Oracle Applications";
}

/**
  * returns the adapter version
  * @return version description
  */
public String adapterVersion() {
  // A free-text description is returned in place of a version number.
  return"Oracle Application Adapter, supporting Oracle8i and up";
}

}
