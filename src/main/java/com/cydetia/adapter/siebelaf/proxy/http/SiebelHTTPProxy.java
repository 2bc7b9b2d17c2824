/*
 * Fills the base proxy's hooks without contacting any backend: login, process and every listing
 * method return null, logout does nothing, and checkEnvironment always reports true.
 */
package com.cydetia.adapter.siebelaf.proxy.http;

import com.cydetia.adapter.siebelaf.proxy.SiebelProxyBase;

import java.util.Map;

public final class SiebelHTTPProxy extends SiebelProxyBase
{

	protected final void logout2(String objGuid)
	{
		
	}

	protected final String login2(Map params)
	{
		return null;
	}

	protected final String getServiceMethodArgList(String objGuid, String mthID)
	{
		return null;
	}

	protected final String getServiceMethodList(String objGuid, String bsID)
	{
		return null;
	}

	protected final String getBusinessServiceList(String objGuid)
	{
		return null;
	}

	protected final String getIOList(String objGuid)
	{
		return null;
	}

	protected final String getBCFieldList(String objGuid, String bcid)
	{
		return null;
	}

	protected final String getBusinessObjectCompList(String objGuid, String boid)
	{
		return null;
	}

	protected final String getBusinessObjectList(String objGuid)
	{
		return null;
	}

	protected final String process2(String objGuid, String location, String in)
	{
		return null;
	}

	protected final String getIntegrationComponentList(String objGuid, String ioID)
	{
		return null;
	}

	protected final String getICFieldList(String objGuid, String icID)
	{
		return null;
	}

	public final boolean checkEnvironment()
	{
		return true;
	}

	/**
	 * The constructor is package-private, so only classes in this package, such as
	 * HTTPSiebelAdapter, can create the proxy.
	 */
	SiebelHTTPProxy()
	{
	}

}
