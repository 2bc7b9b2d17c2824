/*
 * Stand-in for the Base64 codec the PeopleSoft 8.1 gateway ships (psft.pt8.oreilly.Base64), handing
 * on to the JDK's decoder.
 */
package psft.pt8.oreilly;

public class Base64
{
	/** The bytes of base64 text; line breaks are skipped. */
	public static byte[] decode(String text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
