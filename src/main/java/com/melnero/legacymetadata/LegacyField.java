package com.melnero.legacymetadata;

/**
 * <br><br>
 * Class LegacyField to represent a field in a
 * LegacyServer usually a structure.
 *
 */

public class LegacyField {
	/**
	 * Type codes read by LegacyFieldConverter and parsed from the typeCode constructor argument.
	 * 10 to 23 are not defined here.
	 */
	public final static int
		/** A java type int.*/
		FD_INTEGER_TYPE   = 1,
		/** A Java type Float*/
		FD_FLOAT_TYPE     = 2,
		/** Java Double*/
		FD_DOUBLE_TYPE    = 3,
		/**Packed Data*/
		FD_PACK_TYPE      = 4,
		/**zoned/overpunched decimal*/
		FD_ZONE_TYPE      = 5,
		/**Alphanunerica*/
		FD_ALPHA_TYPE     = 6,
		/**hex*/
		FD_HEX_TYPE       = 7,
		/**Exponential decimal*/
		FD_EXPONENT_TYPE  = 8,
		/**Should be the same as alpha*/
		FD_TEXT_TYPE      = 9,
		/**Alpha in a variable length (has length fiel)*/
		FD_ALPHAV_TYPE    = 24,
		/**Alpha in a wrapped length (has length fiel)*/
		FD_ALPHAW_TYPE    =25;
//	--- Properties
	private String name;
	private int len;
	private int type;
	private int dec;
	private String sType;

	public String     getName(){
		return name; }
	public int        getLength(){
		return len; }
	public int        getType(){
		return type; }
	public int        getDec(){
		return dec; }
	/**
	 * Used for debugging and Human readable form
	 *@return Translates the type into text
	 */
	public String	getTypeAsString()
	{
		switch(type)
		{
		case FD_INTEGER_TYPE:
			return "Integer";
		case FD_FLOAT_TYPE:
			return "Float";
		case FD_DOUBLE_TYPE:
			return "Double";
		case FD_PACK_TYPE:
			return "Packed";
		case FD_ZONE_TYPE:
			return "Zoned Decimal";
		case FD_ALPHA_TYPE:
			return "Alpha";
		case FD_HEX_TYPE:
			return "Hex";
		case FD_EXPONENT_TYPE:
			return "Exponent";
		case FD_TEXT_TYPE:
			return "Alpha";
		case FD_ALPHAV_TYPE:
			return "Alpha";
		case FD_ALPHAW_TYPE:
			return "Alpha";
		}
		// Any other code, including 0 from an unparsable or missing type, reads as "Unknown".
		return "Unknown";

	}

	/**
	 * Used to convert the type to a string
	 * representation of the schema type attribute (when dealing
	 * construction an XML schema
	 * @return Translates the type into text
	 */
	public String	getTypeAsSchemaType()
	{
		switch(type)
		{
		// Float, double, packed, zoned and exponent all map to "long"; unlisted codes fall through
		// to "string".
		case FD_INTEGER_TYPE:
			return "integer";
		case FD_FLOAT_TYPE:
		case FD_DOUBLE_TYPE:
		case FD_PACK_TYPE:
		case FD_ZONE_TYPE:
		case FD_EXPONENT_TYPE:
			return "long";
		case FD_ALPHA_TYPE:
		case FD_HEX_TYPE:
		case FD_TEXT_TYPE:
		case FD_ALPHAV_TYPE:
		case FD_ALPHAW_TYPE:
			return "string";
		}
		return "string";
	}
	/**
	 * sets the field name
	 * @param fieldName The field name
	 */
	public void
	setName(String fieldName){
		name = fieldName;
	}
	/**
	 * sets the field length
	 */
	public void
	setLength(	int length){
		len = length;
	}
	/**
	* sets the field length from a long
	 * @param length
	 */
	public void
	setLength(	long length){
		// The cast keeps the low 32 bits: 4294967297L becomes 1. setType and setDec cast the same
		// way.
		len = (int)length;
	}
	/**
	 * sets the field type
	 * @param type one of the FD_*_TYPE codes
	 */
	public void
	setType(int type){
		this.type = type;
	}
	/*
	* sets the field type from a long
	*/
	public void
	setType(long type){
		this.type = (int)type;
	}
	/*
	* sets the field # of decimal places from a long
	*/
	public void
	setDec(long decimals){
		this.dec = (int)decimals;
	}
	private void initFields() {
	// dec 0 means no implied decimal places. type stays 0, matching no FD code, unless a
	// constructor sets it.
	dec = 0;
	}
	/** constructs a brand new empty LegacyField */
	public LegacyField() {
		initFields();
		this.len = 0;
		this.name =null;
	}
	/**
	 * Constructs a new LegacyField object
	 * @param fieldName name of field
	 * @param length length of field */
	public LegacyField(String fieldName, int length){
		initFields();
		name = fieldName;
		len = length;
	}
	/** Constructs a new LegacyField objext given name, length and type*/
	public LegacyField(String fieldName, int length, int type){
		initFields();
		name = fieldName;
		len = length;
		this.type = type;
	}
	/** Constucts a LegacyField with name, type and length*/
	public LegacyField(String fieldName, String typeText,String lengthText )
	{
		initFields();
		name = fieldName;
		sType = typeText;
		try
		{
			// Null or non-numeric length text gives length 0, since parseInt throws
			// NumberFormatException for both.
			len = Integer.parseInt(lengthText);
		} catch(NumberFormatException e)
		{
			len =0;
		}
	}

	/** Constructs a Legacy field with name, type, length and type int code*/
	public LegacyField (String fieldName, String typeText,String lengthText, String typeCode )	{

		initFields();
		name = fieldName;
		sType = typeText;
		try { len = Integer.parseInt(lengthText); }
		catch(NumberFormatException e) { len =0; }
		// A null or non-numeric typeCode gives type 0, which matches no FD code.
		if( typeCode != null) { try { type = Integer.parseInt(typeCode); }
		catch(NumberFormatException e) { type=0; } }
		else { type=0; }

	}


	/** Construct a LegacyField given name, type, length, typecode and number of decimal numbers*/
	public LegacyField ( String fieldName, String typeText,String lengthText, String typeCode, String decText )
	{
	    initFields();
		name = fieldName;
		sType = typeText;
		try { len = Integer.parseInt(lengthText); }
			catch(NumberFormatException e) { len =0; }
		if( typeCode != null)	{ try { type = Integer.parseInt(typeCode); }
			catch(NumberFormatException e) { type=0; } }
		else 	{ type=0; }

		// A null or non-numeric decText gives 0 decimal places.
		if( decText != null)	{ try { dec = Integer.parseInt(decText); }
			catch(NumberFormatException e) { dec=0; } }
		else 	{ dec=0; }
	}


}
