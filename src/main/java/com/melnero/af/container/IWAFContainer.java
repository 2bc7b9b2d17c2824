/*
 * Loads adapter classes through a dedicated class loader and keeps the adapters that load in a
 * case-insensitive map of manifests. It fronts five managers, for services, channels, chains,
 * ports and AE requests. The constructor's order matters: the default class loader is set, may be
 * replaced from iway.home's lib and classes directories, then each manifest's classes are tried
 * before the managers are built. start hands the work manager to the adapter and channel managers
 * and starts all five; stop halts them in reverse order. Most query and configuration methods
 * delegate to one manager, and schema files are written under
 * iway.home/config/<iway.config>/schemas after canonical-path checks.
 */
package com.melnero.af.container;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterBase;
import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.common.IChannel;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.work.IWorkManager;
import com.melnero.af.server.loader.StandardClassLoader;
import com.melnero.af.server.startup.ClassLoaderFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Main component of the iWay Adapter Framework container.
  * Holds the available adapters and manages adapter services, channels, chains and ports.
  */
public class IWAFContainer
{
    /**
     * Starts as this class's loader and is replaced when createClassLoader builds one;
     * loadAdapterClass uses it for every adapter lookup.
     */
    private ClassLoader adapterClassLoader;
    /**
     * Maps adapter name to ManifestBrowser, ordered and matched by CaseComparator so lookups
     * ignore case; holds only adapters whose classes all loaded.
     */
    private TreeMap adapters;
    private ILogger logger;
    private AdapterManager adapterManager;
    private ChannelManager channelManager;
    private ChainManager chainManager;
    private PortManager portManager;
    private AEManager aeManager;
    private IFactory factory;
    /**
     * Null until start is called, and passed as null to adapter configs built before then.
     */
    private IWorkManager wm;
    /**
     * True only when start(int) built the work manager, which tells stop to destroy it.
     */
    private boolean ownWm;
    private Locale locale;
    private IStorage storage;
    /**
     * Caches parameter descriptions by adapter name; as a hash map its lookups are case-sensitive,
     * unlike the adapters map.
     */
    private Map descriptorMap;
    
    /** Start's IWAF Container and its components using a Work Manager built by the factory.
     * @param maxActive Max number of threads that can run concurrently.
     */
    public void start(int maxActive)
    {
        start(factory.buildWorkManager(logger, maxActive));
        // Must come after the call, because start(IWorkManager) resets the flag to false; if that
        // call throws, the flag stays false.
        ownWm = true;
    }
    
    /** Start's IWAF Container and its components using externally provided Work Manager.
     * @param wm Work Manager instance.
     */
    public void start(IWorkManager wm)
    {
        this.wm = wm;
        ownWm = false;
        logger.info("IWAF contained starting...");
        // Only the adapter and channel managers receive the work manager; the chain, port and AE
        // managers start without it.
        adapterManager.start(wm);
        channelManager.start(wm);
        chainManager.start();
        portManager.start();
        aeManager.start();
        logger.info("IWAF contained started.");
    }
    
    /** Stops IWAF Container and its components. 
     */
    public void stop()
    {
        logger.info("IWAF container stopping...");
        // Components stop in the reverse of their start order.
        aeManager.stop();
        portManager.stop();
        chainManager.stop();
        channelManager.stop();
        adapterManager.stop();
        // Only a manager built by start(int) is destroyed here; one given to start(IWorkManager)
        // stays with its caller, who may start the container again on it.
        if(ownWm && wm != null)
            factory.destroyWorkManager(wm);
        logger.info("IWAF container stopped.");
    }
    
    /** Returns an array of available adapter names.
     * Length == 0 in case there is no adapters available.
     * @return String[].
     */
    public String[] getAvailableAdapterNames()
    {
        // Keys come out in case-insensitive order, and an empty map gives a zero-length array.
        Set set = adapters.keySet();
        String [] names = new String[set.size()];
        return (String [])set.toArray(names);
    }
    
