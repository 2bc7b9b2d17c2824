package com.cydetia.adapter.psoft;

/**
 * Holds one field with its numeric type code turned into a display name.
 */
public class PSoftMsgFld
{
    String fieldName;
    String type;
    String format;
    String length;

    /**
     * Code 7 has no case and falls to the default "String", as do negative and out-of-range codes.
     */
    private final String convert(int fieldType)
    {
      switch (fieldType)
      {
        case 0: return "Character";
        case 1: return "Long Character";
        case 2: return "Unsigned Number";
        case 3: return "Signed Number";
        case 4: return "Date";
        case 5: return "Time";
        case 6: return "DateTime";
        case 8: return "Bitmap";
        case 9: return "Image";
       }
       return "String";
    }


    public PSoftMsgFld(String name, String fldType, String format, String length)
    {
      fieldName = name;
      int iType = 0;
      // The stored code comes as a float string such as "2.0"; a null or non-numeric one is
      // treated as code 0, "Character".
      try
       {
         iType = new Double(fldType).intValue();
       } catch (Exception any){iType=0;}
      type = convert(iType);
      this.format = format;
      this.length = length;
    }

}
