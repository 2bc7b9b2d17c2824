/*
 * Base for tree nodes, giving the node type (TYPE_OTHER until a subclass constructor overwrites
 * it) and the path from the root.
 */
package com.cydetia.lawson.browser.token;

import java.util.LinkedList;

import javax.swing.tree.TreePath;

public abstract class AbstractNode implements INode {
	protected int nodeType;
	
	public int getNodeType() {
		return nodeType;
	}
	
	public TreePath getTreePath() {
		LinkedList nodePath = new LinkedList();
		INode node = this;
		do {
		  // Prepending while walking up puts the root first, so a field under a group under a form
		  // gives [form, group, field].
		  nodePath.add(0, node);
		  node = node.getParent();
		} while(node != null);
		Object[] o = nodePath.toArray();
		return new TreePath(o);
	}

	private final void initNodeType() {
		nodeType = TYPE_OTHER;
	}
	
	public AbstractNode() {
		initNodeType();
	}
}
