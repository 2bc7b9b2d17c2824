/*
 * Base of the stand-in JDBC drivers (no database server of the kinds the code names runs here):
 * a driver accepts the URLs of the driver it stands in for and hands each connection on to H2.
 * Where H2 keeps its databases is the system property stubs.h2.dir (default
 * ${java.io.tmpdir}/iwaf-h2). A database in MSSQLServer mode gets its SQL through TransactSql.
 */
package stubs.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class H2HandOnDriver implements Driver {

	/** The H2 URL for url, which this driver accepts. */
	protected abstract String h2Url(String url) throws SQLException;

	/** jdbc:h2:<stubs.h2.dir>/<name>, with ;MODE=<mode> when mode is not null. */
	public static String h2Url(String name, String mode) {
		String dir = System.getProperty("stubs.h2.dir", System.getProperty("java.io.tmpdir") + File.separator + "iwaf-h2");
		return "jdbc:h2:" + new File(dir, name).getAbsolutePath() + (mode == null ? "" : ";MODE=" + mode);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		// Only user and password are handed on to H2; any other connection property, which the
		// real drivers read, is dropped.
		Properties props = new Properties();
		if (info.getProperty("user") != null)
			props.setProperty("user", info.getProperty("user"));
		if (info.getProperty("password") != null)
			props.setProperty("password", info.getProperty("password"));
		String target = h2Url(url);
		Connection c = DriverManager.getConnection(target, props);
		// a database in MSSQLServer mode is given T-SQL, which H2 does not wholly parse
		return target.toUpperCase().indexOf(";MODE=MSSQLSERVER") < 0 ? c : TransactSql.wrap(c);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	protected static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
