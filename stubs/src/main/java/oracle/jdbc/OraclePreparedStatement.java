/*
 * Stand-in for the Oracle JDBC driver's prepared statement type (oracle.jdbc.OraclePreparedStatement).
 * The project uses it only as a type: every statement that the stand-in connection prepares is one,
 * handed on to H2.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;

/**
 * This stub declares no Oracle methods, unlike Oracle's own interface, which adds many, such as
 * setExecuteBatch.
 */
public interface OraclePreparedStatement extends PreparedStatement
{
}
