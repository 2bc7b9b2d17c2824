package com.cydetia.common.work;

/**
 * Represents the work that an application submits to the
 * <code>IWorkManager</code> for execution. The
 * <code>IWorkManager</code> executes the work submitted
 * to it by calling its <code>run()</code> method.
 * <p>
 * This interface is semantically similar to the standard java <code>Runnable</code>
 * The key difference between them is that after the <code>run()</code> method
 * has returned, the <code>IWorkManager</code> will call the <code>release</code> method.
 * The implementation of this method should dispose all local references that this work
 * instance may be holding.
 * @see IWorkListener
 */

public interface IWork extends Runnable {

	/**
     * Tells the <code>Work</code> instance to release any
     * reference this work instance may hold.
     * This method may be called before, after, or even in the
     * middle of the <code>Work.run</code> method, as such,
     * developers should take this method as a hint that they
     * should stop the current work if it is taking too long.
     */

	public abstract void release();
}
