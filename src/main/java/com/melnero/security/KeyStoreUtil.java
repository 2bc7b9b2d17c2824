/*
 * Loads a java.security.KeyStore from a file, after registering the BouncyCastle provider once
 * when the class is first loaded. The entry point checks that path, type and password are all
 * given before opening the file. Missing settings surface as IllegalArgumentException, while read
 * or password failures surface as IllegalStateException.
 */
package com.melnero.security;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;

public class KeyStoreUtil {
    static {
        try {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        } catch (Exception e) {
            // A registration failure is only printed, so keystore loading still proceeds with
            // whichever providers are installed.
            e.printStackTrace();
        }
    }
    
    /**
     * Loads a keystore of the given type from the given file with the given password.
     * @return the loaded keystore.
     */
    static public KeyStore getKeyStore(String keystoreFile, String keystoreType, String keystorePass) {
        if (keystoreFile == null) {
            throw new IllegalArgumentException("Please, configure the keystore under S/MIME section of the system properties");
        }
        
        // The literal type none, in any letter case, counts as unset.
        if (keystoreType == null || keystoreType.equalsIgnoreCase("none")) {
            throw new IllegalArgumentException("Please, specify the keystore type under S/MIME section of the system properties");
        }
        
        if (keystorePass == null) {
            throw new IllegalArgumentException("Please, configure the keystore password under S/MIME section of the system properties");
        }
        
        KeyStore ks = null;
        
        try {
            // the JDK's own keystores: BouncyCastle's PKCS12 cannot read the ones keytool makes
            ks = KeyStore.getInstance(keystoreType);
            ks.load(new FileInputStream(keystoreFile), keystorePass.toCharArray());
        } catch (Exception ex) {
            // Only the exception's text goes into the message; the original exception is not
            // attached as the cause.
            throw new IllegalStateException(new StringBuffer("Problem loading keystore: ").append(ex).append("; make sure the password is correct").toString());
        }
        
        return ks;
    }
}
