/*
 * Holds one public static string constant for the loader code.
 */
package com.melnero.af.server.loader;

/**
 * Constant values.
 */
public class Constants
	{
	/**
	 * A package name string, fixed at class load and never reassigned.
	 */
	public static final String Package = "com.cydetia.adapters.util.server.loader";
    }
