package com.cydetia.baan;

import com.cydetia.adapters.IAdapterMetaData;
import com.melnero.util.LocaleStringManager;

/**
 * Reads the name and version from the locale string manager the adapter passes in.
 */
public class AdapterMetaData implements IAdapterMetaData
{
  /**
   * Gets the name of this Adapter (version, product name, etc.).
   *
   * @return adapter name
   */
  public String adapterName()
  {
    // The text comes from the locale bundle key, so it changes with the configured locale.
    return lsm.getString("adapter.name");
  }

  /**
   * Gets the version of this Adapter (version, product name, etc.).
   *
   * @return adapter version
   */
  public String adapterVersion()
  {
    return lsm.getString("adapter.version");
  }

  private LocaleStringManager lsm;

  public AdapterMetaData(LocaleStringManager lsm)
  {
    this.lsm = lsm;
  }
}
