/*
 * Holds one adapter service configuration. The constructor parses a "service" document into a
 * description, an adapter class name, a connection option and parameters, loads the persistence
 * keys, and resolves the adapter class through the container. Callers get adapters through
 * getActivatedAdapter or getDescriptor, which allocate a ProxyAdapter around a new instance, and
 * give them back through deallocate, which ProxyAdapter.destroy reaches. counter tracks instances
 * handed out and not yet returned, and destroy refuses to run while it is above zero. Only
 * initDefaults assigns singleInstanceModel, setting it false, so each allocation creates,
 * initialises and tracks its own instance.
 */
package com.melnero.af.container.adapter;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.adapters.util.parameters.IWParameterCompiler;
import com.cydetia.common.IConfig;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.PersistenceException;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdapterConfiguration {
    private IWAFContainer iwaf;
    private IDocument doc;
    private IConfig config;
    private ILogger logger;

    private Class adapterClass;

    private ProxyAdapter adapter; // the adapter used (in single-instance mode)
    /**
     * Number of instances allocated and not yet deallocated, changed only under the lock on this;
     * e.g. two activated adapters with one returned leaves 1.
     */
    private int counter;

    /**
     * Used only in per-instance mode to hold the proxies handed out. It is a synchronized set
     * because allocate and deallocate change it outside the lock.
     */
    private Set allocated;

    private String description;
    private String adapterClassName;
    private Map parameters;
    private IWParameterCompiler parmsCompiler;
    private String parmsOption;

    private boolean singleInstanceModel;

    public String getDescription() {
        return description != null ? description : "not available";
    }

    /**
     * Builds a document in the format parseConfiguration reads: a service root with the
     * description, and a connection node holding the browser's design adapter class and the title
     * of the descriptor's option node. The tree becomes the document root only once it is
     * complete.
     */
    public static void createConfigurationDocument(IDocument doc,
    	    ManifestBrowser browser,
    	    INode descriptor,
    	    String description) {
    	String adapterClass = browser.getDesignAdapterClass();
    	INode rootNode = doc.createNode("service");
    	rootNode.setAttribute("description", description);
    	INode conNode = ContainerUtils.attachNewNode(doc, rootNode, "connection");
    	conNode.setAttribute("classname", adapterClass);
    	// Assumes the descriptor has an option node. Only the param nodes nested in its group
    	// nodes are attached under connection.
    	INode optionNode = descriptor.findNodeByName("option");
    	conNode.setAttribute("option", optionNode.getAttribute("title"));
    	List groupNodes = optionNode.getAllChildren("group");
    	for (Iterator i = groupNodes.iterator();i.hasNext();) {
    	     INode groupNode = (INode)i.next();
    	     List paramNodes = groupNode.getAllChildren("param");
         for (Iterator j = paramNodes.iterator();j.hasNext();) {
    	         INode paramNode = (INode)j.next();
             conNode.setLastChildNode(paramNode);
         }
    	}
    	doc.setRootTree(rootNode);
    }
    
    private final void parseConfiguration() throws PersistenceException {
        INode rootNode = doc.getRootTree();

        // Any other root aborts construction with IllegalArgumentException.
        if (!rootNode.getName().equals("service")) {
            throw new IllegalArgumentException("Invalid config file. Root tag is not service.");
        }

        description = rootNode.getAttribute("description");

        // Children other than connection and keys are skipped, and when several connection nodes
        // appear the values of the last one win.
        for (INode child = rootNode.getFirstChildNode(); child != null; child = child.getRightNode()) {
            if (child.getName().equals("connection")) {
                parseConnection(child);
            } else if (child.getName().equals("keys")) {
                ContainerUtils.parseKeys(child, config.getContainerServices().getPersistence());
            }
        }
    }

    private final void parseConnection(INode connection) {
        adapterClassName = connection.getAttribute("classname");
        parmsOption = connection.getAttribute("option");

        // The class name is required because the constructor loads the adapter class from it;
        // option may stay null.
        if (adapterClassName == null) {
            throw new IllegalArgumentException("Config file connection is missing "
                    + "the adapter class name.");
        }

		parameters = ContainerUtils.parseParams(connection);
    }

    private final ProxyAdapter createInstance() throws Exception {
        // The adapter class needs a public no-argument constructor. The proxy keeps a back
        // reference so that its destroy call returns here.
        IAdapter realAdapter = (IAdapter) adapterClass.newInstance();
        ProxyAdapter adapter = new ProxyAdapter(realAdapter, this);
        logger.info(new StringBuffer("Created adapter instance for class'").append(adapterClass)
                .append("'.").toString());
        return adapter;
    }

    private final ProxyAdapter allocate() {
        // The instance is counted before it is created, so destroy sees it as in use from the
        // start; the catch below undoes the count if creation fails.
        synchronized (this) {
            counter++;
        }

        try {
            if (singleInstanceModel) {
                // The check is repeated under the lock so that concurrent callers create and
                // initialise the shared instance only once.
                if (adapter == null) {
                    synchronized (this) {
                        if (adapter == null) {
                            adapter = createInstance();
                            adapter.init(config);
                        }
                    }
                }

                return adapter;
            } else {
                // Per-instance mode creates a new proxy, initialises it with the shared config and
                // records it in allocated.
                ProxyAdapter adpt = createInstance();
                adpt.init(config);
                allocated.add(adpt);
                return adpt;
            }

        } catch (Throwable t) {
            // Reverses the earlier increment so a failed creation leaves counter unchanged. The
            // cause's message is appended directly to the new exception's text.
            synchronized (this) {
                counter--;
            }
            logger.error("Problem creating of adapter instance.", t);
            throw new IllegalStateException(new StringBuffer(
                    "Problem creating of adapter instance.").append(t.getMessage()).toString());
        }
    }

    void deallocate(ProxyAdapter adapter) {
        synchronized (this) {
            counter--;
        }

        // A shared instance outlives its users and is torn down only by destroy. Otherwise the
        // real adapter is destroyed and dropped from allocated.
        if (singleInstanceModel) {
            return;
        }

        adapter.realDestroy();
        allocated.remove(adapter);
    }

    /**
     * Returns a new document whose GETIBSEINTEGRATIONResponse root holds the adapter class name,
     * followed by the current persistence data.
     */
    public IDocument getIbseIntegrationResponse() throws PersistenceException {
        IDocument ibseDoc = iwaf.buildDocument();

        INode rootNode = ibseDoc.createNode("GETIBSEINTEGRATIONResponse");
        ibseDoc.setRootTree(rootNode);

        ContainerUtils.attachNewNode(ibseDoc, rootNode, "classname", adapterClassName);

        ContainerUtils.addPersistence(ibseDoc, config.getContainerServices().getPersistence());

        return ibseDoc;
    }

    public IDocument flushPersistence() throws PersistenceException {
        // Writes the current persistence data into this configuration's own document and returns
        // that same document.
        ContainerUtils.addPersistence(doc, config.getContainerServices().getPersistence());
        return doc;
    }

    public void addPersistence(IDocument configDoc) throws PersistenceException {
        ContainerUtils.addPersistence(configDoc, config.getContainerServices().getPersistence());
    }

    public String getAdapterClass() {
        return adapterClassName;
    }

    public IAdapter getActivatedAdapter(Map map) {
        return activateAdapter(map);
    }

    public IAdapter getActivatedAdapter(String user, String password) {
        // Works on a copy of the parsed parameters, so the user and password overrides apply only
        // to this activation and the stored map stays unchanged.
        Map newParameters = new HashMap(parameters);
        newParameters.put("user", user);
        newParameters.put("password", password);
        
        return activateAdapter(newParameters);
    }

    public IAdapter getActivatedAdapter() {
        return activateAdapter(parameters);
    }

    private final IAdapter activateAdapter(Map map) {
        // The instance is allocated first. If activation throws, it is deallocated so that counter
        // drops back and, in per-instance mode, the real adapter is destroyed.
        ProxyAdapter adapter = allocate();

        try {
            adapter.activate(map);
            
            return adapter;

        } catch (Throwable t) {
            RuntimeException e = new IllegalStateException(new StringBuffer(
                    "Problem activating adapter. (").append(t.getMessage())
                    .append("). Check logs for more information").toString());

            logger.error(e.getMessage(), t);

            deallocate(adapter);
            throw e;
        }
    }

    public void destroy() {
        // Refuses while any allocated instance has not been deallocated; e.g. counter 2 raises
        // IllegalStateException naming the class and the count.
        if (counter > 0) {
            throw new IllegalStateException(new StringBuffer("There are active Adapter (")
                    .append(adapterClassName).append(") instances ( c=").append(counter)
                    .append("). Must be passivated first.").toString());
        }

        // There is nothing more to do when no shared instance exists, which is always the case in
        // per-instance mode.
        if (adapter == null) {
            return;
        }

        if (singleInstanceModel) {
            adapter.passivate();
            adapter.destroy();

            adapter = null;
        }
    }

    public IDocument getDescriptor() {
        // A temporary instance is allocated only to build the descriptor text from the option and
        // parameters, and the finally block returns it even if building fails.
        ProxyAdapter localAdapter = allocate();

        String descriptor = null;

        try {
        	descriptor = ContainerUtils.buildDescriptor(localAdapter, parmsOption, parameters);
        } finally {
            deallocate(localAdapter);
        }

		// The descriptor text is parsed as XML into a new document; a parsing failure is logged
		// and reported as IllegalStateException.
		IDocument doc = iwaf.buildDocument();
		try {
			doc.setRootXML(descriptor);
			return doc;
		} catch (Throwable t) {
		    logger.error("Problem creating descriptor.", t);
		    throw new IllegalStateException("Problem creating the descriptor.");
		}
	}

	private final void initDefaults() {
        // Per-instance mode is the default, and nothing else in this class changes it.
        singleInstanceModel = false;
    }

    public AdapterConfiguration(IWAFContainer iwaf,
            IConfig config,
            IDocument doc) {
        super();

        // Defaults are set before parsing because the allocated-set check below depends on them.
        initDefaults();

        this.iwaf = iwaf;
        this.config = config;
        this.doc = doc;
        
        this.logger = config.getContainerServices().getLogger();

        // A persistence failure while reading the keys is only logged, so the configuration still
        // comes up. A wrong root tag or a missing class name still aborts construction.
        try {
            parseConfiguration();
        } catch (PersistenceException pe) {
            logger.error("Failed to load persistence keys.", pe);
        }

        // The class is resolved once here, and createInstance reuses it for every allocation.
        adapterClass = iwaf.loadAdapterClass(adapterClassName);

        if (!singleInstanceModel) {
            allocated = Collections.synchronizedSet(new HashSet());
        }

    }

}
