/*
 * Holds one business component field's metadata as raw strings and turns them into a runtime type
 * name and boolean flags.
 */
package com.cydetia.adapter.siebel;

public class SiebBCField
{
  private String bcName;
  private String name;
  private String type;
  private String hidden;
  private String readOnly;
  private String required;
  private String inactive;
  private String mvalue;

  public String getName()
  {
    return this.name;
  }

  public String getType()
  {
    // Only DTYPE_INTEGER and DTYPE_NUMBER map to int; every other type string maps to string.
    if ((this.type.equals("DTYPE_INTEGER")) || (this.type.equals("DTYPE_NUMBER")))
      return "int";
    return "string";
  }

  public boolean isRequired()
  {
    // A flag string counts as true only when it equals Y in any case. Every accessor here needs
    // its string to be non-null.
    if (this.required.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  public boolean isHidden()
  {
    if (this.hidden.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  public boolean isReadOnly()
  {
    if (this.readOnly.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  public boolean isActive()
  {
    // Reads the inverted inactive flag: only N, in any case, means active, so an empty or unknown
    // value counts as inactive.
    if (this.inactive.equalsIgnoreCase("N"))
      return true;
    return false;
  }

  public boolean isMultiValued()
  {
    if (this.mvalue.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  private final void this_()
  {
     bcName    = null;
     name      = null;
     type      = null;
     hidden    = null;
     readOnly  = null;
     required  = null;
     inactive  = null;
     mvalue    = null;  
  }
  
  /**
   * All eight values are stored as given; none are checked here.
   */
  public SiebBCField(String bcName, String name, String type, String hidden, String readOnly, String required, String inactive, String mvalue)
  {
    this_();
    
    this.bcName = bcName;
    this.name = name;
    this.type = type;
    this.hidden = hidden;
    this.readOnly = readOnly;
    this.required = required;
    this.inactive = inactive;
    this.mvalue = mvalue;
  }
}
