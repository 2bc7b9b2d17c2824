package com.cydetia.baan;

/**
	structure that holds

		1) path - eg. XML path
		2) value - the value found at that path
*/
public class XMLData
{
	public String path;
	public String value;
}
