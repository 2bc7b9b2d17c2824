/*
 * Describes one field of an integration component: its data type details, XML tag and whether it
 * is written as an attribute. A field can own nested fields, split the same way as in the
 * component, with element children ordered by sequence in a TreeMap and attribute children kept in
 * an ArrayList in the order they were added.
 */
package com.cydetia.adapter.siebelaf.proxy;

import java.util.ArrayList;
import java.util.TreeMap;

public class IntegrationComponentField
{
	private String			name,
							dataType,
							precision,
							length,
							scale,
							type,
							xmlTag,
							xmlParentName;
	private boolean			isAttribute,
							required;
	private int				sequence;
	private TreeMap			elementChildren;
	private ArrayList		attributeChildren;
	
	/**
	 * Always xsd:string, whatever dataType holds.
	 */
	String getXSDType()  {  return "xsd:string";  }
	public String getName()  {  return name;  }
	public String getDataType()  {  return dataType;  }
	public String getPrecision()  {  return precision;  }
	public String getLength()  {  return length;  }
	public String getScale()  {  return scale;  }
	public String getType()  {  return type;  }
	public String getXMLTag()  {  return xmlTag;  }
	public String getXMLParentName()  {  return xmlParentName;  }
	public boolean getIsAttribute()  {  return isAttribute;  }
	public boolean getRequired()  {  return required;  }
	public int getSequence()  {  return sequence;  }
	
	/**
	 * Element children that share a sequence number overwrite one another, while every attribute
	 * child is kept.
	 */
	void addChild(IntegrationComponentField icf)
	{
		if (!icf.getIsAttribute())
			elementChildren.put(new Integer(icf.getSequence()), icf);
		else
			attributeChildren.add(icf);
	}
	TreeMap getElementChildren()
	{  return elementChildren;  }
	ArrayList getAttributeChildren()
	{  return attributeChildren;  }
	
	/**
	 * The collections are created here so addChild and the getters never meet null; the
	 * constructor replaces the sequence of -1.
	 */
	private final void initFields()
	{
		this.name = null;
		this.dataType = null;
		this.precision = null;
		this.length = null;
		this.scale = null;
		this.type = null;
		this.xmlTag = null;
		this.xmlParentName = null;
		this.isAttribute = false;
		this.required = false;
		this.sequence = -1;
		this.elementChildren = new TreeMap();
		this.attributeChildren = new ArrayList();
	}
	
	public IntegrationComponentField(String name,
									 String dataType,
									 String precision,
									 String length,
									 String scale,
									 String type,
									 String xmlTag,
									 String xmlParentName,
									 boolean isAttribute,
									 boolean required,
									 int sequence)
	{
		initFields();
		this.name = name;
		this.dataType = dataType;
		this.precision = precision;
		this.length = length;
		this.scale = scale;
		this.type = type;
		this.xmlTag = xmlTag;
		this.xmlParentName = xmlParentName;
		this.isAttribute = isAttribute;
		this.required = required;
		this.sequence = sequence;
	}
}
