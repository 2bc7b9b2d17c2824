package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWClob;

/**
 * Makes or fetches one data object from the column values set on it.
 */
public interface IDataObjectFactory {

	void setString(String column, String value) throws RepositoryException;

	void setClob(String column, IWClob value) throws RepositoryException;

	/**
	 * Each call builds a new object; in CREATE mode a repeat call finds the stored row and fails.
	 */
	IWDataObject getDataObject() throws RepositoryException;
}
