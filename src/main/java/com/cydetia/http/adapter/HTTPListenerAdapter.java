package com.cydetia.http.adapter;

import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.ILogger;
import com.cydetia.common.security.ISecurityManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * Implementation of an HTTP Listener
 *
 */
public class HTTPListenerAdapter implements IInboundAdapter {
    
    /***** Constants *****/
    /** system-dependent newline */
    private static String NEWLINE = System.getProperty("line.separator");
    /** Default port for http server */
    private static final String DEFAULT_HTTP_PORT  = "8080";
    
    /***** Attributes *****/
    /** Reference to a ILogger object */
    private ILogger logger;
    /** Reference to a ISecurityManager object */
    private ISecurityManager sm;
    
    /**
     * Set to true only after the http listener has started successfully, and back to false in
     * passivate().
     */
    boolean active;
    /** adapter descriptor */
    private String DESCRIPTOR;
    /** root of the served files */
    private File wwwRoot;
    /** port to listen for http requests */
    private int port;
    /** request-response type */
    private int syncType;
    /** standalone mode, serves files from the WWW root */
    private boolean standalone;
    /** whether http is secure */
    private boolean isHttps;

    
    /** inbound event listeners */
    private List listeners;
    
    /** http listener */
    private HTTPListener httpListener;
    
    /** design nodes of the repository */
    private IDesignNode[] contents;
    
    /***** Methods *****/
    
    /**
     * Returns the root of the filesystem
     */
    File getRoot() {
        return wwwRoot;
    }
    
    /**
     * Returns the port the server listens to
     */
    int getPort() {
        return port;
    }

    /**
     * Returns the type of synchronization
     */
    int getSyncType() {
        return syncType;
    }

    /**
     * Returns true if in standalone mode
     */
    boolean isStandalone() {
        return standalone;
    }

    /**
     * Returns the list of listeners
     */
    List getListeners() {
        return listeners;
    }

    /**
     * Returns true if secure server
     */
    boolean isHttps() {
        return isHttps;
    }
    /**
     * Throws exception if not active
     */
    private final void mustBeActive() {
        if (!active)
            throw new IllegalStateException("Adapter must be activated first.");
    }
    
    /**
     * Builds the DESCRIPTOR for the adapter
     */
    private final void lazyDescriptor() {
        // The descriptor XML is built once and cached for later calls.
        if (DESCRIPTOR == null) {
            Descriptor descriptor = new Descriptor();
            Option option = descriptor.addOption("Basic");
            Group group = option.addGroup("");
            // port
            Parameter parm = group.addParameter("port", "Listener port", "int");
            parm.setDefault(DEFAULT_HTTP_PORT);
            // https
            parm = group.addParameter("https", "Https", "boolean");
            parm.setDefault("false");
            // synctype
            parm = group.addParameter("synctype", "Synchronization Type", "enum");
            parm.setEnum("REQUEST,REQUEST_RESPONSE,REQUEST_ACK");
            DESCRIPTOR = descriptor.toXML();
        }
    }
    
    /**
     * Returns the null or a File if name corresponds to a directory
     */
    private final File checkDirectory(String strDirectory) {
        // Returns null for a missing path or one that is not a directory. activate() rejects
        // standalone mode in that case.
        if (strDirectory == null)
            return null;
        
        File directory = new File(strDirectory);
        if (!directory.isDirectory())
            return null;
        
        return directory;
    }
    
    public IAdapterMetaData getMetaData() {
        return new AdapterMetaData();
    }
    
    public String parametersDescription() {
        lazyDescriptor();
        return DESCRIPTOR;
    }
    
    /**
     * init must precede activate, which uses the listener and the listener list created here.
     */
    public void init(IConfig config) throws IllegalArgumentException {
        this.logger = config.getContainerServices().getLogger();
        this.sm = config.getContainerServices().getSecurityManager();
        
        // create the listener
        httpListener = new HTTPListener(config, this);
        
        // allow only one listener for now
        listeners = new ArrayList();
    }
    
