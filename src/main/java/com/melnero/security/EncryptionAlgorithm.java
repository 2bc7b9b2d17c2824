/*
 * Four fixed encryption constants, each holding a dotted identifier string read through getValue;
 * the constructor is private, so these are the only instances.
 */
package com.melnero.security;

public class EncryptionAlgorithm {
    public static final EncryptionAlgorithm DES_EDE3 = new EncryptionAlgorithm("1.2.840.113549.3.7");
    public static final EncryptionAlgorithm RC2 = new EncryptionAlgorithm("1.2.840.113549.3.2");
    public static final EncryptionAlgorithm IDEA = new EncryptionAlgorithm("1.3.6.1.4.1.188.7.1.1.2");
    public static final EncryptionAlgorithm CAST5 = new EncryptionAlgorithm("1.2.840.113533.7.66.10");
    
    public String getValue() { return value; }
    
    private String value;
    
    /** Creates a new instance of EncryptionAlgorithm */
    private EncryptionAlgorithm(String value) {
        this.value = value;
    }
}
