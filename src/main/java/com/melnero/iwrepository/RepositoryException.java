package com.melnero.iwrepository;

/**
 * A repository could not be reached, or an operation on it failed.
 */
public class RepositoryException extends Exception {

	public RepositoryException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the underlying SQL or I/O failure reachable.
	 */
	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
