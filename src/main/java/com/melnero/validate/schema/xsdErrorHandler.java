/*
 * Collects schema-validation problems against the nodes of a tree. On a warning, error or fatal
 * error it builds a slash path from the element names in the linked xsdHandler's list and finds
 * that node under the root. It then stores the parser's message, keeping only the first message
 * for each node. Before each document, setroot must be called, since it sets the root and starts a
 * fresh error map. The handler linked through setContentHandler must be the one receiving the
 * parse events, because its list is read at the moment of each error.
 */
package com.melnero.validate.schema;

import com.melnero.util.LocaleStringManager;

import java.util.Map;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class xsdErrorHandler implements ErrorHandler {
	/**
	 * Maps a node to its first message, which is all the handler keeps for that node.
	 */
	private Map xsd_errors;
	private com.melnero.validate.schema.xsdHandler vHandler;
	private com.cydetia.common.INode root;
	private LocaleStringManager lsm; 
	
	public void warning(SAXParseException e) throws SAXException {
		String fullnode = "";
		// The list gives the path to the element being parsed when the problem is reported.
		java.util.ArrayList all = vHandler.getList();
		// An empty list means no element is open, so no node can be named; throwing stops the
		// parse.
		if (all.size() == 0)
			throw new SAXException(lsm.getString("ex.xsd.error") + e);
		// The path includes the root's own name, which findNodeByPath matches against the root
		// itself; for a list [a, b, c] the path is "a/b/c".
		for (int j = 0; j < all.size(); j++)
			fullnode = new StringBuffer().append(fullnode).append((String)all.get(j)).append('/').toString();
		// Drops the trailing slash.
		fullnode = fullnode.substring(0, fullnode.length() - 1);
		com.cydetia.common.INode node = root.findNodeByPath(fullnode);
		// Later problems on the same node are dropped, so the map holds the earliest message for
		// it.
		if (!xsd_errors.containsKey(node)) {
			xsd_errors.put(node, e.getMessage());
		}//end if
	}

	/**
	 * Handled exactly like warning, so the map does not record how severe each problem was.
	 */
	public void error(SAXParseException e) throws SAXException {
		String fullnode = "";
		java.util.ArrayList all = vHandler.getList();
		if (all.size() == 0)
			throw new SAXException(lsm.getString("ex.xsd.error") + e);
		for (int j = 0; j < all.size(); j++)
			fullnode = new StringBuffer().append(fullnode).append((String)all.get(j)).append('/').toString();
		fullnode = fullnode.substring(0, fullnode.length() - 1);
		com.cydetia.common.INode node = root.findNodeByPath(fullnode);
		if (!xsd_errors.containsKey(node)) {
			xsd_errors.put(node, e.getMessage());
		}//end if
	}

	/**
	 * Also records the problem instead of throwing, unless the element list is empty.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		String fullnode = "";
		java.util.ArrayList all = vHandler.getList();
		if (all.size() == 0)
			throw new SAXException(lsm.getString("ex.xsd.error") + e);
		for (int j = 0; j < all.size(); j++)
			fullnode = new StringBuffer().append(fullnode).append((String)all.get(j)).append('/').toString();
		fullnode = fullnode.substring(0, fullnode.length() - 1);
		com.cydetia.common.INode node = root.findNodeByPath(fullnode);
		if (!xsd_errors.containsKey(node)) {
			xsd_errors.put(node, e.getMessage());
		}//end if
	}

	public void setContentHandler(com.melnero.validate.schema.xsdHandler vHandler) {
		this.vHandler = vHandler;
	}

	/**
	 * Resets the error map, so a map obtained earlier keeps the previous document's errors.
	 */
	public void setroot(com.cydetia.common.INode node) {
		root = node;
		// each document gets its own errors
		xsd_errors = new java.util.HashMap();
	}

	/**
	 * Returns the live map, which setroot later replaces rather than clears.
	 */
	public Map get_xsd_errors() {
		return xsd_errors;
	}

	/**
	 * Gives vHandler a default instance, so the fields are set before setContentHandler or setroot
	 * is called.
	 */
	private final void this_() {
		xsd_errors = new java.util.HashMap();
		vHandler = new com.melnero.validate.schema.xsdHandler();
		root = null;
	}

	public xsdErrorHandler(LocaleStringManager lsm) {
		this_();
		this.lsm = lsm;
	}

}
