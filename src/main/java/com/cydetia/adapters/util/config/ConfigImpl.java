/*
 * Holds the locale and the container services (logger, persistence, work manager and an optional
 * security manager) that a configuration consumer needs. Every value is set only through a
 * constructor and read back through getLocale or through the services view returned by
 * getContainerServices.
 */
package com.cydetia.adapters.util.config;

import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;
import com.cydetia.common.security.ISecurityManager;
import com.cydetia.common.work.IWorkManager;

import java.util.Locale;

/**
 *	A simple implementation for the IConfig interface.
 *
 */
public class ConfigImpl implements IConfig {
	private IWorkManager		wm;
	private ILogger				logger;
	private IPersistence		persistence;
	private ISecurityManager	security;
    private Locale				locale;

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * Each call returns a new anonymous view. Its getters read this object's fields when they are
	 * called, not when the view is built.
	 */
	public IContainerServices getContainerServices()
	{
		return new IContainerServices() {

			public final IPersistence getPersistence() {
				return persistence;
			}

			public final IWorkManager getWorkManager() {
				return wm;
			}

			public final ILogger getLogger() {
				return logger;
			}

			public final ISecurityManager getSecurityManager() {
				return security;
			}
		};
	}

	/**
	 * This constructor leaves security null, so getSecurityManager on the services view returns
	 * null.
	 */
	public ConfigImpl(Locale locale, ILogger logger, 
                      IPersistence persistence, IWorkManager wm)
    {
		this.locale			= locale;
		this.logger			= logger;
		this.persistence	= persistence;
		this.wm				= wm;
    }

	public ConfigImpl(Locale locale, ILogger logger, 
                      IPersistence persistence, IWorkManager wm,
					  ISecurityManager security)
    {
		// Delegates the shared assignments first, then adds the security manager.
		this(locale,logger,persistence,wm);
		this.security		= security;
    }
}
