/*
 * Checked exception for Oracle adapter failures, with an optional message.
 */
package com.cydetia.oraapps;

public class OraAppException extends Exception
{
	public OraAppException()
	{
		super();
	}
	public OraAppException(String msg)
	{
		super(msg);
	}
}
