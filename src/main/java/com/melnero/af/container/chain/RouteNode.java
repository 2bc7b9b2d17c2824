/*
 * Builds a ROUTE chain node that runs its children as a pipeline only when its condition holds.
 * With a key attribute, the condition is that the context value under that key matches the value
 * regular expression. Without a key, the path must exist in the in document and, when value is
 * given, the element text or named attribute must match it. build compiles the pattern and fills
 * the children through ChainNodeFactory. When the condition fails, handle returns without touching
 * either document.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

import java.util.ArrayList;
import java.util.List;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Route node named <i>ROUTE</i>. If the key match 
 * or the path match and the path exists, the code executes all children nodes 
 * in the route node.
 * <p> If both a key and a path exist, only the key is used.
 *
 */
public class RouteNode implements IChainNode
{
  private static final String NAME = "ROUTE";
  
  private ILogger logger;
  private List nodes = new ArrayList();
  //  Optional.
  private String key;
  //  Optional.
  private String path;
  //  Required when a key is used.
  private String value;
  //  Compiled value.
  private RE valueRL;
  
  public String toString()
  {
    return new StringBuffer(NAME)
    .append(":")
    .append(key != null ? new StringBuffer("key:").append(key).toString() : new StringBuffer("path:").append(path).toString())
    .append(value != null ? new StringBuffer(" value:").append(value).toString() : "")
    .toString();
  }
  
  public String name()
  {
    return NAME;
  }
  
  public void build(ILogger logger, IWAFContainer iwaf, INode node)
  {
    this.logger = logger;
    if (!NAME.equalsIgnoreCase(node.getName()))
      throw new IllegalArgumentException(NAME+" node receive wrong INode representation.");    
    this.key = node.getAttribute("key");        
    this.path = node.getAttribute("path");   
    this.value = node.getAttribute("value");    
    // A key route always needs a pattern. A path route may omit it, and then it matches on the
    // path's existence alone.
    if (key != null && value == null)
      throw new IllegalArgumentException("Value pattern cannot be null when using context (key).");      
    if (value != null)
    {
      try 
      {
        // The pattern is compiled once here. A syntax error is logged and thrown as
        // IllegalArgumentException, so a bad configuration fails at build time.
        valueRL = new RE(value);
      }
      catch (RESyntaxException ree)
      {
        logger.error("Problem parsing value RL.", ree);
        throw new IllegalArgumentException(new StringBuffer()
        .append("Received bad value RL '")
        .append(value)
        .append("'. ")
        .append(ree.getMessage())
        .toString());
      }
    }
    ChainNodeFactory.parseChainNode(logger, iwaf, node, this);            
  }
  
  public void add(IChainNode node)
  {
    nodes.add(node);
  }
  
  public IChainNode getChild(int index)
  {
    // Indexes outside 0 to size-1 are logged and then thrown.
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
  
  /**
   * Children are activated last to first and passivated first to last.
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
    // Both checks run, but each returns true when it does not apply: matchKEY when there is no
    // key, and matchPATH when there is one.
    if (!matchKEY(ctx)) return;
    if (!matchPATH(in)) return;
    
    logger.info(new StringBuffer("RouteNode: ")
    .append(toString())
    .append(" matched. Processing children.")
    .toString());
    
    // Children run in insertion order. With no children, a match leaves both documents as they
    // were.
    for (int i = 0, size = nodes.size(); i < size; i++)
    {
      //  From first child on we will use the out as the in of the next child.
      if (i > 0)
      {
        logger.debug("RouteNode swapped in and out documents.");
        in.setRootTree(out.getRootTree());
        out.setRootTree(null);
      }     
      IChainNode node = (IChainNode)nodes.get(i);
      node.handle(in, out, ctx);
    }      
  }  
  
  private final boolean matchKEY(IContext ctx)
  {
    if (key == null) return true;
    
    // The context attribute is cast to String, so it must be stored as a String or be null.
    String ctxValue = (String)ctx.getAttribute(key);
    if (ctxValue == null)
    {
      logger.debug(new StringBuffer("RouteNode: ")
      .append(toString())
      .append(" returning because key to match is null.")
      .toString());    
      return false;
    }
    if (!match(ctxValue))
    {
      logger.debug(new StringBuffer("RouteNode: ")
      .append(toString())
      .append(" didn't match value '")
      .append(ctxValue)
      .append("'.")
      .toString());        
      return false;
    }    
    return true;
  }
  
  private final boolean matchPATH(IDocument in)
  {
    if (key != null) return true;
    
    INode rootNode = in.getRootTree();
    if (rootNode == null)
    {
      logger.debug(new StringBuffer("RouteNode: ")
      .append(toString())
      .append(" returning because root node is null.")
      .toString());      
      return false;
    }
    // Worked example: path '/order/@id' gives indexAt 7, element path '/order' (the character
    // before '@' is dropped) and attribute 'id'.
    String elementPath = path;
    String attributeName = null;
    int indexAt = path.indexOf('@');
    if (indexAt != -1)
    {
      elementPath = path.substring(0, indexAt-1);
      attributeName = path.substring(indexAt+1);
      logger.debug(new StringBuffer("RouteNode: element '")
      .append(elementPath)
      .append("' attr: '")
      .append(attributeName)
      .append("'.")
      .toString());
    }
    INode pathNode = rootNode.findNodeByPath(elementPath);
    if (pathNode == null)
    {
      logger.debug(new StringBuffer("RouteNode: ")
      .append(toString())
      .append(" not found.")
      .toString());      
      return false;
    }
    // Element text is used unless an attribute was named, in which case only the attribute value
    // is tested. A null content fails whenever a pattern is set.
    String content = pathNode.getValue();
    if (attributeName != null)
      content = pathNode.getAttribute(attributeName);
    if (value != null)
    {
      if (content == null || !match(content))
      {
        logger.debug(new StringBuffer("RouteNode: ")
        .append(toString())
        .append(" didn't match value '")
        .append(content)
        .append("'.")
        .toString());        
        return false;
      }
    }
    //  If nothing else failed, we call this a match.
    return true;
  }
  
  private final boolean match(String tomatch)
  {
    // Uses the pattern compiled in build. It is called only when value is set, which build
    // guarantees for key routes and matchPATH checks for path routes.
    return valueRL.match(tomatch);
  }
  
  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof RouteNode))
      return false;    
    // Key routes compare key, pattern and children. Path routes compare path and children, and
    // compare patterns only when this node has one.
    RouteNode routeNode = (RouteNode)o;
    //  Using deep equals.
    if (key != null)
    {
      boolean equals = false;
      equals = key.equals(routeNode.key) &&
      value.equals(routeNode.value) &&
      routeNode.nodes.equals(nodes);
      return equals;
    }
    else
    {
      boolean equals = false;
      equals = path.equals(routeNode.path) &&
      (value == null || value.equals(routeNode.value)) &&
      routeNode.nodes.equals(nodes);
      return equals;
    }       
  }
  
  public int hashCode()
  {
    int result = 17;
    // Starting from 17, folds in key (or path when there is no key), then the pattern if present,
    // then the children list.
    if (key != null)
      result = 37*result + key.hashCode();
    else
      result = 37*result + path.hashCode();
    if (value != null)
      result = 37*result + value.hashCode();
    result = 37*result + nodes.hashCode();
    return result;
  }
  
  RouteNode() {}
}
