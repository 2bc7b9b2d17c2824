/*
 * Manages named outbound adapter configurations and caches one AdapterConfiguration per adapter
 * and stored name. Callers pass bare names, while storage keeps them with a "service_" prefix.
 * checkConfig validates a bare name against listConfigurations and returns the prefixed form, and
 * getConfiguration then loads and caches the entry under "adapter.prefixedName". start must run
 * first, because it creates the cache and records the work manager that each new configuration
 * receives. stop destroys every cached configuration, and the store, update and remove methods
 * write to storage and adjust the cache together.
 */
package com.melnero.af.container;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterBase;
import com.cydetia.common.IConfig;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.PersistenceException;
import com.cydetia.common.work.IWorkManager;
import com.melnero.af.container.adapter.AdapterConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterManager {

    /**
     * Marks which stored names are adapter configurations; listings strip it and checkConfig adds
     * it back.
     */
    private static final String PREFIX = "service_";
    private static final int PREFIX_LEN = PREFIX.length();
    private IWAFContainer iwaf;
    private IStorage storage;
    private Map adaptersManifest;
    private IWorkManager workManager;
    private IFactory factory;
    private ILogger logger;
    /**
     * Cache of AdapterConfiguration objects keyed by buildKey(adapter, prefixed name); it is null
     * until start runs.
     */
    private Map loadedConfig;
	private Locale locale;

    public void start(IWorkManager wm)  {

        logger.info("IWAF AdapterManager starting...");
        loadedConfig = new HashMap();
        this.workManager = wm;
        logger.info("IWAF AdapterManager started.");

    }

    public void stop()  {

        logger.info("IWAF AdapterManager stopping...");
        // Each cached configuration is destroyed, but the entries are left in the map.
        for(Iterator i = loadedConfig.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            String configKey = (String)entry.getKey();
            AdapterConfiguration config = (AdapterConfiguration)entry.getValue();
            logger.info(new StringBuffer("Passivating and destroying '").append(configKey).append("'.").toString());
            config.destroy();
        }
        logger.info("IWAF AdapterManager stopped.");

    }

    /**
     * Returns bare names for the stored names that carry the prefix and drops the rest. For
     * example, a storage listing of {"service_orders", "other"} yields {"orders"}. Listing also
     * loads and caches every prefixed configuration as a side effect.
     */
    public String [] listConfigurations(String adapter) throws IllegalArgumentException {

        String configs [] = storage.listConfigurations(adapter);
        List subConfigs = new ArrayList();

        for(int i=0; i < configs.length; i++) {
            if(configs[i].startsWith(PREFIX)) {
                getConfiguration(adapter, configs[i]);
                subConfigs.add(configs[i].substring(PREFIX_LEN));
            }
        }

        // An empty match set returns a fresh zero-length array.
        if(subConfigs.size() <= 0) {
            return new String [0];
        }
        else {
            configs = new String[subConfigs.size()];
            return (String [])subConfigs.toArray(configs);
        }

    }

    public String getAdapterClassName(String adapter, String config) {

        // Every per-configuration method starts this way: checkConfig turns the bare name into the
        // stored one or throws IllegalArgumentException, and getConfiguration supplies the cached
        // or newly loaded object.
        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getAdapterClass();

    }

    public IDocument getDescriptor(String adapter, String config) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getDescriptor();

    }

    public String getDescription(String adapter, String config) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getDescription();

    }

    /**
     * Takes the document that the configuration builds from its persistence and writes it over the
     * stored one, leaving the cached entry in place.
     */
    public void flushPersistence(String adapter, String config) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);
        IDocument configDoc = null;
        
    	try {
			configDoc = afConfig.flushPersistence();
			storage.updateConfiguration(adapter, config, configDoc);
		} catch (PersistenceException pe) {
			logger.error("Failed to load persistence keys.", pe);
		}
    	
    }
    
	/**
	 * Returns null when the configuration raises a PersistenceException.
	 */
	public IDocument getIbseIntegrationResponse(
		String adapter,
		String config) {
		
		config = checkConfig(adapter, config);
		AdapterConfiguration afConfig = getConfiguration(adapter, config);
		IDocument ibseDoc = null;
    	try {
			ibseDoc = afConfig.getIbseIntegrationResponse();
		} 
    	catch (PersistenceException pe) {
			logger.error("getIbseIntegrationReponse: Failed to load persistence keys.", pe);
		}
		return ibseDoc;
	}
    
    public IAdapter getActivatedAdapter(String adapter, String config) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getActivatedAdapter();

    }

    public IAdapter getActivatedAdapter(String adapter, String config, String user, String password) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getActivatedAdapter(user, password);

    }

    public IAdapter getActivatedAdapter(String adapter, String config, Map parameters) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getActivatedAdapter(parameters);

    }

    /**
     * Builds an adapter straight from a class name and bypasses stored configurations entirely.
     * Any failure while loading it becomes an IllegalArgumentException that carries the cause's
     * message.
     */
    public IAdapter getActivatedAdapter(String classname, Map parameters) {

        IAdapterBase adapter = null;
        try {
            adapter = iwaf.getInitializedAdapter(classname);
        }
        catch(Throwable t) {
            throw new IllegalArgumentException(new StringBuffer("Adapter '").append(classname).append(" couldn't be loaded.").append(t.getMessage()).toString());
        }

        if(adapter instanceof IAdapter == false) {
            // The container has already initialized the adapter, so it is destroyed here because
            // the caller will never receive it.
            adapter.destroy();
            throw new IllegalArgumentException(new StringBuffer("Adapter '").append(classname).append(" must be a OutBound adapter.").toString());
        }

        adapter.activate(parameters);

        return (IAdapter)adapter;

    }

    /**
     * Adds the document to the cached configuration's persistence and writes it to storage. It
     * then evicts the cache entry, so the next access rebuilds the configuration from the stored
     * document. On a PersistenceException the remaining steps are skipped and the error is only
     * logged.
     */
    void updateConfiguration(String adapter, String config, IDocument configDoc) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);
        
    	try {
			afConfig.addPersistence(configDoc);
			storage.updateConfiguration(adapter, config, configDoc);
	        loadedConfig.remove(buildKey(adapter, config));
		} catch (PersistenceException pe) {
			logger.error("Failed to load persistence keys.", pe);
		}

    }

    /**
     * Checks the adapter first, so an unknown adapter fails here instead of being taken for
     * "configuration absent" by the catch below.
     */
    void storeConfiguration(String adapter, String config, IDocument configDoc) {

        iwaf.checkAdapter(adapter);
        boolean exists;
        try {
        	// Existence is judged only by whether checkConfig throws, so any exception it raises
        	// counts as "not there yet".
        	checkConfig(adapter, config);
        	exists = true;
        }
        catch(Exception e) {
        	exists = false;
        }
        if(exists) {
        	throw new IllegalArgumentException(new StringBuffer("Configuration '").append(config).append("' for adapter '").append(adapter).append("' already exists.").toString());
        }
        // The new entry is stored under the prefixed name and cached at once with a fresh, empty
        // persistence map.
        config = new StringBuffer(PREFIX).append(config).toString();
        String configKey = buildKey(adapter, config);
        storage.storeConfiguration(adapter, config, configDoc);
        IConfig iconfig = factory.buildConfig(locale, factory.buildLoggerDecorator(logger, configKey), factory.buildPersistence(new HashMap()), workManager);
        AdapterConfiguration afConfig = new AdapterConfiguration(iwaf, iconfig, configDoc);
        loadedConfig.put(configKey, afConfig);

    }

    /**
     * Order matters: the live configuration is destroyed and evicted before its stored document is
     * removed.
     */
    void removeConfiguration(String adapter, String config) {

        config = checkConfig(adapter, config);
        AdapterConfiguration afConfig = getConfiguration(adapter, config);
        afConfig.destroy();
        String configKey = buildKey(adapter, config);
        loadedConfig.remove(configKey);
    	storage.removeConfiguration(adapter, config);

    }

    /**
     * Expects the already prefixed name. For example, adapter "SAP" and config "service_orders"
     * give the key "SAP.service_orders".
     */
    private final AdapterConfiguration getConfiguration(String adapter, String config) {

        String configKey = buildKey(adapter, config);
        AdapterConfiguration afConfig = (AdapterConfiguration)loadedConfig.get(configKey);
        if(afConfig == null) {
        	IDocument configDoc = storage.loadConfiguration(adapter, config);
            // Each configuration gets its own logger, decorated with its cache key, and
            // persistence built from an empty map, but all configurations share one work manager.
            IConfig iconfig = factory.buildConfig(locale, factory.buildLoggerDecorator(logger, configKey), factory.buildPersistence(new HashMap()), workManager);
            afConfig = new AdapterConfiguration(iwaf, iconfig, configDoc);
            loadedConfig.put(configKey, afConfig);
        }
        return afConfig;

    }

    private final String buildKey(String adapter, String config) {
    	return new StringBuffer().append(adapter).append('.').append(config).toString();
    }
    
    /**
     * Matching uses case-sensitive equals on bare names. For example, "orders" returns
     * "service_orders", while a caller passing "service_orders" is rejected. Because this goes
     * through listConfigurations, the first check loads every configuration of the adapter.
     */
    private final String checkConfig(String adapter, String config) {

        iwaf.checkAdapter(adapter);
        String configs [] = listConfigurations(adapter);
        for(int i=0; i < configs.length; i++) {
        	if(configs[i].equals(config)) {
        		return new StringBuffer(PREFIX).append(config).toString();
        	}
        }
        
        throw new IllegalArgumentException(new StringBuffer("Configuration '").append(config).append("' not available for adapter '").append(adapter).append("'.").toString());

    }

    public AdapterManager(IWAFContainer iwaf, IStorage storage, IFactory factory, Locale locale, ILogger logger) {
        this.iwaf = iwaf;
        this.storage = storage;
        this.factory = factory;
        this.locale = locale;
        this.logger = logger;
    }
}
