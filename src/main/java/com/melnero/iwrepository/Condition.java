package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWBoolean;

import java.util.Iterator;
import java.util.Map;

/**
 * A where condition: "column = ?" or two conditions joined by AND or OR. Its
 * places are numbered from the left.
 */
final class Condition implements IWBoolean {

	private final String column;
	private final Condition left;
	private final boolean and;
	private final Condition right;

	Condition(String column, Condition left, boolean and, Condition right) {
		this.column = column;
		this.left = left;
		this.and = and;
		this.right = right;
	}

	String toSQL() {
		if (column != null)
			return column + " = ?";
		// Compound conditions are always parenthesised, so nesting keeps its grouping in the SQL.
		return "(" + left.toSQL() + (and ? " AND " : " OR ") + right.toSQL() + ")";
	}

	/** Whether the row matches; takes one value from the iterator for each place. */
	boolean matches(Map row, Iterator values) {
		if (column != null)
		{
			// Values are taken in the same left-to-right order as the ? places in toSQL.
			final Object value = values.next();
			// A null value never matches, just as "= NULL" matches nothing in SQL.
			return value != null && value.equals(row.get(column));
		}
		// Both sides are evaluated even when the left one decides the result, because each side
		// must consume its own values.
		final boolean l = left.matches(row, values);
		final boolean r = right.matches(row, values);
		return and ? l && r : l || r;
	}
}
