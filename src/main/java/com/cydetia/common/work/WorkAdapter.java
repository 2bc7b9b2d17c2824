package com.cydetia.common.work;

/**
 * Convenience <code>WorkEvent</code> listener which can be subclassed
 * to implement transport specific non-operative listeners.
 */

public abstract class WorkAdapter implements IWorkListener {

	/**
	 * Empty bodies let a subclass override only the notifications it cares about.
	 */
	public void workAccepted(WorkEvent e){ }
	public void workCompleted(WorkEvent e){ }
	public void workRejected(WorkEvent e){ }
	public void workStarted(WorkEvent e){ }
}
