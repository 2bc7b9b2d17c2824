/*
 * Contract for every tree node. The constants are the values getNodeType returns: the form node
 * sets TYPE_FORM, and element nodes choose a type from the element's class.
 */
package com.cydetia.lawson.browser.token;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

public interface INode {
	public final static int TYPE_OTHER 	= -1;
	public final static int TYPE_FORM 	= 0;
	public final static int TYPE_FOLDER = 1;
	public final static int TYPE_GROUP 	= 2;
	public final static int TYPE_REGION = 3;
	public final static int TYPE_FIELD  = 4;
	
	public TreePath getTreePath();
	
	public int getNodeType();	
		
	public INode getParent();
	
	public String getName();
		
	public boolean isLeaf();
		
	public boolean isFolder();
	
	public INode getChild(int index);
		
	public String[] list();
	
	public JComponent getPropertiesTable();
	
	public Object getObject();
}
