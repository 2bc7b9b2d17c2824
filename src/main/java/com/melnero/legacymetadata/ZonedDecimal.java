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

         // The last byte carries the sign in its high nibble (the zone) and the last digit in its
         // low nibble, as in F1 F2 C3 for +123 or F1 F2 D3 for -123.
         int b = newarr[newarr.length-1];
         int c = b & 0x0F;
         int sign = (b & 0xF0) >>> 4;

   		try
         {
            // The last digit becomes an ordinary digit character of the code page.
            newarr[newarr.length-1] = ("" + c).getBytes(cp.toString())[0];

            // negative: put the code page's minus sign in the leading byte, so Long.parseLong
            // sees a negative number.
            if ( sign == 0xB || sign == 0xD )
            {
               newarr[0] = "-".getBytes(cp.toString())[0];
               deltaCut = 0;
            }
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
   		// Pad with zeros on the left and put the sign in the high nibble of the last byte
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
         // The last digit stays in the low nibble and the sign goes into the high nibble: D for
         // negative, F for positive. Example: -1234 with len 8 in Cp500 gives the character bytes
         // for 0000123 and then 0xD4.
         int c = ret[ret.length-1] & 0x0F;
         if ( isNegative )
         {
            c |= 0xD0;
         }
         else
         {
         	c |= 0xF0;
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
