/*
 * Writes HTTP/1.0 responses to a stream the caller supplies. Each public write method fills the
 * header map. writeResponse then sends the status line, the headers, a blank line and the body,
 * clears the headers and flushes. The status code is kept between writes: only setStatusCode and
 * writeProblem change it. Headers added with setHeader go out with the next write.
 */
package com.cydetia.http.adapter;

import com.cydetia.common.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP response
 *
 */
public class HTTPResponse {
 
    private Server server;
    private OutputStream out;
    private ILogger logger;    
    private String version;
    private int statusCode;
    private Map headers;
    private HTTPWriter writer;
    
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    
    public void setHeader(String token, String value) {
        headers.put(token, value);
    }
    
    /**
     * A missing file gives a 404 problem page. Otherwise the whole file is held in memory and
     * sent, with Content-Length taken from the bytes read.
     */
    public void writeFile(File file) throws IOException {

        // if the file doesn't exist return a 404 response and be done with it.
        if (!file.exists()) {
            writeProblem(404);
            return;
        }

        // otherwise go ahead and serve up the file as normal.

        // read the content of the file
        byte[] b = readFile(file);
            
        // update the headers
        headers.put("Content-Type",checkMIMEType(file));
        headers.put("Content-Length", String.valueOf(b.length));
            
        // Logs the body as text only when the content type contains "text/".
        if (logger.isDebugEnabled()) {
            String type = (String) headers.get("Content-Type");
            if (type != null && type.indexOf("text/") != -1)
                logger.debug("writeEntity, len: " + b.length + " data: " + new String(b));
            }            
            
        writeResponse(b);
    }
    
    public void writeASCIIXML(String data) throws IOException {
        byte[] b = null;
        try {
            b = data.getBytes("8859_1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        headers.put("Content-Type","text/xml");
        headers.put("Content-Length", String.valueOf(b.length));
        
        writeResponse(b);
    }
    
    /**
     * Sets no Content-Length, unlike the other writers. The status set here also stays in place
     * for any later write on this object.
     */
    public void writeProblem(int statusCode) throws IOException {
        this.statusCode = statusCode;

        headers.put("Content-Type","text/html");
        writeResponse(server.getProblemEntity(statusCode));
    }
    
    private final void writeResponse(byte[] data) throws IOException {
        writeResponse(data, 0, data.length);
    }
    
    private final void writeResponse(byte[] data, int offset, int len) throws IOException {
        writeStatusLine();
        writer.writeHeaders(headers);
        writer.writeBytes(data, offset, len);
        // Clearing after every write stops headers from carrying over to another response. The
        // status code is not reset.
        headers.clear();        
        // Pushes out any bytes still held in a buffering stream before the caller closes the
        // socket.
        out.flush();
    }
    
    private final void writeStatusLine() throws IOException {
        writer.writeASCIIString("HTTP/1.0");
        writer.writeByte((byte) ' ');
        writer.writeASCIIString(String.valueOf(statusCode));
        writer.writeByte((byte) ' ');
        writer.writeASCIIString(StatusCode.getReasonPhrase(statusCode));
        writer.writeCRLF();
    }

    /**
     * Loops because one read may return fewer bytes than asked. For example, a 10-byte file read
     * as 6 then 4 stops at count 10. If the stream ends early, the rest of the buffer stays zero.
     */
    private final byte[] readFile(File file) throws IOException {
        int count = 0;
        int len = (int) file.length();
        byte data[] = new byte[len];
        
        FileInputStream fis = new FileInputStream(file);
       
        // keep reading until the buffer is full or the stream ends
        do {
            int read = fis.read(data, count, len - count);
            if (read < 0)
                break;
            count += read;
        }
        while(count < len);
        fis.close();
       
        return data;
    }
    
    /**
     * Takes the text from the first dot onward, so "a.tar.gz" gives ".tar.gz" and "index.html"
     * gives ".html". A name with no dot looks up "unknown".
     */
    private final String checkMIMEType(File file) {
        String fileName = file.getName();
        int idx = fileName.indexOf('.');
        String extension;
            
        if (idx == -1)
            extension = "unknown";
        else
            extension = fileName.substring(idx);
            
        return server.getMIMEType(extension);
    }

    /**
     * Status starts at 200, so a successful write needs no setStatusCode call.
     */
    private final void initDefaults() {
        version = "HTTP/1.0";
        statusCode = 200;
        headers = new HashMap(10);    
    }
    
    public HTTPResponse(Server server, OutputStream out) {
        initDefaults();
        this.server = server;
        this.out = out;
        this.logger = server.getLogger();  
        writer = new HTTPWriter(logger, out);
    }
}
