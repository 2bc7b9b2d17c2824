package com.cydetia.common;

/**
 * Exception thrown when a piece of persistence could not be stored, read or
 * removed.
 */

public class PersistenceException extends Exception {

	/**
	 * Uknown cause of the exception.
	 */

	public static final int UNKNOWN = 1;

	/**
	 * Could not find the resource under the specified key.
	 */

	public static final int KEY_NOT_FOUND = 2;

	/**
	 * Holds one of the UNKNOWN or KEY_NOT_FOUND codes, or any other int the caller chooses to
	 * pass.
	 */
	private int status;

	/**
	 * Returns the reason the persistence store failed.
	 * @return a status code.
	 */

	public int getStatus() { return status; }

	/**
	 * Called by every constructor, so a status that is never set explicitly reads UNKNOWN.
	 */
	private final void initDefaults() { status = UNKNOWN; }

	/**
	 * Create a generic persistence exception with the cause set to the
	 * <code>UNKNOWN</code> state.
	 * @param message the message for the cause of the failed transaction.
	 */

	public PersistenceException(String message){
	 	super(message);
	 	initDefaults();
	}

	/**
	 * Create a persistence exception with the cause set to
	 * <code>status</code>.
	 * @param message the message for the cause of the failed transaction.
	 * @param status the status code for the cause.
	 */

	public PersistenceException(String message, int status){
	 	super(message);
	 	// The default is applied first so that the explicit status written next overrides it.
	 	initDefaults();
	 	this.status = status;
	}
}
