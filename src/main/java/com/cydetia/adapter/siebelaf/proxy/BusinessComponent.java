/*
 * Models one business component as a browsable node with five fixed actions, and builds XML text
 * that describes its fields when asked. The field list is fetched lazily from the proxy by
 * properties() or getSchema() and kept in the fields member, which the two inner classes and every
 * compose method read directly. properties() presents that list as a seven-column table through
 * FieldInfoComposer. getInputSchema and getOutputSchema build an XSD document whose request or
 * response element depends on the action ordinal. FieldEnumerationSource needs the list to be
 * loaded before it is built.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public class BusinessComponent extends NodeBase 
{
	/**
	 * Name of the first record element in both query request schemas, used in place of the action
	 * name.
	 */
	private static final String			SELECT = "select";
	
	private static final String			SCHEMA_TOP =
				"<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+" targetNamespace=\"urn:melnero:adapter:siebel:bo:oct2003\""
				+" xmlns:z=\"urn:melnero:adapter:siebel:bo:oct2003\""
				+" elementFormDefault=\"qualified\">";
	/**
	 * Appended only to the request element of the view-based query action, which makes the view a
	 * required choice among these seven values.
	 */
	private static final String VIEW_ATTRIBUTE = 
				"<xsd:attribute name=\"view\" use=\"required\">"
				+"<xsd:simpleType>"
					+"<xsd:restriction base=\"xsd:string\">"
					+"<xsd:enumeration value=\"SalesRepView\"/>"
					+"<xsd:enumeration value=\"ManagerView\"/>"
					+"<xsd:enumeration value=\"PersonalView\"/>"
					+"<xsd:enumeration value=\"AllView\"/>"
					+"<xsd:enumeration value=\"NoneSetView\"/>"
					+"<xsd:enumeration value=\"OrgView\"/>"
					+"<xsd:enumeration value=\"ContactView\"/>"
					+"</xsd:restriction>"
				+"</xsd:simpleType>"
				+"</xsd:attribute>";
	private static final String			BCF_PREFIX = "Business component fields for ";
	
	/**
	 * Must equal the number of rows in COLUMNINFO, because FieldInfoComposer reports it as the
	 * column count and indexes COLUMNINFO with column numbers below it.
	 */
	private static final int			NUM_COLUMNS = 7;
	/**
	 * Each row holds one column's name, description and type, in the column order that getCell
	 * passes to the field's ordinal lookup.
	 */
	private static final String[][]		COLUMNINFO =
	{
		{
			"Name",
			"The name of this business component field",
			"string"
		},
		{
			"Type",
			"The internal datatype for this field",
			"string"
		},
		{
			"Required",
			"Indicates if this field is required for record set creation",
			"boolean"
		},
		{
			"MultiValued",
			"Indicates if this field can take on multiple, yet distinct values",
			"boolean"
		},
		{
			"ReadOnly",
			"Indicates if updates are allowed on this field",
			"boolean"
		},
		{
			"Active",
			"Indicates if the field is currently active",
			"boolean"
		},
		{
			"Hidden",
			"Indicates if access is allowed to this field",
			"boolean"
		}
	};
	/**
	 * The ordinals below run from 0 to 4, so each action built in getContents gets one of them,
	 * and the same value indexes ActionBase.ACTION_NAMES in the schema code.
	 */
	private static final int			NUM_ACTIONS = 5;
	private static int DELETE = 0,
						INSERT = 1,
						QUERY = 2,
						QUERYWITHVIEW = 3,
						UPDATE = 4;
	
	private String						name,
										id,
										inactive;
	private ArrayList					actions;
	private String						properties;
	/**
	 * Null until first fetched; a failed or empty fetch makes the schema and properties methods
	 * return null.
	 */
	private ArrayList					fields;
	
	public String name() {  return name;  }
	
	/**
	 * Returns the cached text when there is one. Otherwise it refetches fields and builds and
	 * caches the document only if the list is non-empty, so an empty result is retried on the next
	 * call.
	 */
	public String properties()
	{
		if (this.properties != null) {	return this.properties;	}
		// Any exception is discarded, and fields keeps the value it had before this call.
		try { this.fields = proxy.getBCFieldList(parent, name); }
		catch(Exception e) {  }	// just leave it null
		if (this.fields == null || this.fields.size() == 0)
			return null;
		//else
		FieldInfoComposer f = new FieldInfoComposer();
		StringBuffer sb = new StringBuffer();
		sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">");
		Util.composeCollectionProperty(sb, f);
		sb.append("</properties>");
		this.properties = sb.toString();
		return this.properties;
	}
	/**
	 * Builds the five action nodes once and returns the same list on every later call.
	 */
	protected ArrayList getContents() throws Exception
	{
		if (this.actions != null)
			return actions;
		//else
		this.actions = new ArrayList();
		for (int i = 0;  i < NUM_ACTIONS;  i++)
			actions.add(new ActionBase(this, proxy, i));
		return this.actions;
	}
	
	public NodeKind kind()
	{  return NodeKind.SERVICE;  }
	
	/**
	 * Fetches fields only when none are loaded, returns null if the list is still null or empty,
	 * and otherwise wraps the chosen request or response element in the schema root.
	 */
	private final String getSchema(int action, boolean input)
	{
		if (this.fields == null)
		{
			try { this.fields = proxy.getBCFieldList(parent, name); }
			catch(Exception e) { e.printStackTrace(); }	// leave it null
		}
		if (this.fields == null || this.fields.size() <= 0)
			return null;
		//else
		StringBuffer sb = new StringBuffer();
		sb.append(SCHEMA_TOP);
		if (input)
			composeInputElement(sb, action);
		else
			composeOutputElement(sb, action);
		sb.append("</xsd:schema>");
		return sb.toString();
	}
	
	String getInputSchema(int action)
	{  return getSchema(action, true);  }
	String getOutputSchema(int action)
	{  return getSchema(action, false);  }
	
	/**
	 * With location L and action name N, the attribute's default becomes L/N.
	 */
	private final void composeLocationAttribute(StringBuffer sb, String suffix)
	{
	sb.append("<xsd:attribute name=\"location\" type=\"xsd:string\" use=\"optional\" default=\"");
		sb.append(location());
		sb.append('/');
		sb.append(suffix);
		sb.append("\"/>");
	}
	
	/**
	 * An optional, repeatable field element whose values are limited to the raw field names with
	 * their spaces kept, unlike the element names in the record type.
	 */
	private final void composeFieldElement(StringBuffer sb)
	{
	sb.append("<xsd:element name=\"field\" minOccurs=\"0\" maxOccurs=\"unbounded\">");
		sb.append("<xsd:simpleType><xsd:restriction base=\"xsd:string\">");
		for (int i = 0;  i < fields.size();  i++)
		{
			BusCompField f = (BusCompField)fields.get(i);
			sb.append("<xsd:enumeration value=\"");
			sb.append(f.getValueByColumnOrdinal(0));	// name
			sb.append("\"/>");
		}
		sb.append("</xsd:restriction></xsd:simpleType>");
		sb.append("</xsd:element>");
	}
	
	private final void composeStatusAttribute(StringBuffer sb)
	{
	sb.append("<xsd:attribute name=\"status\" use=\"required\">");
		sb.append("<xsd:simpleType><xsd:restriction base=\"xsd:string\">");
		sb.append("<xsd:enumeration value=\"success\"/>");
		sb.append("<xsd:enumeration value=\"failure\"/>");
		sb.append("</xsd:restriction></xsd:simpleType>");
		sb.append("</xsd:attribute>");
	}
	
	private final void composeReasonAttribute(StringBuffer sb)
	{
	sb.append("<xsd:attribute name=\"reason\" type=\"xsd:string\" use=\"optional\"/>");
	}
	
	private final void composeOutputRecordElement(StringBuffer sb)
	{
	sb.append("<xsd:element name=\"record\" minOccurs=\"0\" maxOccurs=\"unbounded\" type=\"z:record\"/>");
	}
	
	private final void composeInputRecordElement(StringBuffer sb,
												 String elemName)
	{
	sb.append("<xsd:element name=\"");
		sb.append(elemName);
		sb.append("\" type=\"z:record\"/>");
	}
	
	/**
	 * Every field maps to xsd:string whatever argument is passed.
	 */
	private final String getFieldXSDType(String fieldType)
	{  return "xsd:string";  }
	
	/**
	 * Names each optional element after its field with spaces turned into underscores, so "Account
	 * Name" becomes Account_Name; elements follow the order of the field list.
	 */
	private final void composeRecordType(StringBuffer sb)
	{
	sb.append("<xsd:complexType name=\"record\"><xsd:sequence>");
		for (int i = 0;  i < fields.size();  i++)
		{
			BusCompField f = (BusCompField)fields.get(i);
			sb.append("<xsd:element name=\"");
			sb.append(f.getValueByColumnOrdinal(0).replace(' ', '_'));
			sb.append("\" minOccurs=\"0\" type=\"");
			sb.append(getFieldXSDType(f.getValueByColumnOrdinal(2)));	// type
			sb.append("\"/>");
		}
		sb.append("</xsd:sequence></xsd:complexType>");
	}
	
	/**
	 * Query actions take a select record plus any number of field names. Other actions take one
	 * record named after the action, and update adds a second record element with that same name.
	 * The record type definition is appended after the element in every case.
	 */
	private final void composeInputElement(StringBuffer sb, int action)
	{
		boolean isQuery = (action == QUERY) || (action == QUERYWITHVIEW);
		boolean someQuery = isQuery;
		
		Util.composeSchemaElementTop(sb,
									 "Siebel",
									 null);
		sb.append("<xsd:complexType>");
		sb.append("<xsd:sequence>");
		String firstElemName = someQuery? SELECT : ActionBase.ACTION_NAMES[action];
		composeInputRecordElement(sb, firstElemName);
		if (someQuery)
			composeFieldElement(sb);
		else if (action == UPDATE)
			composeInputRecordElement(sb, ActionBase.ACTION_NAMES[UPDATE]);
		sb.append("</xsd:sequence>");
		composeLocationAttribute(sb, ActionBase.ACTION_NAMES[action]);
		if (action == QUERYWITHVIEW)
			sb.append(VIEW_ATTRIBUTE);
		sb.append("</xsd:complexType>");
		sb.append("</xsd:element>");
		composeRecordType(sb);
	}
	
	/**
	 * The response always carries the required status and optional reason attributes; only the two
	 * query actions add record elements and the record type.
	 */
	private final void composeOutputElement(StringBuffer sb, int action)
	{
		boolean isQuery = (action == QUERY) || (action == QUERYWITHVIEW);
		boolean hasOutputRecord = isQuery;
		
		Util.composeSchemaElementTop(sb,
									 "SiebelResponse",
									 null);
		sb.append("<xsd:complexType>");
		sb.append("<xsd:sequence>");
		if (hasOutputRecord)
			composeOutputRecordElement(sb);
		sb.append("</xsd:sequence>");
		composeStatusAttribute(sb);
		composeReasonAttribute(sb);
		sb.append("</xsd:complexType>");
		sb.append("</xsd:element>");
		if (hasOutputRecord)
			composeRecordType(sb);
	}
	
	private final void initFields()
	{
		this.name = null;
		this.id = null;
		this.inactive = null;
		this.actions = null;
		this.properties = null;
		this.fields = null;
	}
	
	public BusinessComponent(String name,
							 String id,
							 String inactive,
							 SiebelProxyBase proxy,
							 NodeBase parent)
	{
		super(proxy, parent);
		initFields();
		this.name = name;
		this.id = id;
		this.inactive = inactive;
	}
	
	/**
	 * Exposes the field list as a table to Util.composeCollectionProperty: one row per field and
	 * seven columns, where the cell at column c and row r is field r's value at ordinal c.
	 */
	public class FieldInfoComposer implements Util.CollectionCompositor
	{
		public String getName()
		{  return BCF_PREFIX+name;  }
		public String getDescription()
		{  return BCF_PREFIX+name;  }
		public int getNumColumns()
		{  return BusinessComponent.NUM_COLUMNS;  }
		/**
		 * Reads fields at call time, so the list must be loaded before the composer is used.
		 */
		public int getNumRows()
		{  return fields.size();  }
		public String getColumnName(int index)
		{  return COLUMNINFO[index][0];  }
		public String getColumnDescription(int index)
		{  return COLUMNINFO[index][1];  }
		public String getColumnType(int index)
		{  return COLUMNINFO[index][2];  }
		public String getCell(int column, int row)
		{
			BusCompField fld = (BusCompField)fields.get(row);
			return fld.getValueByColumnOrdinal(column);
		}
	}
	
	// Enumerates the names of the visible fields, optionally only the required ones
	public class FieldEnumerationSource implements Util.EnumerationSource
	{
		/**
		 * left counts the names not yet returned, and pos is the index of the next name.
		 */
		private int			left;
		private ArrayList	flds;
		private int			pos;
		
		public boolean hasNext()
		{  return (left == 0)? false : true;  }
		/**
		 * Call only after hasNext returns true; once left reaches zero, pos equals the list size
		 * and get throws IndexOutOfBoundsException.
		 */
		public String getNext()
		{  left--; return (String)flds.get(pos++);  }
		
		private final void initFields()
		{
			left = 0;
			flds = null;
			pos = 0;
		}
		
		/**
		 * Copies the names of visible fields, only the required ones when the flag is set, at
		 * construction time; it reads the outer fields list, which must be non-null here.
		 */
		FieldEnumerationSource(boolean fRequiredOnly)
		{
			initFields();
			flds = new ArrayList();
			for (int i = 0;  i < fields.size();  i++)
			{
				BusCompField f = (BusCompField)fields.get(i);
				if (f.isVisible())
				{
					if (!fRequiredOnly  ||  f.isRequired())
						flds.add(f.getValueByColumnOrdinal(0));	// name
				}
			}
			left = flds.size();
		}
	}
}
