package com.cydetia.table;

import com.cydetia.common.ILogger;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * The JDBC connection paramters used to connect to the database.
 * There are multiple databases supported hence alot of variables.
 * This class will take the string paramters and parse the necessary
 * connection information, puts it in a format suitable for accessing
 * JDBC data. Based on the dbms type a different driver and parsing will
 * be active.
 */
public class TableParameters {
	/**
	 * Logger instance used for this class, set in constructor
	 */
    private ILogger logger;

	/**
	 * The hostname of the database to connect to
	 */
	private String host;

	/**
	 * The port on the host the database server is listening on
	 */
	private int port;

	/**
	 * The username to get a JDBC connection. Password is 
	 * passwd.
	 */
	private String user;

	/**
	 * The password that goes with the user to get a JDBC
	 * connection
	 */
	private String passwd;

	/**
	 * The JDBC driver class used for the database
	 */
	private String driverClass;

	/**
	 * The name of the database (not to be confused with the URL)
	 */
	private String database;
	
	/**
	 * The JDBC Type URL of the database 
	 */
	private String driverUrl;

	/**
	 * The query to run 
	 */
	private String query;

	/**
	 * The query to run after receiving the row
	 */
	private String postQuery;

	/**
	 * the database management system type of the database
	 * Possible values are "Oracle", "EDA", "SQLServer" and "JDBCODBC".
	 */
	private String dbms;

	/**
	 * Keys parsed from a CSV string of delete keys in the parameters
	 */
	private String[] deleteKeys;

	/**
	 * The time interval between polling requests
	 */
	private int interval;

	/**
	 * Enumeration Type of the connection type
	 */
	TableConnectionType connType;

	/**
	 * Sets the delete keys based on parameter configuration.  Expects
	 * a CSV string of valid keys.  An exception will be thrown if there
	 * is an error in the parsing.
	 * @param keys the CSV string of keys
	 */
	private final void setDeleteKeys(String keys)
		throws IllegalStateException {
		// Null, empty or blank input yields a zero-length array rather than null, so callers of
		// getDeleteKeys never need a null check.
		if(keys == null || keys.trim().length() == 0) {
			deleteKeys = new String[0];
			logger.debug("There are no delete keys in the parameters");
			return;
		}
		// Only commas separate keys. StringTokenizer skips empty fields, so "a,,b" gives two keys,
		// but " a , ,b" gives three tokens and the blank middle one throws below.
		StringTokenizer keyToks = new StringTokenizer(keys, ",");
		int nKeys = keyToks.countTokens();
		deleteKeys = new String[nKeys];
		for(int i=0; i<nKeys; i++) {
			String key = keyToks.nextToken().trim();
			// trim() never returns null, so only a token of pure whitespace reaches this throw.
			if(key == null || key.length() == 0) {
				throw new IllegalStateException("Error parsing Delete Keys:"+keys);
			}
			deleteKeys[i] = key;
		}
		logger.debug("There are "+nKeys+" delete keys in the parameters");
	}

	/**
	 * Returns the type of connection being used 
	 * @return TableConnectionType the enumeration type
	 */
	public TableConnectionType getConnectionType() {
		return connType;
	}

	/**
	 * Returns the hostname used for the JDBC connection.  Not
	 * used in Bridge connections.
	 * @return the host used for the server
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Returns the username used for the Connection.
	 * @return the user name
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Returns the password used for the Connection 
	 * @return the password
	 */
	public String getPasswd() {
		return passwd;
	}

	/**
	 * Returns the URL used to connect. It may be an ODBC bridge paramter
	 * @return the JDBC driver URL
	 */
	public String getDriverUrl() {
		return driverUrl;
	}

	/**
	 * Returns the JDBC driver class to be used
	 * @return the JDBC driver class
	 */
	public String getDriverClass() {
		return driverClass;
	}

	/**
	 * Returns the database  To be used by JDBC driver.
	 * @return the database name or ODBC DSN
	 */
	public String getDatabase() {
		return database;
	}

	/**
	 * Returns the port that the host is listening on
	 * @return the port number
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the query in the parameters.
	 * @return the SQL to execute
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Returns the post query in the parameters.
	 * @return the SQL to execute after every row is received
	 */
	public String getPostQuery() {
		return postQuery;
	}

	/**
	 * Returns the DBMS type String
	 * @return the codified String
	 */
	public String getDbms() {
		return dbms;
	}

