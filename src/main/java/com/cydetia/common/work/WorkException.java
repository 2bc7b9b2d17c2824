package com.cydetia.common.work;

/**
 * Thrown when an exception is associated with the <code>WorkManager</code> acting
 * on a <code>Work</code> item.
 *
 * <P>A <code>WorkException</code> is thrown by <code>WorkManager</code> when work
 * could not be scheduled or executed. The reason why the work could not be done
 * is included in the message.
 */

public class WorkException extends Exception {

	/**
	 * The private constructor restricts error codes to the constants below, so codes can be
	 * compared by identity.
	 */
	private static class WorkError {
		private final String description;

		public String toString() { return description; }
		private WorkError(String description){
			this.description = description;
		}
	};


	/**
	 * Cause of the workException is undefined.
	 */

	public static final WorkError UNDEFINED = new WorkError("Undefined");

	/**
	 * Cause of the WorkException is the internal state of the work manager.
	 */

	public static final WorkError INTERNAL = new WorkError("Internal");

	/**
	 * The timeout specified for waiting for a work to begin work was reached.
	 */

	public static final WorkError START_TIMED_OUT = new WorkError("Start timed out");

	/**
	 * Every constructor sets error; t is set only by the three-argument constructor and stays null
	 * otherwise.
	 */
	private WorkError error;
	private Throwable t;

	/**
	 * The Original exception occuring that caused this exception.
	 */

	public Throwable getThrowable() { return t; }

	/**
	 * Creates a <code>WorkException</code> with a message.
	 *
	 * <p>The cause of the WorkException is set to <code>UNDEFINED</code>,
	 *
	 * @param msg the detailed message
	 */

	public WorkException(String msg) {
		// A message on its own carries no cause, so the error code defaults to UNDEFINED.
		super(msg);
		this.error = UNDEFINED;
	}

	/**
	 * Create a <code>WorkException</code> with the specified error code,
	 * whose detailed message is the string representation of the error code.
	 * @param error the WorkException error code
	 * @see #UNDEFINED
	 * @see #INTERNAL
	 * @see #START_TIMED_OUT
	 */

	public WorkException(WorkError error){
		// The message becomes the code's description, for example "Start timed out". A null error
		// throws NullPointerException at this point.
		super(error.toString());
		this.error = error;
	}

	/**
	 * Creates a <code>WorkException</code> with a message and an error code.
	 *
	 * <p>
	 * The value of the error code is typically one of the constant values defined
	 * in this class: <code>UNDEFINED</code> <code>INTERNAL</code>
	 * <code>START_TIMED_OUT </code>
	 *
	 * @param msg the detailed message
	 * @param error the error code which indicates the cause of the WorkException
	 * @see #UNDEFINED
	 * @see #INTERNAL
	 * @see #START_TIMED_OUT
	 */

	public WorkException(String msg, WorkError error){
		super(msg);
		this.error = error;
	}

	/**
	 * Creates a <code>WorkException</code> with a message, an
	 * error code, and a reference to the exception
	 * that caused this <code>WorkException</code>.
	 *
	 * <p>The value of the error code is typically one of the constant values
	 * defined in this class: <code>UNDEFINED</code> <code>INTERNAL</code>
	 * <code>START_TIMED_OUT </code>
	 *
	 * @param msg the detailed message
	 * @param error an error code which indiates the cause of this
	 *        WorkException.
	 * @param t the actual exception that caused this WorkException.
	 * @see #UNDEFINED
	 * @see #INTERNAL
	 * @see #START_TIMED_OUT
	 */

	public WorkException (String msg, WorkError error, Throwable t){
		// The cause is kept in a field of this class, not passed to super, so getCause() returns
		// null and only getThrowable() returns it.
		super(msg);
		this.error = error;
		this.t = t;
	}
}
