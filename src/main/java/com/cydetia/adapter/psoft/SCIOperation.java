/*
 * Shared base of the insert, query and update operation nodes. It holds the parent component
 * interface and the operation name that each subclass sets in its constructor, and it supplies the
 * leaf-node behavior of IRPCNode.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;

public abstract class SCIOperation
  implements IRPCNode
{
  protected PSoftCompIntfcRPC sci;
  protected String name;
  protected static final String CIName = "component.name";
  protected static final String CIOp = "component.operation";
  protected static final String CIRow = "component.row";
  protected static final String KEY = "key.";
  protected static final String PROP = "prop.";

  public IDesignNode[] children()
  {
    // Operations are leaves in the design tree, so an empty array is returned rather than null.
    IDesignNode[] nodes = new IDesignNode[0];

    return nodes;
  }

  public abstract String inParametersDescription();

  public NodeKind kind()
  {
    return NodeKind.OPERATION;
  }

  public String location()
  {
    // Yields the parent's location plus "/insert", "/query" or "/update", which relies on the
    // subclass constructor having set name.
    return this.sci.location() + '/' + this.name;
  }

  public String name()
  {
    return this.name;
  }

  public abstract String outParametersDescription();

  public abstract String properties();

  public SCIOperation(PSoftCompIntfcRPC parent)
  {
    this.sci = parent;
  }
}
