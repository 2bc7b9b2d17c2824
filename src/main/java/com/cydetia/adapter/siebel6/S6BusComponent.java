/*
 * Delegates each business component call to a held S6BusComponentInterface, passing arguments,
 * results and S6Exception through unchanged. Calls that reach a related component, such as the
 * multi-value or pick list component, wrap the returned interface in a new S6BusComponent, so
 * callers only deal with this class.
 */
package com.cydetia.adapter.siebel6;


/**********************************************************************
 * The `S6BusComponent` class wraps the Siebel interface
 * `S6BusComponentInterface`...
 * 
 * @see com.cydetia.adapter.siebel6.S6BusComponentInterface
 *********************************************************************/
public class S6BusComponent {
    // member of the class.
    private S6BusComponentInterface comp;

    /**
     * Each call builds a new wrapper; S6BusCompImpl uses it to write a value that a direct set
     * rejected.
     */
    public S6BusComponent getMVGBusComp(String fieldName) throws S6Exception {
        return new S6BusComponent(comp.getMVGBusComp(fieldName));
    }

    public S6BusComponent getAssocBusComp() throws S6Exception {
        return new S6BusComponent(comp.getAssocBusComp());
    }

    public S6BusComponent parentBusComp() throws S6Exception {
        return new S6BusComponent(comp.parentBusComp());
    }

    public S6BusComponent getPickListBusComp(String fieldName) throws S6Exception {
        return new S6BusComponent(comp.getPickListBusComp(fieldName));
    }

    public void setSortSpec(String sortSpec) throws S6Exception {
        comp.setSortSpec(sortSpec);
    }

    /**
     * S6BusCompImpl calls clearToQuery, setSearchSpec and activateField before this, then walks
     * the rows with firstRecord and nextRecord.
     */
    public void executeQuery(boolean cursorMode) throws S6Exception {
        comp.executeQuery(cursorMode);
    }

    /**
     * The boolean drives loops in S6BusCompImpl; in delete, a false result here ends the deletion
     * loop.
     */
    public boolean firstRecord() throws S6Exception {
        return comp.firstRecord();
    }

    public boolean nextRecord() throws S6Exception {
        return comp.nextRecord();
    }

    public String getFieldValue(String fieldName) throws S6Exception {
        return comp.getFieldValue(fieldName);
    }

    public void setFieldValue(String fieldName, String fieldValue) throws S6Exception {
        comp.setFieldValue(fieldName, fieldValue);
    }

    public void writeRecord() throws S6Exception {
        comp.writeRecord();
    }

    public boolean lastRecord() throws S6Exception {
        return comp.lastRecord();
    }

    public boolean previousRecord() throws S6Exception {
        return comp.previousRecord();
    }

    public void setSearchSpec(String fieldName, String searchSpec) throws S6Exception {
        comp.setSearchSpec(fieldName, searchSpec);
    }

    public void newRecord(boolean where) throws S6Exception {
        comp.newRecord(where);
    }

    public void deleteRecord() throws S6Exception {
        comp.deleteRecord();
    }

    public String name() throws S6Exception {
        return comp.name();
    }

    public void clearToQuery() throws S6Exception {
        comp.clearToQuery();
    }

    public void refineQuery() throws S6Exception {
        comp.refineQuery();
    }

    public void deactivateFields() throws S6Exception {
        comp.deactivateFields();
    }

    public void activateField(String fieldName) throws S6Exception {
        comp.activateField(fieldName);
    }

    public short getViewMode() throws S6Exception {
        return comp.getViewMode();
    }

    public void setViewMode(short mode) throws S6Exception {
        comp.setViewMode(mode);
    }

    public void pick() throws S6Exception {
        comp.pick();
    }

    public void associate(short where) throws S6Exception {
        comp.associate(where);
    }

    public void setUserProperty(String property, String value) throws S6Exception {
        comp.setUserProperty(property, value);
    }

    public String getUserProperty(String property) throws S6Exception {
        return comp.getUserProperty(property);
    }

    public void executeQuery2(boolean cursorMode, boolean ignoreMaxCursorSize)
        throws S6Exception {
        comp.executeQuery2(cursorMode, ignoreMaxCursorSize);
    }

    public String getFormattedFieldValue(String fieldName) throws S6Exception {
        return comp.getFormattedFieldValue(fieldName);
    }

    public void setFormattedFieldValue(String fieldName, String fieldValue) throws S6Exception {
        comp.setFormattedFieldValue(fieldName, fieldValue);
    }

    public String getNamedSearch(String searchName) throws S6Exception {
        return comp.getNamedSearch(searchName);
    }

    public void setNamedSearch(String searchName, String searchText) throws S6Exception {
        comp.setNamedSearch(searchName, searchText);
    }

    public String getSearchSpec(String fieldName) throws S6Exception {
        return comp.getSearchSpec(fieldName);
    }

    public String getSearchExpr() throws S6Exception {
        return comp.getSearchExpr();
    }

    public void setSearchExpr(String searchText) throws S6Exception {
        comp.setSearchExpr(searchText);
    }

    public void undoRecord() throws S6Exception {
        comp.undoRecord();
    }

    /**
     * Clears the reference before the constructor assigns the wrapped component.
     */
    private final void init() {
        comp = null;
    }

    /**
     * Protected, so only this package and subclasses can create wrappers; the component passed in
     * stays held for the wrapper's lifetime.
     */
    protected S6BusComponent(S6BusComponentInterface busComp) {
        init();
        comp = busComp;
    }
}
