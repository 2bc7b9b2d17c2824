/*
 * Holds the tree's icons as static constants, loaded when the class is first used. Static
 * initializers run in source order, so the plain images above the static block are set before the
 * block builds state icons from them. Each StateIcon constant is a single shared instance, so a
 * setOpen or setSymbol call on one shows wherever it is drawn.
 */
package com.cydetia.lawson.browser.system;

import com.cydetia.lawson.api.Util;

import javax.swing.ImageIcon;

public class IconsManager {
	private IconsManager() {}

	public final static ImageIcon FORM =
		Util.loadImage("/com/cydetia/lawson/browser/images/Form.gif"); 
	public final static ImageIcon FIELD =
		Util.loadImage("/com/cydetia/lawson/browser/images/Field.gif"); 
	public final static ImageIcon LEAF =
		Util.loadImage("/com/cydetia/lawson/browser/images/Leaf.gif"); 
	public final static ImageIcon LABEL =
		Util.loadImage("/com/cydetia/lawson/browser/images/Label.gif"); 
	final public static ImageIcon FOLDER_BLUE_OPENED =
		Util.loadImage("/com/cydetia/lawson/browser/images/BlueFolderOpen.gif"); 
	final public static ImageIcon FOLDER_BLUE_CLOSED =
		Util.loadImage("/com/cydetia/lawson/browser/images/BlueFolderClose.gif");
	
	final public static StateIcon FOLDER_GROUP;
	final public static StateIcon FIELD_CHECK;
	final public static StateIcon FIELD_OUT_CHECK;
	
	final public static ImageIcon ST_EMPTY;
	final public static ImageIcon ST_GROUP;	
	final public static ImageIcon ST_CHECKED;
	
	static {
		ST_GROUP = Util.
			loadImage("/com/cydetia/lawson/browser/images/GroupState.gif");
		ST_EMPTY = Util.
			loadImage("/com/cydetia/lawson/browser/images/Empty.gif");
		ST_CHECKED = Util.
			loadImage("/com/cydetia/lawson/browser/images/CheckMark.gif");
		
		// The group folder switches between open and closed images, while the two field icons
		// below use one image for both states.
		FOLDER_GROUP = new StateIcon(
			FOLDER_BLUE_OPENED,
			FOLDER_BLUE_CLOSED
		);
		
		FIELD_CHECK = new StateIcon(
			FIELD);
		FIELD_OUT_CHECK = new StateIcon(
			LABEL
			);
	}

}
