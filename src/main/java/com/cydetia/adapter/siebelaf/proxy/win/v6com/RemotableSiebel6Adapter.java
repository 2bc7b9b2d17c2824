/*
 * Plugs the remotable native proxy into the base adapter under its display name. Its parameter
 * group asks for a host, a username, a masked password and an optional repository.
 */
package com.cydetia.adapter.siebelaf.proxy.win.v6com;

import com.cydetia.adapter.siebelaf.proxy.AdapterBase;

public class RemotableSiebel6Adapter extends AdapterBase
{
    private static final String OPTION_NAME = "Remotable COM Access Implementation";
    /**
     * The param names must match the keys that RemotableSiebel6Proxy.login2 reads. If the
     * repository arrives empty, the proxy substitutes "*".
     */
    private static final String GROUP_SPEC = 
    	"<group>" + 
    		"<param name=\"host\" label=\"Host Computer\" type =\"string\" required=\"true\"/>" + 
    		"<param name=\"user\" label=\"Username\" type =\"string\" required=\"true\"/>" + 
    		"<param name=\"password\" label=\"Password\" type =\"passwd\" required=\"true\"/>" + 
    		"<param name=\"repository\" label=\"Repository\" type =\"string\" required=\"false\" default=\"Siebel Repository\"/>" + 
        "</group>";
    
    public RemotableSiebel6Adapter()
    {
        super(new RemotableSiebel6Proxy(), OPTION_NAME, GROUP_SPEC);
    }
}
