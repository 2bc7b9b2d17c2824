package com.cydetia.table;

/*
 * Represents data element types that can be passed to the DB
 */
public class DataElement {
    /**
     * Sets only name and type; required stays false and length 0 unless a caller assigns them.
     */
    public String name;
    public int type;
    public boolean required;
    public int length;
    
    public DataElement(String n,int t) {
        name = n;
        type = t;
    }
}
