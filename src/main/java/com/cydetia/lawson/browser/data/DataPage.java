package com.cydetia.lawson.browser.data;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataPage extends JPanel
{
    private DataModel model;

    public DataModel getDataModel()
    {
        return model;
    }


    private final void addRows( JPanel labelPane, JPanel fieldPane )
    {
        for( int i=0; i<model.getRowCount(); i++ )
        {
            // The label shows the text of the first cell; the field cell may hold the field's
            // editor component, which is added as is, and a String cell gets a text field.
            labelPane.add( new JLabel( model.getValue( model.getValueAt( i, 0 ) ) ) );
            Object value = model.getValueAt( i, 1 );
            fieldPane.add( value instanceof Component ? (Component)value : new JTextField( (String)value ) );
        }
    }
    

    public DataPage( DataModel model )
    {
        this.model = model;
        
        // create labels column
        JPanel labelPane = new JPanel();
        // Zero rows with one column lets the grid grow one row per added label.
        labelPane.setLayout(new GridLayout( 0, 1 ) );

        // create field column
        JPanel fieldPane = new JPanel();
        fieldPane.setLayout( new GridLayout( 0, 1 ) );

        // add rows
        addRows( labelPane, fieldPane );
        

        setBorder( BorderFactory.createEmptyBorder(20,20,20,20) );
        setLayout( new BorderLayout() );
        add( labelPane, BorderLayout.CENTER );
        // Labels take the centre and fields the east side, so the fields keep their preferred
        // width while the labels absorb extra space.
        add( fieldPane, BorderLayout.EAST );
    }
}
