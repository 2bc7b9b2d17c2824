/*
 * Answers component lookups and schema requests for a design node identified by a session id and a
 * component location. parse collects the sid and a Component from the request. build looks up the
 * design node through the AEManager. For a component request it lists the node's properties,
 * interactions and child components. For a schema request it registers request, response, event
 * and reply schemas and returns links to them. Which schema sections appear depends on whether the
 * node is an RPC, service or event node, and sections accumulate when the node is several of
 * these. parse must run first, because both build paths read sid and component.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IRPCNode;
import com.cydetia.adaptersx.ISearchable;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.ContainerUtils;

import java.io.IOException;

/**
 * Implements container visible AE messages.
 */
public class AEComponentMessage implements IAEMessage {

	/**
	 * These fixed root element names are used both inside generated RPC schemas and as the values
	 * of the requestroot and responseroot nodes.
	 */
	private static final String RPC_REQUEST = "AdapterParams";
	private static final String RPC_RESPONSE = "Response";
	
	private AEManager ae;
	private ILogger  logger;
	private int code;
	private IDocument in, out;
	private String sid;
	private Component component;
	
	public void parse() {
		switch (code) {
			case AEMessageFactory.GETCOMPONENT:
			case AEMessageFactory.GETSCHEMA:
				parseGETCOMPONENT(); break;
		}
	}

	public void build() {
		switch (code) {
			case AEMessageFactory.GETCOMPONENT:
				buildGETCOMPONENT(); break;
			case AEMessageFactory.GETSCHEMA: buildGETSCHEMA(); break;
		}
	}
	
	// GETCOMPONENT
	
	private final void parseGETCOMPONENT() {
		INode rootNode = in.getRootTree();
		for (INode childNode = rootNode.getFirstChildNode(); childNode != null; childNode = childNode.getRightNode()) {
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();
			// When an element repeats, the later one overwrites the value taken from the earlier
			// one.
			if (nodeName.equals("sid")) {
				setSID(nodeValue);
			} else if (nodeName.equals("component")) {
				setComponent(childNode);
			}
		}
	}
	
	private final void buildGETCOMPONENT() {
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);

		IDesignNode designNode = ae.lookup(sid, component.location);
		// The sid is echoed back as the first child of the response root.
		ContainerUtils.attachNewNode(out, rootNode, "sid", sid);

		// Properties come back as XML text and are parsed into a separate document, whose root is
		// appended to the response.
		String properties = designNode.properties();
		if (null != properties) {
			IDocument pDoc = ae.buildDocument();
			try {
				pDoc.setRootXML(properties);
				rootNode.setLastChildNode(pDoc.getRootTree());
			} catch (Exception e) {
				// A properties parse failure is only logged as a warning, and the response is
				// still built without them.
				logger.warn("Problem parsing properties.", e);
			}
		}

		if (designNode instanceof IInteraction) {
			String[] interactions = ((IInteraction)designNode).getInteractionList();
			if (null != interactions) {
				for (int i = 0; i < interactions.length; i++) {
					ContainerUtils.attachNewNode(out, rootNode, "interactionstr", interactions[i]);
				}
			}
		}
		
