package com.cydetia.lawson.browser.system;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * A StateIcon encapsulates an open icon , a closed icon
 * and a state symbol drawn as an overlay. 
 * Used in the tree renderer to draw expanded
 * and closed folders or topics.
 */
public class StateIcon extends ImageIcon {
	/**
	 * Pixels reserved left of the main image for the overlay symbol; it is added to the width.
	 */
	private final static int IMAGE_OFFSET = 7;
	/**
	 * No symbol overlay
	 */
	static final public int SYMBOL_NONE = 0;
	/**
	 * Shows a check mark overlay
	 */
	static final public int SYMBOL_CHECKED = 2;

	
	/**
	 * Shows a group overlay
	 */
	static final public int SYMBOL_GROUP = 3;
		
	/**
	 * Also works as a tree icon; its width is the base icon's width plus the offset.
	 */
	ImageIcon openedIcon;

	ImageIcon closedIcon;

	ImageIcon delegatedIcon;
	
	ImageIcon delegatedStateIcon;

	/**
	 * Any value other than SYMBOL_CHECKED or SYMBOL_GROUP draws the empty overlay.
	 */
	int symbolType;

	boolean isOpen;
	
	/**
	 * The size follows the icon picked by the last paint, which may differ from the current open
	 * state.
	 */
	public int getIconHeight() {
		return delegatedIcon.getIconHeight();
	}

	public int getIconWidth() {
		return delegatedIcon.getIconWidth() + IMAGE_OFFSET;
	}

	public void setOpen(boolean b) {
		isOpen = b;
	}

	/**
	 * Sets the overlay symbol that will be drawn on the <CODE>StateIcon</CODE>
	 * The symbols
	 * are defined as constants in this class.
	 *
	 * @param	symbol	Must be once of the SYMBOL_XXX constants
	 */
	public void setSymbol(int symbol) {
		symbolType = symbol;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (isOpen) {
			// The icon is chosen at paint time, so setOpen takes effect only on the next paint.
			delegatedIcon = openedIcon;
		} else {
			delegatedIcon = closedIcon;
		}
		delegatedIcon.getIconWidth();
		
		switch (symbolType) {
			case SYMBOL_CHECKED:
				delegatedStateIcon = IconsManager.ST_CHECKED;
				break;
			case SYMBOL_GROUP:
				delegatedStateIcon = IconsManager.ST_GROUP;
				break;
			default: delegatedStateIcon = IconsManager.ST_EMPTY;
		}
		delegatedIcon.paintIcon(c, g, x + IMAGE_OFFSET, y);
		// The overlay is drawn at fixed 0,5 in the component, not relative to x and y.
		g.drawImage(delegatedStateIcon.getImage(), 0, 5, c);
	}

	private final void initDefaults() {
		symbolType = SYMBOL_NONE;
		isOpen = true;
	}
	
	/**
	 * Creates a <CODE>StateIcon</CODE> with one icon
	 * which is used whether the tree node is expanded or not
	 *
	 * @param openIcon - the icon that is displayed when opened or closed
	 */
	public StateIcon(ImageIcon openIcon) {
	   // The same icon for both states, so setOpen changes nothing visible.
	   this(openIcon, openIcon);
		delegatedIcon = openIcon;
	}
	
	/**
	 * Creates a <CODE>StateIcon</CODE> with one icon
	 * for the expanded and one for the collapsed tree node
	 *
	 * @param openIcon - the icon that is displayed when open
	 * @param closedIcon - the icon that is displayed when closed
	 */
	public StateIcon(ImageIcon openIcon, ImageIcon closedIcon) {
		// Starts open with no symbol.
		initDefaults();
		this.openedIcon = openIcon;
		this.closedIcon = closedIcon;
		delegatedIcon = openedIcon;
	}

}
