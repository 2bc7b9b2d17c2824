/*
 * Extends JTable so that cells whose column class is Object are rendered and edited by the class
 * of the value in that cell, and registers DataCellRenderer and DataCellEditor for JComponent.
 * With DataModel, whose getColumnClass is Object, a cell holding a JTextField is looked up as
 * JTextField; JTable's default lookup then walks up the superclasses to JComponent and finds the
 * custom renderer and editor. Only one row can be selected at a time.
 */
package com.cydetia.lawson.browser.data;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DataTable extends JTable //extension of JTable
{
    private DataModel model;
    /**
     * Cached Class objects, filled on first use through loadClass so each is loaded only once.
     */
    static Class componentClass = null;
    static Class objectClass = null;

    public Dimension getMinimumSize()
    {
        return new Dimension( 180, 500 );
    }


    public TableCellRenderer getCellRenderer(int row, int column)
    {
        Class columnClass;
        TableColumn tableColumn = getColumnModel().getColumn(column);
        TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
        if(cellRenderer == null)
        {
            columnClass = getColumnClass(column);
            // generic columns are rendered by the class of the cell's value
            if(columnClass.equals( objectClass != null ? objectClass : (objectClass = loadClass("[Ljava.lang.Object;", false))  ))
            {
                // A null value keeps the Object class, so the table's default Object renderer is
                // used.
                Object o = getValueAt(row, column);
                if( o != null )
                    columnClass = getValueAt(row, column).getClass();
            }
            // Reached only when the column has no renderer of its own; a renderer set on the
            // column always takes precedence.
            cellRenderer = getDefaultRenderer(columnClass);
        }
        return cellRenderer;
    }


    public TableCellEditor getCellEditor(int row, int column)
    {
        Class columnClass;
        TableColumn tableColumn = getColumnModel().getColumn(column);
        // A column's own editor takes precedence; the value-class lookup below runs only when none
        // is set.
        TableCellEditor cellEditor = tableColumn.getCellEditor();
        if(cellEditor == null)
        {
            columnClass = getColumnClass(column);
            // generic columns are edited by the class of the cell's value
            if(columnClass.equals( objectClass != null ? objectClass : (objectClass = loadClass("[Ljava.lang.Object;", false))  ))
            {
                // As with rendering, a null value falls back to the Object class's editor.
                Object o = getValueAt(row, column);
                if( o != null )
                    columnClass = getValueAt(row, column).getClass();
            }
            cellEditor = getDefaultEditor(columnClass);
        }
        return cellEditor;
    }


    /**
     * With flag false it loads the named array class and returns its element type, so
     * "[Ljava.lang.Object;" yields Object.class; with flag true it returns the named class itself.
     * A missing class is rethrown as NoClassDefFoundError with the same message.
     */
    static Class loadClass( String s, boolean flag )
    {
        try
        {
            Class obj;
            if( flag )
                obj = java.lang.Class.forName( s );
            else
                obj = java.lang.Class.forName( s ).getComponentType();
            return obj;
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            String s1 = classnotfoundexception.getMessage();
            throw new NoClassDefFoundError(s1);
        }
    }

  
    public DataTable( DataModel model )
    {
        super(model);
        model = (DataModel)getModel();

        // set the selection mode
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        // Registering for JComponent covers every Swing component value, because the default
        // lookup falls back through superclasses.
        setDefaultRenderer(componentClass != null ? componentClass : (componentClass = loadClass("[Ljavax.swing.JComponent;", false)), new DataCellRenderer());

        // The editor is registered under the same JComponent class as the renderer, so the same
        // component cells are both drawn and edited by the custom classes.
        setDefaultEditor(componentClass != null ? componentClass : (componentClass = loadClass("[Ljavax.swing.JComponent;", false)), new DataCellEditor());
    }
}
