package com.cydetia.lawson.http;

/**
 * Base64 text of bytes, for the HTTP Basic authorization header.
 */
public class Base64 {

	public static String encode(byte[] bytes) {
		// Standard alphabet with '=' padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	private Base64() {
	}
}
