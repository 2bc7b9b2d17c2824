/*
 * Holds one adapter target: adapter name, configuration name, description, an optional TargetID, a
 * descriptor document and a removed flag. getTargetNode builds a "target" node from that document
 * with tid, target, name and description children. It then adds the document's root tree as the
 * node's last child, so setDescriptor must be called first. removed only sets the flag, and
 * nothing here clears it.
 */
package com.melnero.af.container.ae;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.container.ContainerUtils;

public class TargetInfo {
	private TargetID targetID;
	private String adapterName, adapterConfig, description;
	private IDocument descriptor;
	private boolean removed;
	
	public INode getTargetNode(){
		INode targetNode = descriptor.createNode("target");
		// String.valueOf writes "null" when no TargetID has been set, instead of failing.
		ContainerUtils.attachNewNode(descriptor, targetNode, "tid", String.valueOf(targetID));
		ContainerUtils.attachNewNode(descriptor, targetNode, "target", adapterName);
		ContainerUtils.attachNewNode(descriptor, targetNode, "name", adapterConfig);
		ContainerUtils.attachNewNode(descriptor, targetNode, "description", description);
		targetNode.setLastChildNode(descriptor.getRootTree());
		return targetNode;
	}
	
	public String toString() {
		return new StringBuffer().append(adapterName).append('.').append(adapterConfig).append('.').append(description).toString(); 
	}
	
	public void setDescriptor(IDocument document){
		descriptor = document;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setTargetID(TargetID tid) {
		targetID = tid;
	}
	
	public void removed() {
		removed = true;
	}
	
	public String getAdapterConfig() {
		return adapterConfig;
	}
	
	public String getAdapterName() {
		return adapterName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public IDocument getDescriptor() {
		return descriptor;
	}
	
	/**
	 * Throws NullPointerException until setDescriptor has been called, as getTargetNode does.
	 */
	public INode getDescriptorNode() {
		return descriptor.getRootTree();
	}
	
	public TargetID getTargetID(){
		return targetID;
	}
	
	public boolean isRemoved() {
		return removed;
	}
	
	public TargetInfo(String adapterName, String adapterConfig, String description) {
		this.adapterName 	= adapterName;
		this.adapterConfig 	= adapterConfig;
		this.description 	= description;
	}
	
	public TargetInfo(TargetID targetID, String adapterName, String adapterConfig, String description) {
		this (adapterName, adapterConfig, description);
		this.targetID = targetID;
	}

}
