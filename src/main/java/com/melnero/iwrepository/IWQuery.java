package com.melnero.iwrepository;

/**
 * A select whose ? places are numbered from 1.
 */
public interface IWQuery {

	/**
	 * Position 1 binds the first ? of the condition, counting from the left.
	 */
	void setString(int position, String value) throws RepositoryException;

	IWResultSet executeQuery() throws RepositoryException;
}