    public void checkAdapter(String adapterName)
    {
        // containsKey goes through CaseComparator, so 'Foo' passes when 'FOO' is stored.
        if(!adapters.containsKey(adapterName))
            throw new IllegalArgumentException("Adapter '"+adapterName+"' not available. Names are case sensitive.");
    }
    
    /** Returns manifest browser for given adapter name.
     * @param adapterName Correct name is key to internal map lookups.
     * @exception IllegalArgumentException if adapter name not available.
     * @return ManifestBrowser adapter manifest browser.
     */
    public ManifestBrowser getAdapterManifest(String adapterName)
    {
        checkAdapter(adapterName);
        return (ManifestBrowser)adapters.get(adapterName);
    }
    
    /** Returns a string array with service and channel configuration names for given adapter.
     * @param adapterName Correct name is key to internal map lookups.
     * @exception IllegalArgumentException if adapter name not available in manifes.
     * @return String[].
     */
    public String[] listConfigurations(String adapterName) throws IllegalArgumentException
    {
        // Service names come first, then channel names: for example, 2 services and 3 channels
        // give an array of 5, with the channels at indexes 2 to 4. Port configurations are not
        // included.
        String[] adapterConfigs = listServiceConfigurations(adapterName);
        String[] channelConfigs = listChannelConfigurations(adapterName);
        
        String[] ret = new String[adapterConfigs.length + channelConfigs.length];
        System.arraycopy(adapterConfigs, 0, ret, 0, adapterConfigs.length);
        System.arraycopy(channelConfigs, 0, ret, adapterConfigs.length, channelConfigs.length);
        
        return ret;
    }
    
    public String[] listServiceConfigurations(String adapterName) throws IllegalArgumentException
    {
        return adapterManager.listConfigurations(adapterName);
    }
    
    /** Returns the service descriptor for given adapter and configuration.
     * @param adapterName Adapter name.
     * @param configName Service config name.
     * @return IDocument.
     */
    IDocument getServiceDescriptor(String adapterName, String configName)
    {
        return adapterManager.getDescriptor(adapterName, configName);
    }
    
    String getServiceDescription(String adapterName, String configName)
    {
        return adapterManager.getDescription(adapterName, configName);
    }
    
    public void flushPersistence(String adapterName, String configName)
    {
        adapterManager.flushPersistence(adapterName, configName);
    }
    
    String[] listChannelConfigurations(String adapterName) throws IllegalArgumentException
    {
        return channelManager.listConfigurations(adapterName);
    }
    
    IDocument getChannelDescriptor(String adapterName, String configName)
    {
        return channelManager.getDescriptor(adapterName, configName);
    }
    
    String getChannelDescription(String adapterName, String configName)
    {
        return channelManager.getDescription(adapterName, configName);
    }
    
    List getChannelPortList(String adapterName, String configName)
    {
        return channelManager.getPortList(adapterName, configName);
    }
    
    String[] listPortConfigurations(String adapterName) throws IllegalArgumentException
    {
        return portManager.listConfigurations(adapterName);
    }
    
    public IDocument getPortDescriptor(String adapterName, String configName)
    {
        return portManager.getDescriptor(adapterName, configName);
    }
    
    String getPortDescription(String adapterName, String configName)
    {
        return portManager.getDescription(adapterName, configName);    
    }
    
    /** Returns a Channel instance, subscribed to IWAF's Disposition
     * event handler when a disposition is given.
     * @param adapterName Adapter name.
     * @param configName Channel config name.
     * @param disposition Disposition chain.
     * @return  IChannel.
     */
    public IChannel getChannel(String adapterName, String configName, String disposition)
    {
        IChannel ch = channelManager.getChannel(adapterName, configName);
        // With a null disposition the channel is returned with no subscriber added here.
        if(disposition != null)
        {
            // The chain manager supplies the listener for the named disposition chain, and it is
            // subscribed to the channel before the channel is returned.
            IInboundEventListener iel = chainManager.disposition(disposition);
            ch.subscribe(iel);
        }
        return ch;
    }

