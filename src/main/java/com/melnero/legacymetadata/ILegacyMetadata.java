/*
 * Declares parsing of an init string and reading back its fields as a LegacyField array.
 */
package com.melnero.legacymetadata;

public interface ILegacyMetadata
{
  public void parse( String initString) throws ParseException;
  public LegacyField[] getFields();
  

}
