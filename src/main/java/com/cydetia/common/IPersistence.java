package com.cydetia.common;

/**
 * Interface implemented by class libraries that need to persist state.
 * Uses a simple key based name value pairs to keep the data.
 * All keys  and values are simply treated like a string to avoid
 * data storage lock down to any particular type.
 * Keys and values cannot be null.
 */

public interface IPersistence {
	/**
	 * Store information to be persisted.
	 * @param key the key
	 * @param value the value
	 * @throws NullPointerException if <code>key</code> or <code>value</code>
	 *      is null
	 * @throws PersistenceException if there is a problem storing the value.
	 */

	void store(String key, String value) throws PersistenceException;

	/**
	 * Remove the value associated with <code>key</code>.
	 * @param key the key
	 * @throws NullPointerException if <code>key</code> is null
	 * @throws PersistenceException if there is a problem removing the value.
	 */

	void remove(String key) throws PersistenceException;

	/**
	 * Returns every stored key; pass each one to load to read its value.
	 */
	String[] keys();

	/**
	 * Remove all stored key and value pairs.
	 */

	void clear();

	/**
	 * Returns the value associated with the <code>key</code>.
	 * @param key the key
	 * @return the value associated with the <code>key</code> which may
	 *  be null if the value could not be found.
	 * @throws NullPointerException if <code>key</code> is null
	 */

	String load(String key) throws PersistenceException;
}
