/*
 * Shared constants for the adapter's XML element names and for output layout. XML_ROOT_OPEN and
 * XML_ROOT_CLOSE wrap a request, and the NODE_ names match elements that LawsonXMLParser looks
 * for, compared without regard to case.
 */
package com.cydetia.lawson.api;

public class LawsonConstants {

	private LawsonConstants() {
		super();
	}
	

	public static final String XML_ROOT_OPEN	= "<iwaylawson>";
	public static final String XML_ROOT_CLOSE	= "</iwaylawson>";
	public static final String NODE_PRODUCT		= "productLine";
	public static final String NODE_TOKEN		= "token";
	public static final String NODE_MESSAGE		= "message";
	public static final String	NODE_MSG_FIELD	= "field";
	public static final String	NODE_MSG_STATUS	= "status";
	public static final String	NODE_MSG_TEXT	= "text";
	
	/**
	 * Not final, so it can be reassigned; it defaults to the platform line separator.
	 */
	public static String	NEWLINE			= System.getProperty("line.separator");
	public static final String BLANK		= "                                                                                                                                                                                                                  ";
	/**
	 * IDENT[n] holds 2*n spaces, for n from 0 to 7.
	 */
	public static final String[] IDENT		= {
			  ""						
			, "  "
			, "    "
			, "      "
			, "        "
			, "          "
			, "            "
			, "              "	};

}
