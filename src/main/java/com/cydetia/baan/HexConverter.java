/*
 * Converts strings to hex text. stringToHex encodes each byte of the text. intToHex and
 * smallIntToHex read decimal digits two at a time, turn each pair into one hex byte and add a high
 * marker value. Every conversion prints its steps to standard output.
 */
package com.cydetia.baan;

public class HexConverter
{

	public static void main(String[] args)      {

		System.out.println("DEMO12 to HEX: " + HexConverter.stringToHex("DEMO12"));
		System.out.println("203000 to HEX: " + HexConverter.intToHex("203000"));

		System.out.println("(String)'   999' to HEX: " + HexConverter.stringToHex("   999"));

		System.out.println("(int)'   999' to HEX: " + HexConverter.intToHex("   999"));


	}


	/**
	 * Drops single quotes, then writes each default-charset byte as two lowercase hex digits; "AB"
	 * gives 4142. Spaces are not trimmed.
	 */
	public static String stringToHex(String s)       {

	StringBuffer sb = new StringBuffer();
	for (int n=0;n<s.length();n++)     {
		if (s.charAt(n) != '\'')
			sb.append(s.charAt(n));
	}
	s = sb.toString();

	System.out.println("(STRING) Hex Input: "+s) ;
		String hexvalue = "";
		try
			{
				byte[] b = s.getBytes();
				for (int i=0;i<b.length;i++)
					 {

						// Masking maps negative byte values into 0..255.
						int z=b[i] & 0xff;

						hexvalue = hexvalue + (z < 16 ? "0" : "") + Integer.toHexString(z);

					}



			} catch (Exception e )
					  {
						e.printStackTrace();
					  }
		System.out.println("(STRING)"+"HEX: "+hexvalue);
			return hexvalue;
	}

	/**
	 * Pairs are decimal values, not packed digits. "203000" gives 20, 30, 00, which become 14, 1e,
	 * 00, so returnval is 141e00. Unless isBinary, 0x8000000000 is added, giving 8000141e00. An
	 * odd digit count pads the leftmost digit, so "999" gives 0963. Empty input leaves returnval
	 * empty, which Long.parseLong rejects.
	 */
	public static String intToHex(String i, boolean isBinary)       {

	  i = i.trim();

	  char[] chars = i.toCharArray();
	  String returnval = "";


	  // walk the digits from the right in pairs; each pair is converted to one hex byte
	  for(int n = chars.length-1;n>=0;n-=2)     {

		StringBuffer sb = new StringBuffer();
		if (n>0)
		{
		System.out.print(n+", "+chars[n-1]+chars[n]);

		sb.append(chars[n-1]);

		sb.append(chars[n]);
		}
		else if (n==0)		{
					System.out.print(n+", "+"0"+chars[n]);
					sb.append("0"+chars[n]);

					}



			// A pair is at most 99, so its hex form has one or two digits.
			int val = Integer.parseInt(sb.toString());
			 String hexString = Integer.toHexString(val);
			 if (hexString.length() == 1)
				 hexString = "0"+hexString;

			 System.out.println(", hex val = "+hexString);

			 returnval = hexString + returnval;
		}
		String hex8 = "";
		if (!isBinary)
			hex8 = Long.toHexString(Long.parseLong("8000000000", 16) +
												Long.parseLong(returnval, 16));
		else
			hex8 = returnval;
		if (hex8.length() == 1)
			hex8 = "0"+hex8;

		return hex8;
	}




  public static String intToHex(String i)       {

	  return intToHex(i, false);
	}

  /**
   * Takes the last digit alone before pairing the rest and adds 0x800000. "123" gives 03, then 12
   * as 0c, so the result is 800c03.
   */
  public static String smallIntToHex(String i)       {

	i = i.trim();

	char[] chars = i.toCharArray();
	String returnval = "";
	if (chars.length>0)
	{
		StringBuffer sb = new StringBuffer();
		System.out.print((chars.length-1)+", "+"0"+chars[chars.length-1]);
		sb.append("0"+chars[chars.length-1]);

		int val = Integer.parseInt(sb.toString());
		String hexString = Integer.toHexString(val);
		if (hexString.length() == 1)
			hexString = "0"+hexString;

		System.out.println(", hex val = "+hexString);

		returnval = hexString + returnval;
	}

	for(int n = chars.length-2;n>=0;n-=2)     {

		StringBuffer sb = new StringBuffer();
		if (n>0)
		{
		System.out.print(n+", "+chars[n-1]+chars[n]);

		sb.append(chars[n-1]);

		sb.append(chars[n]);
		}
		else if (n==0)		{
					System.out.print(n+", "+"0"+chars[n]);
					sb.append("0"+chars[n]);

					}



		int val = Integer.parseInt(sb.toString());
		 String hexString = Integer.toHexString(val);
		 if (hexString.length() == 1)
			 hexString = "0"+hexString;

		 System.out.println(", hex val = "+hexString);

		 returnval = hexString + returnval;
	}

	String hex8 = Integer.toHexString(Integer.parseInt("800000", 16) +
											Integer.parseInt(returnval, 16));

	return hex8;
	}



	/**
	 * Never instantiated: every member is static.
	 */
	private HexConverter() { }





}
