/*
 * Reads and writes the port configuration document. createConfigurationDocument copies
 * description, disposition and an optional schemalink from a descriptor node into a document
 * rooted at port. The constructor parses such a document into fields straight away and rejects it
 * when the root is not port or disposition is missing. The getters serve the parsed values, and
 * getDescriptor rebuilds them into a fresh document together with the adapter and config names
 * passed in.
 */
package com.melnero.af.container.port;

import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;

public class PortConfiguration {

	private IWAFContainer iwaf;
	private IDocument doc;
	private ILogger logger;
	
	private String description;
	private String disposition;
	private String schemalink;
	
	/**
	 * Description goes in as an attribute of port, which is where parseConfiguration reads it
	 * back; the descriptor must have a disposition child, since its value is read without a null
	 * check.
	 */
	public static void createConfigurationDocument(IDocument doc, INode descriptor) {
		final INode portNode = doc.createNode("port");
		doc.setRootTree(portNode);
		INode node = descriptor.findChildByName("description");
		if (node != null) portNode.setAttribute("description", node.getValue());
		
		node = descriptor.findChildByName("disposition");
		ContainerUtils.attachNewNode(doc,portNode,"disposition", node.getValue());
		
		node = descriptor.findChildByName("schemalink");
		if (node != null)
			ContainerUtils.attachNewNode(doc,portNode,"schemalink", node.getValue());
		
	}
	
	public String getDisposition() {
		return disposition;
	}
	
	public String getListenerClass() {
		return schemalink;
	}
	
	public String getDescription() {
		return (description != null) ? description : "not available";
	}
	
	/**
	 * The document is built by the container rather than reusing the parsed one, and its children
	 * come out as name, description, target, schemalink only when set, then disposition.
	 */
	public IDocument getDescriptor(String adapter, String config) {
		final IDocument doc = iwaf.buildDocument();
		final INode portNode = doc.createNode("port");
		doc.setRootTree(portNode);
		ContainerUtils.attachNewNode(doc,portNode,"name",config);
		ContainerUtils.attachNewNode(doc,portNode,"description",description);
		ContainerUtils.attachNewNode(doc,portNode,"target",adapter);
		if (schemalink != null)
			ContainerUtils.attachNewNode(doc,portNode,"schemalink",schemalink);
		ContainerUtils.attachNewNode(doc,portNode,"disposition",disposition);
		return doc;
	}
	
	public void destroy() {
		
	}
	
	private final void parseConfiguration() {
		final INode rootNode = doc.getRootTree();
		
		if (!rootNode.getName().equals("port"))
			throw new IllegalArgumentException("Invalid config file. Root tag is not port.");
		// What do we have
		description = rootNode.getAttribute("description");
		// Needed
		INode dispNode = rootNode.findNodeByName("disposition");
		if (dispNode == null)
			throw new IllegalArgumentException("Invalid config file. disposition not available.");
		disposition = dispNode.getValue();
		// Optional
		INode schemaNode = rootNode.findNodeByName("schemalink");
		if (schemaNode != null)
			schemalink = schemaNode.getValue();
	}
	
	/**
	 * Fields are assigned before parsing because parseConfiguration reads doc, and an invalid
	 * document makes construction throw IllegalArgumentException.
	 */
	public PortConfiguration(IWAFContainer iwaf, IDocument doc, ILogger logger) {
		this.iwaf = iwaf;
		this.doc = doc;
		this.logger = logger;
		
		parseConfiguration();
		
	}

}
