/*
 * Parses one HTTP request from a stream through an HTTPReader and keeps the results. Construct it,
 * then call read() once before any getter. Until then the method and URI are null, the body is
 * empty and the header map is empty.
 */
package com.cydetia.http.adapter;

import com.cydetia.common.ILogger;
import com.melnero.net.HTTPReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request
 *
 */
public class HTTPRequest {
    private Server server;
    private InputStream in;
    private ILogger logger;    
    private String method;
    private String uri;
    private String version;
    private String body;
    private Map headers;    
    private String name;
    private String value;
    private HTTPReader machine;
    
    
    public String getMethodName() {
        return method;
    }
    
    /**
     * Looks the name up in Methods. For example, "post" gives 1. Names other than GET, POST, HEAD
     * or PUT throw IllegalArgumentException, and calling this before read() throws
     * NullPointerException because the method is still null.
     */
    public int getMethodCode() {
        return Methods.getMethodCode(method);
    }

    public Map getRequestHeaders() {
        return headers;
    }
    
    public String getURI() {
        return uri;
    }

    public String getBody() {
        return body;
    }
    
    /**
     * Blocks until the reader has consumed the request. The reader's results then replace the
     * defaults set in initDefaults.
     */
    public void read() throws IOException {
        machine.read();       
        method = machine.getPart1();
        uri = machine.getPart2();
        version = machine.getPart3();
        headers = machine.getHeaders(); 
        body = machine.getBody();
    }

    private final void initDefaults() {
        version = null;
        body = "";
        headers = new HashMap(10);    
        name    = null;
        value   = null;
    }
    
    public HTTPRequest(Server server, InputStream in) {
        initDefaults();
        this.server = server;
        this.in = in;
        this.logger = server.getLogger();
        machine = new HTTPReader(logger, in);
    }
}
