/*
 * Describes one component property: its item name, scroll level and parent name come from the
 * constructor. The field type, field name and record name are package-visible fields with no
 * setters, and the type code is turned into text by DrariRexAdapter.
 */
package com.cydetia.adapter.psoft;

import java.io.Serializable;

public class PSoftProperty implements Serializable
{
  public String getName()
  {
      return itemName;
  }

  /**
   * Delegates the mapping, so a fieldType of 3 gives "Number" and an unknown code gives
   * "Character".
   */
  public final String getType()
  {
        return DrariRexAdapter.getFieldType(fieldType);
  }

  public final String getRuntimeType()
  {
        return DrariRexAdapter.getRuntimeType(fieldType);
  }

 public String getRecordName()
  {
      return recordName;
  }

  public String getFieldName()
  {
      return fieldName;
  }

    public int getFieldType()
    {
        return fieldType;
    }

  public String getParentName()
  {
      return parentName;
  }

  /**
   *Default initialization code.
   */
  private final void initDefaults() {
      // Type 0 maps to "Character" in DrariRexAdapter.getFieldType, so properties default to
      // character fields.
      fieldType=0;
  }

  /**
   * fieldName and recordName stay null here, and PSoftProps writes them into its columns as the
   * text "null" unless they are set.
   */
  public PSoftProperty(String itemName, int scrollLevel, String parentName) {
    initDefaults();
    this.itemName=itemName;
    this.scrollLevel=scrollLevel;
    this.parentName=parentName;
  }

  int fieldType;
  int scrollLevel;

  String itemName;
  String parentName;
  String fieldName;
  String recordName;

}
