/*
 * Holds one integration component together with its child components and its top-level fields.
 * Children and element fields are kept ordered by sequence number, while attribute fields stay in
 * the order they were added. Callers attach children and fields after construction, and the
 * collections are created empty so they are never null.
 */
package com.cydetia.adapter.siebelaf.proxy;

import java.util.ArrayList;
import java.util.TreeMap;

public class IntegrationComponent
{
	private String				name,
								parentICName,
								xmlParentName,
								xmlTag,
								id;
	private int					sequence;
	private TreeMap				children;
	private TreeMap				topLevelElementFields;
	private ArrayList			topLevelAttributeFields;
	
	boolean hasParent()
	{  return (parentICName != null)  &&  (parentICName.length() > 0);  }
	
	/**
	 * For tag "Contact" with a parent name of "" or "ListOf", this yields "ListOfContact"; any
	 * other parent name is returned unchanged, null included.
	 */
	String getEnvelopeTagName()
	{
		if ((xmlParentName != null)
			  &&
			(xmlParentName.length() <= 0  ||
				xmlParentName.equals("ListOf"))
		   )
			return "ListOf"+xmlTag;
		else
			return xmlParentName;
	}
	
	String getId()  {  return id;  }
	String getParentICName()  {  return parentICName;  }
	int getSequence()  {  return sequence;  }
	String getXMLParentName()  {  return xmlParentName;  }
	String getXmlTag()  {  return xmlTag;  }
	String getName()  {  return name;  }
	/**
	 * Keyed by sequence, so iteration runs in ascending order and a child with a repeated sequence
	 * replaces the earlier one.
	 */
	void addChild(IntegrationComponent icomp)
	{  children.put(new Integer(icomp.getSequence()), icomp);  }
	TreeMap getChildren()  {  return children;  }
	
	/**
	 * Attributes are appended in arrival order, while elements are keyed by sequence just like
	 * children.
	 */
	void addTopLevelField(IntegrationComponentField icf)
	{
		if (icf.getIsAttribute())
			topLevelAttributeFields.add(icf);
		else
			topLevelElementFields.put(new Integer(icf.getSequence()), icf);
	}
	TreeMap getTopLevelElementFields()
	{  return topLevelElementFields;  }
	ArrayList getTopLevelAttributeFields()
	{  return topLevelAttributeFields;  }
	
	private final void initFields()
	{
		this.name = null;
		this.parentICName = null;
		this.sequence = -1;
		this.xmlParentName = null;
		this.xmlTag = null;
		this.id = null;
		this.children = new TreeMap();
		this.topLevelElementFields = new TreeMap();
		this.topLevelAttributeFields = new ArrayList();
	}
	
	IntegrationComponent(String name,
						 String parentICName,
						 int sequence,
						 String xmlParentName,
						 String xmlTag,
						 String id)
	{
		initFields();
		this.name = name;
		this.parentICName = parentICName;
		this.sequence = sequence;
		this.xmlParentName = xmlParentName;
		this.xmlTag = xmlTag;
		this.id = id;
	}
}
