/*
 * Builds the loader's search path and hands it to a StandardClassLoader under the given parent.
 * Existing class directories come first, in argument order. Then come the .jar and .zip files
 * found directly inside each packed directory.
 */
package com.melnero.af.server.startup;

import com.melnero.af.server.loader.StandardClassLoader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the StandardClassLoader of the container from class directories
 * (unpacked) and directories of jar or zip files (packed).
 */
public final class ClassLoaderFactory
	{
	private static int debug = 0;

	private ClassLoaderFactory()
		{
		}

	public static void setDebug(int level)
		{
		debug = level;
		}

	public static ClassLoader createClassLoader(File[] unpacked, File[] packed, ClassLoader parent) throws Exception
		{
		ArrayList urls = new ArrayList();
		for (int i = 0; unpacked != null && i < unpacked.length; i++)
			{
			if (unpacked[i].isDirectory())
				urls.add(unpacked[i].getCanonicalFile().toURI().toURL());
			}
		for (int i = 0; packed != null && i < packed.length; i++)
			{
			// list() returns null for a path that is not a readable directory, so such an entry
			// adds nothing.
			String[] names = packed[i].list();
			if (names == null)
				continue;
			// list() gives no fixed order, so sorting makes the order in which jars are searched
			// the same on each run.
			Arrays.sort(names);
			for (int j = 0; j < names.length; j++)
				{
				// The extension test ignores case, so LIB.JAR is taken, but the URL keeps the
				// file's own name.
				String name = names[j].toLowerCase();
				if (name.endsWith(".jar") || name.endsWith(".zip"))
					urls.add(new File(packed[i], names[j]).getCanonicalFile().toURI().toURL());
				}
			}
		if (debug > 0)
			System.out.println("ClassLoaderFactory: repositories " + urls);
		return new StandardClassLoader((URL[]) urls.toArray(new URL[urls.size()]), parent);
		}
	}
