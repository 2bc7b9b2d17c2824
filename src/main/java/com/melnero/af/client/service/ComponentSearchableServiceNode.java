/*
 * A service component whose server allows searching; find is made public here for ISearchable and
 * delegates unchanged to the inherited server search.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adaptersx.ISearchable;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;

public class ComponentSearchableServiceNode extends ComponentServiceNode 
  implements ISearchable
{
  public IDesignNode[] find(java.lang.String pattern)
  {
    return super.find(pattern);
  }
  
  public ComponentSearchableServiceNode(IWAFNode iwafNode, String SID, IDesignNode parent, INode componentNode) {
    super(iwafNode, SID, parent, componentNode);
  }
  
}
