/*
 * Handles an interaction request entirely during construction. The request root's children are
 * read into fields. The named design node is looked up, and the requested interaction is found in
 * its list. A response document is then built. For a get request the response carries the
 * interaction's parameter XML. For a run request the supplied interaction tree is compiled into
 * parameters, the interaction is started with the command and the manager's listener, and the
 * listener's result XML becomes the response body.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.adapters.util.interaction.IWInteractionCompiler;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;

public class AEInteractionMessage implements IAEMessage
{
	private AEManager ae;
	private ILogger logger;

	private int code;

	private IDocument in;
	private IDocument out;

	private String sid;
	private String location;
	private String interactionStr;
	private String command;
	private INode interactionNode;

	private IInteraction interaction;
	private int interactionIdx;

	/**
	 * The lookup and index search run after the switch for every code, and in this order, because
	 * the index search reads the interaction the lookup found.
	 */
	public void parse()
	{
		switch(code)
		{
			// GETINTERACTION
			case AEMessageFactory.GETINTERACTION:
				parseGETINTERACTION();
				break;

			// RUNINTERACTION
			case AEMessageFactory.RUNINTERACTION:
				parseRUNINTERACTION();
				break;

			default:
				break;
		}

		getInteraction();
		getInteractionIndex();
	}

	public void build()
	{
		switch(code)
		{
			// GETINTERACTION
			case AEMessageFactory.GETINTERACTION:
				buildGETINTERACTION();
				break;

			// RUNINTERACTION
			case AEMessageFactory.RUNINTERACTION:
				buildRUNINTERACTION();
				break;

			default:
				break;
		}
	}

	/**
	 * Only direct children of the request root are scanned. Unknown names are ignored, and a
	 * repeated name keeps its last value. A null value under a known name throws from its setter.
	 */
	private final void parseGETINTERACTION()
	{
		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		while(childNode != null)
		{
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();

			if(nodeName.equals("sid"))
				setSID(nodeValue);
			else
			if(nodeName.equals("location"))
				setLocation(nodeValue);
			else
			if(nodeName.equals("interactionstr"))
				setInteractionStr(nodeValue);

			childNode = childNode.getRightNode();
		}
	}

	/**
	 * Same scan as the get request, plus the command and the interaction subtree, which is kept as
	 * a node rather than its value.
	 */
	private final void parseRUNINTERACTION()
	{
		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		while(childNode != null)
		{
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();

			if(nodeName.equals("sid"))
				setSID(nodeValue);
			else
			if(nodeName.equals("location"))
				setLocation(nodeValue);
			else
			if(nodeName.equals("interactionstr"))
				setInteractionStr(nodeValue);
			else
			if(nodeName.equals("command"))
				setCommand(nodeValue);
			else
			if(nodeName.equals("interaction"))
				setInteractionNode(childNode);

			childNode = childNode.getRightNode();
		}
	}

	private final void buildGETINTERACTION()
	{
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);
		String xml = interaction.getInteractionParameters(interactionIdx);
		IDocument pDoc = ae.buildDocument();
		// A parse failure is only logged, so the response keeps a root with no children.
		try
		{
			pDoc.setRootXML(xml);
			rootNode.setLastChildNode(pDoc.getRootTree());
		}
		catch(Exception e)
		{
			logger.warn("Problem parsing interaction.", e);
		}
	}

	private final void buildRUNINTERACTION()
	{
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);
		// The stored interaction subtree becomes the root of a fresh document so the compiler can
		// take it as XML text.
		IDocument iDoc = ae.buildDocument();
		iDoc.setRootTree(interactionNode);
		IWInteractionCompiler compiler = new IWInteractionCompiler(iDoc.getRootXML());
		InteractionListenerImpl listener = ae.getInteractionListener();
		// Parameters from this request are set before the run starts, and the result is read back
		// from the same listener that was passed in.
		interaction.setInteractionParameters(interactionIdx, compiler.getParametersMap());
		interaction.startInteraction(interactionIdx, command, listener);
		String xml = listener.getActionResult();
		IDocument pDoc = ae.buildDocument();
		// Unlike the get request, a bad result is logged and then rethrown as
		// IllegalStateException, so the failure reaches the caller.
		try
		{
			pDoc.setRootXML(xml);
			rootNode.setLastChildNode(pDoc.getRootTree());
		}
		catch(Exception e)
		{
			logger.warn("Problem parsing interaction response.", e);
			throw new IllegalStateException("Problem parsing interaction response.", e);
		}
	}

	private final void setSID(String sid)
	{
		if(sid == null)
			throw new IllegalArgumentException("sid cannot be null.");

		this.sid = sid;
	}

	private final void setLocation(String location)
	{
		if(location == null)
			throw new IllegalArgumentException("location cannot be null.");

		this.location = location;
	}

	private final void setInteractionStr(String interactionStr)
	{
		if(interactionStr == null)
			throw new IllegalArgumentException("interactionStr cannot be null.");

		this.interactionStr = interactionStr;
	}

	/**
	 * Unlike the other setters this accepts null, and a missing command stays null when passed to
	 * startInteraction.
	 */
	private final void setCommand(String command)
	{
		this.command = command;
	}

	private final void setInteractionNode(INode interactionNode)
	{
		if(interactionNode == null)
			throw new IllegalArgumentException("Interaction cannot be null.");

		// The node is snipped before being kept; buildRUNINTERACTION later makes it the root tree
		// of a separate document.
		interactionNode.snipNode();
		this.interactionNode = interactionNode;
	}

	private final void getInteraction()
	{
		// A null lookup result also fails here, since instanceof is false for null.
		IDesignNode designNode = ae.lookup(sid, location);
		if(designNode instanceof IInteraction == false)
			throw new IllegalArgumentException("Node located '" + location + "' doesn't support interaction.");
		interaction = (IInteraction)designNode;
	}

	/**
	 * Takes the first case-sensitive match, so with a list of "start" and "stop", "stop" gives
	 * index 1 and "Stop" throws. The parse step must already have set interactionStr.
	 */
	private final void getInteractionIndex()
	{
		String[] interactions = interaction.getInteractionList();
		if(interactions == null)
			throw new IllegalArgumentException("Node located '" + location + "' has no interaction.");

		interactionIdx = -1;
		for(int i = 0; i < interactions.length; i++)
		{
			if(interactionStr.equals(interactions[i]))
			{
				interactionIdx = i;
				break;
			}
		}

		if(interactionIdx == -1)
			throw new IllegalArgumentException("InteractionStr '" + interactionStr + "' not found.");
	}

	public AEInteractionMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out)
	{
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;

		parse();
		build();
	}
}
