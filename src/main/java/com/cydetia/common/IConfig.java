package com.cydetia.common;

import java.util.Locale;

/**
 * Passed to an <code>IAdapter</code> to allow it to get access to services,
 * etc., that may be useful.
 */

public interface IConfig {
	/**
	 * Locale and container services are handed to an adapter through its init method.
	 */
	Locale getLocale();
	IContainerServices getContainerServices();
}
