/*
 * Serves as both the prepared select and its result set. setString collects values for the
 * condition's places, and executeQuery runs select on the repository with them and keeps an
 * iterator over the rows. hasNext steps to each row in turn. getString and getClob read the
 * current row, so hasNext must have returned true first.
 */
package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWClob;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A select on one table; executeQuery reads the matching rows at once.
 */
final class Query implements IWQuery, IWResultSet {

	private final IWRepository repository;
	private final String table;
	private final Condition where;
	private final List values = new ArrayList();
	private Iterator rows;
	private Map row;

	Query(IWRepository repository, String table, Condition where) {
		this.repository = repository;
		this.table = table;
		this.where = where;
	}

	public void setString(int position, String value) {
		// Pads with nulls up to the position so places can be set in any order; setting place 3 on
		// an empty list gives [null, null, value].
		while (values.size() < position)
			values.add(null);
		values.set(position - 1, value);
	}

	public IWResultSet executeQuery() throws RepositoryException {
		rows = repository.select(table, where, values).iterator();
		return this;
	}

	public boolean hasNext() {
		// After the last row, the current row becomes null and hasNext returns false.
		row = rows.hasNext() ? (Map) rows.next() : null;
		return row != null;
	}

	public String getString(String column) {
		return (String) row.get(column);
	}

	public IWClob getClob(String column) {
		final IWClob clob = new IWClob();
		clob.setString((String) row.get(column));
		return clob;
	}
}
