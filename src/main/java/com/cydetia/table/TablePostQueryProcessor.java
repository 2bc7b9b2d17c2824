package com.cydetia.table;

import com.cydetia.common.ILogger;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the statement that runs after a polled row.
 * A post query names a column of the polling query's row as :COLUMN (a colon followed by the
 * column name, in any case, outside quoted text). Such a post query is dynamic: for each row the
 * references are replaced by the row's values as SQL literals (NULL, a number for a numeric
 * column, else text in single quotes). A post query without references is static and runs once
 * per poll. Delete keys give DELETE FROM table WHERE key1=value1 AND key2=value2 for each row.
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
				quoted = !quoted;
			} else if (c == ':' && !quoted && i + 1 < len && Character.isLetter(postQuery.charAt(i + 1))) {
				int end = i + 1;
				while (end < len && (Character.isLetterOrDigit(postQuery.charAt(end)) || postQuery.charAt(end) == '_'))
					end++;
				int column = findColumn(postQuery.substring(i + 1, end));
				if (column > 0) {
					parts.add(text.toString());
					parts.add(new Integer(column));
					text.setLength(0);
					dynamic = true;
					i = end - 1;
					continue;
				}
			}
			text.append(c);
		}
		parts.add(text.toString());
	}

	TablePostQueryProcessor(String[] deleteKeys, String table, ResultSetMetaData md, ILogger logger) {
		this.md = md;
		this.logger = logger;
		parts = new ArrayList();
		StringBuffer text = new StringBuffer("DELETE FROM ").append(table).append(" WHERE ");
		for (int i = 0; i < deleteKeys.length; i++) {
			int column = findColumn(deleteKeys[i]);
			if (column <= 0)
				throw new IllegalStateException(new StringBuffer("Delete key ").append(deleteKeys[i])
						.append(" is not a column of the query").toString());
			if (i > 0)
				text.append(" AND ");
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
	 * The statement for the current row of the result.
	 */
	String bldStatement(ResultSet current) throws SQLException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			if (part instanceof Integer) {
				int column = ((Integer) part).intValue();
				appendLiteral(sb, current.getString(column), md.getColumnType(column));
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private final void appendLiteral(StringBuffer sb, String value, int type) {
		if (value == null) {
			sb.append("NULL");
			return;
		}
		switch (type) {
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
				sb.append(new BigDecimal(value.trim()).toString());
				return;
		}
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		sb.append('\'');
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
