/*
 * Keeps adapter configurations as XML files on disk. There is one folder per adapter under an
 * afrepository folder inside the home directory, and each configuration is stored as its name plus
 * .xml. The constructor builds the logger and then creates the directory tree, so every other
 * method relies on confDir being set. Each public operation first checks the adapter against the
 * map from the manifest scan or against the pseudo adapter _CHAIN. It then resolves the file
 * through configFileIn, and either reads it through the factory or writes the document's root XML
 * through writeDocument. Schema storage is handed to the container.
 */
package com.melnero.af.container;

import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IWAFFileStorage implements IStorage {

	private static final String NEWLINE= System.getProperty("line.separator");

	private String home;
	private File confDir;
	private File chainDir;
	private ILogger logger;
	private IFactory factory;
	/**
	 * Maps adapter name to ManifestBrowser, as built by getAdaptersManifest; checkAdapter consults
	 * only its keys.
	 */
	private Map adapters;

	/**
	 * Scans the directory for jars whose names start with iw and end with .jar, and maps each
	 * manifest's adapter name to its ManifestBrowser. A missing directory is logged as fatal and
	 * yields an empty map. A jar whose manifest can't be read is logged and skipped, and so is one
	 * that names no adapter. When two jars name the same adapter, the map keeps whichever was
	 * listed last, and File.list promises no order.
	 */
	public static Map getAdaptersManifest(final ILogger logger, final File adapterDir) {
		final HashMap adapters= new HashMap();
	    if (!adapterDir.exists() || !adapterDir.isDirectory())
			logger.fatal("Storage adapters directory '"+adapterDir+"' doesn't exist.");
		else {
			final String[] list= adapterDir.list(new FilenameFilter() {
					public final boolean accept(final File dir, final String file) {
					    if (!file.startsWith("iw"))
					      return false;
					    if (!file.endsWith(".jar"))
					      return false;
					    return true;
				}});
			for (int i=0;i<list.length;i++) {
				final String jarName= adapterDir.getAbsolutePath()+File.separator+list[i];
				
				ManifestBrowser mb= null;
				try {
					mb= new ManifestBrowser(ManifestBrowser.getArchiveManifest(jarName));
				}
				catch (Exception e) {logger.info("Problem reading manifest from jar '"+jarName+"'.", e);continue;}
				final String name= mb.adapter();
				if (name != null) {
					adapters.put(name, mb);
					logger.info("Found adapter '"+name+'\'');
				}
			}
		}
		return adapters;
	}
	
	/**
	 * An adapter with no folder yet yields an empty array. Each name loses its last four
	 * characters, so main.xml is listed as main.
	 */
	public String[] listConfigurations(final String adapterName) {
		checkAdapter(adapterName);
		
		final File adapterConfDir= new File(confDir, adapterName);
		if(!adapterConfDir.exists())
			return new String[0];
		
		final String[] list= adapterConfDir.list(new FilenameFilter() {
			
			public final boolean accept(final File dir, final String file) {
				if (!file.endsWith(".xml"))
				  return false;
				return true;
			}});
		for (int i=0;i<list.length;i++)
			list[i]= list[i].substring(0, list[i].length()-4);
		return list;
	}

	public IDocument loadConfiguration(final String adapter, final String config) {
		checkAdapter(adapter);
		logger.info("Loading configuration '"+config+"' for adapter '"+adapter+"'.");
		
		final File configFile= configFileIn(new File(confDir+File.separator+adapter), config);
		if (!configFile.exists())
			throw new IllegalArgumentException("Configuration '"+config+" for adapter '"+adapter+"' doesn't exist.");
		
		final IDocument doc= factory.buildDocument(configFile);
		return doc;
	}
	
	public void storeConfiguration(final String adapter, final String config, final IDocument doc) {
		checkAdapter(adapter);
		logger.info("Storing configuration '"+config+"' for adapter '"+adapter+"'.");
		
		final File configDir= new File(confDir+File.separator+adapter);
		// Creates the adapter folder on the first store. An existing file is refused, so replacing
		// a configuration goes through updateConfiguration.
		configDir.mkdirs();
		final File configFile= configFileIn(configDir, config);
		if (configFile.exists())
			throw new IllegalArgumentException("Configuration '"+config+" for adapter '"+adapter+"' already exist.");

		writeDocument(configFile, doc);
	}

	public void removeConfiguration(final String adapter, final String config) {
		checkAdapter(adapter);
		logger.info("Removing configuration '"+config+"' for adapter '"+adapter+"'.");
		
		final File configFile= configFileIn(new File(confDir+File.separator+adapter), config);
		if (!configFile.exists())
			throw new IllegalArgumentException("Configuration '"+config+" for adapter '"+adapter+"' doesn't exist.");

		// File.delete reports failure by returning false rather than by throwing, so that result
		// is turned into an exception here.
		final boolean didit = configFile.delete();

		if (!didit)
			throw new IllegalArgumentException("Configuration '"+config+" for adapter '"+adapter+"' couldn't be removed.");
	}

	public void updateConfiguration(final String adapter, final String config, final IDocument doc) {
		checkAdapter(adapter);
		logger.info("Updating configuration '"+config+"' for adapter '"+adapter+"'.");

		final File configDir= new File(confDir+File.separator+adapter);
		configDir.mkdirs();
		final File configFile= configFileIn(configDir, config);
		if (!configFile.exists())
			throw new IllegalArgumentException("Configuration '"+config+" for adapter '"+adapter+"' doesn't exist.");

		writeDocument(configFile, doc);
	}

	public String storeSchema(final String adapter, final String target, final String name, final String data) throws IOException {
		return IWAFContainer.containerStoreSchema(adapter, target, name, data);
	}
	
	//
	// PRIVATE
	//
	
	private final void checkHome() {
		// Runs once from the constructor and sets confDir and chainDir. Each missing level is
		// created, and a failed mkdirs ends construction with an IllegalArgumentException.
		final File homeFile= new File(home);
		if (!homeFile.isDirectory()) {
			logger.info("Creating directory " + homeFile.getAbsolutePath());
			if(!homeFile.mkdirs())
				throw new IllegalArgumentException("Problem creating directory '"+homeFile+"'.");
		}
		final String homeDir= homeFile.getAbsolutePath();
	    confDir= new File(homeDir, "afrepository");
	    if (!confDir.isDirectory()) {
	    	logger.info("Creating afrepositoy directory "+confDir.getAbsolutePath());
	    	if (!confDir.mkdirs())
	    		throw new IllegalArgumentException("Problem creating directory '"+confDir+"'.");
	    	}
	    
	    chainDir= new File(confDir, "chains");
	    if (!chainDir.isDirectory()) {
	    	if (!chainDir.mkdirs())
	    		throw new IllegalArgumentException("Problem creating directory '"+chainDir+"'.");
	    	}

	    logger.info("Using configuration '"+home+"'.");
	}

	private final void writeDocument(final File configFile, final IDocument doc) {
		final String xml= doc.getRootXML();
		// An IOException is logged with its cause and replaced by an IllegalStateException that
		// carries only the path.
		try {ContainerUtils.writeXMLString(configFile, xml);}
		catch (IOException ioe) {
			logger.error(ioe);
			throw new IllegalStateException("Problem writing '"+configFile.getAbsolutePath()+"'.");
		}
	}

	/**
	 * Builds dir/config.xml and rejects any name whose canonical path doesn't sit beneath the
	 * folder. With confDir /h/afrepository and adapter A, the name ../B/c resolves to
	 * /h/afrepository/B/c.xml, which lacks the prefix /h/afrepository/A/ and is refused. Appending
	 * the separator to the base also refuses ../A2/x, which would otherwise match the prefix
	 * /h/afrepository/A. A canonicalization IOException is reported the same way.
	 */
	private final File configFileIn(final File configDir, final String config) {
		final File configFile= new File(configDir, config+".xml");
		try {
			final String base= configDir.getCanonicalPath();
			if (!configFile.getCanonicalPath().startsWith(base+File.separator))
				throw new IllegalArgumentException("Configuration '"+config+"' is not a valid name.");
		}
		catch (IOException ioe) {
			throw new IllegalArgumentException("Configuration '"+config+"' is not a valid name.");
		}
		return configFile;
	}

	private final void checkAdapter(final String adapterName) {
		// Chains are stored under the pseudo adapter "_CHAIN", which no manifest names.
		if (!adapters.containsKey(adapterName) && !"_CHAIN".equals(adapterName))
			throw new IllegalArgumentException("Adapter '"+adapterName+"' not available. Names are case sensitive.");
	}
	
	public IWAFFileStorage(Map adapters,  
						   final IFactory factory, 
						   final String home, 
						   final ILogger baseLogger)
	{
		this.adapters= adapters;
		this.factory= factory;
		this.home= home;
		// The logger must exist before checkHome runs, since checkHome logs each directory it
		// creates.
		logger= factory.buildLoggerDecorator(baseLogger, "storage");
		checkHome();
		logger.info("Created File System storage.");
	}
}
