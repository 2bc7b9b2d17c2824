/*
 * Table model that keeps name/value rows in a two-column array, and the table reads and writes
 * that array in place. getProperties turns the rows back into a Properties map. It reads text
 * fields, integers, combo selections and plain strings by their current value.
 */
package com.cydetia.lawson.browser.property;

import com.cydetia.lawson.browser.forms.WholeNumberField;

import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * PropertyModel is the table model for the 
 * property table
 */

public class PropertyModel extends AbstractTableModel {

	/**
	 * Sample rows for the no-argument constructor, mixing plain values with Swing components. The
	 * array is static, so setValueAt on any model built without arguments changes it for all such
	 * models.
	 */
	public static Object[][] testData = {
		{ "Prop_String",	"Jordan" },
		{ "Prop_Bool", new Boolean(true) },
		{ "Prop_Int",  new Integer (3) },
		{ "Prop_Int2", new WholeNumberField (10, 5) },
		{ "Prop_Button",new JButton ("test") },
		{ "Prop_Combo",	new JComboBox < String > (
			new String[] {"First", "Second", "Third"} ) }
	};
		
	public String [] columnNames;

	public Object [][] data;
		
	public Properties getProperties() {
		Properties parms = new Properties();
		for(int i = 0; i < data.length; i++) {
			// Keys are stored as given. A value such as a JButton or Boolean matches no branch and
			// is left out of the result.
			if (data[i][1] instanceof JTextField) {
				parms.put(data[i][0], ((JTextField)data[i][1]).getText());
			} else if (data[i][1] instanceof Integer) {
				parms.put(data[i][0], ((Integer)data[i][1]).toString());
			} else if (data[i][1] instanceof JComboBox) {
				parms.put(data[i][0], ((JComboBox)data[i][1]).getSelectedItem().toString());
			} else if (data[i][1] instanceof String) {
				parms.put(data[i][0], data[i][1]);
			}
		}
		return parms;
	}
		
	public int getColumnCount() {
		return columnNames.length;
	}
		
	public String getColumnName(int col) {
		return columnNames [col];
	}
	
	/**
	 * Only the value column from row index 8 on is editable, so with the six sample rows no cell
	 * can be edited.
	 */
	public boolean isCellEditable(int row, int col) {
		boolean editable = false;
		if ((col >= 1) && (row >= 8))
			editable = true; 
		return editable;
	}

	public int getRowCount() {
		return data.length;
	}
	
	public Object getValueAt (int row, int col) {
		return data [row][col];
	}

	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
	}

	private final void initColumnNames() {
		this.columnNames = new String [] {
			"name", "value"
		};		
	}

	public PropertyModel() {
		this(testData);
	}
	
	/**
	 * The array is kept, not copied, so setValueAt writes straight into the caller's rows.
	 */
	public PropertyModel(Object [][] data) {
		initColumnNames();
		this.data = data;
	}
}
