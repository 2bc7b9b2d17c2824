/*
 * Defines a fixed set of node kinds as shared constants. The constructor is private, so these are
 * the only instances and kinds can be compared by reference.
 */
package com.cydetia.adapters;

public class NodeKind
{
  public static final NodeKind FOLDER = new NodeKind("Folder");
  public static final NodeKind SERVICE = new NodeKind("Service");
  public static final NodeKind INTERFACE = new NodeKind("Interface");
  public static final NodeKind MESSAGE = new NodeKind("Message");
  public static final NodeKind OPERATION = new NodeKind("Operation");
  public static final NodeKind IN = new NodeKind("In");
  public static final NodeKind OUT = new NodeKind("Out");
  public static final NodeKind INOUT = new NodeKind("InOut");
  public static final NodeKind TYPE = new NodeKind("Type");
  public static final NodeKind EXCEPTION = new NodeKind("Exception");

  private final String name;


  /**
   * Returns the label passed at construction, such as "InOut" for INOUT.
   */
  public String toString()
  {
    return name;
  }

  private NodeKind(String s)
  {
    name = s;
  }
}
