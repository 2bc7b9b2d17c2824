/*
 * Holds one argument of a service method as a leaf design node, reading its raw string flags from
 * the constructor. Its direction text decides isInput, isOutput and kind, and location builds on
 * the parent node's path.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

public final class SiebServiceMethodArg implements IDesignNode {

//
// Data Members 
//
  private String name;
  private String dType;
  private String sType;
  private String type;
  private String hidden;
  private String inactive;
  private String optional;
  private IDesignNode parent;
  

//
// Method Members 
//
  public final String getName () {
    // special case for <value>
    if ( name.equalsIgnoreCase( "<value>" ) )
      return "Value";
    // A stored name equal to "<value>" ignoring case is reported as "Value"; every other name is
    // returned as given.
    return name;
  }
  
  public final String getDataType () {
    return convertDataType ( dType );
  }
  
  public final String getStorageType () {
    return sType;
  }
  
  public final String getDirection () {
    return type;
  }

  public final boolean isHidden () {
    // hidden, inactive, optional and type must be non-null, since each check calls a String method
    // on them.
    if ( hidden.equalsIgnoreCase("Y") ) {
      return true;
    } 
    return false;
  }

  public final boolean isActive () {
    if ( inactive.equalsIgnoreCase("N") ) {
      return true;
    } 
    return false;
  }

  public final boolean isRequired () {
    // Only "Y" marks the argument optional; any other value, including "", makes it required.
    if ( optional.equalsIgnoreCase("Y") )
      return false;
    return true;
  }

  private static final String convertDataType ( String dType ) {
    // Matching ignores case: "Number" becomes "int", "HIERARCHY" becomes "Hierarchy", and an
    // unrecognised type such as "date" falls back to "string".
    dType = dType.toLowerCase();
    if ( dType.equals( "string" ) ) {
      return "string";
    }
    if ( dType.equals( "number" ) ) {
      return "int";
    }
    if ( dType.equals( "hierarchy" ) ) {
      return "Hierarchy";
    }
    
    // default to string
    return "string";
  }

  public final boolean isInput () {
    String            tmp = type;
    tmp = tmp.toLowerCase();
    // Prefix and suffix tests let one direction satisfy both: "Input/Output" starts with input and
    // ends with output, while "Input" is input only.
    if ( tmp.startsWith( "input" ) ) {
      return true;
    }  
    return false;
  }
  
  public final boolean isOutput () {
    String           tmp = type;
    tmp = tmp.toLowerCase();
    if ( tmp.endsWith( "output" ) ) {
      return true;
    }  
    return false;
  }

//
// IDesignNode Interface Methods
//
  public final String name () {
    // special case for <value>
    if ( name.equalsIgnoreCase( "<value>" ) )
      return "Value";
    return name;
  }
  
  
  public final String location () {
    // Appends name() to the parent's location, so the parent must be non-null.
    return new StringBuffer().append( parent.location() ).append( '/' ).append( name() ).toString();
  }

  public final String properties () {
    return null;
  }
  
  public final NodeKind kind () {
    // Any direction that is not input, including one that is neither input nor output, is reported
    // as OUT.
    if ( isInput() && isOutput() ) 
      return NodeKind.INOUT;
    if ( isInput() )
      return NodeKind.IN;
    return NodeKind.OUT;
  }

  public final IDesignNode[] children () {
    return new IDesignNode[0];
  }

//
// Constructor
//
  private final void init () {
    name = null;
    dType = null;
    sType = null;
    type = null;
    hidden = null;
    inactive = null;
    optional = null;
    parent = null;
  }
  
  public SiebServiceMethodArg ( IDesignNode parent, String name, String dType, String sType, String type, String hidden, String inactive, String optional ) {
    init();
    this.parent = parent;
    this.name = name;
    this.dType = dType;
    this.sType = sType;
    this.type = type;
    this.hidden = hidden;
    this.inactive = inactive;
    this.optional = optional;
  }
}
