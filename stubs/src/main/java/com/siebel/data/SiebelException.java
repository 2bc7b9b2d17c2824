/*
 * Stand-in for the Siebel Java Data Bean (com.siebel.data), which no registry serves: the error
 * a Siebel call raises, with a major number, an error code and a message.
 */
package com.siebel.data;

/**
 * The codes are this stand-in's own (see SiebelModel).
 */
public class SiebelException extends Exception {
    private int code;

    public SiebelException(int major, int code, String message) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getDetailedMessage() {
        return getMessage();
    }
}
