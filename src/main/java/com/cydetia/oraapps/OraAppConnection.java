/*
 * Wraps one JDBC connection to an Oracle database, built from a Properties object and reporting
 * through an ILogger. connect must succeed before describeTable and prepareTable, which throw when
 * there is no connection; execute and rollback also need an open connection. describeTable turns a
 * table's column metadata into OraAppDataElement entries, and prepareTable builds an INSERT with
 * one placeholder per entry, in the same order. Auto-commit is off, so callers end work with
 * commit or rollback and release the connection with disconnect.
 */
package com.cydetia.oraapps;

import com.cydetia.common.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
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

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;

public class OraAppConnection
{
	private Connection conn;
	private Map preparedTables;		//	saved parsed tables
	private Properties info;
	private ILogger logger;
	
	/**
	 * Calling connect again while connected only logs and returns, keeping the existing
	 * connection.
	 */
	public void connect() throws OraAppException
	{
		if (conn != null)
		{
			logger.debug("OraAppConnection, already connected!");
			return;
		}
		String url = null;

		String host = info.getProperty("host","");
		String port = info.getProperty("port","1521");
		String database = info.getProperty("sid","");
		String ocitnsname = info.getProperty("ocitnsname","");
		String SDriver = "oracle.jdbc.driver.OracleDriver";
		// An empty ocitnsname selects the thin driver, which needs host, port and sid, with port
		// defaulting to 1521; host db1, port 1521 and sid ORCL give
		// jdbc:oracle:thin:@db1:1521:ORCL.
		if (ocitnsname == null || ocitnsname.length() == 0)
		{
			//	get connection using the thin driver
			logger.debug("Connecting to Oracle using thin driver");
			if (host == null || host.length() == 0
				|| port == null || port.length() == 0
				|| database == null || database.length() == 0)
			{
					throw new OraAppException("Error: Host, Port, and VIS are required to connect to Oracle via the thin driver");
			}
			url = new StringBuffer("jdbc:oracle:thin:@").append(host).append(':').append(port).append(':').append(database).toString();
		}
		else
		{
			//	get connection using OCI driver.  
			//  Only support V8 and V9 now
			logger.debug("Connecting to Oracle using OCI driver");
			String release = info.getProperty("release","");
			logger.debug(new StringBuffer("release is ").append(release).toString());
			if (release == null || release.length() == 0)
			{
				throw new OraAppException("Release is required to use the OCI driver to Oracle");
			}
			// The release must be exactly one character, so a value like 10 or 9i is rejected here
			// before the version match.
			if (release.length() != 1)
			{
				throw new OraAppException(new StringBuffer("Connection to Oracle via OCI driver is not supported for release ").append(release).toString());
			}
			// Release 9 gives jdbc:oracle:oci:@ followed by the TNS name and release 8 uses the
			// oci8 prefix; any other single character is rejected.
			if ("9".equals(release))	//	See what version they are using
			{
				url = new StringBuffer("jdbc:oracle:oci:@").append(ocitnsname).toString();	//	oci driver for V9
			}
			else if ("8".equals(release))
			{
				url = new StringBuffer("jdbc:oracle:oci8:@").append(ocitnsname).toString();	//	OCI 8 driver
			}
			else
			{	//	no other version is supported
				throw new OraAppException(new StringBuffer("Connection to Oracle via OCI driver is not supported for release ").append(release).toString());
			}
		}
		Properties props = new Properties();
		props.put("url", url);
		props.put("driver", "oracle.jdbc.driver.OracleDriver");
		props.put("user",info.getProperty("user",""));
		props.put("password", info.getProperty("password",""));

		try
		{
			// User and password default to empty strings when absent, and turning auto-commit off
			// keeps statements pending until commit or rollback.
			conn = DriverManager.getConnection(url,info.getProperty("user",""),info.getProperty("password",""));
			conn.setAutoCommit(false);
		}
		catch (SQLException sqe)
		{
			// Both failure paths log the error and its stack trace, then rethrow it as an
			// OraAppException.
			logger.error(new StringBuffer("connecting to Oracle returns").append(sqe).toString());
			logger.error(OraAppConnection.exceptionToString(sqe));
			throw new OraAppException(new StringBuffer("Fail to connect to Oracle Applications:").append(sqe).toString());
		}
		catch (Exception ex)
		{
			logger.error(new StringBuffer("Connect to Oracle threw Exception ").append(ex).toString());
			logger.error(OraAppConnection.exceptionToString(ex));
			throw new OraAppException(ex.getMessage());
		}
	}
	
	/**
	 * Close errors are ignored and conn is reset to null in every case, so a later connect opens a
	 * new connection.
	 */
	public void disconnect()
	{
		try
		{
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			conn = null;
		}
	}