    /** Builds a Channel instance for given adapter from the given channel parameters.
     * @param adapterName Adapter name.
     * @param configName Channel config name.
     * @param channelConfig channel config
     * @return  IChannel.
     */
    public IChannel buildChannel(String adapterName, String configName, Map channelConfig)
    {
        // Reads the manifest directly instead of calling checkAdapter, so the error text differs;
        // the lookup still ignores case.
        ManifestBrowser browser = (ManifestBrowser) adapters.get(adapterName);
        if (browser == null)
            throw new IllegalArgumentException("Adapter '" + adapterName + "' not found.");
        IChannel ch = channelManager.getChannel(browser, configName, channelConfig);
        return ch;
    }

    public IDocument getChannelStatus(String adapterName, String configName)
    {
        return channelManager.getStatus(adapterName, configName);
    }

    /**
     * These overloads delegate to the adapter manager; the last takes an adapterClass argument
     * with a config map instead of an adapter name.
     */
    public IAdapter getActivatedAdapter(String adapterName, String configName)
    {
        return adapterManager.getActivatedAdapter(adapterName, configName);
    }
    
    public IAdapter getActivatedAdapter(String adapterName, String configName, String username, String password)
    {
        return adapterManager.getActivatedAdapter(adapterName, configName, username, password);
    }

    public IAdapter getActivatedAdapter(String adapterName, String configName, Map adapterConfig)
    {
        return adapterManager.getActivatedAdapter(adapterName, configName, adapterConfig);
    }
    
    public IAdapter getActivatedAdapter(String adapterClass, Map configMap)
    {
        return adapterManager.getActivatedAdapter(adapterClass, configMap);
    }
    
    public String getAdapterDescriptor(String adapterName)
    {
        String descriptor = (String) descriptorMap.get(adapterName);
        // A cache hit returns at once, without creating an adapter.
        if (descriptor != null)
        {
            logger.debug("Returning descriptor for '" + adapterName + "' from cache.");
            return descriptor;
        }
        // On a miss, a temporary adapter is created and initialised only to read its parameter
        // description.
        IAdapterBase adapter = null;
        try
        {
            adapter = getInitializedAdapter(adapterName);
            descriptor = adapter.parametersDescription();
            // A null description is stored too, but it reads back as null, so it is rebuilt on the
            // next call.
            descriptorMap.put(adapterName, descriptor);
            logger.debug("Added '" + adapterName + "' descriptor to cache.");
        }
        catch (Throwable t)
        {
            // Every failure, including class loading and init errors, becomes
            // IllegalArgumentException carrying only the message; the cause is dropped.
            throw new IllegalArgumentException(t.getMessage());
        }
        finally
        {
            // Runs whether or not the description was read, so an adapter returned by
            // getInitializedAdapter is destroyed in every case.
            if (adapter != null)
                adapter.destroy();
        }
        return descriptor;
    }
    
    public void dispatchAERequest(IDocument replyHeader, IDocument requestResponse)
    {
        aeManager.dispatch(replyHeader, requestResponse);
    }

    IAdapterBase getInitializedAdapter(String adapterName) throws Exception
    {
        IAdapterBase adapter = null;
        // Throws IllegalStateException if the class cannot be loaded or is not an IAdapterBase.
        Class adapterClass = loadAdapterClass(adapterName);
        // newInstance needs an accessible no-argument constructor.
        adapter = (IAdapterBase)adapterClass.newInstance();
        // The config gets the container locale, a logger decorated with the adapter name as its
        // prefix, a fresh persistence over an empty map, and the current work manager.
        adapter.init(factory.buildConfig(locale, factory.buildLoggerDecorator(logger, adapterName), factory.buildPersistence(new HashMap()), wm));
        logger.info("Loaded and initialized adapter class '" + adapterName + "'.");
        return adapter;
    }
    
    void storeConfiguration(String adapterName, String configName, IDocument configDoc)
    {
        INode rootNode = configDoc.getRootTree();
        // The root element name picks the manager (service, channel or port); any other name is
        // ignored without error.
        if (rootNode.getName().equals("service"))
            adapterManager.storeConfiguration(adapterName, configName, configDoc);
        else if (rootNode.getName().equals("channel"))
            channelManager.storeConfiguration(adapterName, configName, configDoc);
        else if (rootNode.getName().equals("port"))
            portManager.storeConfiguration(adapterName, configName, configDoc);
    }
    
