/*
 * Handles the channel operations chosen by code: setting or reading channel definitions, and
 * starting, stopping or querying channels. The constructor creates the lists and stores its
 * collaborators. It then runs parse, which reads the request document into fields and lists, and
 * build, which calls the AEManager and fills the response document. Each build step gives the
 * response a root named after the operation with "Response" appended. Codes not handled by a
 * switch produce no parse or build work and leave the response document untouched.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements container visible AE messages.
 */
public class AEChannelMessage implements IAEMessage {

	private AEManager ae;
	private ILogger   logger;
	private int       code;
	private IDocument in, out;
	private TargetID  tid;
	private String    action;
	private String    target;
	private String    name;
	private String    description;
	private INode     descriptor;
	/**
	 * portList holds the port values read by parseSETCHANNELINFO; channelList holds the channel
	 * names read for start, stop and status requests.
	 */
	private List      portList, dispositionList, channelList;

	public void parse() {
		switch (code) {
			case AEMessageFactory.SETCHANNELINFO: parseSETCHANNELINFO(); break;
			case AEMessageFactory.GETCHANNELINFO: parseGETCHANNELINFO(); break;
			case AEMessageFactory.STARTCHANNEL:
			case AEMessageFactory.STOPCHANNEL:
			case AEMessageFactory.GETCHANNELSTATUS:
				parseSTARTSTOPSTATUSCHANNEL();
				break;
		}
	}

	/**
	 * STARTCHANNEL and GETCHANNELSTATUS share the status step: STARTCHANNEL falls through after starting channels.
	 */
	public void build() {
		switch (code) {
			case AEMessageFactory.SETCHANNELINFO: buildSETCHANNELINFO(); break;
			case AEMessageFactory.GETCHANNELINFO: buildGETCHANNELINFO(); break;
			// starting a channel also reports its status
			case AEMessageFactory.STARTCHANNEL: buildSTARTCHANNEL();
			// After the start case falls through, buildGETCHANNELSTATUS sets a new root, so the
			// start response ends up carrying the status of the first listed channel.
			case AEMessageFactory.GETCHANNELSTATUS: buildGETCHANNELSTATUS(); break; 
			case AEMessageFactory.STOPCHANNEL: buildSTOPCHANNEL(); break;
		}
	}
	
	// GETCHANNELINFO
	
	private final void parseGETCHANNELINFO() {
		action = AEMessageFactory.ACTIONS[1];
		
		INode rootNode = in.getRootTree();
		for (INode childNode = rootNode.getFirstChildNode(); childNode != null; childNode = childNode.getRightNode()) {
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();
			if (nodeName.equals("target")) {
				setTarget(nodeValue);
			}
		}
	}
	
	// SETCHANNELINFO
	
	private final void parseSETCHANNELINFO() {
		// Used when the request has no action element; ACTIONS[1] leads to updateChannelInfo in
		// buildSETCHANNELINFO.
		action = AEMessageFactory.ACTIONS[1]; // default

		INode rootNode = in.getRootTree();
		INode childNode = rootNode.getFirstChildNode();
		INode descriptorNode = null;
		// Unlike the other parse methods, this reads the children of the root's first child, one
		// level deeper; a request root with no child leaves childNode null before this call.
		for (childNode = childNode.getFirstChildNode(); childNode != null; childNode = childNode.getRightNode()) {
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();
			if (nodeName.equals("action")) {
				setAction(nodeValue);
			} else if (nodeName.equals("target")) {
				setTarget(nodeValue);
			} else if (nodeName.equals("name")) {
				setName(nodeValue);
			} else if (nodeName.equals("description")) {
				setDescription(nodeValue);
			} else if (nodeName.equals("descriptor")) {
				// The descriptor is remembered here and snipped out after the loop, so the loop
				// can continue from it.
				descriptorNode = childNode;
			} else if (nodeName.equals("port")) {
				// Ports are kept as their text values, in document order; a repeated port element
				// adds a repeated entry.
				portList.add(nodeValue);
			}
		}
		if (descriptorNode != null) setDescriptor(descriptorNode);
	}

	private final void parseSTARTSTOPSTATUSCHANNEL() {
		INode rootNode = in.getRootTree();
		for (INode childNode = rootNode.getFirstChildNode(); childNode != null; childNode = childNode.getRightNode()) {
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();
			if (nodeName.equals("channelname") || nodeName.equals("channel")) {
				channelList.add(nodeValue);
			}
		}

		// A start, stop or status request needs at least one "channelname" or "channel" element;
		// otherwise an IllegalStateException naming the operation is thrown during construction.
		if (channelList.size() <= 0) throw new IllegalStateException(new StringBuffer()
			.append(AEMessageFactory.OPERATIONS[code]).append(" didn't provide channel name.").toString());
	}

	// SETCHANNELINFO
	
