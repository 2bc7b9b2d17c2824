/*
 * Represents one business object as a message node whose children are the components the proxy
 * lists for this object's id. The constructor clears the three values and then stores the given
 * ones.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public class BusinessObject extends NodeBase 
{
	private String			name,
							id,
							inactive;
	
	public String name() {  return name;  }
	
	/**
	 * Calls the proxy every time it runs, passing this node and the id.
	 */
	protected ArrayList getContents() throws Exception
	{  return proxy.getBusinessObjectCompList(this, id);  }
	
	public NodeKind kind()
	{  return NodeKind.MESSAGE;  }
	
	private final void initFields()
	{
		this.name = null;
		this.id = null;
		this.inactive = null;
	}

	public BusinessObject(String name,
						  String id,
						  String inactive,
						  SiebelProxyBase proxy,
						  NodeBase parent)
	{
		super(proxy, parent);
		initFields();
		this.name = name;
		this.id = id;
		this.inactive = inactive;
	}
}
