package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWBoolean;
import com.melnero.iwrepository.util.IWClob;

import java.util.List;
import java.util.Map;

/**
 * A store of data objects: one table per IWDataObject class, one column per
 * bean property. A row is a map of column to string value whose keys ignore
 * case. Subclasses keep the rows in a file or in a database.
 */
public abstract class IWRepository {

	/** Operator of getIWBoolean: the column equals the value bound at its place. */
	static final int EQUAL = 111;

	/** getDataObjectFactory mode: getDataObject stores a new row. */
	static final short CREATE = 11;

	/** getDataObjectFactory mode: getDataObject fetches the stored row by its key. */
	static final short FIND = 22;

	public abstract void setAutoCommit(boolean autoCommit) throws RepositoryException;

	public abstract void commit() throws RepositoryException;

	/**
	 * Only CREATE and FIND are accepted; any other mode throws.
	 */
	public IDataObjectFactory getDataObjectFactory(Class dataObjectClass, short mode) throws RepositoryException {
		if (mode != CREATE && mode != FIND)
			throw new RepositoryException("Data object factory mode " + mode + " not supported.");
		return new DataObjectFactory(this, dataObjectClass, mode);
	}

	public IWClob getClob() {
		// A fresh IWClob's toString gives null until setString is called.
		return new IWClob();
	}

	public IWBoolean getIWBoolean(String column, int operator) {
		if (operator != EQUAL)
			throw new IllegalArgumentException("Operator " + operator + " not supported.");
		// This builds a single "column = ?" condition with one place.
		return new Condition(column, null, false, null);
	}

	public IWBoolean getIWBoolean(IWBoolean left, boolean and, IWBoolean right) {
		// Only IWBooleans made by getIWBoolean work here; any other kind fails the cast.
		return new Condition(null, (Condition) left, and, (Condition) right);
	}

	public IWQuery prepareSelect(String table, IWBoolean where) throws RepositoryException {
		// The where must also come from getIWBoolean, and the table name is used as given.
		return new Query(this, table, (Condition) where);
	}

	/** The rows of the table that match the condition, its places bound in order to the values. */
	abstract List select(String table, Condition where, List values) throws RepositoryException;

	abstract void insert(String table, Map row) throws RepositoryException;

	/**
	 * The row's values replace the columns of every matching row.
	 */
	abstract void update(String table, Map row, Condition where, List values) throws RepositoryException;

	abstract void delete(String table, Condition where, List values) throws RepositoryException;
}
