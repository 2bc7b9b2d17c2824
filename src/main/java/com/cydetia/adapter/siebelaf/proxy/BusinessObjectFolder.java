/*
 * A root folder node with no parent and a fixed display name; its contents are the business
 * objects the proxy lists, and its location is the first location root.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapter.siebelaf.ISiebelAdapter;

import java.util.ArrayList;

public class BusinessObjectFolder extends NodeBase 
{
	private static final String		NAME = "Business Objects";
	
	public String name()  {  return NAME;  }
	public String location() {  return ISiebelAdapter.LOCATION_ROOTS[0];  }
	
	protected ArrayList getContents() throws Exception
	{  return proxy.getBusinessObjectList(this);  }
	
	BusinessObjectFolder(SiebelProxyBase proxy)
	{  super(proxy, null);  }	// there is no parent
}
