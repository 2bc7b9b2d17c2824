package com.cydetia.lawson;

import com.cydetia.common.ILogger;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JTable;

/** Class for a LSF/IBI Region box.
 * These get added as elements of a group box.
 */
public class ScreenFormRegion
    implements IScreenFormElement {

    /** The indent level */
    private int level;

    /** Logging */
    private ILogger logger;

    /** Region name */
    private String name;

    /** our parent element */
    private String parent;

    /** The fields of this region. */
    private List list;

    // ============================= Meat ===================================
    /** Add an element to our list. */
    void addElement(IScreenFormElement el) {
        logger.info("Adding region element " + el.getName());
        if( list.size() > 0 ) {
            IScreenFormElement lastEl =
                (IScreenFormElement)(list.get( list.size() - 1 ) );
            if( !lastEl.getParent().equals( el.getParent() ) ) {
                // A parent mismatch is logged as an error, but the element is still appended.
                logger.error("addElement: "+el.getName()+" doesn't belong to group.");
            }
        }

        list.add( el );
    }

    // ======================================================================
    /** Region name */
    public String getName() { return name; }

    /** long description for screen. */
    public String getDescription() { return name; }

    /** Our screen_ID from the LSF*/
    public String getID() {
        // The ID is derived from the name with an "_f" prefix.
        return "_f"+name;
    }

    /** The number of elements in this region */
    public int getCount() { return list.size(); }

    /** Regions have no size */
    public int getSize() { return -1; }

    /** Return all our children */
    public List getChildren() { return new LinkedList( list );  }

    /** so the client doesn't have to switch. */
    public String getParent() {
        if( parent == null ) return "";
        return parent;
    }

    /** No props */
    public JTable getPropertiesTable() {
        Object[][] data = new Object[][] {
            { "Name", name }
        };
        // Always returns null, so callers must handle a region having no properties table.
        return null;
    }

    /** No DSF view */
    public JTable getDataTable() { return null; }

    // =============================== Exporting =============================
    /** Produce a string for our schema model. */
    public String toXS() {
        if( getSelectedFieldCount() <= 0 ) {
            logger.warn( "toXML: no selected elements in '"+name+"' folder.");
            return "";
        }

        StringBuffer sb = new StringBuffer( 50 );
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            // Children get the region's own level, not a deeper one. No wrapper is written, so the
            // region is transparent in both schema and instance output.
            el.setLevel( level );
            sb.append( el.toXS() );
        }
        return sb.toString();
    }

    /** Produce a string for our instance model. */
    public String toXML() {
        if( getSelectedFieldCount() <= 0 ) {
            logger.warn( "toXML: no selected elements in '"+name+"' folder.");
            return "";
        }

        StringBuffer sb = new StringBuffer( 50 );
        ListIterator li = list.listIterator();
        IScreenFormElement el;
        while( li.hasNext() ){
            el = (IScreenFormElement)li.next();
            el.setLevel( level );
            sb.append( el.toXML() );
        }
        return sb.toString();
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

    /** The indent level for elements.
     * (Doesn't need to be recursive.)
     */
    public void setLevel( int level ) {
        this.level = level;
    }

    // =============================== Private Stuff ===========================
    private final void parseRegion( String str ){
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
                // The text before '=' becomes the property name, and the comma-ended value that
                // follows is stored only if that name is "parent".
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
        }//end iterating thru region def
        // Picks up a "parent" value that ends the string without a trailing comma, which the loop
        // would otherwise drop.
        if( state == ST_PROPERTY && myName.equals("parent") ) parent = sb.toString();
    }

    public String toString(){
        StringBuffer sb = new StringBuffer( 32 );
        sb.append( "Region '" );
        sb.append( name );
        sb.append( "' parent '" );
        sb.append( parent );
        sb.append( "' .");
        return sb.toString();
    }

    // ============================= Construction --===========================
    private final void init() {
        level = 2; // default indent level
    }

    /** Setting up for each screen region */
    public ScreenFormRegion( ILogger log, String desc ) {
        init();
        logger = log;
        parseRegion( desc );

        // The list is created after parsing, so nothing called during parseRegion may touch list.
        list = new LinkedList();
        if( logger.isInfoEnabled() ) {
            logger.info( "contructed "+toString() );
        }
    }
}// end ScreenFormRegion
