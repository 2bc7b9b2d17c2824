/*
 * Draws each tree row with the default label and text, then replaces the icon according to the
 * node's type and flags.
 */
package com.cydetia.lawson.browser.token;

import com.cydetia.lawson.ScreenFormField;
import com.cydetia.lawson.browser.system.IconsManager;
import com.cydetia.lawson.browser.system.StateIcon;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CellRenderer extends DefaultTreeCellRenderer {
	private ImageIcon folderOpenIcon;
	private ImageIcon folderCloseIcon;
	
	public CellRenderer() {
		folderOpenIcon = IconsManager.FOLDER_BLUE_OPENED;
		folderCloseIcon = IconsManager.FOLDER_BLUE_CLOSED;		
		initIcons();
		setOpenIcon(folderOpenIcon);
		setClosedIcon(folderCloseIcon);
	}
	
	private ImageIcon formIcon = IconsManager.FORM;
	
	private StateIcon groupIcon;
		
	private StateIcon leafIcon;
	
	private StateIcon fieldIcon;
		
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean sel,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		INode node = (INode) value;
		int type = node.getNodeType();
		// Folders and regions match no case and keep the open or closed folder icon the superclass
		// chose from those set in the constructor.
		if (!leaf) {
			switch(type) {
			case INode.TYPE_FORM:
				setIcon(formIcon);
				break;
				
			case INode.TYPE_GROUP:
				// The group icon is one shared instance, so its open state is reset on every call,
				// just before JTree paints the returned component.
				groupIcon.setOpen(expanded);
				groupIcon.setSymbol(StateIcon.SYMBOL_GROUP);
				setIcon(groupIcon);
				break;
			}
			setToolTipText(null);
		} else {
			switch(type) {
			case INode.TYPE_FIELD:
				// The node's object must be a ScreenFormField. Both field icons get the symbol
				// because either one may be shown.
				if (((ScreenFormField)node.getObject()).isSelected()) {
					fieldIcon.setSymbol(StateIcon.SYMBOL_CHECKED);
					leafIcon.setSymbol(StateIcon.SYMBOL_CHECKED);					
				} else {
					fieldIcon.setSymbol(StateIcon.SYMBOL_NONE);
					leafIcon.setSymbol(StateIcon.SYMBOL_NONE);	
				}
				// Input fields show the field image, and other fields show the label image.
				if (((ScreenFormField)node.getObject()).isInput()) {
					setIcon(fieldIcon);
				} else {
					setIcon(leafIcon);
				}
				break;
				
			default:
				// The symbol is reset because the shared leaf icon may still carry a check mark
				// from an earlier field row.
				leafIcon.setSymbol(StateIcon.SYMBOL_NONE);
				setIcon(leafIcon);
			}
		}
		return this;
	}

	private final void initIcons() {
		groupIcon = IconsManager.FOLDER_GROUP;	
		fieldIcon = IconsManager.FIELD_CHECK;
		leafIcon = IconsManager.FIELD_OUT_CHECK;
	}
}
