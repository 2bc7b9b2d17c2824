package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWClob;

/**
 * The rows of a query. hasNext() moves to the next row and tells whether
 * there is one.
 */
public interface IWResultSet {

	/**
	 * Call this once before reading the first row.
	 */
	boolean hasNext() throws RepositoryException;

	String getString(String column) throws RepositoryException;

	IWClob getClob(String column) throws RepositoryException;
}
