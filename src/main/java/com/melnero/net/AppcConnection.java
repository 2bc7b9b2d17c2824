/*
 * Wraps a native conversation handle as a NetworkConnection whose byte streams read and write
 * through that handle. Each constructor except the no-argument one opens the handle first and then
 * passes a pair of inner streams to init, so getOutputStream and getInputStream are set only once
 * the open has succeeded. Both inner streams keep a reference back to this object and share its
 * socket and its one-byte scratch array. Closing either stream, or the connection itself, releases
 * the handle once and clears the inherited stream references.
 */
package com.melnero.net;

import java.io.IOException;

public class AppcConnection extends NetworkConnection {

    static {
        // Must run before any native method below is called; if the library cannot be loaded, the
        // class fails to initialise.
        System.loadLibrary("iwappc");
    }

    /**
     * Handle returned by the native open; 0 marks a connection that was never opened or is already
     * closed.
     */
    private int socket;
    /**
     * Scratch array for the single-byte read and write methods, shared by both inner streams.
     */
    private byte[] oneByte;

    private OutputStream os;
    private InputStream  is;

    /**
     * Passes the open handle to the native ioprepare; its return value is discarded.
     */
    public void prepare_to_receive() throws IOException { ioprepare(socket); }

    public void close() {
        // The zero check makes a second close a no-op, so the native close runs at most once per
        // handle.
        if(socket != 0) {
            ioclose(socket);
            super.close();
            socket = 0;
        }
    }

    /**
     * Releases the native handle if the object is collected while still open.
     */
    protected void finalize() { close(); }

    public native int  ioopen(String tpname, String rlu, String llu,
                              String mode, String userid, String password) throws java.io.IOException;
    public native int  ioopenmapped(String tpname, String rlu, String llu,
                                    String mode, String userid, String password) throws java.io.IOException;

    public native void ioclose(int socket);
    public native int  ioread(int socket, byte[] buff, int offset, int length) throws java.io.IOException;
    public native int  ioprepare(int socket) throws java.io.IOException;
    public native void iowrite(int socket, byte[] buff, int offset, int length) throws java.io.IOException;


    private final void initFields() {
        oneByte = new byte[1];
    }

    //---------------------------------------------------------------
    public AppcConnection(AppcDriver drv, String userid, String password) throws IOException {
        initFields();
        // Takes the remote target settings from the driver; if the native open throws, init is
        // never reached.
        socket = ioopen(
                drv.getTpName(),
                drv.getRemoteLu(),
                drv.getLocalLu(),
                drv.getMode(),
                userid,
                password);

        super.init(new OutputStream(this), new InputStream(this));
    }

    //---------------------------------------------------------------
    public AppcConnection(String tp, String rlu, String llu, String lm,
                          String userid, String password) throws java.io.IOException {
        initFields();

        socket = ioopen(
                tp,  //tp
                rlu, //rlu
                llu, //llu
                lm,  //mode
                userid,
                password);

        super.init(new OutputStream(this), new InputStream(this));
    }

    //---------------------------------------------------------------
    public AppcConnection(String tp, String rlu, String llu, String lm,
                          String userid, String password, boolean mapped) throws java.io.IOException {
        initFields();

        // The flag only picks which native open is used; the arguments passed are identical.
        if(mapped)
        socket = ioopenmapped(
                tp,  //tp
                rlu, //rlu
                llu, //llu
                lm,  //mode
                userid,
                password);
        else
        socket = ioopen(
                tp,  //tp
                rlu, //rlu
                llu, //llu
                lm,  //mode
                userid,
                password);

        super.init(new OutputStream(this), new InputStream(this));
    }

    /**
     * Leaves socket at 0 and never calls init, so both stream getters return null.
     */
    public AppcConnection() {
        initFields();
    }

    //---------------------------------------------------------------
    private static class OutputStream extends java.io.OutputStream {
        final AppcConnection owner;

        /**
         * Keeps only the low 8 bits, as OutputStream.write(int) requires; for example, 0x1FF is
         * sent as 0xFF.
         */
        public void write(int i) throws java.io.IOException {
            owner.oneByte[0] = (byte)(i & 0xff);
            owner.iowrite(owner.socket, owner.oneByte, 0, 1);
        }

        /**
         * Passes the caller's array and range straight to the native write without checking them.
         */
        public void write(byte[] b, int offset, int count) throws java.io.IOException {
            owner.iowrite(owner.socket, b, offset, count);
        }

        /**
         * Closing this stream closes the whole connection, including the input side.
         */
        public void close() { owner.close(); }

        private OutputStream(AppcConnection ac) {
            owner = ac;
        }
    }

    //---------------------------------------------------------------
    private static class InputStream extends java.io.InputStream {
        final AppcConnection owner;

        public int read() throws java.io.IOException {
            // Any count other than exactly 1, including 0, is reported as end of stream; a byte
            // that is read is returned in the range 0 to 255.
            if(owner.ioread(owner.socket, owner.oneByte, 0, 1) == 1)
                return owner.oneByte[0] & 0xff;
            else
                return -1;
        }

        /**
         * Returns the native count unchanged, so end of stream is whatever value ioread reports.
         */
        public int read(byte[] b, int offset, int count) throws java.io.IOException {
            return owner.ioread(owner.socket, b, offset, count);
        }

        public void close() { owner.close(); }

        private InputStream(AppcConnection ac) {
            owner = ac;
        }
    }
}
