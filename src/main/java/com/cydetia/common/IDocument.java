package com.cydetia.common;

import java.io.InputStream;

/**
 * Interface that provides generic access to data passed to and from the driver.
 * Though this interface is generic, it does includes support for document
 * services that have become the <i>de facto</i> standard within the
 * integration space. Nonetheless, implementations of this interface may support
 * only a subset of the complete interface. An exception will be thrown when the
 * interface methods are called and the underlying implementation does not
 * set/return useful objects.
 */

public interface IDocument {

	/**
	 * Returns the document's root tree node. This is a combination
	 * of both the tree and node concepts.  Being a root tree, it has
	 * some extra functionality not found in the node based interface.
	 * <br>If there is no tree, this method returns
	 * null. To set or change the rootTree document, use the
	 * <code>setRootTree</code> method.
	 * @return the root tree node of this document, which may be null
	 */

	INode getRootTree();

	/**
	 * Sets or changes the root tree for this document.  This method
	 * is generally used to reset the tree when someone has completely
	 * create the tree from another source. The
	 * <code>setRootXML</code> method also sets the root tree.
	 * @param node the replacement rootTree node for this document
	 * @see #getRootTree
	 * @see #setRootXML(java.lang.String)
	 */

	void setRootTree(INode node);

	/**
	 * Gets the oh-so-popular XML String from this document.
	 * @return the String containing the XML of this document or null if none found
	 */

	String getRootXML();

	/**
	 * Sets the document's root tree to the parsed XML contained in the <code>xml</code> String.
	 * @param xml the root tree will be created from this parameter
	 * @throws Exception if there is a problem parsing the <code>xml</code> String
	 */

	void setRootXML(String xml) throws Exception;

	/**
	 * Sets (actually replaces) the document's root tree to the parsed XML contained in the <code>InputStream</code>.
	 * @param source the root tree will be created from this parameter
	 * @throws Exception if there is a problem parsing the <code>InputStream</code>
	 */

	void setRootXML(InputStream source) throws Exception;

	/**
	 * Raw binary content of the document, kept apart from its XML tree.
	 */
	byte[] getBytes();
	void setBytes(byte[] value);

	/**
	 * Character content of the document, kept apart from both the bytes and the XML tree.
	 */
	char[] getChars();
	void setChars(char[] value);

	/**
	 * Creates a node belonging to this document; it is not placed into the tree until it is
	 * attached.
	 */
	INode createNode(String name);
}
