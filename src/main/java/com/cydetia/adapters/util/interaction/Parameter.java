/*
 * One named input of an interaction, with label, type, optional description, enum, default and
 * value, plus required and editable flags. The type must be one of the TYPE constants. That type
 * decides whether the parameter may own a Table (table) or a Member (member). toXML writes the
 * parameter element and nests the table, member or value inside it. encode2XML is the escaping
 * helper used by every XML writer in this package.
 */
package com.cydetia.adapters.util.interaction;

public class Parameter
{
	public static final String TYPE_STRING	 = "string";
	public static final String TYPE_ENUM     = "enum";
	public static final String TYPE_PASSWD   = "passwd";
	public static final String TYPE_INT   	 = "int";
	public static final String TYPE_FILE     = "file";
	public static final String TYPE_DIR      = "dir";
	public static final String TYPE_TEXT     = "text";
	public static final String TYPE_TABLE    = "table";
	public static final String TYPE_BOOLEAN  = "boolean";
	public static final String TYPE_MEMBER  = "member";

	private String		name;
	private String 		label;
	private String 		type;
	private String 		description;
	private boolean 	required;
	private String 		enum_;
	private String 		def;
	private String      value;
	private boolean		editable;
	private Table		table;
	private Member		member;

	/**
	 * A table can be created once per parameter. A second call throws instead of replacing the
	 * existing rows.
	 */
	public Table	addTable () {
		if(!TYPE_TABLE.equals(type))	throw new IllegalStateException("Parameter must be of type 'table'.");
		if(table!=null)					throw new IllegalStateException("Table already added to the Parameter.");
		table = new Table();
		return table;
	}

	/**
	 * Creates the Member that getMember and toXML later use.
	 */
	public Member	addMember () {
		if(!TYPE_MEMBER.equals(type))	throw new IllegalStateException("Parameter must be of type 'member'.");
		if(table!=null)					throw new IllegalStateException("Table already added to the Parameter.");
		member = new Member();
		return member;
	}

	String		getName () { return name;}
	String 		getLabel () { return label;}
	String 		getType () { return type;}
	public void setDescription(String description) {
		this.description = description;
	}
	String 		getDescription () { return description;}
	public void setRequired(boolean required) {
		this.required = required;
	}
	boolean 	isRequired () { return required;}
	public void setEnum(String enum_) {
		this.enum_ = enum_;
	}
	String 		getEnum () { return enum_;}
	public void setDefault(String def) {
		this.def = def;
	}
	String 		getDefault () { return def;}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Returns the value of the parameter.
	 * @return String
	 */
	public String 	getValue () { return value;}
	
	/**
	 * The type is checked before the null field, so a wrong type always throws, while a table
	 * parameter without an added Table returns null.
	 */
	public Table getTable() {
		if(!TYPE_TABLE.equals(type))	throw new IllegalStateException("Parameter is not of type 'table'.");
		return table;
	}
	
	public Member getMember() {
		if(!TYPE_MEMBER.equals(type))	throw new IllegalStateException("Parameter is not of type 'member'.");
		return member;
	}
	
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

	boolean 	isEditable () { return editable;}

	/**
	 * required and editable default to true and are written only when false. The body is chosen in
	 * order: table, then member, then value, else a self-closing element. type is written without
	 * escaping because the constructor restricts it to the fixed constants.
	 */
	public String toXML() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XMLInteraction.NEWLINE);
		sb.append("      <param name=\"");		// 2 lvl
		sb.append(encode2XML(name));
		sb.append('"');
		sb.append(" label=\"");
		sb.append(encode2XML(label));
		sb.append('"');
		sb.append(" type=\"");
		sb.append(type);
		sb.append('"');

		if(description!=null) { 
			sb.append(" description=\"" );
			sb.append(encode2XML(description));
			sb.append('"');
		}			

		if(!required) { 
			sb.append(" required=\"" );
			sb.append(required);
			sb.append('"');
		}

		if(enum_!=null) {
			sb.append(" enum=\"" );
			sb.append(encode2XML(enum_));
			sb.append('"');
		}

		// The default value is escaped like the other text attributes.
		if(def!=null) {
			sb.append(" default=\"");
			sb.append(encode2XML(def));
			sb.append('"');
		}

		if(!editable) {
			sb.append(" editable=\"");
			sb.append(editable);
			sb.append('"');
		}

		if(table!=null)  {
			sb.append(" >");
			sb.append(table.toXML()); 
			sb.append("</param>");
		}
		else if(member!=null)  {
			sb.append(" >");
			sb.append(member.toXML()); 
			sb.append("</param>");
		}
		else if(value!=null)  {
			sb.append(" >");
			sb.append(encode2XML(value)); 
			sb.append("</param>");
		}
		else {
			sb.append(" />");
		}

		return sb.toString();
	}

	/**
	 * A null value throws NullPointerException, so callers must check for null first; for example
	 * "a<b" becomes "a&lt;b".
	 */
	static String encode2XML(String value)
	{
		// 40 is only an initial capacity hint, and the buffer grows for longer input.
		StringBuffer sb = new StringBuffer(40);
		for(int i=0;i<value.length();i++) {
			char c = value.charAt(i);		
			switch(c) {
				case '<'		:   sb.append("&lt;");		break;
				case '>'		:   sb.append("&gt;");		break;
				case '&'		:   sb.append("&amp;");		break;
				case '\''		:   sb.append("&apos;");	break;
				case '"'		:   sb.append("&quot;");	break;
				default			:   sb.append(c);			
			}
		}
		return sb.toString();
	}
	
    /**
     * init runs first in the base constructor, so both flags are true unless a setter or the
     * string constructor changes them.
     */
    private final void init()
    {
        required = true;
		editable = true;
    }

	/**
	 * The name and label are checked for null, and the type must match one of the ten TYPE
	 * constants exactly and case-sensitively. A null type also throws, because equals(null) is
	 * false for every constant.
	 */
	Parameter(String name, String label, String type)
	{
        init();
		this.name		= name;
		this.label		= label;
		this.type		= type;
        
        if(name==null||label==null) 
            throw new IllegalArgumentException("name or label is " + " null.");

		if(  TYPE_STRING .equals(type)	||
			 TYPE_ENUM   .equals(type)  ||
			 TYPE_PASSWD .equals(type)  ||
			 TYPE_INT    .equals(type)	||
		     TYPE_FILE 	 .equals(type)	||
		     TYPE_DIR 	 .equals(type)	||
		     TYPE_TEXT	 .equals(type)	||
		     TYPE_TABLE	 .equals(type)  ||
				 TYPE_MEMBER .equals(type)	||
				 TYPE_BOOLEAN.equals(type))
			; // OK				
		else
			throw new IllegalArgumentException("unknown value for type: " + type);
	}


	/**
	 * This constructor takes the flags as strings. Only a case-insensitive "false" turns a flag
	 * off: "False" gives false, while "no" or "0" give true. A null string keeps the default of
	 * true.
	 */
	Parameter(String name, String label, String type,
			  String description, String strReq, String enum_, 
			  String def, String value, String strEditable) {

		this(name,label,type);

		this.description = description;
		
		if(strReq !=null) required = !(strReq.toUpperCase().equals("FALSE"))  ;

		this.enum_ = enum_;

		this.def   = def;

		this.value = value;

		if(strEditable !=null) {
			editable = 	!(strEditable.toUpperCase().equals("FALSE"));
		}

	}
}
