/*
 * Maps the repository operations onto SQL run over one JDBC connection, opened in the constructor.
 * Every statement goes through prepare(). prepare() first makes sure the table exists, checking
 * the database metadata once per table and running the class-path script if the table is absent.
 * It then binds the values as strings to the ? places in order. Conditions become SQL through
 * Condition.toSQL, so the value list must follow its left-to-right place order. The methods are
 * synchronized, so one caller at a time uses the shared connection.
 */
package com.melnero.iwrepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A repository in a database reached through a JDBC driver. A table that is
 * not there yet is made from the class-path script iwrepository/<table>.sql.
 */
final class IWJDBCRepository extends IWRepository {

	private final Connection connection;
	/**
	 * Tables already found or created on this connection; for a table in this set, the metadata
	 * lookup is skipped.
	 */
	private final Set tables = new HashSet();

	IWJDBCRepository(String driver, String url, String user, String password) throws RepositoryException {
		try {
			// Loading the driver class lets it register with DriverManager before the connection
			// is requested.
			Class.forName(driver);
			connection = DriverManager.getConnection(url, user, password);
		}
		catch (Exception e) {
			throw new RepositoryException("Problem connecting to repository '" + url + "'.", e);
		}
	}

	public synchronized void setAutoCommit(boolean autoCommit) throws RepositoryException {
		try {
			connection.setAutoCommit(autoCommit);
		}
		catch (SQLException e) {
			throw new RepositoryException(e.getMessage(), e);
		}
	}

	public synchronized void commit() throws RepositoryException {
		try {
			// Skipped in auto-commit mode, where JDBC has already committed each statement.
			if (!connection.getAutoCommit())
				connection.commit();
		}
		catch (SQLException e) {
			throw new RepositoryException(e.getMessage(), e);
		}
	}

	synchronized List select(String table, Condition where, List values) throws RepositoryException {
		final String sql = "SELECT * FROM " + table + " WHERE " + where.toSQL();
		try {
			final PreparedStatement statement = prepare(table, sql, values);
			try {
				final List rows = new ArrayList();
				final ResultSet result = statement.executeQuery();
				final ResultSetMetaData meta = result.getMetaData();
				while (result.next()) {
					final Map row = new TreeMap(String.CASE_INSENSITIVE_ORDER);
					// JDBC columns start at 1. Each is keyed by its label in a case-insensitive
					// map, so a database that returns NAME still answers get("name").
					for (int i = 1; i <= meta.getColumnCount(); i++)
						row.put(meta.getColumnLabel(i), result.getString(i));
					rows.add(row);
				}
				return rows;
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			throw new RepositoryException(sql + ": " + e.getMessage(), e);
		}
	}

	synchronized void insert(String table, Map row) throws RepositoryException {
		final StringBuffer columns = new StringBuffer();
		final StringBuffer places = new StringBuffer();
		// Columns and places are built in one pass over the keys, so keys a, b give "a, b" and "?,
		// ?". row.values() follows the same key order, so each value binds to its column.
		for (Iterator i = row.keySet().iterator(); i.hasNext();) {
			columns.append(i.next()).append(i.hasNext() ? ", " : "");
			places.append(i.hasNext() ? "?, " : "?");
		}
		execute(table, "INSERT INTO " + table + " (" + columns + ") VALUES (" + places + ")", new ArrayList(row.values()));
	}

	synchronized void update(String table, Map row, Condition where, List values) throws RepositoryException {
		final StringBuffer sql = new StringBuffer("UPDATE ").append(table).append(" SET ");
		for (Iterator i = row.keySet().iterator(); i.hasNext();)
			sql.append(i.next()).append(i.hasNext() ? " = ?, " : " = ?");
		// The SET values come first and the where values after them, matching the order of the ?
		// places. For SET a, b WHERE id this binds a, b, id.
		final List all = new ArrayList(row.values());
		all.addAll(values);
		execute(table, sql.append(" WHERE ").append(where.toSQL()).toString(), all);
	}

	synchronized void delete(String table, Condition where, List values) throws RepositoryException {
		execute(table, "DELETE FROM " + table + " WHERE " + where.toSQL(), values);
	}

	private void execute(String table, String sql, List values) throws RepositoryException {
		try {
			final PreparedStatement statement = prepare(table, sql, values);
			try {
				statement.executeUpdate();
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			throw new RepositoryException(sql + ": " + e.getMessage(), e);
		}
	}

	private PreparedStatement prepare(String table, String sql, List values) throws SQLException, RepositoryException {
		if (!tables.contains(table))
			createTable(table);
		final PreparedStatement statement = connection.prepareStatement(sql);
		// List index 0 binds place 1. Each value is cast to String, and a null entry is passed to
		// setString as it is.
		for (int i = 0; i < values.size(); i++)
			statement.setString(i + 1, (String) values.get(i));
		return statement;
	}

	private void createTable(String table) throws SQLException, RepositoryException {
		// The table name is passed as the name pattern, with no catalog or schema; any row
		// returned counts as the table being there.
		final ResultSet found = connection.getMetaData().getTables(null, null, table, null);
		final boolean exists = found.next();
		found.close();
		if (!exists) {
			// The script is looked up through this class's loader, not through the thread's
			// context loader.
			final InputStream in = IWJDBCRepository.class.getClassLoader().getResourceAsStream("iwrepository/" + table + ".sql");
			if (in == null)
				throw new RepositoryException("Table '" + table + "' not found, nor its script iwrepository/" + table + ".sql.");
			final ByteArrayOutputStream script = new ByteArrayOutputStream();
			try {
				final byte[] buffer = new byte[4096];
				// Copies until read returns -1. With a 4096-byte buffer, read does not return 0,
				// so the n > 0 test ends only at end of stream.
				for (int n = in.read(buffer); n > 0; n = in.read(buffer))
					script.write(buffer, 0, n);
				in.close();
				final Statement statement = connection.createStatement();
				// The whole script text goes to a single execute call.
				statement.execute(script.toString("UTF-8"));
				statement.close();
			}
			catch (IOException e) {
				throw new RepositoryException("Problem reading iwrepository/" + table + ".sql.", e);
			}
		}
		// The table is recorded whether it was found or just created, so later statements on it
		// skip the check.
		tables.add(table);
	}
}
