/*
 * Builds an ERROR chain node that runs its children in order as a pipeline; each child after the
 * first takes the previous child's out tree as its in tree. Before each child runs, it looks up
 * the current exception in the context, preferring iwaf.exception.vendorthrowable over
 * iwaf.throwable, and stores that exception's call stack as iwaf.callstack. When neither attribute
 * is present it only logs an error and still runs the child. ChainNodeFactory fills the children
 * during build.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * An ErrorNode runs its child nodes in sequence, adding the call stack of
 * the current exception to the context as iwaf.callstack.
 */
class ErrorNode implements IChainNode
{
  private static final String NAME = "ERROR";
  
  private ILogger logger;
  private List nodes = new ArrayList();
  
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
    ChainNodeFactory.parseChainNode(logger, iwaf, node, this);
  }
  
  /**
   * Children are activated last to first, the reverse of passivate.
   */
  public void activate()
  {
    for (int i = nodes.size(); i > 0; i--)
    {
      IChainNode node = (IChainNode)nodes.get(i-1);
      node.activate();
    }
  }
  
  public void passivate()
  {
    for (int i = 0, size = nodes.size(); i < size; i++)
    {
      IChainNode node = (IChainNode)nodes.get(i);
      node.passivate();
    }
  }
  
  public void handle(IDocument in, IDocument out, IContext ctx)
  {
    logger.info(new StringBuffer("ErrorNode receive in '")
    .append(in.getRootXML()).append("'.").toString());    

    for (int i = 0, size = nodes.size(); i < size; i++)
    {
      //  From first child on we will use the out as the in of the next child.
      if (i > 0)
      {
        logger.debug("ErrorNode swapped in and out documents.");
        in.setRootTree(out.getRootTree());
        //  Out is reset, ready for reuse if any.
        out.setRootTree(null);
      }      
      
      IChainNode node = (IChainNode)nodes.get(i);
      
      // The exception is looked up again for every child, so a child that changes these attributes
      // affects the call stack the next child sees.
      Throwable t = (Throwable)ctx.getAttribute("iwaf.exception.vendorthrowable");
      if (t == null)
        t = (Throwable)ctx.getAttribute("iwaf.throwable");
      if (t == null)
        logger.error("No exception in iwaf.throwable or iwaf.exception.vendorthrowable.");
      else
      {
        logger.info(new StringBuffer("Added iwaf.callstack for exception ")
        .append(t.getMessage()).toString());
        ctx.setAttribute("iwaf.callstack", ContainerUtils.getCallStack(t));
      }
              
      //  Go processing children.
      node.handle(in, out, ctx);
    }
    logger.info(new StringBuffer("ErrorNode receive out '")
    .append(out.getRootXML()).append("'.").toString());    
    logger.debug("ErrorNode finish processing.");  
  }
  
  public void add(IChainNode node)
  {
    nodes.add(node);
  }
  
  public IChainNode getChild(int index)
  {
    // Valid indexes are 0 to size-1. Any other index is logged and then thrown as
    // ArrayIndexOutOfBoundsException.
    if (index < 0 || index >= nodes.size())
    {
      RuntimeException e = new ArrayIndexOutOfBoundsException(new StringBuffer()
      .append("Invalid index '").append(index)
      .append("'. Size: ").append(nodes.size())
      .toString()); 
      logger.info(e.getMessage());
      throw e;      
    }
    return (IChainNode)nodes.get(index);
  }
  
  public void remove(IChainNode node)
  {
    boolean found = nodes.remove(node);
    if (!found)
      logger.info("Remove did not find the passed node.");
  }  
  
  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    // Any two ErrorNodes are equal whatever their children. This matches hashCode, which depends
    // only on NAME.
    if (!(o instanceof ErrorNode))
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