    public void destroy() {
        if (active) {
            logger.warn("Destroy called while adapter is active. Calling passivate.");
            passivate();
        }
    }
    
    /**
     * All parameters are read into fields before httpListener.start(), because start() reads root,
     * port and sync type back through the getters. Fields keep their previous values when a
     * parameter is absent, so a second activation inherits the first one's settings.
     */
    public void activate(Map parameters) throws IllegalStateException {
        String strRepository = (String)parameters.get("repository");
        wwwRoot = checkDirectory(strRepository);
        
        // create contents
        contents = new IDesignNode[1];
        // The repository root node receives wwwRoot even when it is null, i.e. outside standalone
        // mode.
        contents[0] = new RepositoryRoot(logger, wwwRoot);
        
        // get the port
        String strPort = (String)parameters.get("port");
        if (strPort != null) {
            try {
                // An unparsable port falls back to 8080. A missing port keeps the current value.
                port = Integer.valueOf(strPort);
            }
            catch (NumberFormatException nfe) {
                port = Integer.valueOf(DEFAULT_HTTP_PORT);
                logger.warn("Invalid port number '" + strPort + "'. Using default.");
            }
        }
        
        // check if standalone mode
        String strStandalone = (String)parameters.get("standalone");
        if (strStandalone != null)
            standalone = strStandalone.equalsIgnoreCase("true");
        
        // Standalone mode serves files from wwwRoot, so it needs an existing directory.
        if (wwwRoot == null && standalone)
            throw new IllegalArgumentException("WWW root not a valid directory: " + strRepository);
        
        // check if sync type
        String strSyncType = (String)parameters.get("synctype");
        if (strSyncType != null) {
            // Matching is case-insensitive. An unknown name leaves syncType unchanged, but the log
            // line still prints the requested name.
            for(int i = 0; i < InboundEvent.SYNC_TYPE.length; i++)
                if(strSyncType.equalsIgnoreCase(InboundEvent.SYNC_TYPE[i])) {
                    syncType = i;
                    break;
                }
            logger.info("Using sync type: " + strSyncType + " (" + syncType + ").");
        }
        
        // check if https
        String strHttps = (String)parameters.get("https");
        if (strHttps != null && strHttps.equalsIgnoreCase("true")) {
            if (sm == null)
                throw new IllegalStateException("SSL is not supported since SecurityManager is not available");
            else {
                isHttps = true;
             }
        }
        
        // start http listener
        try {
            httpListener.start();
        }
        catch(IOException ioe) {
            logger.fatal("Couldn't activate http listener", ioe);
            throw new IllegalStateException("Failed to start http listener");
        }
        
        // Listeners are only told about activation after the socket is listening.
        active = true;
                
        // activate all listeners
        int size = listeners.size();
        for(int i = 0; i < size; i++) {
            IInboundEventListener listener = (IInboundEventListener) listeners.get(i);
            listener.onActivate();
        }
    }
    
    public void passivate() {        
        // stop http listener
        httpListener.stop();
        // The listening socket may still be open for up to one accept timeout after this returns.
        active = false;
        // passivate all listeners
        int size = listeners.size();
        for(int i = 0; i < size; i++) {
            IInboundEventListener listener = (IInboundEventListener) listeners.get(i);
            listener.onPassivate();
        }        
    }
    
    public void addInboundEventListener(IInboundEventListener l) throws IllegalStateException {
        // Only one listener is accepted, matching WorkerThread, which notifies only the first.
        if (listeners.size() >= 1)
            throw new IllegalStateException("Only one listener is allowed.");
        listeners.add(l);
    }
    
    public void removeInboundEventListener(IInboundEventListener l) throws IllegalStateException {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(l);
    }
    
    /**
     * Initializes defaults
     */
    private final void initDefaults() {
        active = false;
        wwwRoot = null;
        // The numeric default is parsed from the same string the descriptor advertises, so the two
        // cannot differ.
        port = Integer.valueOf(DEFAULT_HTTP_PORT);
        syncType = 0;
        standalone = false;
    }
    
    public HTTPListenerAdapter() {
        initDefaults();
    } 
    
}
