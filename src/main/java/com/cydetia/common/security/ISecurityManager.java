package com.cydetia.common.security;

import java.security.KeyStore;

/**
 * This interface is the standard interface to manage container security.
 *
 * <p>
 * Container security covers two aspects of security related function:
 * <ul>
 * <li>
 * keystore and certificates for SSL communications
 * </li>
 * <li>
 * Hashing and encryption/decryption functions
 * </li>
 * </ul>
 */

public interface ISecurityManager {

	/**
	 * Returns the key store that contains the keys and certificates which
	 * identify the container.
	 * <p>
	 * This may return null, in which case the caller can attempt to use the JVM provided trust store.
	 * However, if this method cannot return a keystore and the JVM keystore does not exist or cannot
	 * be used, the caller should throw a <code>SecurityException</code>.
	 * @return key store object or null if a valid store object cannot be returned.
	 */

	public KeyStore getKeyStore();

	/**
	 * Returns the key store containing the keys and certificates for trust relationship establishment.
	 * <P>
	 * This may return null, in which case the caller can attempt to use the JVM provided trust store.
	 * However, if this method cannot return a keystore and the JVM keystore does not exist or cannot
	 * be used, the caller should throw a SecurityException.
	 * @return trust store object or null if a valid store object cannot be returned.
	 */

	public KeyStore getTrustStore();

	/**
	 * Returns the password used to access stuff in the keystore.
	 * @return the password for the key store.
	 */

	public String getKeyStorePass();
}
