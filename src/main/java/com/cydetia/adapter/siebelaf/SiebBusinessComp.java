/*
 * A design-tree node for one business component that fetches its field list from the adapter on
 * first use and offers, as children, action nodes whose mix depends on a style read once from a
 * bundled config.xml. Field data is cached in fldList, with fldListSet marking that a list was
 * supplied or fetched, and in the derived caches reqFldList and fldProperty, each built on first
 * use and then reused. The style is only loaded inside children(), and properties() renders the
 * cached fields as an XML document with one column per field attribute. The location joins the
 * business object name and the component name after replacing slashes.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SiebBusinessComp
	implements IDesignNode
{
	/**
	 * Style values are compared ignoring case in children(); schema is also the fallback when the
	 * config cannot be read.
	 */
	private final static String STYLE_RPC				= "rpc";
	private final static String STYLE_SCHEMA			= "schema";
	private final static String STYLE_ALL				= "all";

	private String				objName;
	private String				name;
	private String				id;
	private String				inactive;
	private String				style;
	private ISiebelAdapter		adapter;
	private ArrayList			fldList;
	/**
	 * True once setFields or a successful adapter fetch has supplied the list, so children() does
	 * not fetch again even when the supplied list is null.
	 */
	private boolean				fldListSet;
	private ArrayList			reqFldList;
	private String				fldProperty;
	private SiebBCActionEx			queryEx;
	
	public final ArrayList getFields()
	{
		return (fldList);
	}
	
	/**
	 * Marks the list as supplied; reqFldList and fldProperty are left as they are, so caches built
	 * before this call still describe the earlier list.
	 */
	public final void setFields(ArrayList flds)
	{
		fldList = flds;
		fldListSet = true;
		return;
	}
	
	public final String getName()
	{
		return ( name );
	}
	
	public final String getID()
	{
		return ( id );
	}
	
	public final void setID(String id)
	{
		this.id = id;
		return;
	}
	
	/**
	 * Collects names of fields that are not hidden, not read-only and active; COL_INSERT_REQ also
	 * demands required, and any other flag acts like COL_SELECT_OPT. The result is cached without
	 * regard to the flag, so the first call's flag decides what later calls get; with no fields it
	 * returns null and caches nothing. Example: A required, B optional, C hidden gives [A] for
	 * COL_INSERT_REQ and [A, B] for COL_SELECT_OPT.
	 */
	final ArrayList getReqFields(int flag) 
	{
		if (reqFldList != null)
		{
			return (reqFldList);
		}
		if (fldList == null || fldList.size() == 0)
		{
			return (null);
		}
		reqFldList = new ArrayList(fldList.size());
		for (int i = 0; i < fldList.size(); i++)
		{
			SiebBCField fld = (SiebBCField) fldList.get(i);
			String name = fld.getName();
			boolean isRequired = fld.isRequired();
			boolean isHidden = fld.isHidden();
			boolean isReadOnly = fld.isReadOnly();
			boolean isActive = fld.isActive();
			boolean condition = false;
			if (flag == COL_SELECT_OPT)
			{
				condition = (!isHidden && !isReadOnly && isActive) ? true: false;
			}
			else
			if (flag == COL_INSERT_REQ)
			{
				condition = (!isHidden && !isReadOnly && isRequired && isActive) ? true: false;
			}
			else
			{
				condition = (!isHidden && !isReadOnly && isActive) ? true: false;
			}
			if (condition)
			{
				reqFldList.add(name);
			}
		}
		return (reqFldList);
	}
	
	/**
	 * The style is the text of the first child of the root element of config.xml on the classpath;
	 * any exception, such as a missing resource or a parse error, sets the schema style instead.
	 */
	private final void getConfig()
	{
		try
		{
			Class c = siebBusinessCompClass;
			if (c == null)
			{
				// With needClass false, loadClass resolves the array type name and returns its
				// component type, which is this class; the result is kept in the static field so
				// later calls skip the lookup.
				c = siebBusinessCompClass = loadClass("[L" + "com.cydetia.adapter.siebelaf.SiebBusinessComp" + ";", false);
			}
			InputStream is = c.getResourceAsStream("/com/cydetia/adapter/siebelaf/config.xml");
			Document     confDoc = DOMUtils.genDocument(is);
			Element         root = confDoc.getDocumentElement();
			Element    styleNode = DOMUtils.getFirstChild(root);
			style                = DOMUtils.getValue(styleNode);
		}
		catch (Exception e)
		{
			style = STYLE_SCHEMA;
		}
		return;
	}

	/**
	 * Each attribute gets its own column holding one field entry per component field in list
	 * order, so entry i of every column describes the same field. The text is cached in
	 * fldProperty; with no fields it returns null and caches nothing.
	 */
	private final String getFldProperty()
	{
		if (fldProperty != null)
		{
			return (fldProperty);
		}
		if (fldList == null || fldList.size() == 0)
		{
			return (null);
		}
		StringBuffer   root = new StringBuffer();
		root.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");
		root.append("  <simpleProperty name=\"iwaf.description\">" + name + "</simpleProperty>\r\n");
		root.append("  <collection  name=\"Table\" description=\"" + name + " Fields\">\r\n");
		StringBuffer sbName = new StringBuffer();
		sbName.append("    <column name=\"Name\" type=\"string\">\r\n");
		StringBuffer sbType = new StringBuffer();
		sbType.append("    <column name=\"Type\" type=\"string\">\r\n");
		StringBuffer sbRequired = new StringBuffer();
		sbRequired.append("    <column name=\"Required\" type=\"boolean\">\r\n");
		StringBuffer sbMV = new StringBuffer();
		sbMV.append("    <column name=\"MultiValued\" type=\"boolean\">\r\n");
		StringBuffer sbReadOnly = new StringBuffer();
		sbReadOnly.append("    <column name=\"ReadOnly\" type=\"boolean\">\r\n");
		StringBuffer sbActive = new StringBuffer();
		sbActive.append("    <column name=\"Active\" type=\"boolean\">\r\n");
		StringBuffer sbHidden = new StringBuffer();
		sbHidden.append("    <column name=\"Hidden\" type=\"boolean\">\r\n");
		for (int i = 0; i < fldList.size(); i++)
		{
			SiebBCField fld = (SiebBCField) fldList.get(i);
			sbName.append("      <field>" + fld.getName() + "</field>\r\n");
			sbType.append("      <field>" + fld.getType() + "</field>\r\n");
			sbRequired.append("      <field>" + fld.isRequired()   + "</field>\r\n");
			sbMV.append(      "      <field>" + fld.isMultiValued() + "</field>\r\n");
			sbReadOnly.append("      <field>" + fld.isReadOnly()   + "</field>\r\n");
			sbActive.append("      <field>" + fld.isActive()   + "</field>\r\n");
			sbHidden.append("      <field>" + fld.isHidden()   + "</field>\r\n");
		}
		sbName.append("    </column>\r\n");
		sbType.append("    </column>\r\n");
		sbRequired.append("    </column>\r\n");
		sbMV.append("    </column>\r\n");
		sbReadOnly.append("    </column>\r\n");
		sbActive.append("    </column>\r\n");
		sbHidden.append("    </column>\r\n");
		root.append(sbName.toString());
		root.append(sbType.toString());
		root.append(sbRequired.toString());
		root.append(sbMV.toString());
		root.append(sbReadOnly.toString());
		root.append(sbActive.toString());
		root.append(sbHidden.toString());
		root.append("  </collection>\r\n");
		root.append("</properties>\r\n");
		fldProperty = root.toString();
		return (fldProperty);
	}

	/**
	 * A failed fetch returns an empty array and leaves fldListSet false, so the next call tries
	 * again. The rpc style yields the four RPC nodes; all yields SiebBCAction 0 to 4, the extended
	 * query node and the four RPC nodes, ten in total; schema or any other value yields the first
	 * six of those.
	 */
	public final IDesignNode[] children()
	{
		if (fldList == null && !fldListSet)
		{	// try to reset
			try 
			{
				// Any exception here, including a ClassCastException when the adapter is not an
				// XDSiebelAdapter, ends in the empty result below.
				fldList = ((XDSiebelAdapter) adapter).getBCFieldList(this);
			}
			catch (Exception e)
			{	// can not connect, return zero list
				return (new IDesignNode[0]);
			}
			fldListSet = true;
		}
		if (style == null)
		{
			getConfig();
		}
		IDesignNode[] actions = null;
		if (style.equalsIgnoreCase(STYLE_RPC))
		{
			actions = new IDesignNode[4];
			actions[0]  = new SiebBCQueryRPC(this);
			actions[1]  = new SiebBCDeleteRPC(this);
			actions[2]  = new SiebBCUpdateRPC(this);
			actions[3]  = new SiebBCInsertRPC(this);
			return (actions);
		}
		if (style.equalsIgnoreCase(STYLE_ALL))
		{
			actions = new IDesignNode[10];
			actions[0] = new SiebBCAction(0, this);
			actions[1] = new SiebBCAction(1, this);
			actions[2] = new SiebBCAction(2, this);
			actions[3] = new SiebBCAction(3, this);
			actions[4] = new SiebBCAction(4, this);
			// Built once and reused, so every children() result shares the same extended query
			// node.
			if (queryEx == null)
			{
				queryEx = new SiebBCActionEx(this);
			}
			actions[5]  = queryEx;
			actions[6]  = new SiebBCQueryRPC(this);
			actions[7]  = new SiebBCDeleteRPC(this);
			actions[8]  = new SiebBCUpdateRPC(this);
			actions[9]  = new SiebBCInsertRPC(this);
			return (actions);
		}
		// STYLE_SCHEMA and any other value
		actions = new IDesignNode[6];
		actions[0] = new SiebBCAction(0, this);
		actions[1] = new SiebBCAction(1, this);
		actions[2] = new SiebBCAction(2, this);
		actions[3] = new SiebBCAction(3, this);
		actions[4] = new SiebBCAction(4, this);
		if (queryEx == null)
		{
			queryEx = new SiebBCActionEx(this);
		}
		actions[5]  = queryEx;
		return (actions);
	}

	public final String name()
	{
		return ( name );
	}
	
	/**
	 * Example: object "Acct/Main" and component "Contact" give LOCATION_ROOTS[0] +
	 * "/Acct!Main/Contact".
	 */
	public final String location()
	{
		String encodeName = name.replace(("/").charAt(0), SiebBusinessObject.SLASH_REPLACE_CHAR);
		String encodeObjName = objName.replace(("/").charAt(0), SiebBusinessObject.SLASH_REPLACE_CHAR);
		return ( new StringBuffer()
		        	.append(ISiebelAdapter.LOCATION_ROOTS[0])
					.append('/').append(encodeObjName).append('/').append(encodeName)
					.toString() ); 
	}		
	
	/**
	 * Does not trigger a field fetch, so it returns null until setFields or children() has
	 * supplied a non-empty field list.
	 */
	public final String properties()
	{
		if (fldProperty != null)
		{
			return (fldProperty);
		}
		return (getFldProperty());
	}
	
	public final NodeKind kind()
	{
		return ( NodeKind.SERVICE );
	}
	
	/**
	 * needClass true returns the named class; false returns its component type, which is null for
	 * a name that is not an array type. ClassNotFoundException is rethrown as NoClassDefFoundError
	 * carrying the same message.
	 */
	static Class loadClass(String path, boolean needClass)
	{
		try 
		{
			Class c = Class.forName(path);
			return (needClass ? c: c.getComponentType());
		}
		catch (ClassNotFoundException e)
		{
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

	/**
	 * The constructor runs this first, so the style and every cache start null and are built
	 * lazily.
	 */
	private final void clearFields()
	{
		objName    = null;
		name       = null;
		id         = null;
		inactive   = null;
		style      = null;
		adapter    = null;
		fldList    = null;
		fldListSet = false;
		reqFldList = null;
		fldProperty= null;
		queryEx    = null;
		return;
	}
	
	public SiebBusinessComp(ISiebelAdapter adapter, String objName, String name, String id, String inactive)
	{
		clearFields();
		this.adapter	 = adapter;
		this.objName	 = objName;
		this.name		 = name;
		this.id			 = id;
		this.inactive 	 = inactive;
		return;
	}

	/**
	 * Flag values passed to getReqFields.
	 */
	private final static int COL_SELECT_OPT  = 0; // active fields, except hidden and read-only
	private final static int COL_INSERT_REQ  = 1; // required active fields, except hidden and read-only

	/**
	 * Filled lazily by getConfig and shared by every instance.
	 */
	static Class siebBusinessCompClass;
}
