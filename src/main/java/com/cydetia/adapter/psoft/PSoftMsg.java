/*
 * Design-tree node for one message. On the first children() call it loads the message's fields
 * from the adapter and builds one collection node per record, nested by parent record name, with
 * top-level records under this node. Event schema and root come from the loaded message and are
 * computed together and cached. The adapter must be set through setAdapter before children,
 * eventRoot or eventSchema run.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.IRunnableNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PSoftMsg implements IRunnableNode, IDesignNodePSoft, IEventNode
{
	private ILogger logger;
	private IPersistence persistence;
	private IDesignNode parent;
	private String name;
	private PSoftAdapter adapter;
	private PSoftMessage msg;
	/**
	 * Top-level record nodes, filled through add while children() builds the tree.
	 */
	private List children;

	private String eventSchema;
	private String eventRoot;

	public IDesignNode[] children()
	{
		//return the already built children if present
		int size = children.size();
		if (size > 0)
		{
			IDesignNode[] contents = new IDesignNode[size];
			for (int i = 0; i < size; i++)
				contents[i] = (IDesignNode)children.get(i);
			return contents;
		}

		try
		{
			// Kept so eventRoot and eventSchema can build the schema afterward.
			msg = adapter.getMessage(name);
			String msgName = msg.getName();
			List fieldList = msg.getFields();
			String recordName=null;
			String fieldName=null;
			String parentName=null;
			String type=null;
			String format=null;
			String length=null;

			// Maps record name to node; the message itself is registered under its own name so
			// top-level records attach here.
			Map nodeMap = new HashMap();
			nodeMap.put(msgName, this);

			for ( int i = 0; i < fieldList.size(); i++ )
			{
				PSoftMsgField msgField = (PSoftMsgField)fieldList.get(i);

				recordName = msgField.getRecName();
				fieldName = msgField.getName();
				parentName = msgField.getParentRecName();
				type = msgField.getTypeCode();
				format = msgField.getFormat();
				length = msgField.getLength();

				logger.debug(recordName + "   ||   " + parentName + "    ||     " + fieldName);
				//create collection node using record as node name;for top level node, parent eq --
				if (parentName.equals("--") ) //for level 1
					parentName = msgName;

				// One collection per record name, created on first sight; a parent named before
				// its own fields gets its node early and reuses it later.
				IDesignNodePSoft childNode=null;
				if (!nodeMap.containsKey(recordName))
				{
					childNode = new PSoftMsgCollection(recordName);
					nodeMap.put(recordName, childNode);
				}
				else
					childNode = (IDesignNodePSoft)nodeMap.get(recordName);

				IDesignNodePSoft parentNode=null;
				if(!nodeMap.containsKey(parentName))
				{
					parentNode = new PSoftMsgCollection(parentName);
					nodeMap.put(parentName, parentNode);
				}
				else
					parentNode = (IDesignNodePSoft)nodeMap.get(parentName);

				// Runs once per field, but add skips nodes already present, so each child appears
				// once.
				parentNode.add(childNode);
				childNode.setParent(parentNode);

				// Each field goes into the collection of its own record.
				PSoftMsgFld psoft_field = new PSoftMsgFld(fieldName, type, format, length);
				childNode.addField(psoft_field);
			}
		}
		catch (Exception ex)
		{
			// Any failure returns an empty array; children added before the failure stay and are
			// returned by later calls.
			logger.error(ex.toString());
			return new IDesignNode[0];
		}

		size = children.size();
		if (size > 0)
		{
			IDesignNode[] contents = new IDesignNode[size];
			for (int i = 0; i < size; i++)
				contents[i] = (IDesignNode)children.get(i);
			return contents;
		}

		// With no top-level records the result is empty and the next call rebuilds.
		return new IDesignNode[0];
	}

	public String location()
	{
		// Parent's location, a slash and this name; parent must be set.
		return new StringBuffer().append(parent.location()).append('/').append(name).toString();
	}

	public String name()
	{
		return name;
	}

	public String properties()
	{
		return null;
	}

	public void add(IDesignNode contained)
	{
		if (!children.contains(contained))
			children.add(contained);
	}

	public void setParent(IDesignNode parent)
	{
		this.parent = parent;
	}

	public void setAdapter(PSoftAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void addField(Object field)
	{

	}

	public NodeKind kind()
	{
		return NodeKind.MESSAGE;
	}

	public String eventRoot()
	{
		if (eventRoot != null)
			return eventRoot;
		else
		{
			// children() loads msg first; schema and root are then cached together.
			children();
			eventSchema = msg.getInputSchema();
			eventRoot = msg.getRootElement();
			return eventRoot;
		}
	}

	public String eventSchema()
	{
		if (eventSchema != null)
			return eventSchema;
		else
		{
			children();
			eventSchema = msg.getInputSchema();
			eventRoot = msg.getRootElement();
			return eventSchema;
		}
	}

	public String replyRoot()
	{
		return null;
	}

	public String replySchema()
	{
		return null;
	}

	private final void init()
	{
		this.msg = null;
		this.children = new ArrayList();
		this.eventSchema = null;
		this.eventRoot = null;
	}

	public PSoftMsg(String name, IDesignNode parent)
	{
		init();

		this.name = name;
		this.parent = parent;
		// Logger and persistence come only from a BusinessArea parent and stay null otherwise.
		if (parent instanceof BusinessArea)
		{
			BusinessArea ba = (BusinessArea)parent;
			this.logger = ba.getLogger();
			this.persistence = ba.getPersistence();
		}
	}
}
