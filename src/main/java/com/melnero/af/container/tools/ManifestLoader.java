package com.melnero.af.container.tools;

import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.common.ILogger;
import com.melnero.af.container.IFactory;
import com.melnero.af.container.IWAFFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Manifest;

public class ManifestLoader {

	private static final String ADAPTER_LIST = "adapters/list.properties";
	
	/**
	 * Retrieves the manifest for each adapter in the given home.
	 * 
	 * @param logger practical part of it, logging.
	 * @param adapterDir storage adapters directory, normally iway.home/lib.
	 * @return a map with manifest per adapter.
	 */
	public static Map getAdaptersManifest(ILogger logger, File adapterDir) {
		// Keyed by the adapter name from each manifest; a later jar with the same name replaces
		// the earlier entry.
		final HashMap adapters = new HashMap();
		
		// A missing directory is logged as fatal but still yields an empty map rather than an
		// exception.
		if (adapterDir.exists() && adapterDir.isDirectory()) {
			// Selecting the jars with the adapters:
			String[] list = adapterDir.list(new FilenameFilter() {
				public final boolean accept(File dir, String file) {
					// Only files named "iw*.jar" are considered; every other entry in the
					// directory is skipped.
					if (!file.startsWith("iw")) return false;
					if (!file.endsWith(".jar")) return false;
					return true;
				}
			});
			for (int i=0; i<list.length; i++) {
				String jarName = new StringBuffer()
				.append(adapterDir.getAbsolutePath())
				.append(File.separator)
				.append(list[i])
				.toString();
				
				ManifestBrowser mb = null;
				try {
					mb = new ManifestBrowser(ManifestBrowser.getArchiveManifest(jarName));
				}
				catch (Exception e) {
					logger.info(new StringBuffer("Problem reading manifest from jar '").append(jarName).append("'.").toString(), e);
					continue;
				}
				String name = mb.adapter();
				// Manifests without an adapter name are dropped silently.
				if (name != null) {
					adapters.put(name, mb);
					logger.info(new StringBuffer("Found adapter '").append(name).append('\'').toString());
				}
			}
		}
		else {
			logger.fatal(new StringBuffer("Storage adapters directory '").append(adapterDir).append("' doesn't exist.").toString());
		}
		return adapters;
	}

	/**
	 * Retrieves the manifest for each adapter according to
	 * the given classloader.
	 * 
	 * @param logger practical part of it, logging.
	 * @param cl classloader, normally the one containing adapters/list.properties.
	 * @return a map with manifest per adapter.
	 */
	public static Map getAdaptersManifest(ILogger logger, ClassLoader cl) {
		final HashMap adapters = new HashMap();
		
		// Each property in the list resource maps a key to another classpath resource holding that
		// adapter's manifest.
		InputStream is = cl.getResourceAsStream(ADAPTER_LIST);
		// A missing list resource returns an empty map; callers cannot tell this from "no
		// adapters".
		if (is == null) {
			logger.error("Adapters resource '"+ADAPTER_LIST+"' doesn't exist.");
			return adapters;
		}
		
		Properties adaptersInfo = new Properties();
		try {
			adaptersInfo.load(is);
		}
		catch (IOException ioe) {
			logger.error("Unable to read adapters resource.",ioe);
			return adapters;
		}
		
		Iterator i = adaptersInfo.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			
			is = cl.getResourceAsStream(value);
			// A listed manifest that cannot be found only logs at info level and the loop
			// continues with the next entry.
			if (is == null) {
				logger.info(new StringBuffer("Adapter '").append(key).append("' resource '").append(value).append("' not found.").toString());
				continue; // go to next
			}
			ManifestBrowser mb = null;
			try {
				mb = new ManifestBrowser(new Manifest(is));
			}
			catch (Exception e) {
				logger.info(new StringBuffer("Problem reading manifest from adapter '").append(key).append("'.").toString(), e);
				continue;
			}
			String name = mb.adapter();
			// The map key is the name from the manifest, not the property key, so two entries
			// naming the same adapter keep only the last one read.
			if (name != null) {
				adapters.put(name, mb);
				logger.info(new StringBuffer("Found adapter '").append(name).append('\'').toString());
			}
		}
		return adapters;
	}
	
	public static void main(String[] args) {
		IFactory factory = IWAFFactory.INSTANCE;
		ILogger logger = factory.buildLogger(new PrintWriter(System.out,true));

		// Reads the list resource through the factory's own classloader, so it must be on that
		// class path.
		Map manifests = ManifestLoader.getAdaptersManifest(logger, factory.getClass().getClassLoader());
		logger.info(manifests);
	}
	
	private ManifestLoader() {
		// no me instancien...
	}
}
