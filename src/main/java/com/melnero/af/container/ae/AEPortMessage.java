/*
 * Handles port requests entirely during construction. The request root's children are read into
 * fields according to the operation code, then the matching build step calls the manager and sets
 * a response root named after the operation. A set request validates each port element and applies
 * the first one as a new or updated entry. A get request appends the descriptor of every port for
 * a target. A remove request deletes a port by name. An add request assembles a port element from
 * the looked-up design node, with an event schema link when one is available, and registers it.
 * Other codes do nothing.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.ContainerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AEPortMessage implements IAEMessage
{
	/**
	 * The index constants point into this array, and setAction stores only these exact entries, so
	 * later equals checks against them see lowercase values.
	 */
	public static final String[] actions = { "new", "update" };
	public static final int ACTION_NEW = 0;
	public static final int ACTION_UPDATE = 1;

	private AEManager ae;
	private ILogger logger;

	private int code;

	private IDocument in;
	private IDocument out;

	private String action;
	private String target;
	/**
	 * Snipped port element nodes gathered by addPort during a set request, in document order.
	 */
	private List portList;

	private String sid;
	private Component component;
	private String name;
	private String description;
	private String disposition;

	public void parse()
	{
		switch(code)
		{
			// SETPORTINFO
			case AEMessageFactory.SETPORTINFO:
				parseSETPORTINFO();
				break;

			// GETPORTINFO
			case AEMessageFactory.GETPORTINFO:
				parseGETPORTINFO();
				break;

			// REMOVEPORT
			case AEMessageFactory.REMOVEPORT:
				parseREMOVEPORT();
				break;

			// ADDPORT
			case AEMessageFactory.ADDPORT:
				parseADDPORT();
				break;

			default:
				break;
		}
	}

	public void build()
	{
		switch(code)
		{
			// SETPORTINFO
			case AEMessageFactory.SETPORTINFO:
				buildSETPORTINFO();
				break;

			// GETPORTINFO
			case AEMessageFactory.GETPORTINFO:
				buildGETPORTINFO();
				break;

			// REMOVEPORT
			case AEMessageFactory.REMOVEPORT:
				buildREMOVEPORT();
				break;

			// ADDPORT
			case AEMessageFactory.ADDPORT:
				buildADDPORT();
				break;

			default:
				break;
		}
	}

	/**
	 * The action defaults to update and changes only if an action child appears. Each port child
	 * is validated and stored in order.
	 */
	private final void parseSETPORTINFO()
	{
		action = actions[ACTION_UPDATE];

		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		while(childNode != null)
		{
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();

			if(nodeName.equals("action"))
				setAction(nodeValue);
			else
			if(nodeName.equals("port"))
				addPort(childNode);

			childNode = childNode.getRightNode();
		}
	}

	/**
	 * The first child's value is taken as the target whatever its name. An empty request root
	 * throws, and later children are ignored.
	 */
	private final void parseGETPORTINFO()
	{
		INode rootNode = in.getRootTree();
		INode targetNode = rootNode.getFirstChildNode();
		if(targetNode == null)
			throw new IllegalArgumentException("GETPORTINFO: target cannot be null.");

		setTarget(targetNode.getValue());

		logger.debug("GETPORTINFO: target is '" + target + "'.");
	}

	/**
	 * With several port children the last one's value is removed; with none, name stays null.
	 */
	private final void parseREMOVEPORT()
	{
		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		while(childNode != null)
		{
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();

			if(nodeName.equals("port"))
				name = nodeValue;
			childNode = childNode.getRightNode();
		}
	}

	/**
	 * description is stored without a null check, while sid, name and disposition reject null
	 * values.
	 */
	private final void parseADDPORT()
	{
		action = actions[ACTION_UPDATE];

		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		while(childNode != null)
		{
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();

			if(nodeName.equals("sid"))
				setSID(nodeValue);
			else
			if(nodeName.equals("component"))
				setComponent(childNode);
			else
			if(nodeName.equals("name"))
				setName(nodeValue);
			else
			if(nodeName.equals("description"))
				description = nodeValue;
			else
			if(nodeName.equals("disposition"))
				setDisposition(nodeValue);

			childNode = childNode.getRightNode();
		}
	}

	private final void buildSETPORTINFO()
	{
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);

		// Only the first collected port is applied. An empty list makes ArrayList.get(0) throw
		// IndexOutOfBoundsException before the action is checked.
		PortInfo portObject = PortInfo.create((INode)portList.get(0));

		if(!action.equals(actions[ACTION_NEW]) &&
		   !action.equals(actions[ACTION_UPDATE]))
			throw new IllegalArgumentException("Action '" + action + "' not yet supported.");

        IDocument descriptorDoc = ae.buildDocument();
		descriptorDoc.setRootTree(portObject.getDescriptorNode());

		// Exactly one branch runs, since the action already matched one of the two allowed values.
		if(action.equals(actions[ACTION_NEW]))
			ae.createPortInfo(portObject);
		if(action.equals(actions[ACTION_UPDATE]))
			ae.updatePortInfo(portObject);
	}

	private final void buildGETPORTINFO()
	{
		// Each port's descriptor passes through cloneTree before being appended, in the order
		// listPortInfo returns the ports.
		PortInfo[] ports = ae.listPortInfo(target);
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);
		for(int i = 0; i < ports.length; i++)
			rootNode.setLastChildNode(ports[i].getDescriptorNode().cloneTree());
	}

	private final void buildREMOVEPORT()
	{
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);
		// Only the port name is supplied; the other two PortInfo arguments are null.
		ae.removePortInfo(new PortInfo(null, name, null));
	}

	private final void buildADDPORT()
	{
		// component must have been parsed; its location together with sid selects the design node.
		IDesignNode designNode = ae.lookup(sid, component.location);
		String eschema = null;
		String eroot = null;
		String elink = null;
		// A schema link is fetched only for an event node whose event root and schema are both
		// non-null. Any other node gets a port without a schemalink child.
		if(designNode instanceof IEventNode)
		{
			IEventNode en = (IEventNode)designNode;
			eschema = en.eventSchema();
			eroot = en.eventRoot();
			elink = null;
			if(eroot != null && eschema != null)
				elink = getSchemaLink(designNode, "event", eschema);
		}

		// The port element is built in the response document with children in this order: name,
		// optional description, the target mapped from sid, optional schemalink, then disposition.
		// PortInfo.create receives it in that form.
		INode portNode = out.createNode("port");
		ContainerUtils.attachNewNode(out, portNode, "name", name);
		if(description != null)
			ContainerUtils.attachNewNode(out, portNode, "description", description);
		ContainerUtils.attachNewNode(out, portNode, "target", ae.getSIDTarget(sid));
		if(elink != null)
			ContainerUtils.attachNewNode(out, portNode, "schemalink", elink);
		ContainerUtils.attachNewNode(out, portNode, "disposition", disposition);
		PortInfo portInfo = PortInfo.create(portNode);
		ae.createPortInfo(portInfo);

		// The response root is set only after registration has returned, and it has no children.
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);
	}

	/**
	 * The file name is the node name, an underscore, the type and the hash of the node's location.
	 * For example, name "orders", type "event" and a location hash of -42 give
	 * "orders_event-42.xml". An IOException from the manager is logged and rethrown as
	 * IllegalStateException carrying its message.
	 */
	private final String getSchemaLink(IDesignNode designNode, String type, String schema)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(designNode.name()).append('_').append(type).append(designNode.location().hashCode()).append(".xml");
		String name = sb.toString();

		String link = null;
		try
		{
			link = ae.getSchemaLink(sid, name, schema);
		}
		catch(IOException ioe)
		{
			IllegalStateException e = new IllegalStateException("Problem getting schema link: " + ioe.getMessage());
			logger.error(e.getMessage(), ioe);
			throw e;
		}

		return link;
	}

	private final void setSID(String sid)
	{
		if(sid == null)
			throw new IllegalArgumentException("SID cannot be null.");
		this.sid = sid;
	}

	private final void setComponent(INode componentNode)
	{
		component = new Component(componentNode);
	}

	private final void setName(String name)
	{
		if(name == null)
			throw new IllegalArgumentException("ADDPORT: Name cannot be null.");
		this.name = name;
	}

	private final void setDisposition(String disposition)
	{
		if(disposition == null)
			throw new IllegalArgumentException("ADDPORT: disposition cannot be null.");
		this.disposition = disposition;
	}

	/**
	 * Matching ignores case, but the stored value is the array entry, so "NEW" becomes "new" and
	 * "delete" throws.
	 */
	private final void setAction(String action)
	{
		if(action == null)
			throw new IllegalArgumentException("Action cannot be null.");

		for(int i = 0; i < actions.length; i++)
		{
			if(action.equalsIgnoreCase(actions[i]))
			{
				this.action = actions[i];
				logger.debug("AEPortMessage: action is '" + action + "'.");
				return;
			}
		}

		throw new IllegalArgumentException("Invalid action '" + action + "'.");
	}

	private final void setTarget(String target)
	{
		if(target == null)
			throw new IllegalArgumentException("Target cannot be null.");
		this.target = target;
		logger.debug("AEPortMessage: target is '" + target + "'.");
	}

	/**
	 * The node is snipped, then it must have a name child with a non-empty value. A port whose
	 * name is p1 passes, while a missing name child, a null value or an empty string each throw.
	 */
	private final void addPort(INode portNode)
	{
		if(portNode == null)
			throw new IllegalArgumentException("PortNode cannot be null.");

		portNode.snipNode();

		INode nameNode = portNode.findChildByName("name");
		if(nameNode == null)
			throw new IllegalArgumentException("PortNode name cannot be null.");

		String name = nameNode.getValue();
		if(name == null)
			throw new IllegalArgumentException("PortNode name cannot be empty.");

		if(name.length() <= 0)
			throw new IllegalArgumentException("PortNode name cannot be empty string.");

		logger.debug("AEPortMessage: port name is '" + name + "'.");

		portList.add(portNode);
	}

	private final void initPortList()
	{
		portList = new ArrayList();
	}

	/**
	 * The list is created before parse because a set request appends to it. Parse then build both
	 * run here.
	 */
	public AEPortMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out)
	{
		initPortList();
		
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;

		parse();
		build();
	}
}