    void removeConfiguration(String adapterName, String configName, String rootName)
    {
        // Unlike store and update, the caller names the root kind here, and rootName must not be
        // null.
        if (rootName.equals("service"))
            adapterManager.removeConfiguration(adapterName, configName);
        else if (rootName.equals("channel"))
            channelManager.removeConfiguration(adapterName, configName);
        else if (rootName.equals("port"))
            portManager.removeConfiguration(adapterName, configName);
    }
    
    void updateConfiguration(String adapterName, String configName, IDocument configDoc)
    {
        INode rootNode = configDoc.getRootTree();
        if (rootNode.getName().equals("service"))
            adapterManager.updateConfiguration(adapterName, configName, configDoc);
        else if (rootNode.getName().equals("channel"))
            channelManager.updateConfiguration(adapterName, configName, configDoc);
        else if (rootNode.getName().equals("port"))
            portManager.updateConfiguration(adapterName, configName, configDoc);
    }
    
    IDocument getIbseIntegrationResponse(String adapterName, String configName)
    {
        return adapterManager.getIbseIntegrationResponse(adapterName, configName);
    }
    
    public String[] listChains()
    {
        return chainManager.list();
    }
    
    public IDocument getChainDescriptor(String chainName)
    {
        return chainManager.descriptor(chainName);
    }
    
    public void activateChain(String chainName)
    {
        chainManager.activate(chainName);
    }
    
    public void passivateChain(String chainName)
    {
        chainManager.passivate(chainName);
    }

    private final static File getSchemaDir()
    {
        String home = System.getProperty("iway.home");
        String config = System.getProperty("iway.config");
        // Both properties are required. The path is home/config/<config>/schemas, so
        // iway.home=/opt/x with iway.config=base gives /opt/x/config/base/schemas.
        if(home == null)
            throw new IllegalStateException("'iway.home' System property not available.");
        if(config == null)
            throw new IllegalStateException("'iway.config' System property not available.");
        
        StringBuffer dav = new StringBuffer();
        dav.append(home).append(File.separator);
        dav.append("config").append(File.separator);
        dav.append(config).append(File.separator);
        dav.append("schemas");
        
        File targetDir = new File(dav.toString());
        // The directory is created on demand, so a first write finds it in place.
        if(!targetDir.exists())
            targetDir.mkdirs();
        return targetDir;
    }

    public static String containerStoreSchema(String adpName, String schemaName, String fileName, String xmlSchemas) throws IOException
    {
        File schemaBase = getSchemaDir();

        // adpName and schemaName form one relative path under the base and may hold separators or
        // '..'; the check below rejects any result that resolves outside the base.
        File targetDir = new File(schemaBase, adpName+File.separator+schemaName);
        // allowSame is true, so a pair that resolves to the base itself is accepted.
        if(!isInside(schemaBase, targetDir, true))
            throw new IllegalArgumentException("Schema directory for adapter '"+adpName+"' and schema '"+schemaName+"' is outside the schemas directory.");
        // Slashes in fileName become underscores, so 'xsd/order.xsd' becomes 'xsd_order.xsd' and
        // cannot add a subdirectory that way.
        File targetFile = new File(targetDir, fileName.replace('/','_'));
        // allowSame is false, so the file must resolve strictly below targetDir and never to the
        // directory itself.
        if(!isInside(targetDir, targetFile, false))
            throw new IllegalArgumentException("Schema file '"+fileName+"' is outside the schema directory.");
        // Created only after both checks pass, so a rejected path adds no directories under the
        // base.
        if(!targetDir.exists())
            targetDir.mkdirs();
        
        ContainerUtils.writeXMLString(targetFile, xmlSchemas);
        // Builds the URL from the absolute directory and the same underscored file name written
        // above.
        String result = ContainerUtils.getFileURL(targetDir.getAbsolutePath(), fileName.replace('/', '_'));
        return result;
    }