	public void commit() throws OraAppException
	{
		try
		{
			// Does nothing when there is no connection.
			if (conn != null)
			{
				conn.commit();
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			throw new OraAppException(ex.toString());
		}
	}
	public OraAppDataElement[] describeTable(String table) throws OraAppException
	{
		ArrayList fa = new ArrayList();
		String describe;


		if (conn == null)
		{
			logger.error("No connection to oracle for describetable");
			throw new OraAppException("describeTable requires Connect first");
		}

		try
		{
			// The WHERE 1 = 0 query returns no rows but still yields column metadata; the table
			// name is appended as given.
			describe = new StringBuffer("SELECT * FROM ").append(table).append(" WHERE 1 = 0").toString();
			Statement stm = conn.createStatement();
			ResultSet rs = stm.executeQuery( describe );
			ResultSetMetaData meta = rs.getMetaData();
			int numberOfColumns = meta.getColumnCount();
			OraAppDataElement el;
			for (int i = 1; i <= numberOfColumns; i++)
			{
				// JDBC column indexes start at 1, and column names are upper-cased.
				el = new OraAppDataElement(meta.getColumnName(i).toUpperCase(),meta.getColumnType(i));
				// isNullable returns 0 (columnNoNulls) for NOT NULL columns, which are marked
				// required; nullable (1) and unknown (2) columns stay optional.
				if (meta.isNullable(i) == 0)	//	is_required
				{
					el.required = true;
				}
				fa.add(el);
			}
			stm.close();
		}
		catch (SQLException ex)
		{
			// Any SQL error, such as an unknown table, is logged at debug level and returns an
			// empty array instead of throwing, so zero elements can mean the table could not be
			// read.
			logger.debug(new StringBuffer("describeTable got :").append(ex).toString());
			OraAppDataElement[] ofld = new OraAppDataElement[0];
			return ofld;
		}

		OraAppDataElement[] ofld = new OraAppDataElement[fa.size()];
		fa.toArray(ofld);
		return ofld;
	}
	public void setBatchSize(int bs) throws OraAppException
	{
		// Without a connection this does nothing; with one, the cast means it depends on the
		// Oracle driver's connection class.
		if (conn != null)
		{
			OracleConnection oconn;
			try
			{
				oconn = (OracleConnection)conn;
				oconn.setDefaultExecuteBatch(bs);
			}
			catch (SQLException e)
			{
				logger.error(new StringBuffer("setBatchSize:").append(e).toString());
				throw new OraAppException((new StringBuffer()).append(e.toString()).append("Error Setting Batch Size.").toString());
			}
		}
	}
	public void execute(String statement) throws OraAppException
	{
		try
		{
			Statement stmt = conn.createStatement();
            stmt.executeUpdate(statement);
            stmt.close();
		}
		catch(SQLException e)
		{
			logger.error(new StringBuffer("execute:").append(e).toString());
			throw new OraAppException((new StringBuffer()).append(e.toString()).append("Insert Failed").toString());
		}
	}
	public Connection getConnection()
	{
		return (conn);
	}
	public void rollback() throws OraAppException
	{
		try
		{
			conn.rollback();
		}
		catch (SQLException exc)
		{
			logger.error(new StringBuffer("rollback:").append(exc).toString());
			throw new OraAppException(new StringBuffer("ROLLBACK Failed ").append(exc.toString()).toString());
		}
	}
	public void executeTableInsert(OraclePreparedStatement pstmt, Map dataEls)
	{
		
	}
	
	/**
	 * For elements A and B on table T the statement is INSERT INTO T(A,B)VALUES(?,?), so
	 * parameters are bound by element position starting at 1.
	 */
	public OraclePreparedStatement prepareTable(String table, OraAppDataElement[] els) throws OraAppException
	{
		if (conn == null)
		{
			throw new OraAppException("prepareTable requires Connect first");
		}
		
		//	Dynamically create inserts
		StringBuffer ins = new StringBuffer();
		logger.debug(new StringBuffer("creating preparedstatement for ").append(table).append(" with ").append(els.length).append("fields").toString());
		ins.append("INSERT INTO ").append(table).append('(');
		
		new StringBuffer(")VALUES(");
		short cnt = 0;
		short reqCnt = 0;
		OraAppDataElement el;
		boolean isQuote;
		boolean isTimestamp;
		boolean isDate;
		for (int i=0; i<els.length; i++)
		{
			el = els[i];
			isQuote = false;
			isTimestamp = false;
			isDate = false;
			if (i > 0)
			{
				ins.append(',');
			}
			ins.append(el.name);
		}
		ins.append(")VALUES(");
		for (int i=0; i<els.length; i++)
		{
			el = els[i];
			isQuote = false;
			isTimestamp = false;
			isDate = false;
			if (i > 0)
			{
				ins.append(',');
			}
			ins.append('?');
		}
		ins.append(')');
		ins.toString();

		try
		{
			return (OraclePreparedStatement)conn.prepareStatement(ins.toString());
		}
		catch (SQLException sqe)
		{
			logger.error(new StringBuffer("prepareTable:").append(sqe).toString());
			throw new OraAppException("prepareTable requires Connect first");
		}
	}
	/**
	 * Returns the exception message, or toString when the message is null or empty, then CRLF and
	 * the full stack trace; the flush pushes the printed trace into the byte stream before it is
	 * read.
	 */
	private static final String exceptionToString(Exception e)
	{
		OutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		e.printStackTrace(pw);
		pw.flush();
		String message = e.getMessage();
		if (message == null || message.length() == 0)
		{
			message = e.toString();
		}
		StringBuffer sb = new StringBuffer(message);
		sb.append("\r\n");
		sb.append(os.toString());
		return sb.toString();
	}
	private final void initFields()
	{
		conn = null;
		preparedTables = new HashMap();
	}
	/**
	 * The Properties are kept by reference and read only when connect runs.
	 */
	public OraAppConnection(Properties config, ILogger logger)
	{
		initFields();
		info = config;
		this.logger = logger;
	}
}
