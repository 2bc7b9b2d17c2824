/*
 * Maps file extensions, written with their leading dot, to MIME type strings. The fixed table is
 * filled in the constructor.
 */
package com.cydetia.http.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains a list of mime types for the http server
 *
 */
public class MimeTypes {

    private Map mimes;
    
    /**
     * Matching is exact and case-sensitive, so ".GIF" and "gif" both miss. Any miss, including
     * null, returns application/octet-stream.
     */
    public String getType(String extension) {
        String type = (String) mimes.get(extension);
        if (type == null)
            return "application/octet-stream";
        else
            return type;
    }
    
    private final void buildDefaultTable() {
        mimes.put(".ico", "image/ico");
        mimes.put(".gif", "image/gif");
        mimes.put(".jpg", "image/jpg");
        mimes.put(".wsdl", "text/xml");        
        mimes.put(".xml", "text/xml");
        mimes.put(".ibs", "text/xml");
        mimes.put(".xsl", "text/xml");
        mimes.put(".exe", "application/exe");
        mimes.put(".war", "application/exe");
    }
    
    public MimeTypes() {
        mimes = new HashMap();
        buildDefaultTable();
    }

}
