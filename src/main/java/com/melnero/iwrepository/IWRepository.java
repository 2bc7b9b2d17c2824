package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWBoolean;
import com.melnero.iwrepository.util.IWClob;

/**
 * A store of data objects: one table per IWDataObject class, one column per
 * bean property.
 */
public interface IWRepository {

	void setAutoCommit(boolean autoCommit) throws RepositoryException;

	void commit() throws RepositoryException;

	IDataObjectFactory getDataObjectFactory(Class dataObjectClass, short mode) throws RepositoryException;

	IWClob getClob();

	IWBoolean getIWBoolean(String column, int operator);

	IWBoolean getIWBoolean(IWBoolean left, boolean and, IWBoolean right);

	IWQuery prepareSelect(String table, IWBoolean where) throws RepositoryException;
}
