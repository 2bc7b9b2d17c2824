/*
 * Maps a numeric parse error code from the native parser to readable text by indexing a fixed
 * table, so a failed parse can be reported with a message.
 */
package com.melnero.legacymetadata.fd;

public class FdErrorMessage
{
	/**
	 * Indexed by error code, from 0 to 20. Entries containing %1 are returned with the placeholder
	 * unfilled.
	 */
	private static final String[] ErrText = {
		"Memory alloc error",
		"Read error",
		"More than NTCF_MAX_RECORD in cobol statement",
		"Char literal has no continuation sign   '-'",
		"No ending quote in char Literal",
		"Inconsistent cobol statement",
		"Level has more than 2 digits",
		"Unexpected EOF",
		"Open error",
		"Picture Error",
		"Variable Type Occures inside Redefine Level",
		"Number of (Fields + Groups) Generated is too great",
		"Actual Length Fields Generated is too great",
		"Number of Segments Generated is too great",
		"There is no NEW Segment after OCCURES DEPENDING ON",
		"Calculating group's length error - wrong tree struct",
		"Erroneous parameter List - Bad Token: %1",
		"Put_key failed to to found out SEGMENT type Node at ROOT",
		"Put_key failed to resolve key offset on Segment Name: %1",
		"Put_key: Segment Name %1 is inside key group",
		"Put_key: Wrong Group Struct. for key on Segment Name  %1"
	};

	public static String toString(int code)
	{
		// Codes outside the table fall back to a generic text; for example, code 21 or -1 gives
		// "Unknown Error (21)" or "Unknown Error (-1)".
		if (code < 0 || code >= ErrText.length)
			return new StringBuffer("Unknown Error (")
				.append(code)
				.append(')').toString();
		else
			return ErrText[code];
	}
	
	private FdErrorMessage()
	{
	}
}
