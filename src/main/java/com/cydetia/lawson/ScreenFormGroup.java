package com.cydetia.lawson;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.Util;
import com.cydetia.lawson.browser.data.DataModel;
import com.cydetia.lawson.browser.data.DataTable;
import com.cydetia.lawson.browser.property.PropertyModel;
import com.cydetia.lawson.browser.property.PropertyTable;

import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** Class for a LSF/IBI
 * group and detail box. This is a collection of fields; all
 * of the same parent. The folding or unfolding represents
 * the aggregation of all of the fields of the subgroup.
 */
public class ScreenFormGroup
    implements IScreenFormElement {

    /** The type of element */
    private static final int TYPE_DETAIL = 0;
    private static final int TYPE_GROUP = 1;

    /** The indent level */
    private int level;

    /** Logging */
    private ILogger logger;

    /** Group type or Detail type */
    private int type;

    /** Name of the type for logging. */
    private String typeName;

    /** our parent element */
    private String parent;

    /** our name */
    private String name;

    /** Detail rows in group box. */
    private int occurs;

    /** Our fields or subelements */
    private List list;

    /** Data for DSF view in JTable */
    private List data;

    /** Data model for the DSF view in JTable */
    private TableModel model;

    /** The properties table */
    private JTable pTable;

    /** The data view table */
    private JTable dTable;

    // ============================= Meat ===================================
    /** Add an element to our list. */
    void addElement( IScreenFormElement el ) {
        logger.info( "Adding element '"+el.toString()
                 +"' to "+typeName );
        if( list.size() > 0 ) {
            IScreenFormElement lastEl =
                (IScreenFormElement)(list.get( list.size() - 1 ) );
            if( !lastEl.getParent().equals( el.getParent() ) ) {
                logger.debug( "added element '"+el.getName()+
                          "' that doesn't belong to "+typeName );
            }
        }

        list.add( el );
    }

    /** The group length in lines. */
    void setOccurs( int loccurs ) {
        occurs = loccurs;
    }
    /** The group length in lines for displays. */
    public int getOccurs() { return occurs; }

    // =====================================================================
    /** Group name */
    public String getName() { return name; }

    /** Our screen_ID from the LSF */
    public String getID() {
        // The ID is derived from the name with an "_f" prefix, for example "_fLINES".
        return "_f"+name;
    }

    /** long description for screen. */
    public String getDescription() {  return name; }

    /** Groups have no size */
    public int getSize() { return -1; }

    /** The number of elements in this group */
    public int getCount() { return list.size(); }

    /** Return all our children */
    public List getChildren() { return new LinkedList( list );  }

    /** so the client doesn't have to switch. */
    public String getParent() {
        if( parent == null ) return "";
        return parent;
    }


    /** Shows some of the stuff that we know */
    public JTable getPropertiesTable() {
        if( pTable == null ) {
            Object[][] data = new Object[][] {
                { "Name", name },
                { "Occurs", ""+occurs }
            };
            PropertyModel model = new PropertyModel( data );
            pTable = new PropertyTable( model );
        }
        return pTable;
    }

    /** DSF view */
    public JTable getDataTable() {
        // Built once and cached, together with data. The first call also changes toXML(), which
        // from then on writes the table rows instead of the children.
        if( dTable == null ) {
            // Get the list of fields for the header
            List headerList = new LinkedList();
            ListIterator li = list.listIterator();
            IScreenFormElement el;
            while( li.hasNext() ){
                el = (IScreenFormElement)li.next();
                // Unlike a folder, every ScreenFormField child becomes a column, input or not.
                if( el instanceof ScreenFormField ) {
                    headerList.add( el );
                }
            }

            // Now construct the default 0 mode data model.
            data = new LinkedList();
            data.add( headerList.toArray() );
            // One row of cloned fields per occurrence.
            Object[] rowData;
            ListIterator oi;
            int column;
            // Adds one row of cloned fields per occurrence after the header row. With occurs = 3,
            // data holds 4 arrays. Occurs of 0 or -1 (the group constructor default) adds no rows.
            for( int i = 0; i < occurs; i++ ) {
                rowData = new Object[ headerList.size() ];
                oi = headerList.listIterator();
                column = 0;
                ScreenFormField fe;
                while( oi.hasNext() ){
                    fe = (ScreenFormField)oi.next();
                    rowData[ column++ ] = fe.clone();
                }
                data.add( rowData );
            }
            
            DataModel model = new DataModel( data );
            dTable = new DataTable( model );

            tableConfig();
        }

        return dTable;
    }

    // ============================= Display Stuff ===========================
    /** Jtable configuration for the data view. */
    private final void tableConfig() {
        dTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        model = dTable.getModel();
        TableColumnModel cmodel = dTable.getColumnModel();
        
        JTableHeader jth = dTable.getTableHeader();
        jth.setReorderingAllowed( false );
        
        int temp;
        int dwidth = 0;
        ScreenFormField fld;
        TableColumn col = null;
        // Relies on row 0 being the header array built in getDataTable(), with one ScreenFormField
        // per model column in the same order.
        Object[] headers = (Object[])(data.get( 0 ));
        for( int i = 0; i < model.getColumnCount(); i++ ) {
            fld = (ScreenFormField)headers[ i ];
            col = cmodel.getColumn( i );
            // Width is 10 px per character of the name or of the field size, whichever is larger.
            // For example, a name of 4 characters and size 10 gives 100.
            temp = Math.max( 10 * fld.getName().length(),
                               10 * fld.getSize() );
            col.setPreferredWidth( temp );
            dwidth += temp;
        }
        dTable.setPreferredScrollableViewportSize(
                new Dimension( Math.min( 500, dwidth ), 150 ) );
        dTable.setRowHeight( dTable.getRowHeight() + 5 );
    }
    
    // ========================= XML Output Stuff =====================
    /** Produce a string for our schema model. */
    public String toXS(){
        if( list.size() == 0 ) logger.info(  "toXS: no elements in '"+name+
                                         "' "+typeName);
        if( getSelectedFieldCount() <= 0 ) {
            logger.info( "toXML: no selected elements in '"+name+"' folder.");
            return "";
        }

        StringBuffer sb = new StringBuffer( 50 );
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level]);
        sb.append("<xsd:element name=\"");
        sb.append( name );
        // maxOccurs is written as the occurs value when it is positive, otherwise as unbounded,
        // e.g. for a group built with the (parent, name) constructor without setOccurs.
        sb.append("\" minOccurs=\"0\" maxOccurs=\"");
        if( occurs > 0 ) sb.append( occurs );
        else sb.append( "unbounded" );
        sb.append("\" >");
        sb.append(Util.NEWLINE);
        // The levels go level, level+1 and level+2 for the element, complexType and sequence, so
        // children start at level+3. IDENT must reach that index.
        sb.append(Util.IDENT[level+1]);
        sb.append("<xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level+2]);
        sb.append("<xsd:sequence>");
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            el.setLevel( level + 3 );
            sb.append( el.toXS() );
        }
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level+2]);
        sb.append("</xsd:sequence>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level+1]);
        sb.append("</xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level]);
        sb.append("</xsd:element>");

        return sb.toString();
    }

    /** Produce a string for our instance model. */
    public String toXML(){
        if( getSelectedFieldCount() <= 0 ) {
            logger.info( "toXML: no selected elements in '"+name+"' folder.");
            return "";
        }

        StringBuffer sb = new StringBuffer( 50 );
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level]);
        sb.append("<");
        sb.append( name );
        sb.append(">");
        // Before the data view exists, the children are written directly. After that, each
        // occurrence row of data (after header row 0) is written as an element of its own.
        if( data == null ) {
            ListIterator li = list.listIterator();
            IScreenFormElement el;
            while( li.hasNext() ){
                el = (IScreenFormElement)li.next();
                el.setLevel( level + 1 );
                sb.append( el.toXML() );
            }
        } else {
            // DSF view with multiple rows...
            ListIterator li = data.listIterator( 1 );
            IScreenFormElement el;
            Object[] oArray;
            while( li.hasNext() ){
                oArray = (Object[])li.next();
                for( int i = 0; i < oArray.length; i++ ) {
                    el = (IScreenFormElement)oArray[ i ];
                    el.setLevel( level + 1 );
                    sb.append( el.toXML() );
                }
                if( li.hasNext() ) {
                    sb.append(Util.NEWLINE);
                    sb.append(Util.IDENT[level]);
                    sb.append("</").append( name ).append(">");
                    sb.append(Util.NEWLINE);
                    sb.append(Util.IDENT[level]);
                    sb.append("<").append( name ).append(">");
                }
            }
        }
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level]);
        sb.append("</");
        sb.append( name );
        sb.append(">");

        return sb.toString();
    }

    /** True if any field is selected */
    public boolean isSelected() {
        boolean retVal = false;
        if( getSelectedFieldCount() > 0 ) retVal = true;

        return retVal;
    }

    /** Selects or deselects all our elements. */
    public void setSelected( boolean b ) {
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            el.setSelected( b );
        }
    }

    /** Used to determine if we should even export the element */
    public int getSelectedFieldCount() {
        int retVal = 0;
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            retVal += el.getSelectedFieldCount();
        }

        return retVal;
    }

    /** The indent level for elements. */
    public void setLevel( int level ) {
        this.level = level;
    }

    /** The number of elements */
    public int size() { return list.size(); }

    // ============================= Private Stuff ===========================
    /** The group properties. */
    private final void parseDetail( String str ){
        String myName = "";
        String myValue = "";
        boolean inEscape = false;
        final int ST_NAME = 1;
        final int ST_PROPERTY = 2;
        int state = ST_NAME;
        char chr;
        StringBuffer sb = new StringBuffer( 40 );
        // Come on...this isn't fancy, parser.
        for( int i = 2; i < str.length(); i++ ) {
            chr = str.charAt(i);
            switch( chr ) {
            case ',':
                if( inEscape ) {
                    sb.append(chr);
                } else {
                    switch(state) {
                    case ST_NAME:
                        name = sb.toString();
                        break;
                    case ST_PROPERTY:
                        myValue = sb.toString();
                        // Only a property named "parent" is kept. Other comma-ended properties are
                        // read and discarded.
                        if( myName.equals("parent") ) parent = myValue;
                        break;
                    default:
                        break;
                    }//end switch
                    state++;
                    sb.setLength( 0 );
                }
                break;
            case '=':
                // Any '=' switches to property mode, so after the first property every later
                // comma-ended value is treated as a property value.
                state = ST_PROPERTY;
                myName = sb.toString();
                logger.debug("parseDetail: property "+myName );
                sb.setLength( 0 );
                break;
            case '"':
                inEscape = !inEscape;
                break;
            default:
                sb.append(chr);
            }//end switch
        }//end iterating thru detail def

        // "lines" is honoured only when it is the last property, since its value is still in the
        // buffer after the loop. A non-numeric value throws NumberFormatException out of the
        // constructor.
        if( myName.equals("lines") ) {
            occurs = Integer.parseInt( sb.toString().trim() );
        }
    }

    public String toString(){
        StringBuffer sb = new StringBuffer( 32 );
        sb.append(typeName);
        sb.append(" '" );
        sb.append( name );
        sb.append( "' .");
        return sb.toString();
    }

    // ============================= Construction --===========================
    private final void init() {
        level = 2; // Current level
        // The list is created before parsing, unlike in the folder and region classes.
        list = new LinkedList();
    }

    /** The group box */
    public ScreenFormGroup( ILogger log, String parent, String name ) {
        init();
        logger = log;
        type = TYPE_GROUP;
        typeName = "group.";
        this.parent = parent;
        this.name = name;
        // -1 marks that no line count has been set. The schema then writes an unbounded
        // maxOccurs unless setOccurs is called.
        occurs = -1;
    }

    /** The detail box */
    public ScreenFormGroup( ILogger log, String desc ) {
        init();
        logger = log;
        type = TYPE_DETAIL;
        typeName = "detail.";
        parseDetail( desc );

    }
}// end ScreenFormGroup
