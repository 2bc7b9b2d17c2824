package com.cydetia.http.adapter;

import com.cydetia.common.ILogger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes HTTP response data to an output stream. 
 *
 */
public class HTTPWriter {
    
    private ILogger logger;
    private OutputStream out;
    
    /**
     * Writes the headers map
     */
    public void writeHeaders(Map headers) throws IOException {

        // Headers come out in HashMap iteration order, not in the order they were put.
        Iterator i = headers.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            writeHeader(key, value);
        }
        // The empty line ends the header block, so the body must be written immediately after
        // this.
        writeCRLF();
    }

    /**
     * Write single header
     *
     */
    private final void writeHeader(String key, String value) throws IOException {
        writeASCIIString(key);
        writeByte((byte) ':');
        // write(int) sends only the low byte, here a single space.
        out.write(' ');
        writeASCIIString(value);
        writeCRLF();
        logger.debug("Header: '" + key + "' value: '" + value + "'.");
    }

    /**
     * Writes a single byte
     */
    public void writeByte(byte b) throws IOException {
        out.write(b);
    }
    
    /**
     * Writes a buffer of bytes
     * @param data the byte array to write
     */
    public void writeBytes(byte[] data) throws IOException {
        writeBytes(data, 0, data.length);
    }
    
    /**
     * Writes a buffer of bytes
     * @param data the byte array to write from
     * @param offset the start offset in the data
     * @param len the number of bytes to write
     */
    public void writeBytes(byte[] data, int offset, int len) throws IOException {
        out.write(data, offset, len);
    }
    
    public void writeASCIIString(String s) throws IOException {
        try {
            // ISO-8859-1 maps each char to one byte. Characters outside that set are replaced by
            // '?' rather than failing.
            out.write(s.getBytes("8859_1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    public void writeCRLF() throws IOException {
        // HTTP requires CR LF as the line ending, regardless of platform.
        out.write('\r');
        out.write('\n');
    }
    
    /**
     * Creates the wrapper for the output stream
     */
    public HTTPWriter(ILogger logger, OutputStream out) {
        this.logger = logger;
        this.out = out;
    }

}
