package com.melnero.legacymetadata;

/**
* <PRE>
*
* Packed decimal parsing and generation class; only supports signed whole numbers
*
*</PRE>
**/

public final class Packed  {

    private byte[] num;
    private double value;

    /**
     * Converts a byte[] packed decimal array to a long.
     *
     * @param bytes the packed decimal value 
     * @return the numeric result
     */

   public static final long parsePacked(byte[] bytes)
   {
      long value = 0;
      // Each byte holds two digits except the last, whose low nibble is the sign. Digits come
      // most significant first, so each one shifts the value one decimal place.
      int sign = 0;
		for(int i=0;i<bytes.length;i++) {
			int a = bytes[i];
			a = a>>>32;
         // The mask drops the sign-extended high bits, because bytes are signed in Java.
         a &= 0xF0;
         a = a>>>4;
         int b = bytes[i];
			b = b>>>32;
         b &= 0x0F;

         // Worked example: {0x12, 0x3D} gives 1*100 + 2*10 + 3*1 = 123. Sign D then makes the
         // result -123.
         value = value * 10 + a;

			if(i==(bytes.length-1)) {
            sign = b;
			} else {
             value = value * 10 + b;
			}
		}

      // Sign nibbles B and D mean negative; any other value is taken as positive.
      if (sign == 0x0B || sign == 0x0D ) {
          value = -value;
      }

      return value;
   }

   /**
    * Constructor which does nothing. This class should be used from
    * its static methods, like Packed.parsePacked
    *
    */

	private Packed() {
   }     

   /*
    *
    * static methods to convert to and from byte arrays.
    *
    */

    public static final byte[] getBytes( long num, int len ) {
      boolean isNegative = false;
      if ( num < 0 ) {
         isNegative = true;
         num = -num;
      }
		// Here len bytes give 2*len nibbles. The first must be zero and the last holds the sign,
		// so at most 2*len-1 digits fit.
		int ints[] = new int[len*2];

         long value = num;
         //Split into individual digits
			for(int i=0;i<ints.length;i++) {
            double mp = ints.length - i -1;
            long div = (long) Math.pow(10, mp );
            ints[i] = (int) (value/div);
            if ( ints[i] > 9 )
               throw new NumberFormatException("Packed Overflow fitting "+num+" into "+len+" bytes");
            value = value - (ints[i] * div);
			}
         
         // If the first character is not zero, user exceeded length
         if ( ints[0] != 0 )
            throw new NumberFormatException("Packed Overflow fitting "+num+" into "+len+" bytes");

         // See to it that the last is a minus or positive
         byte[] ret = new byte[len];
         int j=0;
			// Packs digit pairs (1,2), (3,4) and so on into bytes. Example: -1234 with len 3 gives
			// 001234, which packs to 0x01 0x23 0x4D.
			for(int i=1;i<(ints.length-1);) {
         	int a = ints[i];
         	a = a << 4;
				a |= ints[i+1];
				ret[j] = (byte) a;
				j++;
				i=i+2;
			}
         int a = ints[ints.length-1];
         a = a << 4;
			if(isNegative) {
         	a |= 0x0D;
         } else {
         	// Sign nibble D marks a negative number and C a positive one.
         	a |= 0x0C;
         }
			ret[j] = (byte) a;
		
         return ret;
	}

   /*
    * Utility method to test the methods from within this class
    */

	public static final void main(String[] args) throws Exception
   {
   byte[] b = {0x01, 0x23, 0x45,0x67,-115};
   Packed p = new Packed();
   byte[] b1 = p.getBytes(-1234L, 8);
   long l = p.parsePacked(b1);
   System.out.println(l);
   }

}
