/*
 * Represents one system under a product line as a service node. Its location is the product's
 * location, a slash and the first two characters of the system name. Its children are token nodes
 * fetched through logan on each call, using the full product and system names rather than their
 * locations.
 */
package com.cydetia.lawson.adapter;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.lawson.api.ILogan;

/**
 * The class <code>SystemNode</code> represents
 * the Lawson System Name folder.
 *
 */
public class SystemNode implements IDesignNode {

  public IDesignNode[] children() {
    final String[] tokens = logan.getTokens(product.name(),name);
    final IDesignNode[] tokObjects = new IDesignNode[tokens.length];
    for (int i=0; i<tokens.length; i++) {
      tokObjects[i] = new TokenNode(tokens[i],product,this,this.logan);
    }
    return tokObjects;
  }

  public String location() {
    return new StringBuffer()
               .append(product.location())
               .append('/')
               .append(location)
               .toString();
  }
  
  public String name() {
    return name;
  }
  
  public String properties() {
    return null;
  }
  
  public NodeKind kind() {
    return NodeKind.SERVICE;
  }

  public SystemNode(String name, IDesignNode product, ILogan logan) {
    this.name = name;
    // Example: name "AP Accounts Payable" under /PROD1 yields location /PROD1/AP; a name shorter
    // than two characters throws StringIndexOutOfBoundsException.
    this.location = name.substring(0,2);
    this.product = product;
    this.logan = logan;
  }
  
  private IDesignNode product;
  private String name;
  private String location;
  private ILogan logan;
  
}
