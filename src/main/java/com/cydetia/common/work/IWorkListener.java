package com.cydetia.common.work;

import java.util.EventListener;

/**
 * This interface describes the listener which will be notified by
 * <code>WorkManager</code> notifications.
 *
 * <p>
 * The user can register a listener when submitting <code>Work</code> for execution.
 * The <code>WorkManager</code> should fire appropriate notifications to the
 * listener at the appropriate times.
 *
 * <p>
* If a <code>Work</code> instance is rejected for any reason,
 * then the <code>WorkManager</code> must fire a work rejected notification and
 * throw a <code>WorkException</code> at the same time. It is up to vendor
 * to decide if a work should be rejected. Clients must be prepared to handle
 * missing notifications or <code>WorkException</code>.
 */

public interface IWorkListener extends EventListener {

	/**
	 * Called when a <code>Work</code> instance has been accepted by
	 * the <code>WorkManager</code> for execution.
	 * @param e the <code>WorkEvent</code> which describes the work that has been accepted.
	 */

	void workAccepted (WorkEvent e);

	/**
	 * Called when a <code>Work</code> instance has been rejected by
	 * the <code>WorkManager</code>. A work instance might
	 * be rejected if it is not deemed suitable for execution by the
	 * <code>WorkManager</code>
	 *
	 * <p>
	 * If the vendor has chosen to reject the work, a proper
	 * <code>WorkException</code> must be thrown by the <code>WorkManager</code>
	 *
	 *
	 * @param e the <code>WorkEvent</code> which describes the work that has been rejected.
	 */

	void workRejected (WorkEvent e);

	/**
	 * Called when a <code>Work</code> instance has started
	 * its execution.
	 * @param e the <code>WorkEvent</code> which describes the work which is trying to execute.
	 */

	void workStarted (WorkEvent e);

	/**
	 * Called when a <code>Work</code> instance has completed
	 * its execution.
	 * @param e the <code>WorkEvent</code> which describes the work which has completed execution.
	 */

	void workCompleted (WorkEvent e);
}
