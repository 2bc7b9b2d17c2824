/*
 * Answers the GETIBSEINTEGRATION request by reading a session id from the request document and
 * passing it to the AEManager. The root of the document the AEManager returns becomes the response
 * root. Other codes leave the response untouched. The constructor runs parse before build, because
 * build reads sid.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;

/**
 * Implements container visible AE messages.
 */
public class AEIBSEIntegrationMessage implements IAEMessage {

	private AEManager ae;
	private ILogger logger;
	private int code;
	private IDocument in, out;
	private String sid;

	public void parse() {
		switch (code) {
			case AEMessageFactory.GETIBSEINTEGRATION:
				parseGETIBSEINTEGRATION(); break;
		}
	}

	public void build() {
		switch (code) {
			case AEMessageFactory.GETIBSEINTEGRATION:
				buildGETIBSEINTEGRATION(); break;
		}
	}

	// GETIBSEINTEGRATION

	private final void parseGETIBSEINTEGRATION() {
		INode rootNode = in.getRootTree();
		for (INode childNode = rootNode.getFirstChildNode(); childNode != null; childNode = childNode.getRightNode()) {
			String nodeName = childNode.getName();
			String nodeValue = childNode.getValue();
			// A repeated sid element overwrites the value taken from the earlier one.
			if (nodeName.equals("sid")) {
				setSID(nodeValue);
			}
		}
	}

	// GETIBSEINTEGRATION

	private final void buildGETIBSEINTEGRATION() {
		IDocument ibseDoc = ae.getIbseIntegration(sid);
		// Unlike the other messages, no "Response" root is created here; the response root is
		// whatever root getIbseIntegration returns for this sid.
		out.setRootTree(ibseDoc.getRootTree());
	}

	// PARSE ROUTINES

	private final void setSID(String sid) {
		if (sid == null) throw new IllegalArgumentException("SID cannot be null.");
		this.sid = sid;
	}

	public AEIBSEIntegrationMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out) {
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;
		parse();
		build();
	}

}
