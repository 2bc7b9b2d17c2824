/*
 * Builds the answer to an adapter-information request as soon as it is constructed. parse reads an
 * optional adapter target from the first child of the request root. build then writes one
 * "adapter" entry under the response root, either for that target or for every adapter the
 * AEManager reports when no target was given. Each entry joins the adapter's info attributes, its
 * design descriptor and its channel descriptors. Adapters without a design descriptor are left out
 * of the response.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.ContainerUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Implements container visible AE messages.
 */
public class AEAdapterMessage implements IAEMessage {

	private AEManager ae;
	private ILogger logger;
	private int code;
	private IDocument in, out;
	/**
	 * Null when the request root has no child; build reads that as "list every available adapter".
	 */
	private String reqTarget;

	private final void parse() {
		INode rootNode = in.getRootTree();
		INode targetNode = rootNode.getFirstChildNode();
		if (targetNode != null) {
			reqTarget = targetNode.getValue();
			logger.debug(new StringBuffer("GETADAPTERINFO: target is '").append(reqTarget).append("'.").toString());
		}
	}

	private final void build() {
		String[] adapters = new String[] {reqTarget};
		// The response root is the operation name at index code in OPERATIONS with "Response"
		// appended, so code must be a valid index into that array.
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);

		if (null == reqTarget) adapters = ae.getAvailableAdapterNames();
		for (int i = 0; i < adapters.length; i++) {
			logger.debug(new StringBuffer("GETADAPTERINFO: looking for design adapter in '").append(adapters[i]).append("'.").toString());
			addAdapter(adapters[i]);
		}
	}

	/**
	 * Children of each adapter node appear in this order: target, description, design descriptor,
	 * each channel descriptor, then version, label and build.
	 */
	private final void addAdapter(String adapterName) {
		int descriptorCounter = 0;
		
		INode rootNode = out.getRootTree();
		INode adapterInfoNode = out.createNode("adapterInfo");
		// getAdapterInfo fills adapterInfoNode; only its attributes are read below, and the node
		// itself is never attached to the response.
		ae.getAdapterInfo(adapterName, adapterInfoNode);
		
		INode adapterNode = out.createNode("adapter");
		ContainerUtils.attachNewNode(out, adapterNode, "target", adapterName);
		INode descriptionNode = ContainerUtils.attachNewNode(out, adapterNode, "description", adapterInfoNode.getAttribute("description"));
		// The freshly attached description node is passed along, and a null result means the
		// adapter has no design-time part and is skipped.
		INode designDescriptor = ae.getDesignAdapterDescriptor(adapterName, descriptionNode);
		
		if (null != designDescriptor) {
			descriptorCounter++;
			adapterNode.setLastChildNode(designDescriptor);
	
			List channels = ae.getChannelsDescriptor(adapterName);
			for (Iterator i = channels.iterator(); i.hasNext(); ) {
				descriptorCounter++;
				INode channelNode = (INode) i.next();
				adapterNode.setLastChildNode(channelNode);
			}
	
			ContainerUtils.attachNewNode(out, adapterNode, "version", adapterInfoNode.getAttribute("version"));
			ContainerUtils.attachNewNode(out, adapterNode, "label", adapterInfoNode.getAttribute("label"));
			ContainerUtils.attachNewNode(out, adapterNode, "build", adapterInfoNode.getAttribute("build"));
	
			if (descriptorCounter > 0) {
				rootNode.setLastChildNode(adapterNode);
			}
		} else {
			logger.debug(new StringBuffer("GETADAPTERINFO: Skipping adapter '").append(adapterName).append("' because has not design time.").toString());
		}
	}

	public AEAdapterMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out) {
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;
		// parse must run before build, because build reads reqTarget.
		parse();
		build();
	}

}
