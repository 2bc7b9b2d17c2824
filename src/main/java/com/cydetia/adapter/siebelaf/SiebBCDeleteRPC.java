/*
 * Describes the delete operation of one business component as an RPC design node, exposing its
 * name, location, descriptive properties and input parameter list. The field list is read from the
 * parent at construction. getMeta is package-static so that SiebBCInsertRPC builds its input
 * description the same way. parseFields is a public variant of the request parser that keeps only
 * the fields that have a value.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
  * the deleteRPC
  *
  */
public final class SiebBCDeleteRPC
	implements IRPCNode
{
	/**
	  *
	  * the index used as an unique key of the actions stored in the
	  *
	  * array <b>BC_ACTIONS</b> defined in ISiebelAdapter
	  */
	private final int 		index;
	
	/**
	  * hold business component
	  */
	private SiebBusinessComp parent = null;
	
	/**
	  * field list of the business component
	  */
	private List fldList = null;	
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#name()
	  */	
	public final String name()
	{
		// index selects this node's entry in BC_ACTIONS, and the constructor fixes it at 7.
		return ISiebelAdapter.BC_ACTIONS[index];
	}
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#location()
	  */
	public final String location()
	{
		// The location is the parent's location, a slash and this node's action name.
		StringBuffer sb = new StringBuffer(128);
		sb.append(parent.location()).append('/').append(ISiebelAdapter.BC_ACTIONS[index]);
		
		return sb.toString();
	}
	
	/**
	  * 
	  * @see com.cydetia.adapters.IDesignNode#properties()
	  */
	public final String properties()
	{	
		// The description names the parent component and is emitted as the text of a single
		// iwaf.description property.
		String desc = new StringBuffer(64).
			append("deleteRPC provides a RPC style of DELETE FROM ").
			append(parent.name()).append(" WHERE ...").toString();

		StringBuffer sb = new StringBuffer();
		sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");		
		
		sb.append("  <simpleProperty name=\"iwaf.description\">").
			append(desc).append("</simpleProperty>\r\n");	
		sb.append("</properties>\r\n");
				
		return sb.toString();
	}
	
	/**
	  * 
	  * @see com.cydetia.adapters.IDesignNode#kind()
	  */
	public final NodeKind kind()
	{
		return NodeKind.OPERATION;
	}
	
	/**
	  * 
	  * @see com.cydetia.adapters.IDesignNode#children()
	  */
	public final IDesignNode[] children()
	{
		return new IDesignNode[0];
	}
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#inParametersDescription()
	  */
	public final String inParametersDescription()
	{
		return getMeta(fldList);
									
	}
	
	/**
	  * build the parameter description of the given fields, all typed as string
	  */
	static final String getMeta(List fldList)
	{
		// Each field becomes one self-closing element named by its encoded field name, always
		// typed string, with an empty description and required="false". A null list yields only
		// the empty parms wrapper.
		StringBuffer sb = new StringBuffer();
		sb.append("<parms>\n");		
		
		if (fldList != null)
		{
			for (int i = 0; i < fldList.size(); i++)
			{
				SiebBCField fld = (SiebBCField) fldList.get(i);
				
				String fldName = SiebBCQueryExQuery.encodeFldName(fld.getName());
				fld.getType();							
				String fldDesc = "";

				sb.append("  <").append(fldName);	
				
				sb.append(" type=\"string\"");
				sb.append(" description=\"").append(fldDesc).append("\"");
				sb.append(" required=\"false\"");
				
				sb.append("/>\n");					
			}
		}
		
		sb.append("</parms>\n");
		
		return sb.toString();		
	}
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#outParametersDescription()
	  */
	public final String outParametersDescription()
	{		
		// The output description is a fixed empty row, because a delete returns no data.
		return "<row></row>";		
	}
	
	/**
	  * collect the names and non-empty values of the child fields of <b>e</b>
	  */
	public static final String parseFields(
		Element e, String expect, 
		ArrayList nameList, ArrayList valueList)
	{
		// Unlike the parser in SiebBCActionHandler, this one does not check e's tag name.
		if (e == null)
		{
			StringBuffer sb = new StringBuffer(64);
			sb.append("missing ").append(expect).append(" element from request");
			
			return sb.toString();
		}
						
		Element fld = DOMUtils.getFirstChild(e); 
		if (fld == null)
		{			
			StringBuffer sb = new StringBuffer(128);
			sb.append("missing ").append(expect).append(" fields");
			
			return sb.toString();
		}
		
		while (true)
		{
			if (fld == null)
				break;
				
			String value = DOMUtils.getValue(fld);
			// A child whose value is null or empty is skipped entirely. Given children A holding
			// "x" and an empty B, only the decoded A and "x" are added.
			if (value != null && value.length() > 0)
			{
				String name = fld.getLocalName();			
				nameList.add(SiebBCQueryExQuery.decodeFldName(name));			
				valueList.add(value);
			}
			
			fld = DOMUtils.getRight(fld);
		}
		
		return null;		
	}	
	
	private final void reset()
	{
		this.parent = null;
		this.fldList = null;
	}
	
	/**
	  * construct a SiebBCDeleteRPC
	  *
	  * @param parent the parent business component
	  */
	public SiebBCDeleteRPC(SiebBusinessComp parent)
	{			
		// parent must be non-null, because its location, name and field list are read from it.
		reset();
		
		this.index = 7;
		
		this.parent = parent;	
		fldList = parent.getFields();
	}
}
