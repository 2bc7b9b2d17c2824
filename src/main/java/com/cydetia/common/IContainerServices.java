/*
 * Gives an adapter's configuration access to container-wide services: persistence, logging, work
 * scheduling and security.
 */
package com.cydetia.common;

import com.cydetia.common.security.ISecurityManager;
import com.cydetia.common.work.IWorkManager;

public interface IContainerServices {

	public IPersistence getPersistence();
	public ILogger getLogger();
	public IWorkManager getWorkManager();
	public ISecurityManager getSecurityManager();
}
