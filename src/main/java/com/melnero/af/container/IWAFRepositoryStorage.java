/*
 * Keeps adapter configurations in a repository instead of on disk, behind the same IStorage
 * operations as the file storage. The constructor picks a repository type from the URL prefix,
 * opens the repository through IWRepositoryFactory and keeps it for the life of the object. Every
 * public operation checks the adapter and then hands the shared repository, the fixed cfg_name and
 * the adapter to IWAFRepositoryOP, where config becomes the record's target. Adapter discovery
 * repeats the manifest scan used by the file storage.
 */
package com.melnero.af.container;

import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.iwrepository.IWRepository;
import com.melnero.iwrepository.IWRepositoryFactory;
import com.melnero.iwrepository.RepositoryException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IWAFRepositoryStorage implements IStorage {

	private static final String NEWLINE= System.getProperty("line.separator");
	private static final String  CHAIN  = "CHAIN";

	private String user;
	private String password;
	
	/**
	 * Name under which every record of this storage is filed; together with adapter and config it
	 * forms the record key.
	 */
	private String cfg_name;

	private String type;
	private ILogger logger;
	private IFactory factory;
	/**
	 * Repository opened once in the constructor and used by every operation.
	 */
	private IWRepository repo;
	private IWAFRepositoryOP repoOP;
	private Map adapters;
	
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
	
	public String[] listConfigurations(final String adapter) {
		checkAdapter(adapter);
		// Yields an empty array, not an exception, when the query fails.
		return repoOP.getConfigs(repo, cfg_name, adapter);
	}

	public IDocument loadConfiguration(final String adapter, final String config) {
		checkAdapter(adapter);
		// A blank document is built first and its root is filled with the fetched XML. Any
		// failure, including a missing target, is logged as fatal and rethrown as an
		// IllegalStateException.
		IDocument xmlDoc = factory.buildDocument();
		try{
			final String xmlConfig = repoOP.getConfig(repo, cfg_name, adapter, config);
			xmlDoc.setRootXML(xmlConfig);
		}catch(Throwable re){
			final IllegalStateException e= new IllegalStateException("Failed to obtain target '"+config+"' for adapter '"+adapter+'.');
			logger.fatal(e.getMessage(), re);
			throw e;
		}
		return xmlDoc;
	}

	public void storeConfiguration(final String adapter, final String config, final IDocument doc) {
		checkAdapter(adapter);
		// The description is always the literal IWAF. Any insert failure surfaces as an
		// IllegalStateException.
		repoOP.insert(repo, cfg_name, adapter, config, "IWAF", doc.getRootXML());
	}

	public void removeConfiguration(final String adapter, final String config) {
		checkAdapter(adapter);
		repoOP.delete(repo, cfg_name, adapter, config);
	}
	
	public void updateConfiguration(final String adapter, final String config, final IDocument doc) {
		checkAdapter(adapter);
		repoOP.update(repo, cfg_name, adapter, config, "IWAF", doc.getRootXML());
	}

	public String storeSchema(final String adapter, final String target, final String name, final String data) throws IOException {
		return IWAFContainer.containerStoreSchema(adapter, target, name, data);
	}
		
	//
	// PRIVATE
	//

	private static final String resolveRepository(final String URL) {
	    // Checks the prefixes in order and falls back to file. A URL beginning jdbc:oracle yields
	    // oracle, and any prefix not listed yields file.
	    if (URL.startsWith("http://")) return "tamino";
	    if (URL.startsWith("jdbc:microsoft")) return "sqlserver";
	    if (URL.startsWith("jdbc:oracle")) return "oracle";
	   // default to "file" type.
	    return "file";
	}
	  
	private final void checkAdapter(final String adapterName) {
		// Chains are stored under the pseudo adapter "_CHAIN", which no manifest names.
		if (!adapters.containsKey(adapterName) && !"_CHAIN".equals(adapterName))
			throw new IllegalArgumentException("Adapter '"+adapterName+"' not available. Names are case sensitive.");
	}
	
	private final void initDefaults() {
		type= "file";
	}
	
	public IWAFRepositoryStorage(Map adapters,  
								 final IFactory factory, 
								 final ILogger baseLogger, 
								 final String cfg_name,
								 final String URL,
								 final String user,
								 final String password) 
	{
		this.initDefaults();
		this.adapters= adapters;
		this.factory= factory;
		// The logger is built before repoOP, which receives it.
		this.logger= factory.buildLoggerDecorator(baseLogger, "storage");
		this.cfg_name= cfg_name;
		
		repoOP= new IWAFRepositoryOP(logger);
		// Replaces the file default set by initDefaults with the type resolved from the URL.
		type = resolveRepository(URL);

		logger.info("Repository URL '"+URL+"' resolved to repositoty type: "+type);
		try{
			// The password is masked in this log line.
			logger.info("Getting Repository reference: '"+URL+"&user="+user+"&password=***'...");
			repo = IWRepositoryFactory.getRepository(type, URL, user, password);
		}catch(RepositoryException re){
			final IllegalStateException f= new IllegalStateException("Failed to obtain repository. Exception logged.");
			logger.fatal(f.getMessage(), re);
			throw f;
		}
		logger.info("Created Repository System storage.");
	}
}
