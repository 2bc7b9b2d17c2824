/*
 * Stand-in for the Oracle JDBC driver (oracle.jdbc.driver.OracleDriver): no Oracle server can run
 * here. It accepts the URLs the project builds, jdbc:oracle:thin:@host:port:SID and
 * jdbc:oracle:oci:@TNS / jdbc:oracle:oci8:@TNS, and hands on to H2 in Oracle mode:
 * the SID or TNS name becomes the database jdbc:h2:<stubs.h2.dir>/<name>;MODE=Oracle
 * (stubs.h2.dir defaults to ${java.io.tmpdir}/iwaf-h2). Like Oracle's driver it commits an open
 * transaction when a connection is closed, and it runs the PL/SQL call block
 * "begin ? := function(...); end;" as an H2 function call.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;

public class OracleDriver implements Driver
{
	private static final String PREFIX = "jdbc:oracle:";
	private static final Pattern CALL_BLOCK =
		Pattern.compile("\\s*begin\\s+\\?\\s*:=\\s*(.*?)\\s*;\\s*end\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static
	{
		try
		{
			DriverManager.registerDriver(new OracleDriver());
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		int at = url.indexOf('@');
		if (at < 0)
			throw new SQLException("Invalid Oracle URL, no @: " + url);
		// thin: host:port:SID, oci: a TNS name; either way the last part names the database
		String name = url.substring(at + 1);
		name = name.substring(name.lastIndexOf(':') + 1).trim();
		if (name.length() == 0)
			throw new SQLException("Invalid Oracle URL, no SID or TNS name: " + url);
		Connection conn = new org.h2.Driver().connect(stubs.jdbc.H2HandOnDriver.h2Url(name, "Oracle"), info);
		return (Connection) wrap(OracleConnection.class, conn);
	}

	private static Object wrap(Class type, Object target)
	{
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] {type}, new Handler(target));
	}

	/** Hands each call on to the H2 object, with the Oracle behaviour the project relies on. */
	private static class Handler implements InvocationHandler
	{
		private final Object target;

		Handler(Object target)
		{
			this.target = target;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			if (name.equals("setDefaultExecuteBatch"))
				return null;	// standard addBatch/executeBatch, which the project uses, is not affected
			if (name.equals("prepareCall"))
			{
				Matcher call = CALL_BLOCK.matcher((String) args[0]);
				if (call.matches())
					args[0] = "? = CALL " + call.group(1);
			}
			Connection conn = target instanceof Connection ? (Connection) target : null;
			if (conn != null && name.equals("close") && !conn.isClosed() && !conn.getAutoCommit())
				conn.commit();
			try
			{
				Object result = m.invoke(target, args);
				if (name.equals("prepareStatement"))
					result = wrap(OraclePreparedStatement.class, result);
				return result;
			}
			catch (InvocationTargetException e)
			{
				throw e.getTargetException();
			}
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	/**
	 * This stub always reports version 9.2, unlike Oracle's driver, which reports the release it
	 * ships with.
	 */
	public int getMajorVersion()
	{
		return 9;
	}

	public int getMinorVersion()
	{
		return 2;
	}

	public boolean jdbcCompliant()
	{
		return true;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
