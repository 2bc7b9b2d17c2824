package com.cydetia.lawson.browser.data;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell whose value is a component (a field's editor) by showing that
 * component, in the table's selection colours.
 */
public class DataCellRenderer implements TableCellRenderer
{
    public Component getTableCellRendererComponent( JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column )
    {
        JComponent component = (JComponent)value;
        // The component keeps the colours it is given, so both cases must set them.
        if( isSelected )
        {
            component.setForeground( table.getSelectionForeground() );
            component.setBackground( table.getSelectionBackground() );
        }
        else
        {
            component.setForeground( table.getForeground() );
            component.setBackground( table.getBackground() );
        }
        return component;
    }
}
