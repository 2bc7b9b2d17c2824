package com.cydetia.adapter.siebelaf;

/**
  * the wrapper that holds the field of a Siebel 
  * Business Component
  */
public final class SiebBCField
{
	/**
	  * define the name of the business component
	  */
	private String bcName = null;
	
	/**
	  * define the name of the field
	  */
	private String name = null;
	
	/**
	  * define the data type of the field
	  */
	private String type = null;
	
	private String hidden = null;
	
	private String readOnly = null;
	
	private String required = null;
	
	private String inactive = null;
	
	private String mvalue = null;
		
	/**
	  * get the name of the field
	  *
	  * @return, the name of the field
	  */
	public final String getName()
	{
		return this.name;
	}

	
	/**
	  * get the schema type of the field
	  */
	public final String getType()
	{
		// Both integer and number types map to "int"; any unknown type falls back to "string". A
		// null type throws.
		if (type.equals("DTYPE_INTEGER") || type.equals("DTYPE_NUMBER"))
			return "int";
		else			
		if (type.equals("DTYPE_DATE"))
			return "date";
		else
		if (type.equals("DTYPE_DATETIME"))
			return "dateTime";
		else
		if (type.equals("DTYPE_TIME"))
			return "time";
		else
		if (type.equals("DTYPE_BOOL"))
			return "boolean";
		else
			return "string";
	}
	
	public final boolean isRequired()
	{
		// Flags are "Y"/"N" strings; a null flag makes these checks throw NullPointerException.
		if (required.equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}
	
	public final boolean isHidden()
	{
		if (hidden.equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}
	
	public final boolean isReadOnly()
	{
		if (readOnly.equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}

	public final boolean isActive()
	{
		// Active only when the inactive flag is exactly "N" in any case; any other value counts as
		// inactive.
		if (inactive.equalsIgnoreCase("N"))
			return true;
		else
			return false;
	}
	
	public final boolean isMultiValued()
	{
		if (mvalue.equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}	
	
	private final void reset()
	{
		bcName = null;
		name = null;
		type = null;
		hidden = null;
		readOnly = null;
		required = null;
		inactive = null;
		mvalue = null;
	}
	
	/**
	  * construct a SiebBCField
	  *
	  * @param bcName name of the business component
	  * @param name name of the field
	  * @param type type of the field
	  * @param hidden hidden
	  * @param readOnly read-only
	  * @param required required
	  * @param inactive inactive
	  * @param mvalue multi-valued
	  */
	public SiebBCField(
		String bcName, String name, String type, 
		String hidden, String readOnly, 
		String required, String inactive, 
		String mvalue)
	{
		reset();
		
		this.bcName = bcName;
		this.name = name;
		this.type = type;
		this.hidden = hidden;
		this.readOnly = readOnly;
		this.required = required;
		this.inactive = inactive;
		this.mvalue = mvalue;
	}
}
