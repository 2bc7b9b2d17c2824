/*
 * Holds one HTTP/1.0 request, writes it to a stream and parses the reply from another stream.
 * Callers set the method, URI, headers and body, call send, then receive, and only after that read
 * the status, headers and body. The response header map is null until receive runs, so
 * getResponseHeader needs receive first. send clears the request headers once they are written.
 */
package com.cydetia.http.adapter;

import com.cydetia.common.ILogger;
import com.melnero.net.HTTPReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HTTPClient {

    public static final String HTTP_VERSION = "HTTP/1.0";

    private ILogger logger;

    private String method;
    private String URI;
    private String requestBody;
    private Map requestHeaders;
    private HTTPWriter writer;
    
    private String version;
    
    private int statusCode;
    private String reasonPhrase;
    
    private String responseBody;
    private Map responseHeaders;
    
    private HTTPReader reader;
    
    public void setMethod(String m) {
        this.method = m;
        Methods.getMethodCode(this.method);
    }

    public void setURI(String u) {
        this.URI = u;
    }

    public void setBody(String b) {
        this.requestBody = b;
    }
    
    /**
     * A null name is ignored, and a null value removes any earlier value for that name.
     */
    public void setHeader(String name, String value) {
    
        if (name == null) {
            logger.debug("Disregarding null header name");
            return;
        }
        
        if (value == null) {
            logger.debug("Removing header '" + name + "'.");
            requestHeaders.remove(name);
            return;
        }
        
        requestHeaders.put(name, value);
    }
    
    public String getVersion() {
        return this.version;
    }
    
    public int getStatusCode() {
        return this.statusCode;
    }
    
    public String getReasonPhrase() {
        return this.reasonPhrase;
    }
    
    public Map getResponseHeaders() {
        return this.responseHeaders;
    }
    
    /**
     * For example, a lookup of Content-Type reads the entry content-type.
     */
    public String getResponseHeader(String name) {
        // HTTPReader keeps header names in lower case
        return (String) this.responseHeaders.get(name.toLowerCase());
    }
    
    public String getResponseBody() {
        return this.responseBody;
    }

    public void send(OutputStream out) throws IOException {
    
        // This length counts characters; for a non-empty body writeRequest replaces it with the
        // byte count, so it only remains for an empty body, where it is 0.
        if (requestBody != null) {
            requestHeaders.put("Content-Length", String.valueOf(requestBody.length()));
        }

        writer = new HTTPWriter(logger, out);

        writeRequest(out);
        // Clearing the map lets the same client build a fresh header set before another send.
        requestHeaders.clear();
        out.flush();
    }
    
    public void receive(InputStream in) throws IOException {
        
        HTTPReader machine = new HTTPReader(logger, in);
        machine.read();
        
        this.version = machine.getPart1();
        
        try {
            // The second part of the status line must be an integer, so 200 parses, while a
            // non-numeric value raises IllegalStateException after version is set but before
            // reason, headers and body are.
            this.statusCode = Integer.parseInt(machine.getPart2());
        }
        catch (NumberFormatException nfe) {
            throw new IllegalStateException(
                "StatusCode '" + machine.getPart2() + "' is not a number.");
        }

        this.reasonPhrase = machine.getPart3();
        this.responseHeaders = machine.getHeaders();
        this.responseBody = machine.getBody();
    }

    private final void writeRequest(OutputStream out) throws IOException {
    
        byte[] b = null;

        // ISO-8859-1 gives one byte per character, so héllo is 5 bytes. Content-Type is set to
        // text/xml for any non-empty body, replacing any value the caller set.
        if (requestBody != null && requestBody.length() > 0) {
        
            try {
                b = requestBody.getBytes("8859_1");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            requestHeaders.put("Content-Type", "text/xml");
            requestHeaders.put("Content-Length", String.valueOf(b.length));
        }
        
        // The request line goes out first, for example POST /svc HTTP/1.0 followed by CRLF, then
        // the headers, then the raw body bytes.
        writeMethodLine(out);
        writer.writeHeaders(requestHeaders);

        if (b != null) {
            writeRequestBody(out, b);
        }
    }

    /*
     *  Writes the request line: method, URI and HTTP version.
     *
     */
    private final void writeMethodLine(OutputStream out) throws IOException {
        writer.writeASCIIString(method);
        writer.writeByte((byte)' ');
        writer.writeASCIIString(URI);
        writer.writeByte((byte)' ');
        writer.writeASCIIString(HTTP_VERSION);
        writer.writeCRLF();
    }

    private final void writeRequestBody(OutputStream out, byte[] b) throws IOException {
        writer.writeBytes(b);
    }

    HTTPClient(ILogger logger) {
        this.logger = logger;
        this.requestHeaders = new HashMap();
    }
}
