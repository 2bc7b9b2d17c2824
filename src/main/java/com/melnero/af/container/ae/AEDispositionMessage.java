/*
 * Answers a disposition listing request. parse reads nothing from the request. build writes one
 * "disposition" node under a response root named after the operation, for each disposition the
 * AEManager returns.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.ContainerUtils;

import java.util.List;

/**
 * Implements container visible AE messages.
 */
public class AEDispositionMessage implements IAEMessage {

	private AEManager ae;
	private ILogger logger;
	private int code;
	private IDocument in, out;
	private String reqTarget;

	private final void parse() {
	}

	private final void build() {
		String[] adapters = new String[] {reqTarget};
		String rootName = new StringBuffer().append(AEMessageFactory.OPERATIONS[code]).append("Response").toString();
		INode rootNode = out.createNode(rootName);		
		out.setRootTree(rootNode);

		List dispositions = ae.getDispositions();
		for (int i = 0; i < dispositions.size(); i++) {
			Disposition disposition = (Disposition) dispositions.get(i);
			INode dispNode = ContainerUtils.attachNewNode(out, rootNode, "disposition");
			// Each node carries the disposition's type, sample and description as attributes, in
			// the order the AEManager lists them; an empty list gives an empty response root.
			dispNode.setAttribute("type", disposition.type);
			dispNode.setAttribute("sample", disposition.sample);
			dispNode.setAttribute("description", disposition.description);
		}
	}

	public AEDispositionMessage(AEManager ae, ILogger logger, int code, IDocument in, IDocument out) {
		this.ae = ae;
		this.logger = logger;
		this.code = code;
		this.in = in;
		this.out = out;
		parse();
		build();
	}

}