	/**
	 * Returns the polling interval
	 * @return the polling interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Returns the String array of delete keys if there
	 * is a delete key.  Guaranteed to be non-null but may
	 * have a zero length array.
	 * @return the string array of keys
	 */
	public String[] getDeleteKeys() {
		return deleteKeys;
	}

	/**
	 * Constructs the parameters class.
	 * @param parameters the parameters passed from the activate
	 * or lookup call
	 * @throws IllegalStateException if the parameters are invalid
	 * @param logger the ILogger instance to be used for writing logs
	 * for this connection
	 */
	public TableParameters(Map parameters, ILogger logger) throws IllegalStateException {

		this.logger = logger;

		// Each block below checks connType before setting it, so the UNKNOWN start value is what
		// lets the first matching block through and makes any second match throw.
		connType = TableConnectionType.UNKNOWN;

		// each parameter name is the connection type prefix followed by the parameter
		final String ORACLE_PREFIX	= "o-";
		final String EDA_PREFIX 	= "EDA-";
		final String SQL_SERVER_PREFIX = "sq-";
		final String JDBC_ODBC_PREFIX = "JO-";
		
		// which type are we connecting to?
		
		//oracle parameters
		String tempHost = (String)parameters.get(ORACLE_PREFIX + "host");
		// An Oracle block is chosen only by a non-empty "o-host". The other keys with this prefix
		// are read only when it is present.
		if(tempHost != null && tempHost.length() != 0) {
			logger.debug("Oracle Connection parameters detected");
			host = tempHost;
			dbms = "Oracle";
			// This check comes after host and dbms are assigned, so those two fields hold the
			// second type's values when the exception is thrown. The exception message relies on
			// that value of dbms.
			if(connType != TableConnectionType.UNKNOWN) {
				throw new IllegalStateException("Error cannot have connection parameters to "+
					connType.toString()+" and "+dbms);
			}
			user = (String)parameters.get(ORACLE_PREFIX + "user");
			passwd = (String)parameters.get(ORACLE_PREFIX + "password");
			database = (String)parameters.get(ORACLE_PREFIX + "sid");
			try {
				// A missing or non-numeric port is only logged, and port stays 0.
				// Integer.parseInt(null) also throws NumberFormatException, so an absent key ends
				// up here too.
				port = Integer.parseInt((String)parameters.get(ORACLE_PREFIX + "port"));
			} catch (NumberFormatException nfe) {
				logger.error("port must be numeric");
			}
			query = (String)parameters.get(ORACLE_PREFIX + "query");
			postQuery = (String)parameters.get(ORACLE_PREFIX + "postquery");
			driverClass = "oracle.jdbc.driver.OracleDriver";
			// For host "db1", port 1521 and sid "ORCL" this gives
			// "jdbc:oracle:thin:@db1:1521:ORCL". A bad port appears as 0 in the URL.
			driverUrl = "jdbc:oracle:thin:@"+host+':'+port+':'+database;
			try {
				// As with port, a bad or absent Oracle interval is logged and left at 0 without
				// failing construction.
				interval = Integer.parseInt((String)parameters.get(ORACLE_PREFIX + "interval"));
			} catch (NumberFormatException nfe) {
				logger.error("polling interval must be numeric");
			}
			setDeleteKeys((String)parameters.get(ORACLE_PREFIX + "deletekeys"));
			connType = TableConnectionType.ORACLE;
		}
		//EDA parameters
		tempHost = (String)parameters.get(EDA_PREFIX + "host");
		if(tempHost != null && tempHost.length() != 0) {
			logger.debug("EDA Server Connection parameters detected");
			host = tempHost;
			dbms = "EDA";
			if(connType != TableConnectionType.UNKNOWN) {
				throw new IllegalStateException("Error cannot have connection parameters to "+
					connType.toString()+" and "+dbms);
			}
			user = (String)parameters.get(EDA_PREFIX + "user");
			passwd = (String)parameters.get(EDA_PREFIX + "password");
			database = (String)parameters.get(EDA_PREFIX + "dbname");
			try {
				port = Integer.parseInt((String)parameters.get(EDA_PREFIX + "port"));
			} catch (NumberFormatException nfe) {
				logger.error("port must be numeric");
			}
			query = (String)parameters.get(EDA_PREFIX + "query");
			postQuery = (String)parameters.get(EDA_PREFIX + "postquery");
			driverClass = "ibi.jlink.EdaDriver";
			// The EDA URL carries only host and port. The dbname value is stored in database but
			// is not part of the URL.
			driverUrl = "jdbc:eda:"+host+':'+port;
			try {
				interval = Integer.parseInt((String)parameters.get(EDA_PREFIX + "interval"));
			} catch (NumberFormatException nfe) {
				logger.error("polling interval must be numeric");
			}
			setDeleteKeys((String)parameters.get(EDA_PREFIX + "deletekeys"));
			connType = TableConnectionType.EDA;
		}
		//SQL Server parameters
		tempHost = (String)parameters.get(SQL_SERVER_PREFIX + "host");
		if(tempHost != null && tempHost.length() != 0) {
			logger.debug("SQL Server Connection parameters detected");
			dbms = "SQLServer";
			host = tempHost;
			if(connType != TableConnectionType.UNKNOWN) {
				throw new IllegalStateException("Error cannot have connection parameters to "+
					connType.toString()+" and "+dbms);
			}
			user = (String)parameters.get(SQL_SERVER_PREFIX + "user");
			passwd = (String)parameters.get(SQL_SERVER_PREFIX + "password");
			database = (String)parameters.get(SQL_SERVER_PREFIX + "dbname");
			try {
				port = Integer.parseInt((String)parameters.get(SQL_SERVER_PREFIX + "port"));
			} catch (NumberFormatException nfe) {
				logger.error("port must be numeric");
			}
			query = (String)parameters.get(SQL_SERVER_PREFIX + "query");
			postQuery = (String)parameters.get(SQL_SERVER_PREFIX + "postquery");
			driverUrl = "jdbc:microsoft:sqlserver://"+
				host+':'+port+";DatabaseName="+database+";SelectMethod=cursor";
			driverClass = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
			try {
				interval = Integer.parseInt((String)parameters.get(SQL_SERVER_PREFIX + "interval"));
			} catch (NumberFormatException nfe) {
				logger.error("polling interval must be numeric");
				// Unlike Oracle and EDA, a bad interval for SQL Server aborts construction.
				throw new IllegalStateException("Polling interval for SQLServer must be numeric");
			}
			setDeleteKeys((String)parameters.get(SQL_SERVER_PREFIX + "deletekeys"));
			connType = TableConnectionType.SQLSERVER;
		}
		//JDBCODBC parameters
		String tempDatabase = (String)parameters.get(JDBC_ODBC_PREFIX + "db");
		if(tempDatabase != null && tempDatabase.length() != 0) {
			logger.debug("JDBC-ODBC Bridge Connection parameters detected");
			database = tempDatabase;
			// tempHost still holds the last value read, the "sq-host" lookup, so host here comes
			// from the SQL Server key and not from any "JO-" key.
			host = tempHost;
			dbms = "JDBCODBC";
			if(connType != TableConnectionType.UNKNOWN) {
				throw new IllegalStateException("Error cannot have connection parameters to "+
					connType.toString()+" and "+dbms);
			}
			user = (String)parameters.get(JDBC_ODBC_PREFIX + "user");
			passwd = (String)parameters.get(JDBC_ODBC_PREFIX + "password");
			driverClass = "sun.jdbc.odbc.JdbcOdbcDriver";
			// For DSN "Sales" this gives "jdbc:odbc:Sales". Port stays 0 for this type.
			driverUrl = "jdbc:odbc:"+database;
			query = (String)parameters.get(JDBC_ODBC_PREFIX + "query");
			postQuery = (String)parameters.get(JDBC_ODBC_PREFIX + "postquery");
			try {
				interval = Integer.parseInt((String)parameters.get(JDBC_ODBC_PREFIX + "interval"));
			} catch (NumberFormatException nfe) {
				logger.error("polling interval must be numeric");
				throw new IllegalStateException("Polling interval for JDBC-ODBC Bridge must be numeric");
			}
			setDeleteKeys((String)parameters.get(JDBC_ODBC_PREFIX + "deletekeys"));
			connType = TableConnectionType.JDBCODBC;
		}
		//ok, we've checked all types of connections, if no connType is set
		//close this down
		if(connType == TableConnectionType.UNKNOWN) {
			throw new IllegalStateException(
				"TableListenerAdapter:Connection Parameters are Invalid");
		}
		// deleteKeys is non-null here because the matching block always called setDeleteKeys. A
		// post query equal to "none" in any letter case counts as absent, so it may be combined
		// with delete keys.
		if(deleteKeys.length != 0 && (postQuery != null && postQuery.length() != 0) &&
			!postQuery.equalsIgnoreCase("none")) {
			throw new IllegalStateException("TableListenerAdapter:Connection Parameters "+
				"cannot specify both delete keys and post query");
		}
		
	}

}
