/*
 * Holds one port read from a descriptor node. create reads the target, name, disposition,
 * description and schemalink children, each null when the child is absent, and keeps the node.
 * getDescriptor sets that node as the root of a caller's document. Ports sort by target and then
 * by name, and the target is skipped when either side lacks one.
 */
package com.melnero.af.container.ae;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;

public class PortInfo implements Comparable {
	public final String target, name;
	private String disposition, description, schemalink;
	private INode descriptorNode;
	
	public static PortInfo create(INode portNode) {
		String target = getChildValue(portNode, "target");
		String name = getChildValue(portNode, "name");
		String disposition = getChildValue(portNode, "disposition");
		
		PortInfo port = new PortInfo(target, name, disposition);
		port.setDescription(getChildValue(portNode, "description"));
		port.setSchemalink(getChildValue(portNode, "schemalink"));
		port.descriptorNode = portNode;
		return port;
	}
	
	private static final String getChildValue(INode parentNode, String name) {
		INode node = parentNode.findChildByName(name);
		if (node == null)
			return null;
		else
			return node.getValue();
	}
		
	public String toString() {
		// Missing parts print as null, for example "null.in.null".
		return new StringBuffer().append(target).append('.').append(name).append('.').append(description).toString();
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setSchemalink(String schemalink) {
		this.schemalink = schemalink;
	}

	public String getSchemalink() {
		return schemalink;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public INode getDescriptorNode() {
		return descriptorNode;
	}

	/**
	 * Calls setRootTree on the passed document and returns that same document.
	 */
	public IDocument getDescriptor(IDocument doc) {
		doc.setRootTree(descriptorNode);
		return doc;
	}

	/**
	 * Equal targets and names give 0. A null name on either side throws NullPointerException from
	 * String.compareTo.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof PortInfo))
			throw new IllegalArgumentException("Passed object is not of type PortInfo. " + o); 
		
		int diff;
		PortInfo po = (PortInfo)o;
		if (target != null && po.target != null)
			if ((diff = target.compareTo(po.target)) != 0)
				return diff;
		
		if ((diff = name.compareTo(po.name)) != 0)
			return diff;
		
		return diff;
	}
		
	PortInfo (String target, String name, String disposition) {
		this.target = target;
		this.name = name;
		this.disposition = disposition;
	}
}
