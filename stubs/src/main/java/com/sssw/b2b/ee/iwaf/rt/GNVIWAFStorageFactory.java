/*
 * Stand-in for the storage factory of the Novell exteNd Composer runtime, which
 * keeps the JCA resource adapter's configurations in the Composer project.
 */
package com.sssw.b2b.ee.iwaf.rt;

import com.cydetia.common.ILogger;
import com.melnero.af.container.IFactory;
import com.melnero.af.container.IStorage;
import com.melnero.af.container.IWAFFileStorage;

import java.util.Map;

/**
 * Here the composer context is a folder: the configurations live in its
 * afrepository/<Adapter>/ files, as with the server's file storage.
 */
public class GNVIWAFStorageFactory {

	public static IStorage createStorage(Map adapters, IFactory factory, String composerContext, ILogger logger) throws Exception {
		return new IWAFFileStorage(adapters, factory, composerContext, logger);
	}
}
