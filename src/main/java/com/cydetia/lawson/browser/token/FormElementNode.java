/*
 * Tree node wrapping one screen form element. A child count of -1 marks a leaf, and any other
 * count makes a folder whose children come from the element's child list.
 */
package com.cydetia.lawson.browser.token;

import com.cydetia.lawson.IScreenFormElement;
import com.cydetia.lawson.ScreenFormField;
import com.cydetia.lawson.ScreenFormFolder;
import com.cydetia.lawson.ScreenFormGroup;
import com.cydetia.lawson.ScreenFormRegion;

import java.util.List;
import java.util.ListIterator;

import javax.swing.JComponent;

public class FormElementNode extends AbstractNode {
	private INode parent;
	private IScreenFormElement element;	
	private String[] list;
	
	public String toString() {
		return this.getName();
	}
	
	public INode getParent() {
		return parent;
	}
	
	public String getName() {
		return element.getDescription();
	}
	
	public boolean isLeaf() {
		boolean z = false;
		if(element.getCount() == -1) {
			z = true;
		}
		return z;
	}
	
	public boolean isFolder() {
		return (!isLeaf());
	}
	
	public INode getChild(int index) {
		List list = element.getChildren();
		// A new wrapper is built on each call, so nodes are not identical across calls.
		// Model.getIndexOfChild therefore matches children by name.
		return new FormElementNode((IScreenFormElement)list.get(index), this);
	}
	
	public String[] list() {
		if (list == null) {
			// Sized by getCount but filled from getChildren in order. The array is cached on first
			// call, so later changes to the children are not seen.
			list = new String[element.getCount()];
			List children = element.getChildren();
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
		return element.getPropertiesTable();
	}
	
	public Object getObject() {
		return element;
	}
	
	public FormElementNode(
		IScreenFormElement element,
		INode parent) {
		// The first matching class wins, and any other element keeps TYPE_OTHER from the
		// superclass constructor.
		if(element instanceof ScreenFormFolder) {
			nodeType = INode.TYPE_FOLDER;
		} else if(element instanceof ScreenFormGroup) {
			nodeType = INode.TYPE_GROUP;
		} else  if(element instanceof ScreenFormRegion) {
			nodeType = INode.TYPE_REGION;
		} else if(element instanceof ScreenFormField) {
			nodeType = INode.TYPE_FIELD;
		}
		this.element = element;
		this.parent = parent;		
	}
}
