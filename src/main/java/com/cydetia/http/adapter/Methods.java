package com.cydetia.http.adapter;

/**
 * Abstracts the HTTP methods that can
 * be accepted by the service. Each entry
 * has a corresponding integer code.
 *
 */
public class Methods {
 
    /** integer constants for each method */
    public static final int GET = 0;
    /**
     * Each code must equal the index of its name in METHODS, because getMethodCode returns the
     * array index.
     */
    public static final int POST = 1;
    public static final int HEAD = 2;
    public static final int PUT = 3;
    
    /** array with the method names */
    public static final String[] METHODS = {
        "GET", "POST", "HEAD", "PUT"
    };
    
    /** 
      * Returns the code that corresponds to the given
      * method. 
      */
    public static int getMethodCode(String method) {
        // Matching ignores case, so "post" yields POST.
        for(int i = 0; i < METHODS.length; i++)
            if (method.equalsIgnoreCase(METHODS[i]))
                return i;
        
        // Methods other than these four are rejected rather than mapped to a default.
        throw new IllegalArgumentException("Method '" + method + "' code not available.");
    }
}
