/*
 * Represents one product line as a folder node in the design tree. Its location is the separator
 * followed by the product name cut at the first space. Its children are system nodes built from
 * logan.getSystems.
 */
package com.cydetia.lawson.adapter;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.lawson.api.ILogan;

/**
 * The class <code>ProductNode</code> represents
 * the Lawson Product Line Name folder.
 *
 */
public class ProductNode implements IDesignNode {

  public IDesignNode[] children() {
    // Nothing is cached: each call queries logan again and returns new SystemNode objects.
    final String[] systems = logan.getSystems(name);
    final IDesignNode[] sysObjects = new IDesignNode[systems.length];
    for (int i=0; i<systems.length; i++) {
      sysObjects[i] = new SystemNode(systems[i],this,this.logan);
    }
    return sysObjects;
  } 

  public String location() {
    return new StringBuffer(OutboundLawson.LOC_SEPARATOR)
               .append(location)
               .toString();
  }
  
  public String name() {
    return this.name;
  }
  
  public String properties() {
    return null;
  }
  
  public NodeKind kind() {
    return NodeKind.FOLDER;
  }

  /**
   * Example: name "PROD1 Test Line" gives location PROD1, so location() returns /PROD1; a name
   * with no space is used whole.
   */
  public ProductNode(String name, ILogan logan) {
    this.name = name;
    this.logan = logan;
    final int idxSpace = name.indexOf(' ');
    if (idxSpace != -1) {
      this.location = name.substring(0,idxSpace);
    }
    else {
      this.location = name;
    }
  }

  private String name;
  private String location;
  private ILogan logan;

}
