/*
 * Two fixed digest constants, each wrapping a dotted identifier string that getValue returns; the
 * private constructor prevents any other instances.
 */
package com.melnero.security;

public class DigestAlgorithm {
    
    public static final DigestAlgorithm SHA1 = new  DigestAlgorithm("1.3.14.3.2.26");
    public static final DigestAlgorithm MD5 = new  DigestAlgorithm("1.2.840.113549.2.5");
    
    public String getValue() { return value; }
    
    private String value;
    
    /** Creates a new instance of DigestAlgorithm */
    private DigestAlgorithm(String value) {
        this.value = value;
    }
    
}
