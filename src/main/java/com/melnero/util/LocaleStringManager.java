package com.melnero.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized messages from a resource bundle found through the caller's class
 * loader. {0}, {1} .. in a message are replaced by the arguments. A message
 * that is not found gives its key and arguments back.
 */
public final class LocaleStringManager {

	/**
	 * Null when no bundle was found; every lookup then returns the key and its arguments.
	 */
	private ResourceBundle bundle;

	private LocaleStringManager(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * The manager of the bundle bundleBaseName; a null locale is the default locale.
	 */
	public static LocaleStringManager getManager(Object caller, String bundleBaseName, Locale locale) {
		if (locale == null)
			locale = Locale.getDefault();
		// The caller's class loader is tried first, so a bundle packaged beside the caller is
		// found. A null caller, or a class with no loader, falls back to this class's loader.
		ClassLoader loader = caller == null ? null : caller.getClass().getClassLoader();
		if (loader == null)
			loader = LocaleStringManager.class.getClassLoader();
		try {
			return new LocaleStringManager(ResourceBundle.getBundle(bundleBaseName, locale, loader));
		} catch (MissingResourceException e) {
			return new LocaleStringManager(null);
		}
	}

	public String getString(String key) {
		return getString(key, new Object[0]);
	}

	public String getString(String key, String a1) {
		return getString(key, new Object[] {a1});
	}

	public String getString(String key, String a1, String a2) {
		return getString(key, new Object[] {a1, a2});
	}

	public String getString(String key, Object[] args) {
		String pattern = null;
		if (bundle != null && key != null) {
			try {
				pattern = bundle.getString(key);
			} catch (MissingResourceException e) {
				pattern = null;
			}
		}
		// For an unknown key or a missing bundle, key "E1" with arguments "a", "b" gives "E1 a,
		// b". A null key prints as "null".
		if (pattern == null) {
			StringBuffer sb = new StringBuffer(String.valueOf(key));
			for (int i = 0; args != null && i < args.length; i++)
				sb.append(i == 0 ? " " : ", ").append(args[i]);
			return sb.toString();
		}
		// Without arguments the pattern is returned unchanged, so quotes and braces in it are not
		// processed by MessageFormat.
		if (args == null || args.length == 0)
			return pattern;
		return MessageFormat.format(pattern, args);
	}
}
