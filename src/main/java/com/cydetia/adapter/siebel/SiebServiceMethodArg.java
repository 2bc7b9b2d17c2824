package com.cydetia.adapter.siebel;

/**
 * This object represents the argument (field) associated with a Seibel API method.
 */
public class SiebServiceMethodArg {
 
  /**
   *  By definition for Seibel API to get at hierarchical data.
   */
  final static public String STORAGE_TYPE_PROPERTY = "Property";

  /**
   *  By definition for Seibel API to get at hierarchical data.
   */
  final static public String STORAGE_TYPE_HIERARCHY = "Hierarchy";

  /**
   *  Storage Type used to excapgulate field value.
   */
  final static public String STORAGE_TYPE_VALUE = "Value";

  /**
   *  Storage Type used to excapgulate field value.
   */
  final static public String STORAGE_TYPE_TYPE = "Type";

 /**
   * The argument's name
   *
   */
  private String name;

  /**
   * The argument's data type
   *
   */
  private String dType;

  /**
   * The argument's storage type (Item Property, Item Hierarchy...)
   *
   */
  private String sType;

  /**
   * The argument's direction type (Input/Output)
   *
   */
  private String type;

  /**
   * Is the field hidden?
   *
   */
  private String hidden;

  /**
   * Is the field inactive?
   *
   */
  private String inactive;

  /**
   * Is the field optional?
   *
   */
  private String optional;

  /**
   * Get the external name of the field
   *
   * @return The object's external name
   */
  public String getName() {
    // The placeholder name "<value>" (any case) is reported as the storage-type word "Value"; a
    // null name throws NullPointerException.
    if (name.equalsIgnoreCase("<value>"))
      return STORAGE_TYPE_VALUE;
    return name;
  }

  /**
   * Get the Data Type of the field
   *
   * @return Field's data type
   */
  public String getDataType() {
    // Only "number" maps to int and "hierarchy" to the Hierarchy storage type; unknown types fall
    // back to string, and a null type throws.
    return convertDataType(dType);
  }

  /**
   * Get the Storage Type of the field
   *
   * @return Field's storage type
   */
  public String getStorageType() {
    return sType;
  }

  /**
   * Get the Arg Type (IO) of the field
   *
   * @return Field's type
   */
  public String getDirection() {
    return type;
  }

  /**
   * Is the field hidden?
   *
   * @return Is field hidden
   */
  public boolean isHidden() {
    if (hidden.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  /**
   * Is record active?
   *
   * @return Is record active
   */
  public boolean isActive() {
    // Active only when the inactive flag is "N" (any case); any other value is treated as
    // inactive.
    if (inactive.equalsIgnoreCase("N"))
      return true;
    return false;
  }

   /**
    * Is field optional?
    *
    * @return Is field optional
    */
  public boolean isOptional() {
    if (optional.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  private final String convertDataType (String dType) {
    dType = dType.toLowerCase();
    if (dType.equals("string"))
      return "string";
    else if (dType.equals("number"))
      return "int";
    else if (dType.equals("hierarchy"))
      return STORAGE_TYPE_HIERARCHY;
    else return "string";
  }

  /**
   * Is this an input arg
   *
   * @return Is argument input
   */
  public boolean isInput() {
    String tmp = type;
    tmp = tmp.toLowerCase();
    // Matched by prefix, so a direction such as "Input/Output" counts as input as well as output.
    if (tmp.startsWith("input"))
      return true;
    else return false;
  }

   /**
   * Is this an output arg
   *
   * @return Is argument output
   */
  public boolean isOutput() {
    String tmp = type;
    tmp = tmp.toLowerCase();
    // Matched by suffix; isInput and isOutput can both be true for the same argument.
    if (tmp.endsWith("output"))
      return true;
    else return false;
  }

  /**
   * Initialize member fields.
   *
   */
  private final void initFields() {
    name = null;
    dType = null;
    sType = null;
    type = null;
    hidden = null;
    inactive = null;
    optional = null;
  }

  /**
   * Raw Instantiation
   *
   * @param name Name of argument
   * @param dType Data type string
   * @param sType Storage type
   * @param type Type string
   * @param hidden Is field hidden
   * @param inactive Is field inactive
   * @param optional Is field optional
   */
  public SiebServiceMethodArg(String name, String dType, String sType, String type,
      String hidden, String inactive, String optional) {
    initFields();
    this.name = name;
    this.dType = dType;
    this.sType = sType;
    this.type = type;
    this.hidden = hidden;
    this.inactive = inactive;
    this.optional = optional;
  }


}