	private final void buildSETCHANNELINFO() {
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);

		ChannelInfo channelObject = new ChannelInfo(target, name, description);
		
		// ACTIONS[0] creates and ACTIONS[1] updates the channel, both carrying the descriptor
		// document and the port list; ACTIONS[2] removes it using only target, name and
		// description; any other action accepted by setAction throws below.
		if (action.equals(AEMessageFactory.ACTIONS[0]) ||
			action.equals(AEMessageFactory.ACTIONS[1])) {
			// The descriptor node snipped out during parse becomes the root of a fresh document
			// built by the AEManager.
			IDocument descriptorDoc = ae.buildDocument();
			descriptorDoc.setRootTree(descriptor);
			channelObject.setDescriptor(descriptorDoc);
			channelObject.setPortList(portList);
			if (action.equals(AEMessageFactory.ACTIONS[0])) ae.createChannelInfo(channelObject);
			if (action.equals(AEMessageFactory.ACTIONS[1])) ae.updateChannelInfo(channelObject);
		} else if (action.equals(AEMessageFactory.ACTIONS[2])) {
			ae.removeChannelInfo(channelObject);
		} else {
			throw new IllegalArgumentException(new StringBuffer("Action '").append(action).append("' not yet supported.").toString());
		}
	}

	private final void buildGETCHANNELINFO() {
		// Each ChannelInfo returned for the target adds its node as a child of the response root,
		// in the order returned; an empty array gives an empty root.
		ChannelInfo[] channels = ae.listChannelInfo(target);
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);
		for (int i = 0; i < channels.length; i++) {
			rootNode.setLastChildNode(channels[i].getChannelNode());
		}
	}

	private final void buildSTARTCHANNEL() {
		int c = channelList.size();
		for (int i = 0; i < c; i++) {
			// Channels are started one by one in list order, and the first argument is always
			// null.
			ae.startChannel(null, (String)channelList.get(i));
		}
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);
	} 

	private final void buildSTOPCHANNEL() {
		int c = channelList.size();
		for (int i = 0; i < c; i++) {
			ae.stopChannel(null, (String)channelList.get(i));
		}
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);
	} 

	private final void buildGETCHANNELSTATUS() {
		// Only the first entry of channelList is queried; parse guarantees the list holds at least
		// one entry.
		IDocument statusDoc = ae.getChannelStatus(null,(String) channelList.get(0));
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);
		// The status document's root becomes the single child of the response root.
		rootNode.setLastChildNode(statusDoc.getRootTree());
	}

	// PARSE METHODS
	
	private final void setAction(String action) {
		if (action == null) throw new IllegalArgumentException("Action cannot be null.");

		for (int i = 0; i < AEMessageFactory.ACTIONS.length; i++) {
			// Matching ignores case; the known spelling is stored for buildSETCHANNELINFO.
			if (action.equalsIgnoreCase(AEMessageFactory.ACTIONS[i])) {
				this.action = AEMessageFactory.ACTIONS[i];
				logger.debug(new StringBuffer("AEChannelMessage: action is '").append(action).append("'.").toString());
				return;
			}
		}
		// A value matching no ACTIONS entry is rejected during parse, before any AEManager call is
		// made.
		throw new IllegalArgumentException(new StringBuffer("Invalid action '").append(action).append("'.").toString());
	}

	private final void setTarget(String target) {
		if (target == null) throw new IllegalArgumentException("Target cannot be null.");

		this.target = target;
		logger.debug(new StringBuffer("AEChannelMessage: target is '").append(target).append("'.").toString());
	}

	private final void setName(String name) {
		if (name == null) throw new IllegalArgumentException("Name cannot be null.");

		this.name = name;
		logger.debug(new StringBuffer("AEChannelMessage: name is '").append(name).append("'.").toString());
	}

	private final void setDescription(String description) {
		// A missing description is stored as an empty string rather than rejected, unlike target
		// and name.
		if (description == null) description = "";

		this.description = description;
		logger.debug(new StringBuffer("AEChannelMessage: description is '").append(description).append("'.").toString());
	}

	private final void setDescriptor(INode descriptor) {
		if (descriptor == null) throw new IllegalArgumentException("Descriptor cannot be null.");
		// Detaching the descriptor from the request tree lets buildSETCHANNELINFO attach it as the
		// root of another document.
		descriptor.snipNode();
		this.descriptor = descriptor;
	}

	private final void addPort(List portList, INode portNode) {
		if (portNode == null) return;
		portList.add(PortInfo.create(portNode));
	}

	private final void initLists() {
		portList = new ArrayList();
		dispositionList = new ArrayList();
		channelList = new ArrayList();
	}
	
	public AEChannelMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out) {
		// initLists must run before parse, which adds to portList and channelList.
		initLists();
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;
		parse();
		build();
	}

}
