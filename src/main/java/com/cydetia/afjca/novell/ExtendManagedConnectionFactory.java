/*
 * Acts as the resource adapter's managed connection factory: it hands out connection factories,
 * builds managed connections for outbound and inbound connection specs, and finds reusable ones in
 * a pool. The first createManagedConnection call loads the adapter manifest, trims it to the
 * configured adapter list and builds the shared storage, and later calls reuse that storage.
 * Containers are shared per locale in serverSet and started on the work manager built in the
 * constructor, and destroy stops them all and releases that work manager. Every logger writes
 * through the one myPrintWriter, which setLogWriter can point at another writer.
 */
package com.cydetia.afjca.novell;

import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWorkManager;
import com.melnero.af.container.ContainerConstants;
import com.melnero.af.container.IFactory;
import com.melnero.af.container.IStorage;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.container.tools.ManifestLoader;
import com.sssw.b2b.ee.iwaf.rt.GNVIWAFStorageFactory;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

public class ExtendManagedConnectionFactory implements ManagedConnectionFactory,
                                              Serializable
{   
    /**
     * Returns a connection factory bound to this factory and the container's connection manager.
     */
    public Object createConnectionFactory(ConnectionManager cxManager)
            throws ResourceException
    {
        logger.debug(new StringBuffer(64).append("ExtendManagedConnectionFactory:createConnectionFactory() called with ").append(cxManager).append('.').toString());
        return new ExtendConnectionFactory(this, cxManager);
    }

    /**
     * Same as above but with no connection manager, for use outside an application server.
     */
    public Object createConnectionFactory() throws ResourceException
    {
        logger.debug("ExtendManagedConnectionFactory:createConnectionFactory() called.");
        return new ExtendConnectionFactory(this, null);
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info)
            throws ResourceException
    {
        logger.debug("ExtendManagedConnectionFactory:createManagedConnection() entered.");
        // Storage is built lazily on the first call and kept for the factory's life, so
        // setAdapterList and setComposerContext only take effect if called before then.
        if(storage == null)
        {
            adapters = ManifestLoader.getAdaptersManifest(logger, getClass().getClassLoader());
            // Must run before storage is created so the storage and every container see only the
            // enabled adapters.
            updateAdapterList();
            try
            {
                // A failure here leaves storage null, so the next call repeats the whole setup,
                // reloading the manifest as well.
                storage = GNVIWAFStorageFactory.createStorage(adapters, factory, composerContext, logger);
            }
            catch(Exception e)
            {
                ResourceException re = new ResourceException("Problem creating GNVIWAFStorage.");
                re.setLinkedException(e);
                throw re;
            }
            logger.debug(new StringBuffer("Creating the repository storage with composer context '").append(composerContext).append("'.").toString());
        }
        try
        {
        // Checked before IWAFConnectionSpec, so a spec that is both types takes the inbound path.
        if( info instanceof IWAFInboundConnectionSpec )
        {
            IWAFInboundConnectionSpec cs = (IWAFInboundConnectionSpec) info;
            logger.debug(new StringBuffer().append(cs.getClass().getName()).append(":\n").append(cs).toString());
            // Each connection gets its own logger over the shared writer, at the spec's level and
            // tagged with the adapter name plus INBOUND.
            ILogger loggerT = factory.buildLogger(out);
            factory.setLoggerLevel(loggerT, cs.getLogLevelInt());
            loggerT = factory.buildLoggerDecorator(loggerT, new StringBuffer("IWAF JCA ").append(cs.getAdapterName()).append(" INBOUND").toString());
            // Normalizes the caller's spec in place: a language that is null or not two characters
            // once trimmed becomes en, e.g. eng becomes en, and the country likewise falls back to
            // US; this runs before the key is built so such specs share the en:US container.
            if(cs.getLanguage()==null || cs.getLanguage().trim().length()!=2)
                 cs.setLanguage("en");
            if(cs.getCountry()==null || cs.getCountry().trim().length()!=2)
                 cs.setCountry("US");
            // one container per locale
            String ckey=new StringBuffer().append(cs.getLanguage()).append(':').append(cs.getCountry()).toString();
            // Reuses the container for this locale key, otherwise creates one on the shared
            // storage and adapters, starts it on the factory's work manager and caches it until
            // destroy.
            IWAFContainer server = (IWAFContainer)serverSet.get(ckey);
            if(server == null)
            {
                server = new IWAFContainer(adapters, storage, factory, new Locale(
                            cs.getLanguage(), cs.getCountry()), logger);
                server.start(workMgr);
                serverSet.put(ckey,server);
            }
            IWAFInboundManagedConnection mc = null;
            try
            {
                mc = new IWAFInboundManagedConnection(this, server, loggerT, cs);
            }
            catch(Exception e)
            {
                logger.error("Error in creating IWAFInboundManagedConnection:", e);
                // Only the message is kept here, and the outer catch then wraps this exception
                // again as an EISSystemException.
                throw new ResourceException(e.getMessage());
            }
            logger.debug("ExtendManagedConnectionFactory:createInboundManagedConnection() exited.");
            return mc;
        }
        if( info instanceof IWAFConnectionSpec )
        {
            // The credential is derived from the subject and request info, stored on the managed
            // connection, and compared again by matchManagedConnections.
            PasswordCredential pc = NovellUtil.getPasswordCredential(this, subject, info);
            IWAFConnectionSpec cs = (IWAFConnectionSpec) info;
            logger.debug(new StringBuffer().append(cs.getClass().getName()).append(":\n").append(cs).toString());
            ILogger loggerT = factory.buildLogger(out);
            factory.setLoggerLevel(loggerT, cs.getLogLevelInt());
            // Same per-connection logger setup as the inbound path, without the INBOUND tag.
            loggerT = factory.buildLoggerDecorator(loggerT, new StringBuffer("IWAF JCA ").append(cs.getAdapterName()).toString());
            // Same locale normalization and per-locale container lookup as the inbound branch.
            if(cs.getLanguage()==null || cs.getLanguage().trim().length()!=2)
                 cs.setLanguage("en");
            if(cs.getCountry()==null || cs.getCountry().trim().length()!=2)
                 cs.setCountry("US");
            String ckey=new StringBuffer().append(cs.getLanguage()).append(':').append(cs.getCountry()).toString();
            IWAFContainer server = (IWAFContainer)serverSet.get(ckey);
            if(server == null)
            {
                server = new IWAFContainer(adapters, storage, factory, new Locale(
                            cs.getLanguage(), cs.getCountry()), logger);
                server.start(workMgr);
                serverSet.put(ckey,server);
            }
            IWAFManagedConnection mc = null;
            try
            {
                mc = new IWAFManagedConnection(this, server, loggerT, pc, cs, false, true);
            }
            catch(Exception e)
            {
                logger.error("Error in creating IWAFManagedConnection:", e);
                throw new ResourceException(e.getMessage());
            }
            logger.debug("ExtendManagedConnectionFactory:createManagedConnection() exited.");
            return mc;
        }
        else
        {
            logger.info("ExtendManagedConnectionFactory:createManagedConnection() gets passed in unknown ConnectionSpec or null. Just return.");
            // Null or foreign request info still yields a placeholder managed connection built
            // with the no-arg constructor rather than an error.
            return new IWAFManagedConnection();
        }
        }
        catch(Exception ex)
        {
            // Every exception from either branch, including the ResourceExceptions raised above,
            // is rewrapped as an EISSystemException with the original linked.
            logger.error(null, ex);
            ResourceException re =  new EISSystemException(new StringBuffer().append("ExtendManagedConnectionFactory:Exception ").append(ex).toString());
            re.setLinkedException(ex);
            throw re;
        }
    }

    /**
     * Returns the first pooled connection that fits, or null so the caller creates a new one;
     * entries of the other connection type are skipped, and request info of any other type never
     * matches.
     */
    public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo info)
            throws ResourceException
    {
        logger.debug("ExtendManagedConnectionFactory:matchManagedConnection() entered.");
        if( info instanceof IWAFInboundConnectionSpec )
        {
            IWAFInboundConnectionSpec cs = (IWAFInboundConnectionSpec) info;
            logger.debug(new StringBuffer().append(cs.getClass().getName()).append(":\n").append(cs).toString());
            Iterator it = connectionSet.iterator();
            while(it.hasNext())
            {
                Object obj = it.next();
                if(!(obj instanceof IWAFInboundManagedConnection) )
                {
                    continue;
                }
                IWAFInboundManagedConnection mc = (IWAFInboundManagedConnection) obj;
                // Inbound connections match on owning factory and an equal inbound spec; no
                // credential check is made.
                if(mc.getManagedConnectionFactory().equals(this) && mc.getInboundConnectionSpec().equals(cs) )
                {
                    logger.debug("ExtendManagedConnectionFactory:matchInboundManagedConnection() exited. MC found.");
                    return mc;
                }
            }
        }
        else if( info instanceof IWAFConnectionSpec )
        {
            PasswordCredential pc = NovellUtil.getPasswordCredential(this, subject, info);
            IWAFConnectionSpec cs = (IWAFConnectionSpec) info;
            logger.debug(new StringBuffer().append(cs.getClass().getName()).append(":\n").append(cs).toString());
            Iterator it = connectionSet.iterator();
            while(it.hasNext())
            {
                Object obj = it.next();
                if(!(obj instanceof IWAFManagedConnection) )
                {
                    continue;
                }
                IWAFManagedConnection mc = (IWAFManagedConnection) obj;
                // Outbound connections must share the factory, carry an equal password credential
                // and an equal connection spec, checked in that order.
                if( !mc.getManagedConnectionFactory().equals(this) )
                {
                    continue;
                }

                if(!NovellUtil.isPasswordCredentialEqual(
                            mc.getPasswordCredential(), pc))
                {
                    continue;
                }
                if(mc.getConnectionSpec().equals(cs) )
                {
                    logger.debug("ExtendManagedConnectionFactory:matchManagedConnection() exited. MC found.");
                    return mc;
                }
            }
        }
        logger.debug("ExtendManagedConnectionFactory:matchManagedConnection() exited. MC not found.");
        return null;
    }
    
    /**
     * Stops every cached container, empties the cache and releases the work manager created in the
     * constructor; storage and adapters are not reset.
     */
    public void destroy()
    {
        Iterator it=serverSet.values().iterator();
        while(it.hasNext())
        {
            IWAFContainer server = (IWAFContainer) it.next();
            server.stop();
        }
        serverSet.clear();
        factory.destroyWorkManager(workMgr);
    }
    
    public void setLogWriter(PrintWriter o)
            throws ResourceException
    {
        logger.debug("setLogWriter() gets called.");
        // Redirects the shared writer, so the factory logger and every connection logger built
        // over it write to o from now on.
        out.setPrintWriter(o);
        logger.debug("setLogWriter() gets called.");

    }

    public PrintWriter getLogWriter()
            throws ResourceException
    {
        return out;
    }

    public int getLogLevelInt()
    {
        return logLevel;
    }
    
    public String getLogLevel()
    {
        return logLevelStr;
    }
    
    /**
     * Null and names not found in ContainerConstants.LOG_LEVEL_NAME are ignored; a match, compared
     * without case, stores its index and the given spelling. The factory logger's level is pushed
     * again only when the name changed ignoring case, e.g. FATAL to fatal causes no update.
     */
    public void setLogLevel(String logLevelStr)
    {
        if(logLevelStr==null)
            return;
        String oldStr = this.logLevelStr;
        for(int i=0; i<ContainerConstants.LOG_LEVEL_NAME.length; i++)
        {
            if(ContainerConstants.LOG_LEVEL_NAME[i].equalsIgnoreCase(logLevelStr))
            {
                logLevel = i;
                this.logLevelStr = logLevelStr;
                break;
            }
        }
        if(!this.logLevelStr.equalsIgnoreCase(oldStr))
            factory.setLoggerLevel(logger, getLogLevelInt());
    }
    
    /**
     * Any ExtendManagedConnectionFactory counts as equal whatever its settings, so
     * matchManagedConnections accepts connections made by another instance of this class.
     */
    public boolean equals(Object obj)
    {
        if(obj == null) return false;
        if(obj instanceof ExtendManagedConnectionFactory)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getComposerContext()
    {
        return composerContext;
    }

    public void setComposerContext(String composerContext)
    {
        this.composerContext = composerContext;
    }
    
    public String getAdapterList()
    {
        return adapterList;
    }

    public void setAdapterList(String adapterList)
    {
        this.adapterList = adapterList;
    }

    public IFactory getFactory()
    {
        return factory;
    }
    
    public ILogger getLogger()
    {
        return logger;
    }

    public IWorkManager getWorkManager()
    {
        return workMgr;
    }
    
    /**
     * initFields runs first because it resets factory, logger and workMgr to null; the logger is
     * then built over the writer made there at the default level, and a work manager is built for
     * the containers.
     */
    public ExtendManagedConnectionFactory() 
    {
        initFields();
        factory = (IFactory) IWAFFactory.INSTANCE;
        ILogger loggerT = factory.buildLogger(out);
        factory.setLoggerLevel(loggerT, getLogLevelInt());
        logger = factory.buildLoggerDecorator(loggerT, "IWAF JCA");
        workMgr = factory.buildWorkManager(logger, 10);
        logger.debug("ExtendManagedConnectionFactory created.");
    }

    // Removes every adapter that is not named in the comma-separated adapterList.
    private final void updateAdapterList()
    {
        // A null list leaves every adapter enabled, while an empty string yields no tokens and so
        // removes them all.
        if(adapters==null || adapterList==null)
        {
            logger.debug("ExtendManagedConnectionFactory: adapters or adapterList is empty.");
            return;
        }
        Set adapterSet = new TreeSet();
        // Tokens are not trimmed, so in "A, B" the second name is " B" and an adapter keyed B
        // would be removed; with the list A,B over adapters A and C, A is kept and C removed.
        StringTokenizer st = new StringTokenizer(adapterList, ",");
        while( st.hasMoreTokens() )
        {
            String token = st.nextToken();
            adapterSet.add(token);
            logger.debug("ExtendManagedConnectionFactory: adapterList: "+token);
        }
        // Keys are collected first and removed afterward because removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        List disabledAdapters = new ArrayList();
        Iterator i=adapters.keySet().iterator();
        while( i.hasNext() )
        {
            String key = (String)i.next();
            if( !adapterSet.contains(key) )
                disabledAdapters.add(key);
        }
        int size = disabledAdapters.size();
        for(int index=0; index<size; index++)
        {
            String key = (String)disabledAdapters.get(index);
            adapters.remove(key);
            logger.debug("ExtendManagedConnectionFactory: disabling adapter: "+key);
        }
    }
       
    private final void initFields()
    {
        // Autoflush is on, so println calls flush through to the wrapped writer.
        out = new myPrintWriter(this, new PrintWriter(System.out), true);
        logLevel = 0;
        logLevelStr = "FATAL";
        factory = null;
        workMgr = null;
        logger = null;
        // Maps a language:country key such as en:US to its started IWAFContainer.
        serverSet = new HashMap(5);
        storage = null;
        adapters = null;
    }

    private myPrintWriter out;
    private int logLevel;
    private String logLevelStr;
    private String composerContext;
    private String adapterList;
    private IFactory factory;
    private IWorkManager workMgr;
    private ILogger logger;
    private HashMap serverSet;
    private IStorage storage;
    /**
     * Adapter manifest keyed by adapter name; null until the first createManagedConnection, then
     * pruned by updateAdapterList.
     */
    private Map adapters;
    
    private static class myPrintWriter extends PrintWriter
    {
        // Redirects output to the given writer.
        public void setPrintWriter(PrintWriter pw)
        {
            // Assigns PrintWriter's protected out field, so later writes go to pw; the writer it
            // replaces is not flushed or closed.
            out=pw;
        }
        public myPrintWriter(ExtendManagedConnectionFactory owner, PrintWriter pw, boolean b)
        {
            super(pw, b);
            this.owner=owner;
        }            
        final ExtendManagedConnectionFactory owner;
    }
}
