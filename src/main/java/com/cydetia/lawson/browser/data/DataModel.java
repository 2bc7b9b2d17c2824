/*
 * Adapts a list of rows, each an Object[] of ScreenFormField, to a Swing table model whose cell
 * values are the fields' editor components. Column names come from the first row's fields, and
 * each edit writes both a text value and the new editor component back into the field. Every cell
 * is editable.
 */
package com.cydetia.lawson.browser.data;

import com.cydetia.lawson.ScreenFormField;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DataModel extends AbstractTableModel
{
    public List data;

    /**
     * Turns a cell value into text: a text field gives its text, an Integer its digits, a String
     * itself; a combo box, null or any other type gives an empty string.
     */
    public String getValue( Object obj )
    {
        String value = "";
        if( obj instanceof javax.swing.JTextField )
        {
            value = ((javax.swing.JTextField)obj).getText();
        }
        else if( obj instanceof Integer )
        {
            value = ((Integer)obj).toString();
        }
        else if( obj instanceof javax.swing.JComboBox )
        {
            // combo boxes yield an empty value
        }
        else if( obj instanceof String )
        {
            value = (String)obj;
        }
        return value;
    }

   
    public int getColumnCount()
    {
        // Column count comes from the first row; an empty list has no columns.
        if( data.isEmpty() )
            return 0;
        // Every row is expected to have as many fields as the first one.
        return ((Object[])data.get(0)).length;
    }

    
    public String getColumnName( int col )
    {
        Object[] fields = (Object[])data.get(0);
        // Needs at least one row, since names are read from row 0 even when the list is empty.
        return ((ScreenFormField)fields[col]).getName();
    }


    public boolean isCellEditable( int row, int col )
    {
        return true;
    }


    public int getRowCount()
    {
        return data.size();
    }


    public Object getValueAt( int r, int col )
    {
        Object[] fields = (Object[])data.get(r);

        // The cell's value is the field's editor component, not its text.
        return ((ScreenFormField)fields[col]).getEditorComponent();
    }

    public void setValueAt( Object value, int r, int col )
    {
        Object[] fields = (Object[])data.get(r);

        // For a combo box the field's stored value is left unchanged; only the component is kept.
        if( !(value instanceof javax.swing.JComboBox) )
            ((ScreenFormField)fields[col]).setValue( getValue(value) );

        ((ScreenFormField)fields[col]).setEditorComponent( value );
    }

    
    public DataModel( java.util.List data )
    {
        // The list is kept as given, not copied, and the public data field exposes it.
        this.data = data;
    }
}
