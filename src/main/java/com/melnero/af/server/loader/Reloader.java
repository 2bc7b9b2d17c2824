package com.melnero.af.server.loader;

/**
 * Code caller interface for auto-reload.      
 */
public interface Reloader
	{
    /**
     * Implementations collect repositories and report whether any have changed so callers can
     * decide to reload.
     */
    public void addRepository(String repository);
    public boolean modified();
    public String[] findRepositories();
	}
