/*
 * Design node for one message record, holding child record nodes and the record's fields and
 * rendering those fields as a property document. PSoftMsg builds these nodes, adding fields and
 * children and setting the parent. properties() wraps the four-column table from getItems in a
 * properties element, after a description property.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;
import java.util.List;

public class PSoftMsgCollection implements IDesignNodePSoft
{
	/**
	 * Child record nodes; add ignores any already present by equals.
	 */
	private List list;
	private IDesignNode parent;
	private String name;
	
	/**
	 * PSoftMsgFld entries in the order added; getItems casts each one.
	 */
	private List fieldList;
	
	public void add(IDesignNode contained)
	{
		if (!list.contains(contained))
			list.add(contained);
	}
	
	public String location()
	{
		// Requires setParent to have been called.
		return new StringBuffer().append(parent.location()).append('/').append(name).toString();
	}

	public String name()
	{
		return name;
	}

	/**
	 * Builds one column each for name, type, format and length in a single pass, so entry i of
	 * every column belongs to field i; with two fields each column holds two field elements.
	 */
	private final String getItems()
	{
		StringBuffer itemNames = new StringBuffer();
		itemNames.append("<column name=\"Field Name\" description=\"Name\" type=\"string\">");
		
		StringBuffer types = new StringBuffer();
		types.append("<column name=\"Type\" description=\"Type\" type=\"string\">");
		
		StringBuffer formats = new StringBuffer();
		formats.append("<column name=\"Format\" description=\"Format\" type=\"string\">");
		
		StringBuffer lengths = new StringBuffer();
		lengths.append("<column name=\"Length\" description=\"Length\" type=\"int\">");
		for (int i = 0; i < fieldList.size(); i++)
		{
			PSoftMsgFld sf = (PSoftMsgFld)fieldList.get(i);
			itemNames.append(new StringBuffer().append("<field>").append(sf.fieldName).append("</field>").toString());
			types.append(new StringBuffer().append("<field>").append(sf.type).append("</field>").toString());
			formats.append(new StringBuffer().append("<field>").append(sf.format).append("</field>").toString());
			lengths.append(new StringBuffer().append("<field>").append(sf.length).append("</field>").toString());
		}
		itemNames.append("</column>");
		types.append("</column>");
		formats.append("</column>");
		lengths.append("</column>");

		return new StringBuffer().append(itemNames.toString()).append(types.toString()).append(formats.toString()).append(lengths.toString()).toString();
	}

	public String properties()
	{
		// The collection is named from this record's name.
		String tmp =  new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">")
			.append("<simpleProperty type=\"string\" name=\"").append(DrariRexAdapter.IWAF_DESC_LABEL).append("\">")
			.append(DrariRexAdapter.IWAF_DESC_VALUE)
			.append("</simpleProperty>")
			.append("<collection name=\"Structure ").append(name).append("\" description=\"\">")
			.append(getItems())
			.append("</collection></properties>").toString();
			
		return tmp;
	}

	public IDesignNode[] children()
	{
		//return the child nodes added to this collection
		int size = list.size();
		if (size > 0)
		{
			IDesignNode[] contents = new IDesignNode[size];
			for (int i = 0; i < size; i++)
				contents[i] = (IDesignNode)list.get(i);
			return contents;
		}
		else
			return new IDesignNode[0];

	}

	public void setParent(IDesignNode parent)
	{
		this.parent = parent;
	}

	public void addField(Object field)
	{
		fieldList.add(field);
	}

	public NodeKind kind()
	{
		return NodeKind.TYPE;
	} 

	/**
	 * Called from the constructor so both lists exist before add, addField or children.
	 */
	private final void init()
	{
		list = new ArrayList();
		fieldList = new ArrayList();
	}

	public PSoftMsgCollection(String name)
	{
		init();
		
		this.name = name;
	}
}
