/*
 * Wraps one JDBC connection for the table adapter. connect builds driver properties from
 * TableParameters and opens a connection with auto-commit off. describeTable, execute, commit and
 * rollback then run on that connection, and disconnect closes it. The connection is held in a
 * static field, so every TableConnection instance in the JVM shares it, and a later connect
 * replaces the one that earlier instances see. Work done through execute stays uncommitted until
 * commit is called.
 */
package com.cydetia.table;

import com.cydetia.common.ILogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TableConnection {
    /**
     * Static, so every instance shares it; getConnection hands out this same object, and closing
     * it anywhere ends it for all of them.
     */
    private static Connection conn = null; // we allow only 1 connection per VM
    private Map preparedTables;
    private Properties info;
    private ILogger logger;
    private String host;
    private String user;
    private String passwd;
    private String vis;
    
    TableParameters parms;
    
    /**
    * Connect to the database through the configured JDBC driver
    */
    public void connect()
		throws IllegalStateException {
        logger.debug("connecting to database");
        String driverClass = parms.getDriverClass();
        String host = parms.getHost();
        String port = new StringBuffer().append(parms.getPort()).toString();
        String database = parms.getDatabase();
        String url = parms.getDriverUrl();
        Properties props = new Properties();
        logger.debug(new StringBuffer("Driver URL is ").append(url).toString());
        logger.debug(new StringBuffer("Driver class is ").append(driverClass).toString());
        props.put("user",parms.getUser());
        props.put("password",parms.getPasswd());
        // For EDA, the database name goes in as the server property and the URL is repeated inside
        // the properties as well.
        if(parms.connType == TableConnectionType.EDA) {
           props.put("server",database);
           props.put("url",url);
        }
        try {
            // Loading the driver class registers it with DriverManager; a load failure is
            // swallowed here and surfaces instead as a SQLException from getConnection below.
            try { Class.forName(driverClass).newInstance(); }
            catch(Exception e){}
            conn = DriverManager.getConnection(url,props);
            // With auto-commit off, statements run through this connection take effect only after
            // commit, or are undone by rollback.
            conn.setAutoCommit(false);
        }
        catch(SQLException sqe) {
           logger.error(new StringBuffer("connecting to JDBC Driver returns").append(sqe).toString());
           throw new IllegalStateException(new StringBuffer("Fail to connect to JDBC Driver:")
                                                                               .append(sqe).toString());
        }
        catch(Exception ex) {
           logger.error(new StringBuffer("Connect to JDBC threw Exception ").append(ex).toString());
           throw new IllegalStateException(ex.getMessage());
        }
    }
    public void disconnect() {
		// The field is nulled even if close fails, so commit becomes a no-op and describeTable
		// reports no connection afterwards.
		try { if(conn != null) conn.close(); }
		catch(Exception ex) {} // ignore error
		finally { conn = null; }
    }
    
    public void commit()
		throws IllegalStateException {
		// we only allow one connection in this adapter
		try { if(conn != null) conn.commit(); }
		catch(SQLException ex) {
		   ex.printStackTrace();
		   throw new IllegalStateException(ex.toString());
		}
    }
    
    /**
     * Returns the column list for a table: upper-cased name, SQL type code from java.sql.Types and
     * a required flag, with length left at zero. Throws if connect has not succeeded.
     */
    public DataElement[]	describeTable(String table) 
		throws Exception {
		ArrayList fa = new ArrayList();
		if(conn == null) {
		   logger.error("No connection to database for describetable");
		   throw new Exception("describeTable requires Connect first");
		}
		try {
		   // ask for meta data
		   String describe = new StringBuffer("SELECT * FROM ").append(table).append(" WHERE 1 = 0").toString();
		   Statement stm = conn.createStatement();
		   ResultSet rs = stm.executeQuery(describe);
	   ResultSetMetaData meta = rs.getMetaData();
		   int numberOfColumns = meta.getColumnCount();
		   for(int i = 1; i <= numberOfColumns; i++) {
		      
		      DataElement el = new DataElement(meta.getColumnName(i).toUpperCase(),meta.getColumnType(i));
		      // Zero is ResultSetMetaData.columnNoNulls; columns reported as nullable or of
		      // unknown nullability stay not required.
		      if(meta.isNullable(i) == 0) el.required = true;
		      fa.add(el);
		   }
		   stm.close();
		}
		catch(SQLException ex) {
		   logger.error(new StringBuffer("describeTable:").append(ex).toString());
		   ex.printStackTrace();
		   throw new Exception(ex.toString());
		}
		DataElement[] ofld = new DataElement[fa.size()];
		fa.toArray(ofld);
		return ofld;
	}
	public void execute(String statement)
		throws IllegalStateException {
		Statement stmt;
		try {
		   stmt = conn.createStatement();
		   // Runs any update or DDL statement; with auto-commit off, its effect waits for commit.
		   stmt.executeUpdate(statement);
		   stmt.close();
		}
		catch(SQLException e) {
		   logger.error(new StringBuffer("execute:").append(e).toString());
		   throw new IllegalStateException(new StringBuffer().append(e.toString())
						   .append("ExecuteUpdate Failed:").append(statement).toString());
		}
    }
    public Connection getConnection() { return conn; }
    
    public void rollback() {
	try { conn.rollback(); }
	catch(SQLException exc) {
	   logger.error(new StringBuffer("rollback:").append(exc).toString());
	   throw new IllegalStateException(new StringBuffer("ROLLBACK Failed ").append(exc.toString()).toString());
	}
    }
    private final void initFields() {
        preparedTables = new HashMap();
    }
    
    public TableConnection(TableParameters parms,ILogger logger) {
	 initFields();
	 this.parms = parms;
	 this.logger = logger;
    }
    
    } // end TableConnection