    public String storeSchema(String adpName, String schemaName, String fileName, String xmlSchemas) throws IOException
    {
        // Delegates to the storage given at construction rather than calling containerStoreSchema
        // directly.
        return storage.storeSchema(adpName, schemaName, fileName, xmlSchemas);
    }

    private static boolean isInside(File base, File f, boolean allowSame) throws IOException
    {
        // Canonical paths resolve '.' and '..', so 'schemas/a/../../x' is judged by where it
        // really points.
        String b = base.getCanonicalPath();
        String p = f.getCanonicalPath();
        if(p.equals(b))
            return allowSame;
        // The trailing separator keeps a sibling such as '/s/schemas2' from matching base
        // '/s/schemas' by plain prefix.
        String prefix = b.endsWith(File.separator) ? b : b + File.separator;
        return p.startsWith(prefix);
    }
    
    /**
     * Set lazily to the IAdapterBase class the first time loadAdapterClass needs it, then shared
     * by all instances.
     */
    static Class adapterBaseClass;
    public Class loadAdapterClass(String adapterName)
    {
        Class ns = null;
        try
        {
            // Initialises the class, so its static initialisers run, loaded through
            // adapterClassLoader.
            ns = Class.forName(adapterName, true, adapterClassLoader);
        }
        catch (Throwable th)
        {
            // Any failure is printed and replaced by IllegalStateException naming the class; the
            // original cause is not attached.
            th.printStackTrace();
            throw new IllegalStateException("Problem loading adapter class '" + adapterName + "'.");
        }
        Class abc = adapterBaseClass;
        if(abc == null)
        {
            // Loads the IAdapterBase array class by name and takes its component type, which is
            // the IAdapterBase interface itself.
            adapterBaseClass = loadClassByName("[Lcom.cydetia.adapters.IAdapterBase;", false);
            abc = adapterBaseClass;
        }
        // Rejects any class that cannot be assigned to IAdapterBase.
        if(!abc.isAssignableFrom(ns))
            throw new IllegalStateException("Adapter class must implement IAdapter interface");
        return ns;
    }
    
    public IDocument buildDocument()
    {
        return factory.buildDocument();
    }
    
    private final void createClassLoader(int debug)
    {
        // Without iway.home, the loader set by this_ is kept.
        String iwayHome = System.getProperty("iway.home");
        if (iwayHome == null)
        {
            logger.debug("iway.home not set. Using class classloader");
            return;
        }
        logger.info("iway.home is set to '" + iwayHome + "'.");
        String iwayOEM = System.getProperty("iway.oem");
        // iway.oem equal to SAP also keeps the default loader.
        if (iwayOEM != null && iwayOEM.equals("SAP"))
        {
            logger.info("Skipping classloader creating for SAP OEM. Using class classloader.");
            return;
        }
        File libDir = new File(iwayHome, "lib");
        // A missing lib directory makes the constructor fail with IllegalArgumentException.
        if (!libDir.isDirectory())
            throw new IllegalArgumentException("Directory 'lib' not found in home '" + iwayHome + "'.");
        logger.info("Creating IWAF Container classloader using libdir '" + libDir.getAbsolutePath() + "'.");
        File[] packed = new File[1];
        File[] unpacked = new File[1];
        ClassLoaderFactory.setDebug(debug);
        // Unpacked classes come from home/classes, the sibling of lib, and packed ones from lib
        // itself; the current loader becomes the parent.
        unpacked[0] = new File(libDir.getParent(), "classes");
        packed[0] = libDir;
        try
        {
            // If creation throws, the field keeps its earlier loader and the Throwable is logged
            // at info level. If only the cast below fails, the new loader stays but its debug
            // level is not set.
            adapterClassLoader = ClassLoaderFactory.createClassLoader(unpacked, packed, adapterClassLoader);
            ((StandardClassLoader) adapterClassLoader).setDebug(debug);
        }
        catch (Throwable t)
        {
            logger.info("Class loader creation threw exception. Using thread context classloader.", t);
        }
    }
    
