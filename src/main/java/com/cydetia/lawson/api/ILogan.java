/*
 * Contract for a backend connection: checking that it is reachable, sending a call for a product
 * and token with a map of fields, listing products, the systems of a product and the tokens of a
 * product and system, and building a screen form.
 */
package com.cydetia.lawson.api;

import com.cydetia.common.ILogger;

import java.io.IOException;
import java.util.Map;

public interface ILogan {

	public abstract boolean checkConnection() throws IOException;

	public abstract String callAGS(String product, String token, Map fields)
			throws Exception;

	public abstract String[] getProducts();

	public abstract String[] getSystems(String product);

	public abstract String[] getTokens(String product, String system);

	public abstract IScreenForm getScreenForm(String product, String token);

    public abstract ILogger getLogger();
    
    
}
