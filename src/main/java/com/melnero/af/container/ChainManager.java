/*
 * Manages chain configurations, which are stored as configurations of a pseudo adapter "_CHAIN"
 * under names prefixed "chain_". Unlike the adapter and channel caches, this cache is keyed by the
 * bare chain name. Every public operation except list goes through load, which confirms the name
 * is listed and builds a ChainConfiguration on first use with a logger decorated as
 * "chainManager.<name>". start creates the cache and must precede other calls, and stop destroys
 * every cached chain.
 */
package com.melnero.af.container;

import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.af.container.chain.ChainConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChainManager {

    private static final String PREFIX = "chain_";
    /**
     * Every chain is stored under this one adapter name, which is never checked against the
     * container's adapters.
     */
    private static final String  ADAPTER = "_CHAIN";
    private static final int PREFIX_LEN = PREFIX.length();

    private IWAFContainer iwaf;
    private IStorage storage;
    private IFactory factory;
    private ILogger logger;
    private Map loadedChain;

    public void start()  {

        logger.info("IWAF ChainManager starting...");
        loadedChain = new HashMap();
        logger.info("IWAF ChainManager started.");

    }

    public void stop()  {

        logger.info("IWAF ChainManager stopping...");
        for(Iterator i = loadedChain.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            String name = (String)entry.getKey();
            ChainConfiguration chain = (ChainConfiguration)entry.getValue();
            logger.info(new StringBuffer("Passivating chain '").append(name).append("'.").toString());
            // Cached chains are destroyed but left in the map.
            chain.destroy();
        }
        logger.info("IWAF ChainManager stopped.");

    }

    /**
     * The ChainConfiguration itself serves as the inbound event listener handed back to the
     * caller.
     */
    public IInboundEventListener disposition(String chainName) {

    	ChainConfiguration chain = load(chainName);
    	return chain;

    }
    
    /**
     * Returns bare chain names with the prefix stripped and, unlike the adapter listing, loads
     * nothing.
     */
    public String [] list()  {

    	String configs [] = storage.listConfigurations(ADAPTER);
        List subConfigs = new ArrayList();

        for(int i=0; i < configs.length; i++) {
        	if(configs[i].startsWith(PREFIX)) {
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

    public IDocument descriptor(String chainName) {

    	ChainConfiguration chain = load(chainName);	
    	return chain.getDescriptor();
    	
    }

    public void activate(String chainName) {

    	ChainConfiguration chain = load(chainName);	
    	chain.activate();

    }

    public void passivate(String chainName) {

    	ChainConfiguration chain = load(chainName);	
    	chain.passivate();
    	
    }
    
    /**
     * The cache key is the bare name; storage is read with the prefix added.
     */
    private final ChainConfiguration load(String chainName)  {

    	// The check runs before the cache lookup, so every call lists storage, and a name no
    	// longer listed fails even if it is cached.
    	check(chainName);
    	ChainConfiguration chain = (ChainConfiguration)loadedChain.get(chainName);
        if(chain == null) {
            IDocument configDoc = storage.loadConfiguration(ADAPTER, PREFIX + chainName);
            ILogger newLogger = factory.buildLoggerDecorator(logger, new StringBuffer("chainManager.").append(chainName).toString());
            chain = new ChainConfiguration(iwaf, newLogger, configDoc);
            loadedChain.put(chainName, chain);
        }
        
        return chain;
    }

    private final void check(String chainName)  {
    	
    	String configs [] = list();
        for(int i=0; i< configs.length; i++) {
        	// Matching is exact and case-sensitive, as the error message states.
        	if(configs[i].equals(chainName)) return;
        }
        
        throw new IllegalArgumentException(new StringBuffer("Chain '").append(chainName).append("' not found. Names are case sensitive.").toString());
        
    }
    
	public ChainManager(IWAFContainer iwaf, IStorage storage, IFactory factory, ILogger logger) {
        this.iwaf = iwaf;
        this.storage = storage;
        this.factory = factory;
        this.logger = logger;
    }
}
