/*
 * Manages port configurations that are stored per adapter under names carrying a "port_" prefix,
 * and shows them to callers without that prefix. Storage holds the documents. loadedConfig caches
 * one PortConfiguration per adapter and stored name, filled lazily by getConfiguration or directly
 * by storeConfiguration. Lookups, updates and removals first run checkConfig, which validates the
 * adapter, lists its ports and maps the caller's bare name to the stored one. start must run
 * before any other method because it creates the cache, and stop destroys every cached
 * configuration.
 */
package com.melnero.af.container;

import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.af.container.port.PortConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortManager {
  /**
   * Stored port names begin with this and names exchanged with callers omit it, e.g. stored
   * "port_sales" is seen as "sales".
   */
  private static final String PREFIX = "port_";
  private static final int PREFIX_LEN = PREFIX.length();

  private IWAFContainer iwaf;
  private IStorage storage;
  private IFactory factory;
  private ILogger logger;

  /**
   * Cache keyed by buildKey(adapter, storedName), e.g. "a1.port_sales"; it stays null until start
   * runs.
   */
  private Map loadedConfig;

  public void start() {
    logger.info("IWAF PortManager starting...");
    loadedConfig = new HashMap();
    logger.info("IWAF PortManager started.");
  }

  public void stop() {
    logger.info("IWAF PortManager stopping...");

    for (Iterator i = loadedConfig.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      String configKey = (String) entry.getKey();
      PortConfiguration config = (PortConfiguration) entry.getValue();
      logger.info(new StringBuffer("Passivating and destroying '").append(configKey).append("'.")
              .toString());
      config.destroy();
    }

    logger.info("IWAF PortManager stopped.");
  }

  public String[] listConfigurations(String adapter) throws IllegalArgumentException {
    String[] configs = storage.listConfigurations(adapter);
    List subConfigs = new ArrayList();
    for (int i = 0; i < configs.length; i++) {
      // Only prefixed names count as ports, and each one is loaded into the cache as a side
      // effect, so listing also reads every port document not yet cached.
      if (configs[i].startsWith(PREFIX)) {
        getConfiguration(adapter, configs[i]);
        subConfigs.add(configs[i].substring(PREFIX_LEN));
      }
    }

    if (subConfigs.size() <= 0) {
      return new String[0];
    }

    // The array is sized exactly, so toArray fills and returns this same array; e.g. ["port_a",
    // "other", "port_b"] yields ["a", "b"].
    configs = new String[subConfigs.size()];
    return (String[]) subConfigs.toArray(configs);
  }

  public IDocument getDescriptor(String adapter, String config) {
    // checkConfig turns the bare name into the stored name used for the cache lookup, while the
    // descriptor call below still receives the caller's bare name.
    String newconfig = checkConfig(adapter, config);
    PortConfiguration afConfig = getConfiguration(adapter, newconfig);
    IDocument portDoc = afConfig.getDescriptor(adapter, config);
    return portDoc;
  }

  public String getDescription(String adapter, String config) {
    config = checkConfig(adapter, config);
    PortConfiguration afConfig = getConfiguration(adapter, config);
    return afConfig.getDescription();
  }

  void updateConfiguration(String adapter, String config, IDocument configDoc) {
    config = checkConfig(adapter, config);
    getConfiguration(adapter, config);
    storage.updateConfiguration(adapter, config, configDoc);
    // Evicting after the write makes the next getConfiguration rebuild the entry from the updated
    // stored document.
    loadedConfig.remove(buildKey(adapter, config));
  }

  void storeConfiguration(String adapter, String config, IDocument configDoc) {
    iwaf.checkAdapter(adapter);
    boolean exists;
    try {
      // checkConfig throws when the bare name is not listed, and any exception here is taken to
      // mean the port is free, so a normal return means a duplicate.
      checkConfig(adapter, config);
      exists = true;
    } catch (Exception e) { // exception thrown if not present
      exists = false;
    }
    if (exists) {
      throw new IllegalArgumentException(new StringBuffer("Port '").append(config)
              .append("' for adapter '").append(adapter).append("' already exists.").toString());
    }
    // From here on the name carries the prefix, matching how checkConfig and getConfiguration
    // address stored ports.
    config = new StringBuffer(PREFIX).append(config).toString();
    String configKey = buildKey(adapter, config);
    storage.storeConfiguration(adapter, config, configDoc);
    // Built directly from the supplied document, so the new port is cached without being read back
    // from storage.
    PortConfiguration afConfig = new PortConfiguration(iwaf, configDoc, factory
            .buildLoggerDecorator(logger, configKey));
    loadedConfig.put(configKey, afConfig);
  }

  void removeConfiguration(String adapter, String config) {
    config = checkConfig(adapter, config);
    PortConfiguration afConfig = getConfiguration(adapter, config);
    // Destroyed and evicted from the cache before its stored document is removed.
    afConfig.destroy();
    String configKey = buildKey(adapter, config);
    loadedConfig.remove(configKey);
    storage.removeConfiguration(adapter, config);
  }

  private final PortConfiguration getConfiguration(String adapter, String config) {
    String configKey = buildKey(adapter, config);
    PortConfiguration afConfig = (PortConfiguration) loadedConfig.get(configKey);
    // On a cache miss the document is read from storage and wrapped with a logger decorated by its
    // key, e.g. "a1.port_sales".
    if (afConfig == null) {
      IDocument configDoc = storage.loadConfiguration(adapter, config);
      afConfig = new PortConfiguration(iwaf, configDoc, factory.buildLoggerDecorator(logger,
              configKey));
      loadedConfig.put(configKey, afConfig);
    }
    return afConfig;
  }

  /**
   * Joins the adapter and the stored name with a dot, e.g. ("a1", "port_sales") gives
   * "a1.port_sales".
   */
  private final String buildKey(String adapter, String config) {
    return new StringBuffer().append(adapter).append('.').append(config).toString();
  }

  /**
   * Expects the bare name, e.g. "sales" returns "port_sales" when listed. Because it calls
   * listConfigurations, each check also loads every port of the adapter into the cache.
   */
  private final String checkConfig(String adapter, String config) {
    iwaf.checkAdapter(adapter);
    String[] configs = listConfigurations(adapter);
    for (int i = 0; i < configs.length; i++) {
      if (configs[i].equals(config)) {
        return new StringBuffer(PREFIX).append(config).toString();
      }
    }
    throw new IllegalArgumentException(new StringBuffer("Port '").append(config)
            .append("' not available for adapter '").append(adapter).append("'.").toString());
  }

  public PortManager(IWAFContainer iwaf, IStorage storage, IFactory factory, ILogger logger) {
    super();
    this.iwaf = iwaf;
    this.storage = storage;
    this.factory = factory;
    this.logger = logger;
  }

}
