/*
 * A folder design node that groups one list of adapter nodes under "Service Adapters" or "Event
 * Adapters", as chosen by its type index. The constructor takes the name from types and the
 * location from "/" plus that name. children() wraps each listed INode in a ServiceAdapterNode or
 * an EventAdapterNode the first time it is called, then returns the cached array. The static
 * buildProperties helper turns an adapter node's manifest values into property XML.
 */
package com.melnero.af.client;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.common.INode;
import com.melnero.af.client.event.EventAdapterNode;
import com.melnero.af.client.service.ServiceAdapterNode;

import java.util.Iterator;
import java.util.List;

public class AdapterManagerNode implements IDesignNode
{
	/**
	 * Indexed by TYPE_SERVICE and TYPE_EVENT, and the constructor reads types[TYPE], so a TYPE
	 * other than 0 or 1 makes the constructor throw ArrayIndexOutOfBoundsException.
	 */
	public final static String types[] = {"Service Adapters","Event Adapters"};

	public final static int TYPE_SERVICE = 0;

	public final static int TYPE_EVENT = 1;


	// the name of the design node
	private String NAME;

	// the full path location 
	private String LOCATION;

	// the type
	private int TYPE;


	// the main node
	private IWAFNode iwafNode;

	// the cached list of adapters
	private List adapters;

	// the cached array of children
	private IDesignNode[] children;

	private IAdapter afadapter;


	public IDesignNode[] children()
	{
		// Built once from the adapters list and then cached, so later changes to that list do not
		// show in the returned array.
		if(children == null)
		{
			children = new IDesignNode[adapters.size()];

			int c = 0;

			Iterator i = adapters.iterator();
			while(i.hasNext())
			{
				INode node = (INode)i.next();
				node.snipNode();

				// create a service or event adapter node for this adapter
				if(TYPE == TYPE_SERVICE)
  					children[c] = new ServiceAdapterNode(iwafNode, this, node, afadapter);
				else
					children[c] = new EventAdapterNode(iwafNode, this, node);

				c++;
			}
		}

		return children;
	}


	public NodeKind kind()
	{
		return NodeKind.FOLDER;
	}


	public String location()
	{
		return LOCATION;
	}


	public String name()
	{
		return NAME;
	}


	public String properties()
	{
		return null;
	}


	/**
	 * Produces XML holding the description and a Manifest complex property, whose version, build
	 * and label are the values of the nodes of those names found under adapterNode.
	 */
	public static String buildProperties(INode adapterNode, String description)
	{
		Properties p = new Properties();

		p.addSimpleProperty("iwaf.description", "string", description);

		ComplexProperty complex = p.addComplexProperty("Manifest");

		complex.addSimpleProperty(
			"version", 
			"string", 
			adapterNode.findNodeByName("version").getValue());

		complex.addSimpleProperty(
			"build", 
			"string", 
			adapterNode.findNodeByName("build").getValue());

		complex.addSimpleProperty(
			"label", 
			"string", 
			adapterNode.findNodeByName("label").getValue());

		return p.toXML();
	}


	public AdapterManagerNode(IWAFNode iwafNode, 
			List adapters, 
			int TYPE,
			IAdapter adapter)
	{
		this.iwafNode = iwafNode;

		this.adapters = adapters;

		this.afadapter = adapter;

		this.TYPE = TYPE;

		this.NAME = types[TYPE];

		// For example, TYPE_EVENT gives "/Event Adapters", the string IWAFAdapter.lookup compares
		// request paths against.
		this.LOCATION = new StringBuffer("/").append(NAME).toString();
	}


}
