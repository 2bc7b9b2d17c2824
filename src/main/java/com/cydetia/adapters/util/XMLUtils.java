package com.cydetia.adapters.util;

import com.cydetia.adapters.util.properties.Properties;

/**
 * XML text helpers.
 */
public class XMLUtils
{
  /**
   * The value with the XML special characters escaped.
   */
  public static String encode2XML(String value)
  {
    // Same escaping as Properties.encode2XML.
    return Properties.encode2XML(value);
  }
}
