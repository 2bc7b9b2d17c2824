/*
 * A root folder node with no parent and a fixed display name; its contents are the business
 * services the proxy lists, and its location is the second location root.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapter.siebelaf.ISiebelAdapter;

import java.util.ArrayList;

public class BusinessServiceFolder extends NodeBase 
{
	private static final String		NAME = "Business Services";
	
	public String name()  {  return NAME;  }
	public String location() {  return ISiebelAdapter.LOCATION_ROOTS[1];  }
	
	protected ArrayList getContents() throws Exception
	{  return proxy.getBusinessServiceList(this);  }
	
	BusinessServiceFolder(SiebelProxyBase proxy)
	{  super(proxy, null);  }	// there is no parent
}
