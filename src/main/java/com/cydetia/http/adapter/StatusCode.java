/*
 * Maps an HTTP/1.1 status code to its reason phrase by looking it up in two parallel arrays.
 */
package com.cydetia.http.adapter;

/**
 * Reason phrases of the HTTP/1.1 status codes.
 */
public class StatusCode {

    /** codes and their reason phrases, side by side */
    private static final int[] CODES = {
        100, 101,
        200, 201, 202, 203, 204, 205, 206,
        300, 301, 302, 303, 304, 305, 307,
        400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417,
        500, 501, 502, 503, 504, 505
    };
    /**
     * Must keep the same length and order as CODES: the phrase at index i belongs to the code at
     * index i, and each array holds 40 entries.
     */
    private static final String[] PHRASES = {
        "Continue", "Switching Protocols",
        "OK", "Created", "Accepted", "Non-Authoritative Information", "No Content", "Reset Content", "Partial Content",
        "Multiple Choices", "Moved Permanently", "Found", "See Other", "Not Modified", "Use Proxy", "Temporary Redirect",
        "Bad Request", "Unauthorized", "Payment Required", "Forbidden", "Not Found", "Method Not Allowed",
        "Not Acceptable", "Proxy Authentication Required", "Request Timeout", "Conflict", "Gone", "Length Required",
        "Precondition Failed", "Request Entity Too Large", "Request-URI Too Long", "Unsupported Media Type",
        "Requested Range Not Satisfiable", "Expectation Failed",
        "Internal Server Error", "Not Implemented", "Bad Gateway", "Service Unavailable", "Gateway Timeout",
        "HTTP Version Not Supported"
    };

    /**
      * Returns the reason phrase of the code; "Unknown" for a code not listed.
      */
    public static String getReasonPhrase(int code) {
        // Linear search over CODES, where the matching index picks the phrase; for example, 404
        // sits at index 20 and PHRASES[20] is "Not Found".
        for(int i = 0; i < CODES.length; i++)
            if (CODES[i] == code)
                return PHRASES[i];
        // Codes that fall between listed ones, such as 306 or 418, also end up here.
        return "Unknown";
    }
}
