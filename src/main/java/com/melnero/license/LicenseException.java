/*
 * A checked exception whose text is looked up as a localized string through LocaleStringManager,
 * with optional substitution parameters. A cause's stack trace can be appended. Every constructor
 * funnels into the three-argument form, and getMessage returns the text built there rather than
 * anything passed to Exception.
 */
package com.melnero.license;

import com.melnero.util.LocaleStringManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LicenseException
extends Exception
{

	/**
	 * String codes with gaps in the numbering (19, 20 and 26–30 are absent).
	 */
	public static final String invalidLicenseFile = "1";
	public static final String missingRootTag = "2";
	public static final String missingRootAttributes = "3";
	public static final String invalidDriverNode = "4";
	public static final String noFeatureinDriver = "5";
	public static final String missingNameAttribute = "6";
	public static final String IWCoreMissing = "7";
	public static final String missingCodeAttribute = "8";
	public static final String missingDescAttribute = "9";
	public static final String invalidUnlockCode1 = "10";
	public static final String invalidUnlockCode2 = "11";
	public static final String invalidUnlockCode3 = "12";
	public static final String invalidUnlockCode4 = "13";
	public static final String invalidUnlockCode5 = "14";
	public static final String duplicateFeature = "15";
	public static final String unknownVersion = "16";
	public static final String deprecatedVersion = "17";
	public static final String versionViolation = "18";
	public static final String invalidIWUnlockCode = "21";
	public static final String dariusNodeFound = "22";
	public static final String dariusNodeNotFound = "23";
	public static final String invalidDariusUnlock = "24";
	public static final String invalidCRC = "25";
	public static final String invalidIDfile = "31";
	public static final String InstallParseError = "32";
	public static final String InstallMissingProduct = "33";
	public static final String InstallHasNoChildren = "34";
	public static final String InstallMissingID = "35";

	/**
	 * Set only when a message key was given and the manager lookup returned one.
	 */
	protected com.melnero.util.LocaleStringManager lsm;
	/**
	 * Holds the final text. It stays null when neither a key nor a cause is given.
	 */
	String message;

	/**
	 * Overrides Throwable.getMessage. The superclass constructor receives nothing, so this field
	 * is the only source of the text.
	 */
	public String getMessage()
	{
		return message;
	}

	public LicenseException ()
	{
		this( null, null, null );
	}

	public LicenseException( String eMsg)
	{
		this( eMsg, null, null );
	}

	public LicenseException( String eMsg, Object[] parms)
	{
		this( eMsg, parms, null );
	}

	public LicenseException (Throwable t)
	{
		this( null, null, t );
	}

	public LicenseException( String eMsg, Throwable t)
	{
		this( eMsg, null, t );
	}

	public LicenseException (String eMsg, Object[] parms, Throwable t)
	{
		String stackTrace = null, tempbuf = null;

		// The cause's stack trace is captured into a string. It becomes the message immediately,
		// so it is kept even if the key lookup below fails.
		if ( t != null )
		{
			// grab the stack trace
			StringWriter buff = new StringWriter();
			PrintWriter pw = new PrintWriter(buff);
			t.printStackTrace( pw );
			pw.flush();
			pw.close();
			stackTrace = new StringBuffer("\n\tstacktrace\n\t").append(buff.toString()).toString();
			message = stackTrace;
		}

		// looks like we have a message so lets use it.
		if ( eMsg != null )
		{
			// If getManager throws, lsm stays null and the branch below replaces this note with a
			// fixed text.
			try
			{
				lsm = com.melnero.util.LocaleStringManager.getManager(
							this, "iwutillocale", null );

			} catch (Exception e)
			{
				// problem looking up the manager... oh well, keep going
				tempbuf = new StringBuffer("Problem loading LocaleStringManager").append(e).append("original message was: ").append(eMsg).toString();
			}

			// In this branch tempbuf is never copied into message, so message keeps the stack
			// trace or stays null.
			if ( lsm == null )
			{
				tempbuf = "Problem loading LocaleStringManager";
			} else {
				// Parameters are passed so the localized pattern can be filled in; without them
				// the key is looked up as is.
				if ( parms != null )
				{
					tempbuf = lsm.getString( eMsg, parms);
				} else {
					tempbuf = lsm.getString( eMsg);
				}
				// With a cause, the result is the localized text, a space, then
				// "\n\tstacktrace\n\t" and the trace.
				if ( stackTrace != null )
				{
					message = new StringBuffer().append(tempbuf).append(' ').append(stackTrace).toString();
				} else {
					message = tempbuf;
				}
			}
		}
	}
}
