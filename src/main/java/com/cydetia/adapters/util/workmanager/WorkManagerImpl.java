/*
 * Runs IWork units either on the caller's thread (doWork) or on a pool thread (scheduleWork), and
 * tells an optional IWorkListener of acceptance, start, completion or rejection. Both paths go
 * through checkAlive, then accepted, then execute. execute keeps each work in the running set
 * while it runs, so destroy can release the works still running before it stops the pool. Once
 * destroyed, each later submission is rejected with a WorkException.
 */
package com.cydetia.adapters.util.workmanager;

import com.cydetia.common.IContext;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkListener;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkEvent;
import com.cydetia.common.work.WorkException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An IWorkManager on a pool of daemon threads. maxThreads threads are kept;
 * more are made while they are all busy, because a listener holds its thread
 * for as long as it is active.
 */
public class WorkManagerImpl implements IWorkManager
{
	private ILogger logger;
	private ThreadPoolExecutor pool;
	/**
	 * Works currently inside execute; added, removed and copied only under this object's monitor.
	 */
	private Set running = new HashSet();
	private boolean destroyed = false;

	public WorkManagerImpl(ILogger logger)
	{
		this(logger, 10);
	}

	public WorkManagerImpl(ILogger logger, int maxThreads)
	{
		this.logger = logger;
		// A non-positive maxThreads becomes one core thread; for example, 0 gives 1.
		final int core = maxThreads > 0 ? maxThreads : 1;
		// A SynchronousQueue holds no tasks, so each execute hands the task to an idle thread or
		// creates a new one with no upper bound; threads above core end after 60 idle seconds.
		pool = new ThreadPoolExecutor(core, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
			new SynchronousQueue(), new ThreadFactory() {
				// Threads are named WorkManager-1, WorkManager-2 and so on; newThread is
				// synchronized so no two threads get the same number.
				private int count = 0;
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "WorkManager-" + (++count));
					// Daemon threads do not keep the JVM running.
					t.setDaemon(true);
					return t;
				}
			});
		logger.debug("WorkManager created with " + core + " threads.");
	}

	public void doWork(IWork w) throws WorkException
	{
		doWork(w, INDEFINATE, null, null);
	}

	/**
	 * Runs the work on the calling thread.
	 */
	public void doWork(IWork w, long startTimeout, IContext ctx, IWorkListener wl) throws WorkException
	{
		checkAlive(w, wl);
		accepted(w, wl);
		WorkException we = execute(w, wl);
		// With a listener, the failure has already been reported through workCompleted and is not
		// thrown; without one, the caller gets it.
		if (we != null && wl == null)
			throw we;
	}

	public void scheduleWork(IWork w) throws WorkException
	{
		scheduleWork(w, INDEFINATE, null, null);
	}

	/**
	 * Runs the work on a pool thread and returns at once.
	 */
	public void scheduleWork(final IWork w, long startTimeout, IContext ctx, final IWorkListener wl) throws WorkException
	{
		checkAlive(w, wl);
		accepted(w, wl);
		try
		{
			// Acceptance is announced before the task is handed over, so a listener can see
			// workAccepted and then workRejected for the same work.
			pool.execute(new Runnable() {
				public void run() {
					execute(w, wl);
				}
			});
		}
		catch (RuntimeException e)
		{
			WorkException we = new WorkException("Work rejected.", WorkException.INTERNAL, e);
			if (wl != null)
				wl.workRejected(new WorkEvent(w, WorkEvent.WORK_REJECTED, w, we));
			throw we;
		}
	}

	/**
	 * Releases the running works and stops the threads; later calls do nothing.
	 */
	public void destroy()
	{
		ArrayList works;
		synchronized (this)
		{
			if (destroyed)
				return;
			destroyed = true;
			// The works are copied under the lock and released outside it, so release runs without
			// holding the monitor that execute needs.
			works = new ArrayList(running);
		}
		for (Iterator i = works.iterator(); i.hasNext();)
		{
			try
			{
				((IWork) i.next()).release();
			}
			catch (Throwable t)
			{
				// A failing release is logged, and the remaining works are still released.
				logger.warn("Problem releasing work.", t);
			}
		}
		pool.shutdownNow();
		logger.debug("WorkManager destroyed.");
	}

	private void checkAlive(IWork w, IWorkListener wl) throws WorkException
	{
		if (destroyed)
		{
			WorkException we = new WorkException("WorkManager destroyed", WorkException.INTERNAL);
			if (wl != null)
				wl.workRejected(new WorkEvent(w, WorkEvent.WORK_REJECTED, w, we));
			throw we;
		}
	}

	private void accepted(IWork w, IWorkListener wl)
	{
		if (wl != null)
			wl.workAccepted(new WorkEvent(w, WorkEvent.WORK_ACCEPTED, w, null));
	}

	private WorkException execute(IWork w, IWorkListener wl)
	{
		synchronized (this)
		{
			// Added before workStarted, so destroy also releases a work whose listener is still
			// being told it started.
			running.add(w);
		}
		WorkException we = null;
		try
		{
			if (wl != null)
				wl.workStarted(new WorkEvent(w, WorkEvent.WORK_STARTED, w, null));
			w.run();
		}
		catch (Throwable t)
		{
			logger.error("Work ended with an exception.", t);
			we = new WorkException(String.valueOf(t.getMessage()), WorkException.INTERNAL, t);
		}
		finally
		{
			// Runs whether run returned or threw; we is null on success.
			synchronized (this)
			{
				running.remove(w);
			}
			if (wl != null)
				wl.workCompleted(new WorkEvent(w, WorkEvent.WORK_COMPLETED, w, we));
		}
		// Returned instead of thrown, so the pool thread in scheduleWork, which drops it, does not
		// end with an exception.
		return we;
	}
}
