package com.cydetia.table;

import com.cydetia.common.ILogger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the statement that runs after a polled row.
 * A post query names a column of the polling query's row as :COLUMN (a colon followed by the
 * column name, in any case, outside quoted text). Such a post query is dynamic: each reference
 * becomes a ? and, for each row, the row's values are bound to them as parameters. A post query
 * without references is static and runs once per poll. Delete keys give
 * DELETE FROM table WHERE key1=? AND key2=? with the row's values for each row.
 */
class TablePostQueryProcessor {

	/**
	 * The statement in pieces: String text, or Integer index of a result column.
	 */
	private List parts;
	private boolean dynamic;
	private ResultSetMetaData md;
	private ILogger logger;

	TablePostQueryProcessor(String postQuery, ResultSetMetaData md, ILogger logger) {
		this.md = md;
		this.logger = logger;
		parts = new ArrayList();
		StringBuffer text = new StringBuffer();
		boolean quoted = false;
		int len = postQuery.length();
		for (int i = 0; i < len; i++) {
			char c = postQuery.charAt(i);
			if (c == '\'') {
				// A doubled quote '' flips twice, so text after it is still seen as quoted.
				quoted = !quoted;
			} else if (c == ':' && !quoted && i + 1 < len && Character.isLetter(postQuery.charAt(i + 1))) {
				int end = i + 1;
				while (end < len && (Character.isLetterOrDigit(postQuery.charAt(end)) || postQuery.charAt(end) == '_'))
					end++;
				int column = findColumn(postQuery.substring(i + 1, end));
				// A name that is no column of the query stays as text, colon included.
				if (column > 0) {
					parts.add(text.toString());
					parts.add(new Integer(column));
					text.setLength(0);
					dynamic = true;
					// The loop's i++ then moves to end, the first character after the name.
					i = end - 1;
					continue;
				}
			}
			text.append(c);
		}
		// parts always ends with text. "UPDATE T SET DONE=1 WHERE ID=:id", with ID as column 1,
		// gives ["UPDATE T SET DONE=1 WHERE ID=", 1, ""].
		parts.add(text.toString());
	}

	TablePostQueryProcessor(String[] deleteKeys, String table, ResultSetMetaData md, ILogger logger) {
		this.md = md;
		this.logger = logger;
		parts = new ArrayList();
		// Table and key names go into the SQL as given; only the row values are bound.
		StringBuffer text = new StringBuffer("DELETE FROM ").append(table).append(" WHERE ");
		for (int i = 0; i < deleteKeys.length; i++) {
			int column = findColumn(deleteKeys[i]);
			// An unknown delete key fails here, before any row is read.
			if (column <= 0)
				throw new IllegalStateException(new StringBuffer("Delete key ").append(deleteKeys[i])
						.append(" is not a column of the query").toString());
			if (i > 0)
				text.append(" AND ");
			// Keys {A, B} give DELETE FROM T WHERE A=? AND B=?. Here the last part is an index.
			text.append(deleteKeys[i]).append('=');
			parts.add(text.toString());
			parts.add(new Integer(column));
			text.setLength(0);
		}
		dynamic = true;
	}

	boolean isDynamic() {
		return dynamic;
	}

	/**
	 * The statement for the current row of the result, with ? for each reference.
	 */
	String bldStatement(ResultSet current) throws SQLException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			if (part instanceof Integer) {
				sb.append('?');
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * The values of the current row for the ? of bldStatement, in their order.
	 */
	Object[] bldValues(ResultSet current) throws SQLException {
		List values = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			if (part instanceof Integer)
				values.add(current.getObject(((Integer) part).intValue()));
		}
		return values.toArray();
	}

	/**
	 * The 1-based index of the result column of that name, or 0.
	 */
	private final int findColumn(String name) {
		try {
			int n = md.getColumnCount();
			for (int i = 1; i <= n; i++)
				if (name.equalsIgnoreCase(md.getColumnName(i)) || name.equalsIgnoreCase(md.getColumnLabel(i)))
					return i;
		} catch (SQLException e) {
			logger.error("Cannot read the columns of the query", e);
			throw new IllegalStateException(e.toString());
		}
		return 0;
	}
}
