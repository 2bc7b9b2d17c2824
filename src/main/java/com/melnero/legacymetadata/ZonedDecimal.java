package com.melnero.legacymetadata;

import java.io.UnsupportedEncodingException;

/**
* <PRE>
*
* Zoned decimal parsing and generation class; only supports signed whole numbers
*
*</PRE>
**/

public class ZonedDecimal {

   public static long parseZonedDecimal( LegacyMetadataCodePage cp, byte[] bytes ) 
               throws NumberFormatException
   {
   		long ret = 0L;
         int deltaCut = 1;
         
         // stick in a new byte for later use
         byte[] newarr = new byte[bytes.length+1];
         // Index 0 is left free for a leading minus sign; positive numbers skip it.
         System.arraycopy(bytes, 0, newarr, 1, bytes.length);

         // Move the digit from the high nibble of the last byte into a plain zoned digit
         int b = newarr[newarr.length-1];
         // The last byte carries a digit in its high nibble. Here that digit moves to the low
         // nibble with an 0xF zone so it decodes as an ordinary digit character.
         int c = b & 0xF0;
         c = c >>> 4;
         c = c | 0xF0;

         // the low nibble of the last byte holds the sign
         int sign = b & 0x0F;
         newarr[newarr.length-1] = (byte)c;

         // negative: put a minus sign in the leading byte
         if ( sign == 0xE || sign == 0xD )
         {
         	// The byte for a minus sign in the target code page, so Long.parseLong sees a negative
         	// number.
         	newarr[0] = 0x60;
            deltaCut = 0;
         }

   		try
         {
            // Decoding depends on cp, and both decode and parse failures surface as
            // NumberFormatException.
            String str = new String( newarr, deltaCut, newarr.length-deltaCut, cp.toString());
            ret = Long.parseLong(str);
            return ret;
         }
         catch (NumberFormatException nfe)
         {
            throw new NumberFormatException("Error parsing Zoned Decimal field");
         }
         catch (UnsupportedEncodingException uee)
         {
            throw new NumberFormatException("Error converting Zoned Decimal from"+cp.toString());
         }
   }

   public static byte[] getBytes( LegacyMetadataCodePage cp, long num, int len )
   {
   		// Pad with zeros on the left and put the sign in the low nibble of the last byte
   		byte[] ret = new byte[len];
         byte[] pad = null;
         boolean isNegative = false;
         try
         {
            pad = "0".getBytes(cp.toString());
         }
         catch (UnsupportedEncodingException oee)
         {
            throw new NumberFormatException("Error creating Zoned Decimal pad byte"+cp.toString());
         }

         if ( num < 0 )
         	isNegative = true;
         
         // Only the magnitude is written as characters; the sign goes into the last byte.
         String numstr = Math.abs(num)+"";
         byte[] num2;
         try
         {
            num2 = numstr.getBytes(cp.toString());
         }
         catch (UnsupportedEncodingException oee)
         {
            throw new NumberFormatException("Error converting Zoned Decimal from"+cp.toString());
         }

         // Throws when the number has more digits than len bytes can hold.
         if ( num2.length > len )
         	throw new NumberFormatException("Zoned Decimal overflow creating byte["+len+"] from "+num);


         // Setup and copy the numbers
         ret = new byte[len];
      	int z =0;
         for ( z = 0; z < len-num2.length; z++ )
	         ret[z] = pad[0];
         
         // Here z is the count of pad bytes, so the digits fill the right-hand end of ret.
         System.arraycopy(num2, 0, ret,z,ret.length-z);
         // The last digit moves to the high nibble and the sign goes into the low nibble. Example:
         // -1234 with len 8 gives the character bytes for 0000123 and then 0x4E.
         int c = ret[ret.length-1] & 0x0F;
         c = c << 4;
         if ( isNegative )
         {
            c |= 0x0E;
         }
         else
         {
         	c |= 0x0F;
         }

         ret[ret.length-1] = (byte)c;

         return ret;
   }

   private ZonedDecimal() {
   }

   public static void main(String[] b) throws Exception {
   	byte[] b2 = {-15,-14,-13,-12,0x5F};
      LegacyMetadataCodePage cp = LegacyMetadataCodePage.Cp500;
      
      ZonedDecimal zd = new ZonedDecimal();
      byte[] b3 = zd.getBytes(cp, -1234L, 8);
      long i = zd.parseZonedDecimal(cp, b3);
      System.out.println(i);
   }

}
