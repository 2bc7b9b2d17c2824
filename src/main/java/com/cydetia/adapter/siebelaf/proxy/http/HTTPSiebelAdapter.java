/*
 * Plugs the HTTP proxy into the base adapter under its display name, with a parameter group that
 * asks for one required url string.
 */
package com.cydetia.adapter.siebelaf.proxy.http;

import com.cydetia.adapter.siebelaf.proxy.AdapterBase;

public class HTTPSiebelAdapter extends AdapterBase
{
    private static final String OPTION_NAME = "Siebel HTTP Proxy Access Implementation";
    private static final String GROUP_SPEC = 
    	"<group>" + 
    		"<param name=\"url\" label=\"URL\" type =\"string\" required=\"true\"/>" + 
    	"</group>";
    
    public HTTPSiebelAdapter()
    {
        super(new SiebelHTTPProxy(), OPTION_NAME, GROUP_SPEC);
    }
}
