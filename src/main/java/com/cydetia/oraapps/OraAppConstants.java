/*
 * Shared constants: the platform line separator and a metadata-schema error message.
 */
package com.cydetia.oraapps;

public class OraAppConstants
{
	public static String NEWLINE = System.getProperty("line.separator");
	public static String ERR1 = "Error Building Metadata Schema";
}
