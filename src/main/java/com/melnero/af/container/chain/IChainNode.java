package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

/**
 * Methods for each node type to implement in the composite design pattern for
 * the chain node, where collections of nodes process an XML document.
 *
 */
public interface IChainNode 
{
	/*
	 * configuration time methods
	 */
	
  //  IChainNode name.
  public String name();
  
	/**
	 * configuration method.  Initializes the private values of the node from 
	 * its configuration node.
	 * @param logger
	 * @param iwaf
	 * @param node
	 */
  public void build(ILogger logger, IWAFContainer iwaf, INode node);
	
	/*
	 * Initialization methods
	 */
	
	/**
	 * activation method.  Composite nodes activate their children in reverse 
	 * order.
	 */
	public void activate();
	
	/**
	 * passivation method.  Composite nodes passivate their children in order.
	 */
	public void passivate();
	
	/*
	 * Processing methods
	 */
	
	/**
	 * processing or execution method.
	 * @param in the incoming document.
	 * @param out the outgoing document.
	 * @param ctx the context for the information passed in the request or 
	 * response context and values.
	 */
	public void handle(IDocument in, IDocument out, IContext ctx);
	
	/*
	 * Composite methods
	 */
	
	/**
	 * composite method.  Used to add children to this composite ChainNode.
	 * @param child an existing IChainNode instance.
	 */
	public void add(IChainNode child);
	
	/**
	 * Composite method. Used to remove children of this composite ChainNode.
	 * @param child an existing IChainNode instance.
	 */
	public void remove(IChainNode child);
	
	/**
	 * composite method, used to get the child stored at the index arg if any.
	 * @param index An int value in the range [0, size)
	 * @return an IChainNode instance
	 */
	public IChainNode getChild(int index);
}
