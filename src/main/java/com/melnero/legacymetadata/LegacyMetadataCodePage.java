package com.melnero.legacymetadata;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * The LegacyMetadataCodePage class names the code pages
 * used with the legacy toolkit.
 * java.io based objects are used for all conversions.
 * There can be subtle differences in a codepage defined in this manner.
 * For instance the Cp850 codepage may not have the same set
 * of mappings as the PC850 that may be referenced in these doocuments at times.
 * In the case where the legacy data values seem to be incorrectly converted
 * attempts to reset these mapping tables should be made.
 *
 */

public class LegacyMetadataCodePage
	{
	/**
	 * The platform default encoding as InputStreamReader reports it, e.g. "Cp1252".
	 */
	private static final String localCodePage;
	public static final LegacyMetadataCodePage Cp500;
	public static final LegacyMetadataCodePage ASCII;
	/**
	 * this contains the locale "default" code page.
	 */
	public static final LegacyMetadataCodePage local;
	/**
	 * The constructor is private, so these three instances are the only ones. toString gives the
	 * charset name used for byte conversion.
	 */
	static
	{
		InputStreamReader  reader = new InputStreamReader(new ByteArrayInputStream("some".getBytes()));
		localCodePage =reader.getEncoding();
		Cp500=new LegacyMetadataCodePage("Cp500");
		// LegacyFieldConverter compares this name case-insensitively to "ascii" to pick 0x20
		// rather than 0x40 padding.
		ASCII=new LegacyMetadataCodePage("ASCII");
		local=new LegacyMetadataCodePage(localCodePage);
	}
/**
	 * Returns the code page name.
	 *
	 */
public  String toString()
{
	return name;//returns the name of the charset (eg Cp500)
}
	private final String name;
    private  LegacyMetadataCodePage(String name)
	{
		//private to keep constraints on usage of this class
		this.name=name;
	}
}
