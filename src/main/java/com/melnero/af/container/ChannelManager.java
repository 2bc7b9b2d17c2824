/*
 * Manages inbound channel configurations per adapter, mirroring the adapter manager's design.
 * Callers use bare names, storage keeps them with a "channel_" prefix, and a ChannelConfiguration
 * is cached under "adapter.prefixedName". checkConfig validates and prefixes the name, and
 * getConfiguration loads and caches it on first use. A second getChannel builds a standalone
 * channel from manifest entries without touching storage or the cache. start must run first,
 * because it creates the cache and records the work manager, and stop destroys every cached
 * configuration.
 */
package com.melnero.af.container;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.common.IChannel;
import com.cydetia.common.IConfig;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWorkManager;
import com.melnero.af.container.channel.Channel;
import com.melnero.af.container.channel.ChannelConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChannelManager {

    /**
     * Separates channel entries from other stored names for the same adapter; listings strip it
     * and checkConfig adds it back.
     */
    private static final String PREFIX = "channel_";
    private static final int PREFIX_LEN = PREFIX.length();
    private IWAFContainer iwaf;
    private IStorage storage;
    private Map adaptersManifest;
    private IWorkManager workManager;
    private IFactory factory;
    private ILogger logger;
    /**
     * Cache of ChannelConfiguration objects keyed by buildKey(adapter, prefixed name); it is null
     * until start runs.
     */
    private Map loadedConfig;
	private Locale locale;

    public void start(IWorkManager wm)  {

        logger.info("IWAF ChannelManager starting...");
        loadedConfig = new HashMap();
        this.workManager = wm;
        logger.info("IWAF ChannelManager started.");

    }

    public void stop()  {

        logger.info("IWAF ChannelManager stopping...");
        for(Iterator i = loadedConfig.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            String configKey = (String)entry.getKey();
            ChannelConfiguration config = (ChannelConfiguration)entry.getValue();
            logger.info(new StringBuffer("Passivating and destroying '").append(configKey).append("'.").toString());
            // Each cached configuration is destroyed, but its entry stays in the map.
            config.destroy();
        }
        logger.info("IWAF ChannelManager stopped.");

    }
    
    /**
     * Returns bare channel names and loads and caches each one as a side effect. For example,
     * {"channel_in", "service_x"} yields {"in"}.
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

        if(subConfigs.size() <= 0) {
            return new String [0];
        }
        else {
            configs = new String[subConfigs.size()];
            return (String [])subConfigs.toArray(configs);
        }

    }

    public String getAdapterClassName(String adapter, String config) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);

        // The value returned here is the listener class of the configuration.
        return afConfig.getListenerClass();

    }

    public IDocument getDescriptor(String adapter, String config) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getDescriptor();

    }
      
    public String getDescription(String adapter, String config) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getDescription();

    }
    
    public List getPortList(String adapter, String config) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);

        return afConfig.getPortList();

    }
    
    /**
     * If the cached configuration's channel is no longer active, the entry is evicted and rebuilt
     * from storage, and the new configuration's channel is returned. Callers therefore get a fresh
     * channel after a stopped one.
     */
    public IChannel getChannel(String adapter, String config) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);
        
        Channel channel = afConfig.getChannel();
        if(channel.isActive() == false) {
            String configKey = buildKey(adapter, config);
            loadedConfig.remove(configKey);
            afConfig = getConfiguration(adapter, config);        	
        }

        return afConfig.getChannel();

    }

    /**
     * Builds an uncached channel from a manifest entry, where the listener class is required and
     * the pre-parser and pre-emitter are optional.
     */
    public IChannel getChannel(ManifestBrowser manifest, String name, Map parameters) {

    	String listenerClass = manifest.channelListenerClass(name);
    	Channel channel = null;

    	if(listenerClass == null) {
    		throw new IllegalArgumentException(new StringBuffer("Channel '").append(name).append("' listener not defined.").toString());
    	}
    	
        String preparserClass = manifest.channelPreParserClass(name);
        String preemitterClass = manifest.channelPreEmitterClass(name);
    	
        Map listenerMap = new HashMap();
    	Map preparserMap = new HashMap();
    	Map preemitterMap = new HashMap();
    	
    	// Parameters are split by prefix, and the prefix is dropped, with 10 and 11 being the
    	// lengths of "preparser." and "preemitter.". For example, "preparser.encoding" goes to the
    	// pre-parser as "encoding", "preemitter.x" goes to the pre-emitter as "x", and "port" goes
    	// to the listener unchanged.
    	for(Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
    		Map.Entry entry = (Map.Entry)i.next();
    		String key = (String)entry.getKey();
    		Object value = entry.getValue();
    		if(key.startsWith("preparser.")) {
    			preparserMap.put(key.substring(10), value);
    		}
    		else if(key.startsWith("preemitter.")) {
    			preemitterMap.put(key.substring(11), value);
    		}
    		else {
    			listenerMap.put(key, value);
    		}
    	}
    	
    	try {
    		// A class that is not an IInboundAdapter fails the cast, and the Throwable catch turns
    		// that into an IllegalArgumentException as well.
    		IInboundAdapter listenerAdapter = (IInboundAdapter)iwaf.getInitializedAdapter(listenerClass);
    		channel = new Channel(logger, name, listenerAdapter, listenerMap, "0");
    	}
        catch(Throwable t) {
            throw new IllegalArgumentException(new StringBuffer("Couldn't load channel '").append(name).append(" listener '").append(listenerClass).append(". ").append(t.getMessage()).toString());
        }
    	
    	// Pre-parser and pre-emitter are attached only when the manifest names a class, and a
    	// failure in either aborts the whole call.
    	if(preparserClass != null) {
    		try {
    			IAdapter preparserAdapter = (IAdapter)iwaf.getInitializedAdapter(preparserClass);
    			channel.addPreParser(preparserAdapter, preparserMap);
    		}
            catch(Throwable t) {
                throw new IllegalArgumentException(new StringBuffer("Couldn't load channel '").append(name).append(" preparser '").append(preparserClass).append(". ").append(t.getMessage()).toString());
            }
    	}

    	if(preemitterClass != null) {
    		try {
    			IAdapter preemitterAdapter = (IAdapter)iwaf.getInitializedAdapter(preemitterClass);
    			channel.addPreEmitter(preemitterAdapter, preemitterMap);
    		}
            catch(Throwable t) {
                throw new IllegalArgumentException(new StringBuffer("Couldn't load channel '").append(name).append(" preemitter '").append(preemitterClass).append(". ").append(t.getMessage()).toString());
            }
    	}

    	return channel;
    	
    }
     
    /**
     * Goes through the same check-then-load path, so the status may come from a configuration
     * loaded just now.
     */
    public IDocument getStatus(String adapterName, String config) {

        config = checkConfig(adapterName, config);
        ChannelConfiguration afConfig = getConfiguration(adapterName, config);
        return afConfig.getStatus();

    }
 
    /**
     * Unlike AdapterManager, this persists the new document without adding it to persistence
     * first; the cached configuration is destroyed (refused while a chain uses its channel) and
     * evicted before that, so the next access reloads it.
     */
    void updateConfiguration(String adapter, String config, IDocument configDoc) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);
        afConfig.destroy();
        loadedConfig.remove(buildKey(adapter, config));
        storage.updateConfiguration(adapter, config, configDoc);

    }

    /**
     * Checks the adapter first, so an unknown adapter fails here and is not mistaken for an absent
     * channel by the catch below.
     */
    void storeConfiguration(String adapter, String config, IDocument configDoc) {

        iwaf.checkAdapter(adapter);
        boolean exists;
        try {
        	// Any exception from checkConfig is treated as "channel not yet stored".
        	checkConfig(adapter, config);
        	exists = true;
        }
        catch(Exception e) {
        	exists = false;
        }
        if(exists) {
        	throw new IllegalArgumentException(new StringBuffer("Channel '").append(config).append("' for adapter '").append(adapter).append("' already exists.").toString());
        }
        // The new channel is stored under the prefixed name and cached at once, with a logger
        // decorated by its key and an empty persistence map.
        config = new StringBuffer(PREFIX).append(config).toString();
        String configKey = buildKey(adapter, config);
        storage.storeConfiguration(adapter, config, configDoc);
        IConfig iconfig = factory.buildConfig(locale, factory.buildLoggerDecorator(logger, configKey), factory.buildPersistence(new HashMap()), workManager);
        ChannelConfiguration afConfig = new ChannelConfiguration(iwaf, iconfig, configDoc);
        loadedConfig.put(configKey, afConfig);

    }

    /**
     * The live configuration is destroyed and evicted before its stored document is removed.
     */
    void removeConfiguration(String adapter, String config) {

        config = checkConfig(adapter, config);
        ChannelConfiguration afConfig = getConfiguration(adapter, config);
        afConfig.destroy();
        String configKey = buildKey(adapter, config);
        loadedConfig.remove(configKey);
    	storage.removeConfiguration(adapter, config);

    }

    /**
     * Expects the prefixed name. For example, adapter "FILE" and config "channel_in" give the key
     * "FILE.channel_in", and a cache miss loads that document from storage.
     */
    private final ChannelConfiguration getConfiguration(String adapter, String config) {

        String configKey = buildKey(adapter, config);
        ChannelConfiguration afConfig = (ChannelConfiguration)loadedConfig.get(configKey);
        if(afConfig == null) {
        	IDocument configDoc = storage.loadConfiguration(adapter, config);
            IConfig iconfig = factory.buildConfig(locale, factory.buildLoggerDecorator(logger, configKey), factory.buildPersistence(new HashMap()), workManager);
            afConfig = new ChannelConfiguration(iwaf, iconfig, configDoc);
            loadedConfig.put(configKey, afConfig);
        }
        return afConfig;

    }
    
    private final String buildKey(String adapter, String config) {
    	return new StringBuffer().append(adapter).append('.').append(config).toString();
    }
    
    /**
     * The case-sensitive match works on bare names, so "in" returns "channel_in". Listing here
     * also loads every channel of the adapter on the first check.
     */
    private final String checkConfig(String adapter, String config) {

        iwaf.checkAdapter(adapter);
        String configs [] = listConfigurations(adapter);
        for(int i=0; i < configs.length; i++) {
        	if(configs[i].equals(config)) {
        		return new StringBuffer(PREFIX).append(config).toString();
        	}
        }
        
        throw new IllegalArgumentException(new StringBuffer("Channel '").append(config).append("' not available for adapter '").append(adapter).append("'.").toString());

    }
    
    public ChannelManager(IWAFContainer iwaf, IStorage storage, IFactory factory, Locale locale, ILogger logger) {
        this.iwaf = iwaf;
        this.storage = storage;
        this.factory = factory;
        this.locale = locale;
        this.logger = logger;
    }
}
