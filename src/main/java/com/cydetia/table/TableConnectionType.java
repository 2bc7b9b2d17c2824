/*
 * Fixed set of supported database kinds as a type-safe enumeration: the private constructor makes
 * these five constants the only instances, so code compares them by identity (connType == EDA) and
 * toString gives the label.
 */
package com.cydetia.table;

/**
 * Class to define supported RDBMS connections
 */
public final class TableConnectionType {

	public static final TableConnectionType UNKNOWN = new TableConnectionType("UNKNOWN");
	public static final TableConnectionType ORACLE = new TableConnectionType("Oracle");
	public static final TableConnectionType EDA = new TableConnectionType("EDA");
	public static final TableConnectionType SQLSERVER = new TableConnectionType("SQLSERVER");
	public static final TableConnectionType JDBCODBC = new TableConnectionType("JDBCODBC");
	
    private final String dbms;
    
    
    public final String toString() {
        return dbms;
    }
    
    private TableConnectionType(String dbms) {
        this.dbms = dbms;
    }
}
