package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * An IslandNode finds every node named tagname (default is 'island') in the
 * in document, runs its first child node against each of them and replaces
 * each found node with the child's output.
 *
 */
public class IslandNode implements IChainNode
{
  private static final String NAME = "ISLAND";
  
  private ILogger logger;
  private List nodes = new ArrayList();
  //  Optional.
  private String TAGNAME;
  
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
    this.logger = logger;
    // Here the logger is assigned before the name check, unlike in ContextNode.
    if (!NAME.equalsIgnoreCase(node.getName()))
      throw new IllegalArgumentException(NAME+" node receive wrong INode representation.");
    TAGNAME = node.getAttribute("tagname");
    TAGNAME = TAGNAME == null ? "island" : TAGNAME;
    ChainNodeFactory.parseChainNode(logger, iwaf, node, this);    
  }
  
  public void add(IChainNode node)
  {
    nodes.add(node);
  }
  
  public IChainNode getChild(int index)
  {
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
  
  /**
   * The in root is replaced by each island in turn, and the full original tree ends up in out. The
   * in document is left pointing at the last island, or unchanged if none was found.
   */
  public void handle(IDocument in, IDocument out, IContext ctx)
  {            
    INode root = in.getRootTree();
    // Islands are collected before any replacement, so replacing one does not affect the list
    // being iterated.
    List islands = root.findAllByName(TAGNAME, null);
    for (int i = 0, sz = islands.size(); i < sz; i++)
    {
      INode one = (INode)islands.get(i);
      //  Set in document we received: a copy without the island's siblings, which a child that
      //  prints the document would take in too.
      in.setRootTree(one.cloneTree());
      
      // Only the first child runs; extra children are logged and skipped. With no children, each
      // island is replaced by whatever out already holds.
      for (int j = 0, size = nodes.size(); j < size; j++)
      {
        if (j > 0)
        {
          logger.debug(new StringBuffer("IslandNode has more than one child. Skipping child '")
          .append(nodes.get(j)).append("'.").toString());
        }
        else
        {
          //  Process only the first child.
          IChainNode node = (IChainNode)nodes.get(j);
          node.handle(in, out, ctx); 
        }               
      }
      // The child's out tree replaces the island inside the original root.
      INode replacement = out.getRootTree();
      one.replace(replacement);
    }
    //  Set out document we use with original tree full.
    out.setRootTree(root);
  }
  
  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof IslandNode))
      return false;    
    IslandNode routeNode = (IslandNode)o;
    //  Using deep equals.
    return routeNode.nodes.equals(nodes);    
  }
  
  public int hashCode()
  {
    int result = 17;
    result = 37*result + nodes.hashCode();
    return result;
  }
  
  IslandNode() {}
}
