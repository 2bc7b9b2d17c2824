/*
 * Tree model rooted at a FormNode that hands each query to the INode it is given.
 */
package com.cydetia.lawson.browser.token;

import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.browser.AbstractTreeModel;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Tree model
 */
public class Model extends AbstractTreeModel {
	private JTree tree;
	private INode formNode;
	
	public void show(TreePath path) {
		tree.scrollPathToVisible(path);
	}

	/* This is a root element if the tree
	 */
	public Object getRoot() {
		return formNode;
	}

	public Object getChild(Object parent, int index) {
		INode node = (INode)parent;
		return node.getChild(index);
	}

	public int getChildCount(Object parent) {
		INode node = (INode) parent;
		int count = 0;
		// A node that is not a folder reports zero children without calling list.
		if (node.isFolder()) {
			String[] members = node.list();
			count = members.length;
		}
		return count;
	}

	public int getIndexOfChild(Object parent, Object child) {
		// Matching is by name. With duplicate names the first wins, and an absent name gives -1.
		String childName = ((INode) child).getName();
		String[] memberNames = ((INode) parent).list();
		int result = -1;
		for (int i = 0; i < memberNames.length; i++) {
			if (childName.equals(memberNames[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

	public boolean isLeaf(Object node) {
		return ((INode) node).isLeaf();
	}

	/**
	 * Edits made through the tree are ignored.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public Model(JTree tree, IScreenForm form) {
		super();
		this.tree = tree;
		formNode = new FormNode(form, this);
	}
}
