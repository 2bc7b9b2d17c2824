package com.cydetia.lawson.browser.data;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.AbstractButton;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell whose value is a component: the component itself is the editor,
 * and it is handed back as the edited value. Editing stops on the component's
 * action (Enter, a choice, a click) or when it loses the focus.
 */
public class DataCellEditor extends AbstractCellEditor
    implements TableCellEditor, ActionListener, FocusListener
{
    private JComponent component;

    public Component getTableCellEditorComponent( JTable table, Object value,
        boolean isSelected, int row, int column )
    {
        // The value must be a JComponent; it is both the editor and the edited value.
        component = (JComponent)value;
        // registered once per component
        if( !Arrays.asList( component.getFocusListeners() ).contains( this ) )
        {
            component.addFocusListener( this );
            if( component instanceof JTextField )
                ((JTextField)component).addActionListener( this );
            else if( component instanceof JComboBox )
                ((JComboBox)component).addActionListener( this );
            else if( component instanceof AbstractButton )
                ((AbstractButton)component).addActionListener( this );
        }
        return component;
    }

    public Object getCellEditorValue()
    {
        // The model gets the component back, not a value taken from it.
        return component;
    }

    public void actionPerformed( ActionEvent e )
    {
        stopCellEditing();
    }

    public void focusGained( FocusEvent e )
    {
    }

    public void focusLost( FocusEvent e )
    {
        // A temporary focus loss, such as a popup or a window switch, keeps editing open.
        if( !e.isTemporary() )
            stopCellEditing();
    }
}
