package com.melnero.af.server.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader of the adapters: class directories and jars, asked after the
 * parent loader (parent first), so the container's own types are shared.
 */
public class StandardClassLoader extends URLClassLoader implements Reloader
	{
	/**
	 * When above 0, each added repository is printed.
	 */
	private int debug = 0;

	public StandardClassLoader(URL[] repositories, ClassLoader parent)
		{
		super(repositories, parent);
		}

	public void setDebug(int debug)
		{
		this.debug = debug;
		}

	/**
	 * Adds a class directory or a jar, named by a URL or a file path.
	 */
	public void addRepository(String repository)
		{
		try
			{
			URL url;
			if (repository.indexOf(':') > 1)
				url = new URL(repository);
			else
				url = new File(repository).toURI().toURL();
			addURL(url);
			if (debug > 0)
				System.out.println("StandardClassLoader: added repository " + url);
			}
		catch (MalformedURLException e)
			{
			// The MalformedURLException is not kept as the cause.
			throw new IllegalArgumentException("Invalid repository: " + repository);
			}
		}

	/**
	 * Classes are not reloaded.
	 */
	public boolean modified()
		{
		// This always returns false, so nothing ever triggers a reload.
		return false;
		}

	public String[] findRepositories()
		{
		// URLs are returned in the order they were added, which is also the search order.
		URL[] urls = getURLs();
		String[] result = new String[urls.length];
		for (int i = 0; i < urls.length; i++)
			result[i] = urls[i].toString();
		return result;
		}
	}
