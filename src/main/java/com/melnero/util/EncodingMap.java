package com.melnero.util;

import java.nio.charset.Charset;

/**
 * Maps IANA character set names, as sent in a charset= parameter, to Java
 * encoding names.
 */
public final class EncodingMap {

	private EncodingMap() {
	}

	/**
	 * The Java name of the IANA charset, or null when it is not known.
	 */
	public static String getIANA2JavaMapping(String ianaCharset) {
		if (ianaCharset == null)
			return null;
		String name = ianaCharset.trim();
		// Anything after a semicolon is dropped, so "UTF-8; x=y" looks up "UTF-8".
		int semi = name.indexOf(';');
		if (semi >= 0)
			name = name.substring(0, semi).trim();
		// The length check keeps a lone quote from counting as both the opening and the closing
		// quote.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
			name = name.substring(1, name.length() - 1).trim();
		name = name.toUpperCase();
		String java = org.apache.xerces.util.EncodingMap.getIANA2JavaMapping(name);
		if (java != null)
			return java;
		// Names missing from the Xerces table fall back to the JVM's charset lookup; an unknown or
		// illegal name gives null.
		try {
			return Charset.forName(name).name();
		} catch (Exception e) {
			return null;
		}
	}
}