    private final void buildAdaptersList(Map m)
    {
        // Keys compare case-insensitively, so two manifest names that differ only in case share
        // one entry; it keeps the first key's spelling and the last loaded manifest.
        adapters = new TreeMap(new CaseComparator());
        Iterator iter = m.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String adp = (String) entry.getKey();
            ManifestBrowser man = (ManifestBrowser) entry.getValue();
            // Only the exact name IWAF is skipped; this comparison is case-sensitive.
            if (adp.equals("IWAF"))
            {
                logger.info("Skiping IWAF Container adapter.");
                continue;
            }
            logger.info("Inspecting adapter '" + adp + "' modules.");
            String[] nodes = man.getAdapterNames();
            boolean loaded = true;
            // Every adapter class the manifest names must load; the first failure skips the
            // remaining classes and leaves the whole manifest out.
            for (int i = 0; i < nodes.length; i++)
            {
                String cls = man.getAdapterClass(nodes[i]);
                try
                {
                    // Uses adapterClassLoader, which is why the constructor runs createClassLoader
                    // before this method.
                    loadAdapterClass(cls);
                    logger.debug("Adapter '" + adp + "' class '" + cls + "' loaded fine.");
                }
                catch (Throwable th)
                {
                    logger.warn("Adapter '" + adp + "' class '" + cls + "' failed to load. " + th.getMessage());
                    logger.warn("Adapter '" + adp + "' will not be available.");
                    loaded = false;
                    break;
                }
            }
            // All classes loaded fine, so we can add adapter to the list
            if (loaded)
                adapters.put(adp, man);
        }
    }

    static Class loadClassByName(String className, boolean loadActual)
    {
        try
        {
            // Resolves through the loader of this class, not through adapterClassLoader.
            Class r = Class.forName(className);
            // With loadActual false the class is expected to be an array type; getComponentType
            // returns its element class, or null for a non-array.
            if(!loadActual)
                r = r.getComponentType();
            return r;
        }
        catch(ClassNotFoundException fnf)
        {
            // ClassNotFoundException becomes a NoClassDefFoundError with the same message, an
            // Error that callers catching Exception will not see.
            String msg = fnf.getMessage();
            throw new NoClassDefFoundError(msg);
        }
    }

    /** Defaults the adapter class loader to the loader of this class.
     */
    private final void this_()
    {
        this.adapterClassLoader = this.getClass().getClassLoader();
    }
        
    public IWAFContainer(Map adapters, IStorage storage, IFactory factory, Locale locale, ILogger log)
    {
        // Must run first, so createClassLoader has a parent and a fallback loader.
        this_();        
        this.factory = factory;
        this.locale = locale;
        this.storage = storage;
        this.logger = log;
        // Synchronized so that concurrent getAdapterDescriptor calls can share the cache.
        this.descriptorMap = Collections.synchronizedMap(new HashMap());
        createClassLoader(0);
        // Needs the class loader from the step before; the managers below are built after the
        // adapter map exists and each receives this container.
        buildAdaptersList(adapters);
        this.adapterManager = new AdapterManager(this, storage, factory, locale, logger);
        this.channelManager = new ChannelManager(this, storage, factory, locale, logger);
        this.chainManager = new ChainManager(this, storage, factory, logger);
        this.portManager = new PortManager(this, storage, factory, logger);
        this.aeManager = new AEManager(this, factory, logger);
    }

    /**
     * Orders strings by their upper-case forms: 'abc' against 'ABD' compares 'ABC' with 'ABD' and
     * gives a negative result, and equal upper-case forms count as one key.
     */
    private static class CaseComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if(o1 instanceof String && o2 instanceof String)
            {
                String so1 = ((String)o1).toUpperCase();
                String so2 = ((String)o2).toUpperCase();
                return so1.compareTo(so2);
            }
            // A non-String pair is printed to standard error before the exception is thrown.
            System.err.println(o1);
            System.err.println(o2);
            throw new IllegalStateException("CaseComparator expects String comparision only.");
        }
    }
}
