/*
 * Keeps string key/value pairs in a Map behind IPersistence; load and remove throw
 * PersistenceException with code 2 for absent keys.
 */
package com.cydetia.adapters.util.persistence;

import com.cydetia.common.IPersistence;
import com.cydetia.common.PersistenceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PersistenceImpl implements IPersistence {
	/**
	 * Values are cast to String when read, so a map passed to setMap must hold only Strings.
	 */
	private Map map;

	{
		map = new HashMap();
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}

	public String load(String key) throws PersistenceException {
		String value = (String) map.get(key);
		// A key stored with a null value is also reported as not found.
		if (value == null) {
			throw new PersistenceException("Key '" + key + "' not found.", 2);
		}
		return value;
	}

	public void store(String key, String value) throws PersistenceException {
		map.put(key, value);
	}

	public void remove(String key) throws PersistenceException {
		String value = (String) map.remove(key);
		if (value == null) {
			throw new PersistenceException("Key '" + key + "' not found.", 2);
		}
	}

	/**
	 * Key order follows the map's key set, which is unspecified for the default HashMap.
	 */
	public String[] keys() {
		String[] keys = new String[map.size()];
		Set set = map.keySet();
		keys = (String[]) set.toArray(keys);
		return keys;
	}

	public void clear() {
		map.clear();
	}
}
