package com.siebel.data;

/**
 * Stand-in for the Siebel Java Data Bean (com.siebel.data), which no registry serves: the error
 * a Siebel call raises, with a major number, an error code and a message. The codes are this
 * stand-in's own (see SiebelModel).
 */
public class SiebelException extends Exception {
    private int major;
    private int code;
    private String message;

    public SiebelException(int major, int code, String message) {
        super(message);
        this.major = major;
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getDetailedMessage() {
        return message;
    }
}
