/*
 * JTable over a PropertyModel that picks a renderer and editor per cell instead of per column.
 * When a column has neither of its own and its class is Object, the class of the cell's value
 * chooses the default. That lets rows holding Swing components reach the renderer and editor the
 * constructor registers for JComponent. The class lookups are cached in static fields shared by
 * every table.
 */
package com.cydetia.lawson.browser.property;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * PropertyTable is the actual table object created
 * from an PropertyModel, it will take care
 * of displaying the rows and making the editable cells
 * be edited as well
 */

public class PropertyTable extends JTable {
	private PropertyModel model;

	public Dimension getMinimumSize() {
		return new Dimension(200, 250);
	}
	
	public Dimension getMaximumSize() {
		return new Dimension(300, 500);
	}
	
	public TableCellRenderer getCellRenderer (int row, int column) {
		TableColumn tableColumn = getColumnModel ().getColumn (column);
		TableCellRenderer renderer = tableColumn.getCellRenderer ();
		if (renderer == null) {
			Class type = getColumnClass (column);
			Class columnType = type;
			Class objectType = objectArrayClass;
			if (objectType == null) {
				objectType = classFor ("[Ljava.lang.Object;", false); 
				objectArrayClass = objectType;
			}

			// The model does not override getColumnClass, so it yields Object and this branch
			// runs. A null cell keeps Object and gets the plain default.
			if(columnType.equals (objectType)) {
				Object o = getValueAt (row, column);
				if(o != null) {
					type = getValueAt(row, column).getClass ();
				}
			}
			// getDefaultRenderer falls back through superclasses, so a JButton or JComboBox value
			// resolves to the JComponent entry.
			renderer = getDefaultRenderer(type);
		}
		return renderer;
	}
	
	public TableCellEditor getCellEditor (int row, int column) {
		TableColumn tableColumn = getColumnModel ().getColumn (column);
		TableCellEditor editor = tableColumn.getCellEditor ();
		if (editor == null) {
			Class type = getColumnClass (column);
			Class columnType = type;
			Class objectType = objectArrayClass;
			if (objectType == null) {
				objectType = classFor ("[Ljava.lang.Object;", false); 
				objectArrayClass = objectType;
			}

			if (columnType.equals (objectType)) {
				Object object = getValueAt (row, column);
				if (object != null) {
					type = getValueAt (row, column).getClass ();
				}
			}
			// Same per-value lookup as in getCellRenderer, applied to editors.
			editor = getDefaultEditor (type);
		}
		return editor;
	}

	// Loads the named class; unless keepArray is set, an array class is reduced to its component type
	static Class classFor (String name, boolean keepArray)
   {
		try
      {
			// An array name such as [Ljava.lang.Object; loads the array class, and
			// getComponentType then yields its element class, Object here. A missing class is
			// rethrown as NoClassDefFoundError.
			Class found =  Class.forName (name);
			if (! keepArray)
            found = found.getComponentType ();
         
			return found;
      }
		catch (ClassNotFoundException e)
		{
			String message = e.getMessage ();
			throw new NoClassDefFoundError (message);
		}
	}
	
	static Class componentArrayClass;
	static Class objectArrayClass;
	
	public PropertyTable(PropertyModel model) {
		super(model);
		this.model = (PropertyModel) getModel();
		
		setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		
		if (componentArrayClass == null)
			componentArrayClass = classFor ("[Ljavax.swing.JComponent;", false);
		setDefaultRenderer (componentArrayClass, new PropertyCellRenderer ());
		if (componentArrayClass == null)
			componentArrayClass = classFor ("[Ljavax.swing.JComponent;", false);
		setDefaultEditor (componentArrayClass, new PropertyCellEditor ());
	}
}
