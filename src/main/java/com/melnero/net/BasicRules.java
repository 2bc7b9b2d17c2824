package com.melnero.net;

/**
 * <p>
 * Basic rules of HTTP 1.1
 * </p>
 */
public class BasicRules {
    /**
     * US-ASCII coded character set
     */
    public static final String US_ASCII = "8859_1";
    /**
     * Only constants and static tests, so no instances are made.
     */
    private BasicRules() { }

    // Generic Basic Token Definitions

    /**
     * US-ASCII CR, carriage return (13)
     */
    public static final byte CR = 13;

    /**
     * US-ASCII LF, linefeed (10)
     */
    public static final byte LF = 10;

    /**
     * US-ASCII SP, space (32)
     */
    public static final byte SP = 32;

    /**
     * US-ASCII HT, horizontal-tab (9)
     */
    public static final byte HT = 9;

    /**
     * US-ASCII " (34)
     */
    public static final byte DQUOTE = 34;

    /**
     * US-ASCII DEL, delete (127)
     */
    public static final byte DEL = 127;

    /**
     * US-ASCII : (58)
     */
    public static final byte COLON = 58;

    /**
     * Convenience combo "crlf" String always returned in this order
     */
    public static final String CRLF = new String(new byte[]{CR, LF});

    /**
     * Upper-case hexadecimal digits
     */
    public static final byte[] HEX = {
        '0','1','2','3', '4','5','6','7',
        '8','9','A','B', 'C','D','E','F'
    };

    /**
     * <blockquote>
     * CHAR
     * Any US-ASCII character
     * </blockquote>
     * @param b the US-ASCII byte to test
     * @return true if <i>b</i> is a US-ASCII character
     */
    public static final boolean isCHAR(byte b) {
        // Java bytes are signed, so octets 128..255 arrive negative and fail b >= 0. Only 0..127
        // pass.
        return b >= 0 && b <= 127;
    }

    /**
     * <blockquote>
     * LOALPHA
     * any US-ASCII character that is an lower case
     * </blockquote>
     * @param b the US-ASCII byte to test
     * @return true if <i>b</i> is an alphabetic byte
     */
    public static final boolean isLOALPHA(byte b) {
        boolean result = false;
        // Only 'a'..'z' count. Octets above 127 are negative and never match.
        if(b >= 'a' && b <= 'z') {
            result = true;
        }
        return result;
    }

    /**
     * <blockquote>
     * UPALPHA
     * any US-ASCII character that is an upper case
     * </blockquote>
     * @param b the US-ASCII byte to test
     * @return true if <i>b</i> is an alphabetic byte
     */
    public static final boolean isUPALPHA(byte b) {
        boolean result = false;
        if(b >= 'A' && b <= 'Z') {
            result = true;
        }
        return result;

    }

    /**
     * <blockquote>
     * ALPHA
     * LOALPHA | UPALPHA
     * </blockquote>
     * @param b the US-ASCII byte to test
     * @return true if <i>b</i> is an alphabetic byte
     */
    public static final boolean isALPHA(byte b) {
        boolean result = false;
        // True only for 'A'..'Z' or 'a'..'z'.
        if(isUPALPHA(b) || isLOALPHA(b)) {
            result = true;
        }
        return result;
    }

    /**
     * <blockquote>
     * DIGIT
     * any US-ASCII digit "0".."9"
     * </blockquote>
     * @param b the US-ASCII byte to test
     * @return true if <i>b</i> is a numeric byte, otherwise false
     */
    public static final boolean isDIGIT(byte b) {
        boolean result = false;
        // Only '0'..'9'. Other numeral forms and signs are rejected.
        if(b >= '0' && b <= '9') {
            result = true;
        }
        return result;
    }

    /**
     * <blockquote>
     * CTL
     * Any US-ASCII control character (octets 0 - 31 and DEL 127)
     * </blockquote>
     * @param b the US-ASCII byte to test
     * @return true if <i>b</i> is a control character, otherwise false
     */
    public static final boolean isCTL(byte b) {
        boolean result = false;
        // Negative bytes, meaning octets 128..255, are not controls here. Only 0..31 and 127 are.
        if(b >= 0  && b <= 31) {
            result = true;
        } else if(b == 127) {
            result = true;
        }
        return result;
    }
}
