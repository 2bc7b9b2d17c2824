/*
 * Builds a LOOPBACK leaf node. Once build has checked the configuration node's name, every handle
 * call sets the in document's root tree as the out document's root tree. Unlike ContextNode it
 * leaves the in document's tree set. It has no children, so the composite methods throw
 * IllegalStateException.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

/**
 * LoopbackNode copies the XML from the request to the response.
 *
 */
class LoopbackNode implements IChainNode
{
  private static final String NAME = "LOOPBACK";
  
  private ILogger logger;
  private IWAFContainer iwaf;
  
  public String toString()
  {
    return NAME;
  }
   
  public String name()
  {
    return NAME;
  }
  
  public void build(ILogger logger, IWAFContainer iwaf, INode node)
  {
    if (!NAME.equalsIgnoreCase(node.getName()))
      throw new IllegalArgumentException(NAME+" node receive wrong INode representation.");
    this.logger = logger;
    this.iwaf = iwaf;
  }

  public void activate() { }  
  public void passivate() { }    
  
  public void handle(IDocument in, IDocument out, IContext ctx)
  {    
    // Neither the context nor the logger is used here. Inside an ErrorNode or RouteNode chain, the
    // next child receives this tree as its in tree.
    out.setRootTree(in.getRootTree());
  }  
  
  public void add(IChainNode node)
  {
    throw new IllegalStateException("Can't add nodes. This is a leaf object.");
  }  
  
  public IChainNode getChild(int index)
  {
    throw new IllegalStateException("Can't get child node. This is a leaf object.");
  }
  
  public void remove(IChainNode node)
  {
    throw new IllegalStateException("Can't remove nodes. This is a leaf object.");
  }
  
  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof LoopbackNode))
      return false;
    return true;
  }
  
  public int hashCode()
  {
    int result = 17;
    result = 37*result + NAME.hashCode();
    return result;
  }
}
