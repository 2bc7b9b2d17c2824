package com.cydetia.common.work;

import com.cydetia.common.IContext;

/**
 * <P>The <code>WorkManager</code> manages a set of threads owned by an application server.
 *
 * <P>This interface is the standard Java equivalent of the <code>WorkManager</code> owned by
 * a Java EE application server. The <code>WorkManager</code> executes a Work it receives based
 * on a scheduling strategy chosen by the application server vendor. In other
 * words, the <code>WorkManager</code> is free to execute the Work in a
 * parallel, concurrent, or sequential manner.
 *
 * <p>
 * The implementation of this interface can be programmatically configured to provide
 * built in support for thread pools.
 * <p>
 * The work manager provides an abstraction between injecting asynchronous work
 * into a container controlled environment.
 * <p>
 * The default settings of the implementation requires very little configuration
 * on the part of the application developer. An implementation is free to optimally
 * manage the tasks that it submits to it.
 * <p>
 * It is possible for a developer to configure the properties of the work manager
 * so that they can be optimally used to manage a more specific purpose.
 *
 * @see IWork
 */

public interface IWorkManager {

	/**
	 * Represents a hint to the <code>WorkManager</code>
	 * that the <code>Work</code> instance will not execute
	 * for a long time. It is up to the <code>WorkManager</code>
	 * to decide if this hint can be used at all, like
	 * creating a new thread and running the work on that thread.
	 */

	public static final long INDEFINATE = Long.MAX_VALUE;

	/**
	 * Represents a hint to the <code>WorkManager</code>
	 * that the <code>Work</code> instance must be started immediately.
	 * <p>
	 * If the <code>WorkManager</code> can schedule
	 * the work to start immediately, <code>IMMEDIATE</code> is
	 * returned by the <code>WorkManager</code>,
	 * Otherwise, <code>WorkException</code> is thrown.
	 * <p>
	 * If the thread pool is such that it can immediatley run the
	 * work, then it can accept the work and if it cannot start it then it
	 * should reject the work via a WorkException.
	 */

	public static final long IMMEDIATE = 0;

	/**
	 * Represents a hint to the <code>WorkManager</code>
	 * that no information is available for how long the work item might
	 * execute.
	 * <p>
	 * The manager can try to run the work as soon as possible. If it does,
	 * then the start timeout should be zero. Otherwise, the
	 * work manager can choose to reject the work.
	 */

	public static final long UNKNOWN = -1;

	/**
	 * <p>
	 * Invokes <code>doWork</code> without a
	 * <code>WorkListener</code>.
	 * <P> During the execution of this method the Work instance is valid.
	 * The call blocks until the Work instance has completed its execution.
	 * A <code>WorkException</code> must be thrown
	 * if the <code>WorkManager</code> rejects the Work.
	 * <P>
	 * The <code>WorkManager</code> should execute the Work instance
	 * in one of the work manager threads owned by the application server.
	 * @param w The Work instance to be executed
	 * @see #doWork(IWork, long, IContext, IWorkListener)
	 */

	void doWork(IWork w) throws WorkException;

	/**
	 * <p>
	 * The execution type of <code>doWork</code> must be a blocking condition
	 * which means that once the calling thread has started the method by calling it, then it must run
	 * until the method completes. The question of when this blocking can be interrupted requires a
	 * definition of the <i>start</i> of the work.
	 * <p>
	 * A work can be considered <i>started</i> once <code>run</code> method of the <code>Work</code> instance is
	 * invoked, which can be determined by whether a <code>workStarted</code>
	 * method invocation occurred successfully on the listener. Once the work has started, the application
	 * server must consider the Work as started and no longer reject it.
	 * <p>
	 * This work cannot be held indefinitely and must be aborted if a work cannot be rejected gracefully
	 * or the work has not completed by the end of the <code>timeout</code>. However, <code>doWork</code>
	 * does not wait forever for ever for the work to start. If the <code>startTimeout</code> is reached
	 * and the work has not started, then it can be considered rejected, if the work timed out while
	 * waiting in queue for acceptance, the application server should stop waiting for it to
	 * complete, and notify the listener that it is rejected by way of s <code>workRejected</code> event.
	 * <p>
	 * If the listener did not throw any exceptions in the call to <code>workRejected</code> the application
	 * server must throw a <code>WorkException</code>.
	 * <p>
	 * The application server is not required to perform synchronization between
	 * the <code>WorkException</code>
	 * and any exceptions thrown by the listener. This is invariant from the asynchronous case
	 * 
	 * @param w the Work instance to be executed
	 * @param startTimeout the window within which the work should be started,
	 * where zero represents immediately as per {@link IWorkManager#IMMEDIATE}.
	 * @param ctx the context of the work
	 * @param wl the WorkListener instance that will listen for work
	 * 		 acceptance, rejection, start, and completion events; this
	 * 		 parameter may be null, which means that no events are of
     * 		 interest to the caller.
	 * @see #doWork(IWork)
	 * @see IWorkListener
	 */

	void doWork(IWork w, long startTimeout, IContext ctx, IWorkListener wl) throws WorkException;

	/**
	 * <p>
	 * Invokes <code>scheduleWork</code> without a
	 * <code>WorkListener</code> or <code>startTimeout</code>
	 * <p> This method blocks until the Work instance has been accepted.
	 * A <code>WorkException</code> must be thrown
	 * if the <code>WorkManager</code> rejects the Work instance.
	 * <p>
	 * The <code>WorkManager</code> should execute the Work instance
	 * in one of the worker threads owned by the application server.
	 * @param w The Work instance to be executed
	 * @see #scheduleWork(IWork, long, IContext, IWorkListener)
	 */

	void scheduleWork(IWork w) throws WorkException;

	/**
	 * <P> The <code>WorkManager</code> executes the <code>Work</code>
	 * instance in a separate thread as far as possible.
	 *  <P> This method blocks until the <code>Work</code> instance has been accepted.
	 * A <code>WorkException</code> must be thrown
	*  if the <code>WorkManager</code> rejects the Work instance.
     * <p>
	 * The <code>startTimeout</code> represents a window within which the work
	 * should be considered as accepted. Accepted means that it has either started executing or has been
	 * queued for execution (even though a worker thread is not yet assigned).
	 * <p>
	 * If the <code>WorkManager</code> rejects the <code>Work</code>, it must
	 * notify the <code>WorkListener</code> and throw a <code>WorkException</code> at the same time.
	 * <p>
	 * Prior to starting the work, if the work is in a queue, and has timed out waiting to be accepted,
	 * the work is considered accepted and the application server may consult the
	 * exception listener for information on how to handle the situation, but the listener will not be
	 * notified, therefore it is not considered an error condition on the part of the application
	 * server to treat this as an accepted work.
	 * @param w the Work instance to be executed
	 * @param startTimeout the window within which the work should be accepted.
	 * @param ctx the context of the work
	 * @param wl the WorkListener instance that will listen for work acceptance, rejection,
	 *				start, and completion events; this
	 *				parameter may be null, which means that no events are of interest
	 *				to the caller
	 */

	void scheduleWork(IWork w, long startTimeout, IContext ctx, IWorkListener wl) throws WorkException;

}
