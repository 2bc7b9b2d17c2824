/*
 * Handles a release request. The sid is read from the request root's children, the manager
 * releases it, and the duration it returns is written as a child of the response root.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.ContainerUtils;

public class AEReleaseMessage implements IAEMessage
{
	private AEManager ae;
	private ILogger logger;

	private int code;

	private IDocument in;
	private IDocument out;

	private String sid;

	public void parse()
	{
		switch(code)
		{
			// RELEASETARGET
			case AEMessageFactory.RELEASETARGET:
				parseRELEASETARGET();
				break;

			default:
				break;
		}
	}

	public void build()
	{
		switch(code)
		{
			// RELEASETARGET
			case AEMessageFactory.RELEASETARGET:
				buildRELEASETARGET();
				break;

			default:
				break;
		}
	}

	/**
	 * Only sid children are read. A repeated sid keeps the last value, and a missing one leaves
	 * sid null for the release call.
	 */
	private final void parseRELEASETARGET()
	{
		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		while(childNode != null)
		{
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();

			if(nodeName.equals("sid"))
				setSID(nodeValue);

			childNode = childNode.getRightNode();
		}
	}

	private final void buildRELEASETARGET()
	{
		String rootName = AEMessageFactory.OPERATIONS[code] + "Response";
		INode rootNode = out.createNode(rootName);
		out.setRootTree(rootNode);
		long duration = ae.releaseSID(sid);
		// The long duration is written as decimal text, so 1500 becomes "1500".
		ContainerUtils.attachNewNode(out, rootNode, "duration", String.valueOf(duration));
	}

	private final void setSID(String sid)
	{
		if(sid == null)
			throw new IllegalArgumentException("SID cannot be null.");
		this.sid = sid;
	}

	/**
	 * Parsing and building run during construction. Codes other than release leave both steps
	 * empty.
	 */
	public AEReleaseMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out)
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
