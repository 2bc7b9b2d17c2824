package com.cydetia.common;

import java.util.Iterator;
import java.util.List;

/**
 * Interface that provides access to the IxView tree. An IxView tree is a
 * heirachical representation of an XML document. A tree consists of nodes,
 * each node represents an XML element. This interface also provides some
 * XPath-lite functionality for finding and navigating the nodes of the tree
 * and handles the mechanics of converting an XML text document to its
 * tree (DOM), and serializing the tree back to its XML text form version. The
 * underlying implementatin may use DOM, JDOM or other representations.
 */

public interface INode {

	/**
	 * Returns the name of this node.
	 * @return name the name of the node, or null if it has no name
	*/

	public String getName();

	/**
	 * Returns the value of this node.
	 * <p>
	 * Some node implementations, such as Attribute or Text Nodes, have values.
	 * @return the value of this node expressed as a String
	 */

	public String getValue();

	/**
	 * Sets the value of this node.
	 * <p>
	 * Only some node implementations, such as Attribute or Text Nodes,
	 * allow their values to be changed.
	 * @param value the new value for this node
	 */

	public void setValue(String value);

	/**
	 * Lookup the attribute <code>name</code> from this nodes attribute set.
	 * @param name 	the name of the attribute to be found.
	 * @return The attribute's value or null if there is no
	 * 				such attribute, and the default value has not
	 * 				been specified on the DTD or schema.
	 */

	public String getAttribute(String name);

	/**
	 * Change a regular attribute's value. If the attribute does not
	 * already exist for the element as an explicitly set value then
	 * a new attribute is created.
	 * @param name attribute name
	 * @param value new attribute vaule
	 */

	public void setAttribute(String name, String value);

	/**
	 * Gets a list of child nodes with the specified name under this element.
	 * @param name The name of the element(s) being looked for, null gets all nodes.
	 * @return A ArrayList object containing the matching elements or null for no match.
	 */

	public List getAllChildren(String name);

	/**
	 * Returns the XML of this node.
	 * @return the node XML as a string.
	 */

	String snipNode();

	/**
	 * Returns the child node specified by name.
	 * <p>
	 * Currently supports very simple name querying.
	 * @param name the name of the child node to find
	 * @return the child node that matches <code>name</code>
	 * or null if no such node can be found
	 */

	public INode findChildByName(String name);

	/**
	 * Get the parent node.
	 * @return returnNode the parenet or null if none.
	*/

	public INode getParentNode();

	/**
	 * Get the first child with this name. Search from
	 * the first child down to the last child.
	 * @return The node or null.
	*/

	public INode getFirstChildNode();

	/**
	 * Get the last child with this name. Search from
	 * the last child up to the first child.
	 * @return The node or null.
	*/

	public INode getLastChildNode();

	/**
	 * Sets the first child of this node. This is the first node
	 * inside the current node.
	 * @param node the proposed first child for this node
	 * @see #getFirstChildNode
	 * @see #setLastChildNode
	 * @see #getLastChildNode
	 */

	public void setFirstChildNode(INode node);

	/**
	 * Sets the last child of this node. This is the last node inside
	 * the current node.
	 * @param node the proposed last child for this node
	 * @see #getLastChildNode
	 * @see #setFirstChildNode
	 * @see #getFirstChildNode
	 */

	public void setLastChildNode(INode node);

	/**
	 * @return the Returns the rightNode.
	 */

	public INode getRightNode();

	/**
	 * Returns the previous node at the same level as this node.
	 * @return the node to the left of this node
	 */

	public INode getLeftNode();

	/**
	 * Replace the node with the newnode for the repository.
	 * @param inNode node used to replace current node
	*/

	public void replace(INode inNode);

	/**
	 * Find the entity specified by prefix:name.
	 * @param name The name of the element or can contain a prefix.
	 * @return The element if found or nul if not found.
	*/

	public INode findNodeByName(String name);

	/**
	 * Find the nNth element. The index is one based.
	 * So the first child is not zero as per some programming conventions.
	 * Compare with the getFirstChildNode for the zeros.
	 * @param index The index position to be checked, 
	 * first element starts with 1 not 0.
	 * @return The node or null.
	 */

	public INode getNthChildNode(int index);

