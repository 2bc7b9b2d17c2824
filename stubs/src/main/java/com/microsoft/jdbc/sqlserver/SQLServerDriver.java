/*
 * Stand-in for the SQL Server 2000 JDBC driver of the same name (not served by any registry, and
 * no SQL Server runs here): it accepts jdbc:microsoft:sqlserver://host:port;DatabaseName=db;...
 * and hands on to the H2 database db in MSSQLServer mode (see H2HandOnDriver). Host and port
 * are not used.
 */
package com.microsoft.jdbc.sqlserver;

import java.sql.SQLException;
import java.util.StringTokenizer;

import stubs.jdbc.H2HandOnDriver;

public class SQLServerDriver extends H2HandOnDriver {
	private static final String PREFIX = "jdbc:microsoft:sqlserver://";

	static {
		register(new SQLServerDriver());
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	protected String h2Url(String url) throws SQLException {
		StringTokenizer st = new StringTokenizer(url.substring(PREFIX.length()), ";");
		st.nextToken(); // host:port
		while (st.hasMoreTokens()) {
			String property = st.nextToken();
			int eq = property.indexOf('=');
			if (eq > 0 && property.substring(0, eq).equalsIgnoreCase("DatabaseName") && eq + 1 < property.length())
				return h2Url(property.substring(eq + 1), "MSSQLServer");
		}
		throw new SQLException("No DatabaseName in " + url);
	}
}
