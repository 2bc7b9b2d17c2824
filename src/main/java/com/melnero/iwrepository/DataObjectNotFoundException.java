package com.melnero.iwrepository;

/**
 * No stored row has the key that was asked for.
 */
public class DataObjectNotFoundException extends RepositoryException {

	/**
	 * FIND mode throws this; it is a RepositoryException, so broader catch blocks still see it.
	 */
	public DataObjectNotFoundException(String message) {
		super(message);
	}
}
