/*
 * Design-tree type node that keeps two lists: child collections, which become its children, and
 * PSoftProperty entries, which properties() renders as a column-oriented XML document.
 * addCollection makes this node the collection's parent, so the child's path is built from this
 * node's location.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;
import java.util.List;

public class PSoftProps implements IDesignNode
{
	public IDesignNode[] children() 
	{
		// Copies the collections into a new array in insertion order; with none it returns an
		// empty array, not null.
		if(props!=null&&props.size()>0)
		{
			int idx=props.size();
			IDesignNode[] list=new IDesignNode[idx];
			for(int i=0;i<idx;i++)
			{
				list[i]=(IDesignNode)props.get(i);
			}
			return list;
		}
		return new IDesignNode[]{};
	}
	
	public  String location() 
	{
		// Paths are built from the parent's path, e.g. parent "DrariRex/Messages" and name "X"
		// give "DrariRex/Messages/X".
		return parent.location()+'/'+name;
	}
	
	public  String name() 
	{
		return name;
	}
	
	/**
	 * 
	 *@return A String that contains XML description about the properties.
	 */
	
	private final String getProperties()
 	{
	    int i;
        StringBuffer parentNames=new StringBuffer();
	    parentNames.append("<column name=\"Parent Name\" description=\"Parent Name\" type=\"string\">");
	
	    StringBuffer recordNames=new StringBuffer();
	    recordNames.append("<column name=\"Record Name\" description=\"Record Name\" type=\"string\">");
	
	    StringBuffer fieldNames=new StringBuffer();
	    fieldNames.append("<column name=\"Field Name\" description=\"Field Name\" type=\"string\">");
	    
	    StringBuffer itemNames=new StringBuffer();
	    itemNames.append("<column name=\"Property\" description=\"Property\" type=\"string\">");
	    
	    StringBuffer levels=new StringBuffer();
	    levels.append("<column name=\"Scroll Level\" description=\"Scroll Level\" type=\"int\">");
	    
	    StringBuffer types=new StringBuffer();
	    types.append("<column name=\"Type\" description=\"Type\" type=\"string\">");
	    
		for (i=0;i<fieldList.size();i++)
		{
			PSoftProperty sf = (PSoftProperty)fieldList.get(i);
			itemNames.append(new StringBuffer("<field>")
			        			.append(sf.itemName)
			        			.append("</field>").toString());
		    
			fieldNames.append(new StringBuffer("<field>")
	        					.append(sf.fieldName)
	        					.append("</field>").toString());
		    
			recordNames.append(new StringBuffer("<field>")
		    						.append(sf.recordName)
		    						.append("</field>").toString());
			
			parentNames.append(new StringBuffer("<field>")
					.append(sf.parentName)
					.append("</field>").toString());
			
			levels.append(new StringBuffer("<field>")
					.append(sf.scrollLevel)
					.append("</field>").toString());
			types.append(new StringBuffer("<field>")
					.append(DrariRexAdapter.getFieldType(sf.fieldType))
					.append("</field>").toString());
		}

		parentNames.append("</column>");
		recordNames.append("</column>");
		fieldNames.append("</column>");	
		itemNames.append("</column>");
		levels.append("</column>");
		types.append("</column>");
		return    new StringBuffer()
				.append(itemNames.toString())
				.append(types.toString())
				.append(levels.toString())
			    .append(parentNames.toString())
				.append(recordNames.toString())
				.append(fieldNames.toString())
				.toString();
	}
	
	public String properties()
	{
		// Returns null when no properties were added, even if the node has child collections.
		if  (fieldList.size()==0) return null;

		// Wraps the columns in a properties document that starts with the description property
		// named by DrariRexAdapter's constants and places the columns inside a collection named
		// "Properties".
		String props=new StringBuffer(
	   	  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
	  	  .append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">")
	  	  .append("<simpleProperty type=\"string\" name=\"")
	  	  .append(DrariRexAdapter.IWAF_DESC_LABEL)
	  	  .append("\">")
	  	  .append(DrariRexAdapter.IWAF_DESC_VALUE)
	  	  .append("</simpleProperty>")
	  	  .append("<collection name=\"Properties\" description=\"\">")
	  	  .append(getProperties())	
	  	  .append("</collection></properties>").toString(); 
	
	    return props;
	}
	
	public void addProperty(PSoftProperty prop)
	{
		// Appends without checking for duplicates, and the list order sets the row order in
		// getProperties.
		fieldList.add(prop);
	}
	
	public void addCollection(PSoftCollection collection)
	{
		// Adds the child and points it back at this node so that its location can derive from this
		// one.
		props.add(collection);
		collection.setParent((IDesignNode)this);
	}
	
	public NodeKind kind()
	{
		return NodeKind.TYPE;
	}
	
	private final void initDefaults() {
		props=new ArrayList();
		fieldList=new ArrayList();
    }
	
	/**
	 * The parent must be non-null because location() calls it.
	 */
	public PSoftProps(String name,IDesignNode parent) 
	{
		initDefaults();
		this.name = name;
		this.parent=parent;
		
	}
	
	private IDesignNode parent;
	private String name;
	private List props;
	private List fieldList;
}
