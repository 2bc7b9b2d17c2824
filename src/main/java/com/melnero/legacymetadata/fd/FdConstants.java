/*
 * Holds the node-type names that FDParser compares against the type string the native parser
 * reports for each tree node; only FD_FIELD_NODE is used in the code shown.
 */
package com.melnero.legacymetadata.fd;

public class FdConstants
{
	private FdConstants()
	{
	}
	
	public static final String FD_USRDEF_NODE = "USRDEF";
	public static final String FD_ROOT_NODE = "ROOT";
	public static final String FD_SEGMENT_NODE = "SEGMENT";
	public static final String FD_DEFINE_NODE = "DEFINE";
	public static final String FD_GROUP_NODE = "GROUP";
	public static final String FD_FIELD_NODE = "FIELD";
	public static final String FD_COMMENT_NODE = "COMMENT";
}
