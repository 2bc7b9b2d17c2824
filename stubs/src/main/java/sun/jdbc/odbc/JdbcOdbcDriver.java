/*
 * Stand-in for the JDBC-ODBC bridge of the same name (removed from the JDK, and no ODBC driver
 * manager runs here): it accepts jdbc:odbc:<DSN> and looks the DSN up in a settings file, a
 * properties file of lines DSN=JDBC URL. The file is the system property stubs.odbc.ini, else
 * odbc.properties in iway.home; ${name} in a URL is replaced by that system property. A DSN
 * not found there is the H2 database of that name (see H2HandOnDriver).
 */
package sun.jdbc.odbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import stubs.jdbc.H2HandOnDriver;

public class JdbcOdbcDriver extends H2HandOnDriver {
	private static final String PREFIX = "jdbc:odbc:";

	static {
		register(new JdbcOdbcDriver());
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	protected String h2Url(String url) throws SQLException {
		String dsn = url.substring(PREFIX.length());
		String ini = System.getProperty("stubs.odbc.ini");
		if (ini == null && System.getProperty("iway.home") != null)
			ini = new File(System.getProperty("iway.home"), "odbc.properties").getPath();
		if (ini != null && new File(ini).isFile()) {
			Properties dsns = new Properties();
			try {
				InputStream in = new FileInputStream(ini);
				try {
					dsns.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new SQLException("Cannot read " + ini + ": " + e);
			}
			String target = dsns.getProperty(dsn);
			if (target != null)
				return expand(target);
		}
		// An unknown DSN opens the H2 database of that name here, whereas the real bridge throws a
		// data-source-not-found SQLException.
		return h2Url(dsn, null);
	}

	private static String expand(String s) {
		StringBuffer sb = new StringBuffer();
		int i = 0, start;
		while ((start = s.indexOf("${", i)) >= 0 && s.indexOf('}', start) > 0) {
			int end = s.indexOf('}', start);
			sb.append(s.substring(i, start)).append(System.getProperty(s.substring(start + 2, end), ""));
			i = end + 1;
		}
		return sb.append(s.substring(i)).toString();
	}
}
