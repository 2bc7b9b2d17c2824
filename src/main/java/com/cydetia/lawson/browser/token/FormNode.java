/*
 * Root node for one screen form. It is always a folder, with one FormElementNode child per entry
 * of the form's element list.
 */
package com.cydetia.lawson.browser.token;

import com.cydetia.lawson.IScreenFormElement;
import com.cydetia.lawson.api.IScreenForm;

import java.util.List;
import java.util.ListIterator;

import javax.swing.JComponent;

public class FormNode extends AbstractNode {
	/**
	 * Never assigned, so it stays null and getTreePath stops at this node.
	 */
	private INode parent;
	private IScreenForm form;	
	private Model model;
	private String[] list;
	
	public String toString() {
		return this.getName();
	}
	
	public INode getParent() {
		return parent;
	}
	
	public String getName() {
		return form.getName();
	}
	
	public boolean isLeaf() {
		return false;
	}
	
	public boolean isFolder() {
		return true;
	}
	
	public INode getChild(int index) {
		List list = form.getElements();
		return new FormElementNode((IScreenFormElement)list.get(index), this);
	}

	public String[] list() {
		// Descriptions are cached on first call. Model uses this array both for the child count
		// and to find a child's index by name.
		if (list == null) {
			List children = form.getElements();
			list = new String[children.size()];
			int idx = 0;
			ListIterator i = children.listIterator();
			while(i.hasNext()) {
				IScreenFormElement e = (IScreenFormElement)i.next();
				list[idx++] = e.getDescription();
			}
		}
		return list;	
	}
	
	public JComponent getPropertiesTable() {
		return form.getPropertiesTable();
	}
	
	public Object getObject() {
		return form;
	}
	
	public FormNode(
		IScreenForm form,
		Model model) {
		nodeType = INode.TYPE_FORM;
		this.model = model;		
		this.form = form;
	}
}