		String searchSpec = component.searchSpec;
		IDesignNode[] components = null;
		// The search spec is used only when the node supports searching; otherwise, or when no
		// spec was given, the node's direct children are listed.
		if (designNode instanceof ISearchable && null != searchSpec) {
			components = ((ISearchable)designNode).find(searchSpec);
		} else {
			components = designNode.children();
		}
		if (null != components) {
			for (int i = 0; i < components.length; i++) {
				INode node1 = ContainerUtils.attachNewNode(out, rootNode, "component");
				// Component.assign writes each child design node's details onto its new
				// "component" node under the response root.
				Component.assign(node1, components[i]);
			}
		}
	}

	/**
	 * The link name is the node name, an underscore, the type, the hash code of the node's
	 * location and ".xml"; for example name "Orders", type "request" and a location hashing to 42
	 * give "Orders_request42.xml", while a negative hash keeps its minus sign.
	 */
	private final void setSchemaLink(IDesignNode designNode,String type, String schema, INode node) {
		StringBuffer sb = new StringBuffer();
		sb.append(designNode.name());
		sb.append('_');
		sb.append(type);
		sb.append(designNode.location().hashCode());
		sb.append(".xml");
		String name = sb.toString();
		try {
			node.setValue(ae.getSchemaLink(sid, name, schema));
		} catch (IOException ioe) {
			// The IOException is logged with its original cause, then rethrown as an unchecked
			// exception carrying only its message.
			IllegalStateException e = new IllegalStateException(new StringBuffer()
				.append("Problem getting schema link: ").append(ioe.getMessage()).toString());
			logger.error(e.getMessage(), ioe);
			throw e;
		}
	}
	
	private final void buildGETSCHEMA() {
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);
		IDesignNode designNode = ae.lookup(sid, component.location);

		INode s = null;

		// A node that is RPC but not service gets both schemas generated from its parameter
		// descriptions, with the fixed roots AdapterParams and Response.
		if (designNode instanceof IRPCNode && !(designNode instanceof IServiceNode)) {
			logger.info("component is IRPCNode only");
			IRPCNode rn = (IRPCNode)designNode;
			String schema = genSchemaForRPCNode(rn.inParametersDescription(),true);
			ContainerUtils.attachNewNode(out,rootNode,"requestroot",RPC_REQUEST);
			s = ContainerUtils.attachNewNode(out, rootNode, "request");
			setSchemaLink(designNode, "request", schema, s);
			schema = genSchemaForRPCNode(rn.outParametersDescription(),false);
			ContainerUtils.attachNewNode(out,rootNode,"responseroot",RPC_RESPONSE);
			s = ContainerUtils.attachNewNode(out, rootNode, "response");
			setSchemaLink(designNode, "response", schema, s);
		}

		if (designNode instanceof IServiceNode) {
			IServiceNode sn = (IServiceNode)designNode;
			String schema = sn.requestSchema();
			// When the node is also an RPC node, the request schema is generated from its input
			// parameters instead of taken from requestSchema; the response schema still comes from
			// responseSchema.
			if (designNode instanceof IRPCNode) {
				logger.info("component is IRPCNode and IServiceNode.");
				schema = genSchemaForRPCNode(((IRPCNode)designNode).inParametersDescription(),true);
			}
			if (schema != null) {
				ContainerUtils.attachNewNode(out, rootNode, "requestroot", sn.requestRoot());
				s = ContainerUtils.attachNewNode(out, rootNode, "request");
				setSchemaLink(designNode, "request", schema, s);
			}
			schema = sn.responseSchema();
			if (schema != null) {
				ContainerUtils.attachNewNode(out, rootNode, "responseroot", sn.responseRoot());
				s = ContainerUtils.attachNewNode(out, rootNode, "response");
				setSchemaLink(designNode, "response", schema, s);
			}
		}
		if (designNode instanceof IEventNode) {
			IEventNode en = (IEventNode)designNode;
			String schema = en.eventSchema();
			INode e = null;
			if (schema != null) {
				ContainerUtils.attachNewNode(out, rootNode, "eventroot", en.eventRoot());
				e = ContainerUtils.attachNewNode(out, rootNode, "event");
				setSchemaLink(designNode, "event", schema, e);
			}
			schema = en.replySchema();
			// A reply section needs both a reply root and a reply schema, whereas an event section
			// needs only the event schema.
			if ((en.replyRoot() != null) && (schema != null)) {
				ContainerUtils.attachNewNode(out, rootNode, "eventreplyroot", en.replyRoot());
				e = ContainerUtils.attachNewNode(out, rootNode, "eventreply");
				setSchemaLink(designNode, "reply", schema, e);
			}
		}
	}

	/**
	 * Generate schema for RpcNodes.
	 * @param parmString IRPCNode's in/outParametersDescription string.
	 * @param isrequest True if this is for a request parameters,
	 * false for the response parameters.
	 * @return Schema document as a String.
	 */
	private final String genSchemaForRPCNode(String parmString, boolean isrequest) {

		IDocument doc = null;
		try {
			doc = ae.buildDocument();
			doc.setRootXML(parmString);
		} catch (Exception e) {
			// The original parse exception is not kept; only the raw parameter text appears in the
			// message.
			throw new IllegalArgumentException(new StringBuffer().append("Couldn't parse :")
				.append(parmString).append(":.").toString());
		}
		INode pNode = doc.getRootTree();

		String ns = null;
		String root = null;
		if (isrequest) {
			root = RPC_REQUEST;
		} else {
			root = RPC_RESPONSE;
		}

		//Create XML Schema internal representation of the new RcpNode.
		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		sb.append(new StringBuffer().append("<xsd:element name=\"").append(root).append("\">")
			.toString());
		sb.append("<xsd:complexType>");
		// Each child of the parameters root becomes one sequence element named after the child and
		// typed "xsd:" plus its type attribute; for example <params><id type="int"/></params>
		// yields <xsd:element name="id" type="xsd:int"/>.
		INode cNode = pNode.getFirstChildNode();
		// With no parameters the sequence is left out, and the complex type holds only the
		// location attribute.
		if (cNode != null) {
			sb.append("<xsd:sequence>");
		  	for (; cNode != null;) {
				sb.append(new StringBuffer().append("<xsd:element name=\"").append(cNode.getName())
					.append("\" type=\"xsd:").append(cNode.getAttribute("type")).append("\"/>")
					.toString());
				cNode = cNode.getRightNode();
			}
			sb.append("</xsd:sequence>");
		}
		// The location attribute is fixed to the requested component's location, so the schema is
		// tied to that one component.
		sb.append(new StringBuffer()
			.append("<xsd:attribute name=\"location\" type=\"xsd:string\" use=\"optional\" fixed=\"")
			.append(component.location).append("\"/>").toString());
		sb.append("</xsd:complexType>");
		sb.append("</xsd:element>");
		sb.append("</xsd:schema>");
		
		return sb.toString();// return xsd document string.
	}

	// PARSE METHODS
	
	private final void setSID(String sid) {
		if (sid == null) throw new IllegalArgumentException("SID cannot be null.");
		this.sid = sid;
	}

	private final void setComponent(INode componentNode) {
		component = new Component(componentNode);
	}

	public AEComponentMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out) {
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;
		parse();
		build();
	}

}
