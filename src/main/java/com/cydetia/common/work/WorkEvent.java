package com.cydetia.common.work;

import java.util.EventObject;

/**
 * Defines a simple work event.
 */

public class WorkEvent extends EventObject {

	/**
	 * The private constructor limits instances to the four WORK_ constants, so type values can be
	 * compared by identity.
	 */
	private static class WorkType {

		private final int type;
		private final String description;

		public int getType() { return type; }
		public String getDescription() { return description; }
		public String toString() { return description; }
		private WorkType(int type, String description){
			this.type = type;
			this.description = description;
		}
	}

	/**
	 * Broadcasted when work has been accepted for execution.
	 */

	public static final WorkType WORK_ACCEPTED = new WorkType(1, "work accepted");

	/**
	 * Broadcasted when work has been rejected for execution.
	 */

	public static final WorkType WORK_REJECTED = new WorkType(2, "work rejected");

	/**
	 * Broadcasted when excution of work has started.
	 */

	public static final WorkType WORK_STARTED = new WorkType(3, "work started");

	/**
	 * Broadcasted when execution of work has completed.
	 */

	public static final WorkType WORK_COMPLETED = new WorkType(4, "work completed");

	/**
	 * The type and the exception are stored here, but only work has a getter in this class.
	 */
	private WorkType type;
	private IWork work;
	private WorkException e;

	/**
	 * The <code>work</code> that this event has been broadcasted for.
	 */

	public IWork getWork() { return work; }

	/**
	 * Create a new event for handling work.
	 * @param source the source of the event, which is never null.
	 * @param type one of the <code>WORK_</code> event types
	 * @param work the work instance, which is never null
	 * @param e exception explaining rejection, which can be null
	 */

	public WorkEvent(Object source, WorkType type, IWork work, WorkException e){
		// EventObject throws IllegalArgumentException on a null source, which is why source must
		// never be null.
		super(source);
		this.type = type;
		this.work = work;
		this.e = e;
	}
}
