/*
 * Binds every base proxy hook except checkEnvironment to native methods in a library loaded when
 * the class initializes. login2 reads the connection parameters from the map by name and passes
 * them to the native login. checkEnvironment always reports true without checking anything.
 */
package com.cydetia.adapter.siebelaf.proxy.win.v6com;

import com.cydetia.adapter.siebelaf.proxy.SiebelProxyBase;

import java.util.Map;

public class RemotableSiebel6Proxy extends SiebelProxyBase
{
    private static final String REPOSITORY = "repository";
    private static final String HOST = "host";
    private static final String USER = "user";
    private static final String PASSWORD = "password";
    
    /**
     * Runs once, when the class is initialized and before any native method can be called. If the
     * library cannot be found, System.loadLibrary throws UnsatisfiedLinkError here.
     */
    static
    {
        System.loadLibrary("iwsiebel.remote");
    }
    
	public boolean checkEnvironment()
	{
		return true;
	}

    protected native String getBCFieldList(String objGuid, String bcid);

    protected native String getBusinessObjectCompList(String objGuid, String boid);

    protected native String getBusinessObjectList(String objGuid);

    protected native String getBusinessServiceList(String objGuid);

    protected native String getIOList(String objGuid);

    protected native String getServiceMethodArgList(String objGuid, String mthID);

    protected native String getServiceMethodList(String objGuid, String bsID);

    protected native void logout2(String objGuid);

    protected native String process2(String objGuid, String location, String in);
    
    protected native String getIntegrationComponentList(String objGuid, String ioID);

    protected native String getICFieldList(String objGuid, String icID);
    
    /**
     * The keys match the param names in RemotableSiebel6Adapter's group spec. Host, user and
     * password go through unchanged, even when they are null. An empty or missing repository such
     * as "" becomes "*".
     */
    protected String login2(Map params)
    {
        // Fall back to the default repository when none was entered.
        String repository = (String)params.get(REPOSITORY);
        if (repository == null || repository.length() == 0)
            repository = "*";
        return login(
            repository,
            (String)params.get(HOST), 
            (String)params.get(USER), 
            (String)params.get(PASSWORD));
    }

    private final native String login(String repository, String host, String user, String password);
}
