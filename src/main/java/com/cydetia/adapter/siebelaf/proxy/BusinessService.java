/*
 * Represents one business service as a service node whose children are the methods the proxy lists
 * for its id, with the given strings stored after the fields are cleared.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public class BusinessService extends NodeBase 
{
	private String			name,
							id,
							hidden,
							inactive;
	
	public String name() {  return name;  }
	
	/**
	 * Calls the proxy every time it runs, passing this node and the service id.
	 */
	protected ArrayList getContents() throws Exception
	{  return proxy.getServiceMethodList(this, id);  }
	
	public NodeKind kind()
	{  return NodeKind.SERVICE;  }
	
	private final void initFields()
	{
		this.name = null;
		this.id = null;
		this.hidden = null;
		this.inactive = null;
	}
	
	public BusinessService(String name,
						   String id,
						   String hidden,
						   String inactive,
						   SiebelProxyBase proxy,
						   NodeBase parent)
	{
		super(proxy, parent);
		initFields();
		this.name = name;
		this.id = id;
		this.hidden = hidden;
		this.inactive = inactive;
	}
}
