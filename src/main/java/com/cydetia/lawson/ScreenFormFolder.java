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

/** Class for a LSF/IBI file folder box.
 * These get added as elements of a group box.
 */
public class ScreenFormFolder
    implements IScreenFormElement {

    /** The indent level */
    private int level;

    /** Logging */
    private ILogger logger;

    /** Folder name */
    private String name;

    /** Label with blanks replaced by underscores */
    private String xmlName;

    /** Folder label */
    private String label;

    /** Parent element */
    private String parent;

    /** Folder id */
    private String id;

    /** The fields of this folder. */
    private List list;

    /** Data for DSF view in JTable */
    private List data;

    /** Data model for the DSF view in JTable */
    private TableModel model;

    /** The properties table */
    private JTable pTable;

    /** The data view table. */
    private JTable dTable;

    // ============================= Meat ===================================
    /** Add an element to our list. */
    void addElement(IScreenFormElement el) {
        // Only the last element is checked, so a mismatch is logged at debug level and the element
        // is still appended.
        logger.info("Adding folder element " + el.getName());
        if( list.size() > 0 ) {
            IScreenFormElement lastEl =
                (IScreenFormElement)(list.get( list.size() - 1 ) );
            if( !lastEl.getParent().equals( el.getParent() ) ) {
                logger.debug("addElement: "+el.getName()+" doesn't belong to group.");
            }
        }

        list.add( el );
    }

    // ======================================================================
    /** Folder name */
    public String getName() { return name; }

    /** long description for screen. */
    public String getDescription() { return xmlName; }

    /** Our screen_ID from the LSF*/
    public String getID() {
        return id;
    }

    /** The number of elements in this folder */
    public int getCount() { return list.size(); }

    /** Folders have no size */
    public int getSize() { return -1; }

    /** Return all our children */
    public List getChildren() { return new LinkedList( list );  }

    /** so the client doesn't have to switch. */
    public String getParent() {
        // Returns "" for a null parent so that callers can use equals() on the result without a
        // null check.
        if( parent == null ) return "";
        return parent;
    }

    /** Shows some of the stuff that we know */
    public JTable getPropertiesTable() {
        // Built once and cached. Later changes to name or label are not reflected in a table that
        // already exists.
        if( pTable == null ) {
            Object[][] data = new Object[][] {
                { "Name", name },
                { "Label", label }
            };
            PropertyModel model = new PropertyModel( data );
            pTable = new PropertyTable( model );
        }
        return pTable;
    }

    /** DSF view */
    public JTable getDataTable() {
        // Built once and cached. Elements added after the first call do not show up in the data
        // view.
        if( dTable == null ) {
            // Get the list of fields for the header
            List headerList = new LinkedList();
            ListIterator li = list.listIterator();
            IScreenFormElement el;
            while( li.hasNext() ){
                el = (IScreenFormElement)li.next();
                // Only ScreenFormField children that report isInput() become columns. Nested
                // groups, regions and non-input fields are left out.
                if( el instanceof ScreenFormField ) {
                    if( ((ScreenFormField)el).isInput() ) headerList.add( el );
                }
            }
            
            // Now construct the default 0 mode data model.
            data = new LinkedList();
            // Row 0 holds the field objects themselves. tableConfig() reads it back as the column
            // headers, so it must be added before the model is built.
            data.add( headerList.toArray() );

            DataModel model = new DataModel( data );
            dTable = new DataTable( model );
            
            // Must run after dTable and data are assigned, because it reads both.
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
            // For example, a name of 6 characters and size 12 gives max(60, 120) = 120.
            temp = Math.max( 10 * fld.getName().length(),
                               10 * fld.getSize() );
            col.setPreferredWidth( temp );
            dwidth += temp;
        }
        // The viewport is capped at 500 px wide and fixed at 150 px high. Wider tables scroll
        // because auto-resize is off.
        dTable.setPreferredScrollableViewportSize(
                new Dimension( Math.min( 500, dwidth ), 150 ) );
        dTable.setRowHeight( dTable.getRowHeight() + 5 );
    }
    
    // =============================== Exporting =============================
    /** Produce a string for our schema model. */
    public String toXS() {
        // An empty folder is logged here, but it also returns "" at the next check because its
        // selected count is 0.
        if( list.size() == 0 ) logger.warn( "toxsd: no elements in '"+name+"' folder.");
        // Folders with nothing selected produce no output at all, not even the comment banner.
        if( getSelectedFieldCount() <= 0 ) {
            logger.debug( "toXSD: no selected elements in '"+name+"' folder.");
            return "";
        }

        StringBuffer sb = new StringBuffer( 50 );
        sb.append(Util.NEWLINE);
        // IDENT is indexed by level, so level must stay within that array's bounds.
        sb.append(Util.IDENT[level]);
        sb.append("<!-- ========== ");
        sb.append(xmlName);
        sb.append("========== -->");
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            // Children are indented three levels deeper for the schema, matching the depth a
            // group's xsd:sequence adds. The instance output uses level + 1.
            el.setLevel( level + 3 );
            sb.append( el.toXS() );
        }
        return sb.toString();
    }

    /** Produce a string for our instance model. */
    public String toXML() {
        if( getSelectedFieldCount() <= 0 ) {
            logger.debug( "toXML: no selected elements in '"+name+"' folder.");
            return "";
        }

        StringBuffer sb = new StringBuffer( 50 );
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[level]);
        sb.append("<!-- ========== ");
        sb.append(xmlName);
        sb.append("========== -->");
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            // The folder writes only a comment and no wrapping element, so its children sit one
            // level below it.
            el.setLevel( level + 1 );
            sb.append( el.toXML() );
        }
        return sb.toString();
    }

    /** The indent level for elements.
     * (Doesn't need to be recursive.)
     */
    public void setLevel( int level ) {
        this.level = level;
    }

    /** True if any field is selected */
    public boolean isSelected() {
        boolean retVal = false;
        if( getSelectedFieldCount() >0 ) retVal = true;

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

    // =============================== Private Stuff ===========================
    private final void parseFolder( String str ){
        // A double quote toggles escape mode, which lets commas inside quotes become part of the
        // value.
        boolean inEscape = false;
        final int ST_NAME = 1;
        final int ST_LABEL = 2;
        final int ST_PARENT = 3;
        final int ST_ID = 4;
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
                    case ST_LABEL:
                        // The label is trimmed before underscores replace spaces. For example, "
                        // Pay Info " becomes "Pay_Info".
                        label = sb.toString().trim();
                        xmlName = label.replace( ' ', '_' );
                        break;
                    case ST_PARENT:
                        parent = sb.toString();
                        break;
                    // This case has no break, so it falls through to default, which does nothing.
                    case ST_ID:
                        id = sb.toString();
                    default:
                        break;
                    }//end switch
                    // Fields are positional: name, label, parent, id, in that order, and each is
                    // stored only when its comma is reached. A last field with no trailing comma
                    // is dropped. Fields past the fourth are ignored.
                    state++;
                    sb.setLength( 0 );
                }
                break;
            // The text before '=' is discarded, so a field given as key=value keeps only the value
            // part.
            case '=':
                logger.debug("parseFolder: property "+sb.toString() );
                sb.setLength( 0 );
                break;
            case '"':
                inEscape = !inEscape;
                break;
            default:
                sb.append(chr);
            }//end switch
        }//end iterating thru folder def
    }//end parseFolder

    public String toString(){
        StringBuffer sb = new StringBuffer( 32 );
        sb.append( "Folder '" );
        sb.append( name );
        sb.append( "' label '" );
        sb.append( label );
        sb.append( "' parent '" );
        sb.append( parent );
        sb.append( "' .");
        return sb.toString();
    }

    // ============================= Construction --===========================
    private final void init() {
        level = 2; // default indent level
    }

    /** Setting up for each screen folder */
    public ScreenFormFolder( ILogger log, String desc ) {
        init();
        logger = log;
        parseFolder( desc );

        // The list is created after parsing, so nothing called during parseFolder may touch list.
        list = new LinkedList();
        if( logger.isInfoEnabled() ) {
            logger.info( "contructed "+toString() );
        }
    }
}
