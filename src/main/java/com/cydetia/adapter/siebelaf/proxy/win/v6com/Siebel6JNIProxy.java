/*
 * Binds the base proxy hooks to native methods in a local library loaded when the class
 * initializes. Unlike the remotable proxy, checkEnvironment is also native. login2 normalizes the
 * parameter map before it reaches native code: an empty repository becomes "*", and a null user or
 * password becomes "". A user agent file is required; without one it returns an Error element and
 * never calls the native login.
 */
package com.cydetia.adapter.siebelaf.proxy.win.v6com;

import com.cydetia.adapter.siebelaf.proxy.SiebelProxyBase;

import java.util.Map;

public final class Siebel6JNIProxy extends SiebelProxyBase {
	private static final String REPOSITORY = "repository";
	private static final String UAFILE = "uafile";
	private static final String USER = "user";
	private static final String PASSWORD = "password";

	static {
		// A missing library makes System.loadLibrary throw UnsatisfiedLinkError during class
		// initialization.
		System.loadLibrary("iwsiebel.local");
	}

	protected final native String getBCFieldList(String objGuid, String bcid);

	protected final native String getBusinessObjectCompList(String objGuid, String boid);

	protected final native String getBusinessObjectList(String objGuid);

	protected final native String getBusinessServiceList(String objGuid);

	protected final native String getIOList(String objGuid);

	protected final native String getServiceMethodArgList(String objGuid, String mthID);

	protected final native String getServiceMethodList(String objGuid, String bsID);

	protected final native void logout2(String objGuid);

	protected final native String process2(String objGuid, String location, String in);

	protected final native String getIntegrationComponentList(String objGuid, String ioID);

	protected final native String getICFieldList(String objGuid, String icID);

	protected final String login2(Map params) {
		// Use the default repository if the user did not enter one.
		String repository = (String) params.get(REPOSITORY);
		if (repository == null || repository.length() == 0)
			repository = "*";
		String uafile = (String) params.get(UAFILE);
		String user = (String) params.get(USER);
		String password = (String) params.get(PASSWORD);
		
		// Treat missing credentials as empty.
		if(user==null) user="";
		if(password==null) password="";
		
		// An empty or missing uafile does not reach native code. For example, uafile "" returns
		// the Error element, while "x.cfg" calls login with the normalized values.
		if (uafile != null && uafile.length() != 0)
			return login(repository, uafile, user, password);

		return "<Error reason=\"Invalid User Agent File\"/>";
	}

	private final native String login(String repository, String uafile, String user, String password);

	public final native boolean checkEnvironment();
}
