/*
 * Declares the business component operations a concrete backing must supply: query setup, record
 * navigation, field access, record changes and access to related components. Every method may
 * throw S6Exception, which S6BusComponent passes on to its callers.
 */
package com.cydetia.adapter.siebel6;

/**********************************************************************
 * The `S6BusComponentInterface` interface is the main interface for business
 * component object which has all the already known business component methods
 * in Siebel...
 *********************************************************************/
public interface S6BusComponentInterface {
    public void setSortSpec(String sortSpec) throws S6Exception;

    public void executeQuery(boolean cursorMode) throws S6Exception;

    public boolean firstRecord() throws S6Exception;

    public boolean nextRecord() throws S6Exception;

    /**
     * S6BusCompImpl turns a null result into an empty string before writing it out.
     */
    public abstract String getFieldValue(String fieldName) throws S6Exception;

    public abstract void setFieldValue(String fieldName, String fieldValue) throws S6Exception;

    public void writeRecord() throws S6Exception;

    public boolean lastRecord() throws S6Exception;

    public boolean previousRecord() throws S6Exception;

    /**
     * The handlers in S6BusCompImpl call this only after clearToQuery and before executeQuery.
     */
    public void setSearchSpec(String fieldName, String searchSpec) throws S6Exception;

    public void newRecord(boolean where) throws S6Exception;

    public void deleteRecord() throws S6Exception;

    public abstract String name() throws S6Exception;

    public void clearToQuery() throws S6Exception;

    public void refineQuery() throws S6Exception;

    /**
     * Each related-component accessor returns another instance of this interface, which
     * S6BusComponent wraps.
     */
    public abstract S6BusComponentInterface getMVGBusComp(String fieldName) throws S6Exception;

    public abstract S6BusComponentInterface getAssocBusComp() throws S6Exception;

    public abstract S6BusComponentInterface parentBusComp() throws S6Exception;

    public abstract S6BusComponentInterface getPickListBusComp(String fieldName)
        throws S6Exception;

    public void deactivateFields() throws S6Exception;

    public void activateField(String fieldName) throws S6Exception;

    public short getViewMode() throws S6Exception;

    public void setViewMode(short mode) throws S6Exception;

    public void pick() throws S6Exception;

    public void associate(short where) throws S6Exception;

    public void setUserProperty(String property, String value) throws S6Exception;

    public String getUserProperty(String property) throws S6Exception;

    public void executeQuery2(boolean cursorMode, boolean ignoreMaxCursorSize)
        throws S6Exception;

    public abstract String getFormattedFieldValue(String fieldName) throws S6Exception;

    public abstract void setFormattedFieldValue(String fieldName, String fieldValue)
        throws S6Exception;

    public abstract String getNamedSearch(String searchName) throws S6Exception;

    public abstract void setNamedSearch(String searchName, String searchText)
        throws S6Exception;

    public abstract String getSearchSpec(String fieldName) throws S6Exception;

    public abstract String getSearchExpr() throws S6Exception;

    public abstract void setSearchExpr(String searchText) throws S6Exception;

    public void undoRecord() throws S6Exception;
}