	/**
	 * This is used when the prefix is not known.
	 * This is provided mainly to support VB applications
	 * where the xml namespace is not known.
	 * @param name name of the node to lookup
	 * @return The node or null.
	 */

	public INode findByNameIgnoreCase(String name);

	/**
	 * Find nodes whose name matches this one. If not found, return null.
	 * @param name node name to find
	 * @param nodes output parameter to which matching nodes are added
	 * @return ArrayList The list of nodes found, or null
	 */

	public List findAllByName(String name, List nodes);

	/**
	 * Removes the prefix portion of the names of all the nodes and
	 * their attributes contained within this node (if any).
	 * Also removes namespace (xmlns) attribute nodes.
	 */

	public void removeNamePrefixes();

	/**
	 * Returns an iterator of attribute names which are defined for
	 * this node.  The iteration should be over <i>all</i> the
	 * attributes, including bean style attributes.  This method
	 * is used to transfer attribute values from one INode tree to another.
	 * @return an iterator for the names of attributes
	 * @see #getAttribute(String)
	 * @see #setAttribute(String, String)
	 * @see #findNodeByName(String)
	 */

	public Iterator getAttributeNames();

	/**
	 * Make a clone of an existing tree and return a new tree.
	 * This method creates the tree aspect of the document and
	 * does not create or modify the metadata aspect of the document.
	 * @return the root node of the replicated tree.
	*/

	public INode cloneTree();

	/**
	 * Find nodes whose name matches the end of this one. If not found, return null.
	 * It assumes that the name is not a path type name and is a simple name
	 *  like Hello or abc:Hello or :CorelId.
	 * @param name The node name to find test for exists.
	 * @return The found node or null if not found.
	*/

	public INode findNodeByNameEnd (String name);

	/**
	 * Find a node based on a path and return it. If not found, return null.
	 * Very simple form like /a/b/c first node under the root of this tree.
	 * It does handle any / attributes - you should do those manually
	 * or it may fail to handle them correctly right now.
	 * Searches should be case insensitive, but this is not guaranteed.
	 * <br>
	 * 	   this slash this.parent this slash a / the top domain element /b / c / cbe.
	 * <br>
	 * When calling this method, it will search to find the actual node
	 * via a 'find node by name end', and /b becomes a child
	 * of /a, c becomes a child of /, etc as it assumes the root node will have
	 * element names as returned by the findNodeByNameEnd.
	 * @param name The path of the node to be found, which is not allowed to be null.
	 * @return the located node, or null if not found
	 * @see #findAllByName(String, List)
	 * @see #findNodeByNameEnd (String)
	 */

	public INode findNodeByPath(String name);

	/**
	 * Return the path of this node. The path is name of the node which
	 * may have alias translations for some names.
	 *<ul> 
	 *<li><code>.</code> - this - getName().
	 *<li><code>.. </code> - this.parent - getParentNode().getNamne(). If the parent is the document , then this is typically the document object.
	 *<li><code>.././..</code> - this.parent - getParentNode().getNamne(). If the parent is the document , then this is typically the document object.
	 *<li><code>/a/b/c</code> first node under the root of this tree.
	*</ul>
	* @return the path of this node.
	*/

	public String getPath();

	/**
	 * Changes the CDATA state of this node to <code>value</code>.
	 * <p>
	 * This node is only appropriate for value nodes.  On its own,
	 * this method should have no direct side affect in the tree,
	 * but when <code>getXML()</code> is called, the resulting XML
	 * should use the specified  convention.
	 * @param value true makes the value node a CDATA node, false set it back.
	 * @see #isCDATA()
	 */

	public void setCDATA(boolean value);

	/**
	 * Returns true if this node will be represented as a CDATA block
	 * when rendering XML from the Node Tree.
	 * <p>
	 * This node is only appropriate for value nodes.  On its own,
	 * this method should have no direct side affect in the tree,
	 * but when <code>getXML()</code> is called, the resulting XML
	 * should use the specified  convention.
	 * @return true if the node is CDATA
	 * @see #setCDATA(boolean)
	 */

	public boolean isCDATA();

	/**
	 * @return the All Children or null if none find.
	 */

	public List getAllChildren();
}
