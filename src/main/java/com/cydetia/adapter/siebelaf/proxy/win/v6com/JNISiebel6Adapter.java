/*
 * Plugs the local native proxy into the base adapter under its display name. Its parameter group
 * asks for a user agent file, a username, a masked password and an optional repository.
 */
package com.cydetia.adapter.siebelaf.proxy.win.v6com;

import com.cydetia.adapter.siebelaf.proxy.AdapterBase;

public class JNISiebel6Adapter extends AdapterBase
{
    private static final String OPTION_NAME = "Siebel 6.2- (Local COM Access Implementation)";
    /**
     * The param names must match the keys that Siebel6JNIProxy.login2 reads. If the repository
     * arrives empty despite the default, the proxy substitutes "*".
     */
    private static final String GROUP_SPEC = 
    	"<group>" + 
    		"<param name=\"uafile\" label=\"User Agent File\" type =\"string\" required=\"true\"/>" + 
    		"<param name=\"user\" label=\"Username\" type =\"string\" required=\"true\"/>" + 
    		"<param name=\"password\" label=\"Password\" type =\"passwd\" required=\"true\"/>" + 
    		"<param name=\"repository\" label=\"Repository\" type =\"string\" required=\"false\" default=\"Siebel Repository\"/>" + 
        "</group>";
    
    public JNISiebel6Adapter()
    {
        super(new Siebel6JNIProxy(), OPTION_NAME, GROUP_SPEC);
    }
}
