/*
 * Holds the output and input streams that a subclass installs through init; close drops both
 * references, so the getters return null afterwards.
 */
package com.melnero.net;

public abstract class NetworkConnection {
    private java.io.OutputStream ostream;
    private java.io.InputStream  istream;

    protected void init(java.io.OutputStream os, java.io.InputStream is) {
        ostream = os;
        istream = is;
    }

    public java.io.OutputStream getOutputStream() { return ostream; }
    public java.io.InputStream getInputStream() { return istream; }

    public void close() {
        ostream = null;
        istream = null;
    }
}
