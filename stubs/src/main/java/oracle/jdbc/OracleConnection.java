/*
 * Stand-in for the Oracle JDBC driver's connection type (oracle.jdbc.OracleConnection).
 * Only the member the project calls. The connections come from the stand-in
 * oracle.jdbc.driver.OracleDriver, which hands every call on to H2 in Oracle mode.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection
{
	/** Rows an Oracle-batched statement collects before it is sent; ignored here, standard batches are unaffected. */
	void setDefaultExecuteBatch(int batch) throws SQLException;
}
