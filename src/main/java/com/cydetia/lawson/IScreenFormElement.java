/*
 * Defines an element of a screen form: its name, description, ID, count, size, children and
 * parent, XML and XS output, indent level, selection state, and Swing tables for its properties
 * and data.
 */
package com.cydetia.lawson;

import java.util.List;

import javax.swing.JTable;

public interface IScreenFormElement {
public String getName();
public String getDescription();
public String getID();
public int getCount();
public int getSize();
public List getChildren();
public String getParent();
public String toXML();
public String toXS();
public void setLevel(int level);
public void setSelected(boolean selected);
public boolean isSelected();
public int getSelectedFieldCount();
public JTable getPropertiesTable();
public JTable getDataTable();
}
