package com.cydetia.oraapps;

public class OraAppDataElement
{
	public String name;		//	field name
	public int type;		//	type from the definition  ( See java.sql.Types)
	public boolean required; //true if the field is required by definition
	public int length;		//	for string type fields, max length

	/**
	 * required and length stay false and 0 until the caller sets them.
	 */
	public OraAppDataElement(String n, int t)
	{
		name = n;
		type = t;
	}
}
