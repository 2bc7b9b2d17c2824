/*
 * Builds and runs the configuration of one event channel. The static createConfigurationDocument
 * turns a manifest descriptor and ChannelInfo into a "channel" document with listener, optional
 * preparser and preemitter, and ports nodes. The constructor reads such a document through
 * parseConfiguration, instantiating and initialising the adapters, creating the Channel and
 * building a chain for each port whose descriptor loads. getDescriptor goes the other way,
 * rebuilding a descriptor from the live channel with prefixed parameter names that
 * createConfigurationDocument can route again. destroy unsubscribes every chain it built before
 * destroying the channel.
 */
package com.melnero.af.container.channel;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterBase;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.common.IConfig;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.PersistenceException;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.ae.ChannelInfo;
import com.melnero.af.container.ae.Disposition;
import com.melnero.af.container.chain.ChainConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A channel. The constructor loads the listener, the optional preparser and
 * preemitter, and builds a chain for each port, subscribed to the channel.
 */
public class ChannelConfiguration {

	private IWAFContainer iwaf;
	private IDocument doc;
	private IConfig config;
	private ILogger logger;
	private Channel channel;
	private String listenerClassName;
	private String description;
	/**
	 * Config names of the ports whose descriptors loaded, in document order.
	 */
	private List portList;
	/**
	 * Chains subscribed by buildPortChain; destroy walks this list to unsubscribe them.
	 */
	private List chainList;

	public static void createConfigurationDocument(IDocument doc, ManifestBrowser browser, ChannelInfo channelInfo) {
		List ppParmNodes = new ArrayList();
		List peParmNodes = new ArrayList();
		// The param nodes attached below come from this copy rather than from ChannelInfo's own
		// descriptor tree.
		INode descriptor = channelInfo.getDescriptorNode().cloneTree();
		String channelName = descriptor.getAttribute("channel");
		IAdapterBase componentAdapter = null;
		String listenerClassName = browser.channelListenerClass(channelName);
		String preparserClassName = browser.channelPreParserClass(channelName);
		String preemitterClassName = browser.channelPreEmitterClass(channelName);
		INode rootNode = doc.createNode("channel");
		rootNode.setAttribute("name", channelName);
		rootNode.setAttribute("description", channelInfo.getDescription());
		INode conNode = ContainerUtils.attachNewNode(doc, rootNode, "listener");
		conNode.setAttribute("classname", listenerClassName);
	        // The descriptor must have an option node; without one the next line throws
	        // NullPointerException.
	        INode optionNode = descriptor.findNodeByName("option");
        conNode.setAttribute("option", optionNode.getAttribute("title"));
        List groupNodes = optionNode.getAllChildren("group");
	        Iterator i = groupNodes.iterator();
	        while (i.hasNext()) {
	            INode groupNode = (INode)i.next();
                List paramNodes = groupNode.getAllChildren("param");
                Iterator j = paramNodes.iterator();
                while (j.hasNext()) {
                	INode paramNode = (INode)j.next();
                    String parmName = paramNode.getAttribute("name");
                    // Routing is by name prefix: "preparser.timeout" goes to the preparser list,
                    // "preemitter.mode" to the preemitter list, and any other name stays under the
                    // listener node.
                    if (parmName.startsWith("preparser")) {
                    	ppParmNodes.add(paramNode);
                    } else if (parmName.startsWith("preemitter")) {
                    	peParmNodes.add(paramNode);
                    } else {
                    	conNode.setLastChildNode(paramNode);
                    }
		            
                }

        }

        // When the manifest names no preparser class, the collected preparser params are dropped
        // rather than left on the listener.
        if (preparserClassName != null) {
        	    INode ppNode = ContainerUtils.attachNewNode(doc, rootNode, "preparser");
        	    ppNode.setAttribute("classname", preparserClassName);
        	    ppNode.setAttribute("option", "0");
        	    int size = ppParmNodes.size();
        	    for (int k = 0; k < size; k++) {
        	        INode paramNode = (INode)ppParmNodes.get(k);
        	        // Cutting 10 characters strips "preparser." so "preparser.timeout" becomes
        	        // "timeout", the plain name parseParams will see.
        	        paramNode.setAttribute("name", paramNode.getAttribute("name").substring(10));
        	        ppNode.setLastChildNode(paramNode);
         	    }
        }
        
        if (preemitterClassName != null) {
    	    INode peNode = ContainerUtils.attachNewNode(doc, rootNode, "preemitter");
    	    peNode.setAttribute("classname", preemitterClassName);
    	    peNode.setAttribute("option", "0");
    	    int size = peParmNodes.size();
    	    for (int k = 0; k < size; k++) {
    	        INode paramNode = (INode)peParmNodes.get(k);
    	        // Cutting 11 characters strips "preemitter." so "preemitter.mode" becomes "mode".
    	        paramNode.setAttribute("name", paramNode.getAttribute("name").substring(11));
    	        peNode.setLastChildNode(paramNode);
     	    }
        	
        }
        
	        // Every port node gets the same adapter name and differs only in its config; with no
	        // ports the ports node is omitted and parseConfiguration builds no chains.
	        List ports = channelInfo.getPortList();
	        if (ports.size() > 0) {
	            INode portsNode = ContainerUtils.attachNewNode(doc, rootNode, "ports");
	            Iterator i1 = ports.iterator();
	            while (i1.hasNext()) {
	                String port = (String)i1.next();
	                INode portNode = ContainerUtils.attachNewNode(doc, portsNode, "port");
	                portNode.setAttribute("name", channelInfo.getAdapterName());
	                portNode.setAttribute("config", port);
	            }
	        }
        doc.setRootTree(rootNode);
	}
	
    public Channel getChannel() {
        return channel;
    }
    public String getListenerClass() {
        return listenerClassName;
    }
    public String getDescription() {
        // A missing description attribute is reported as "not available" instead of null.
        return description != null ? description : "not available";
    }

    public List getPortList() {
        return portList;
    }

    /**
     * Snapshot of the channel counters as text children of a "status" root; it needs channel,
     * which exists once the constructor has returned.
     */
    public IDocument getStatus() {
        IDocument doc = iwaf.buildDocument();
        INode rootNode = doc.createNode("status");
        doc.setRootTree(rootNode);
        ContainerUtils.attachNewNode(doc, rootNode, "isactive", String.valueOf(channel.isActive()));
        ContainerUtils.attachNewNode(doc, rootNode, "inittime", String.valueOf(channel.initTime()));
        ContainerUtils.attachNewNode(doc, rootNode, "activatetime", String.valueOf(channel.activateTime()));
        ContainerUtils.attachNewNode(doc, rootNode, "servicecount", String.valueOf(channel.serviceCount()));
        ContainerUtils.attachNewNode(doc, rootNode, "errorcount", String.valueOf(channel.errorCount()));
        ContainerUtils.attachNewNode(doc, rootNode, "eventcount", String.valueOf(channel.eventCount()));
        ContainerUtils.attachNewNode(doc, rootNode, "avgservicetime", String.valueOf(channel.avgServiceTime()));
        ContainerUtils.attachNewNode(doc, rootNode, "lastservicetime", String.valueOf(channel.lastServiceTime()));

        return doc;
    }
	
	/**
	 * Order matters: the Channel is created from the listener before the preparser, preemitter and
	 * port chains are attached to it, and keys go into persistence first. A root not named
	 * "channel" is rejected.
	 */
	private final void parseConfiguration() throws PersistenceException {
        INode rootNode = doc.getRootTree();
        if (!rootNode.getName().equals("channel")) {
        	throw new IllegalArgumentException("Invalid config file. Root tag is not channel.");
        }
        String name = rootNode.getAttribute("name");
        description = rootNode.getAttribute("description"); 
        INode keysNode = rootNode.findNodeByName("keys");
        if (keysNode != null) {
            // This is the only step whose PersistenceException the constructor turns into
            // IllegalStateException.
            ContainerUtils.parseKeys(keysNode, config.getContainerServices().getPersistence());
        }
		INode listenerNode = rootNode.findNodeByName("listener");
		// A listener node is required; without one this line throws NullPointerException.
		listenerClassName = listenerNode.getAttribute("classname");
		String listenerOption = listenerNode.getAttribute("option");
		Map listenerParams = ContainerUtils.parseParams(listenerNode);
		// The loaded class must implement IInboundAdapter, otherwise the cast throws
		// ClassCastException.
		IInboundAdapter listener = (IInboundAdapter)createAdapterInstance(iwaf.loadAdapterClass(listenerClassName));
		listener.init(config);
		channel = new Channel(logger, name, listener, listenerParams, listenerOption);
		INode preparserNode = rootNode.findNodeByName("preparser");
		if (preparserNode != null) {
			String preparserClassName = preparserNode.getAttribute("classname");
			Map preparserParams = ContainerUtils.parseParams(preparserNode);
			IAdapter preparser = (IAdapter)createAdapterInstance(iwaf.loadAdapterClass(preparserClassName));
			preparser.init(config);
	        channel.addPreParser(preparser, preparserParams);
		}

		INode preemitterNode = rootNode.findNodeByName("preemitter");
		if (preemitterNode != null) {
			String preemitterClassName = preemitterNode.getAttribute("classname");
			Map preemitterParams = ContainerUtils.parseParams(preemitterNode);
			IAdapter preemitter = (IAdapter)createAdapterInstance(iwaf.loadAdapterClass(preemitterClassName));
			preemitter.init(config);
	        channel.addPreEmitter(preemitter, preemitterParams);
		}
		
        INode portsNode = rootNode.findNodeByName("ports");
        if (portsNode != null) {
            List ports = portsNode.getAllChildren();
            Iterator i = ports.iterator();
            while (i.hasNext()) {
                INode portNode = (INode)i.next();
	            String adapter = portNode.getAttribute("name");
	            // This local config, a port config name, hides the IConfig field within the loop.
	            String config = portNode.getAttribute("config");
	    		IDocument portDoc = null;
	    		try {
	    			portDoc = iwaf.getPortDescriptor(adapter, config);
	    		} catch (Throwable t) {
					logger.error(new StringBuffer("Skiping channel port due to loading problem. ").append(t.getMessage()).toString());
					continue;
	    		}
	            // The port is recorded before its chain is built, so a port whose disposition
	            // buildPortChain rejects still appears in portList without a chain.
	            portList.add(config);
	            buildPortChain(portDoc);
            }
        }
	}
	
	public boolean isChannel() {
		return true;
	}

	/**
	 * Chains are unsubscribed before the channel itself is destroyed.
	 */
	public void destroy() {
        Iterator i = chainList.iterator();
        while (i.hasNext()) {
            ChainConfiguration chain = (ChainConfiguration)i.next();
            channel.unsubscribe(chain);
        }
        channel.destroy();
	}
	
	/**
	 * The listener's descriptor is the base; its first child is taken as the option node that the
	 * preparser and preemitter groups join.
	 */
	public IDocument getDescriptor() {
        IDocument lDoc = buildDescriptor(channel.getListener(),
                                         channel.getListenerOption(),
                                     	 channel.getListenerMap());
        INode descriptorNode = lDoc.getRootTree();
        descriptorNode.setAttribute("format", "event");
        // The channel attribute falls back to "no available" when the channel has no name.
        descriptorNode.setAttribute("channel", channel.getName() != null ? channel.getName() : "no available");
        INode optionNode = descriptorNode.getFirstChildNode();
        attachComponentDescriptor(optionNode, "PreParser", channel.getPreparser(), "0", channel.getPreparserMap());
        attachComponentDescriptor(optionNode, "PreEmitter", channel.getPreemitter(), "0", channel.getPreemitterMap());
        return lDoc;
    }
	
    /**
     * Adds an adapter's parameter group under the option node; nothing is added when the adapter
     * is null, its descriptor has no group, or the group has no params.
     */
    private final void attachComponentDescriptor(INode optionNode, String title, IAdapterBase adapter, String option, Map parameters) {
    	if (adapter == null) {
    		return;
    	}
        IDocument doc = buildDescriptor(adapter, option, parameters);
        INode groupNode = doc.getRootTree().findNodeByPath("/descriptor/option/group");
        if (groupNode == null) {
        	return;
        }
        groupNode.setAttribute("title", title);
        // Parameter names get the lower-cased title as prefix, e.g. "preparser.x", the form
        // createConfigurationDocument routes by.
        List params = groupNode.getAllChildren();
        for (int i = 0, sz = params.size(); i < sz; i++) {
            INode node = (INode) params.get(i);
            // With title "PreParser" a parameter "x" becomes "preparser.x".
            node.setAttribute("name", title.toLowerCase() + '.' + node.getAttribute("name"));
        }
        if (params.size() > 0) {
        	optionNode.setLastChildNode(groupNode);
        }
    }	
	
    /**
     * ContainerUtils renders the descriptor as XML text, which is parsed into a new document; a
     * parse failure is logged and rethrown as IllegalStateException.
     */
    private final IDocument buildDescriptor(IAdapterBase adapter, String parmsOption, Map parms) {
        String descriptor = ContainerUtils.buildDescriptor(adapter, parmsOption, parms);

        IDocument doc = iwaf.buildDocument();
        try {
            doc.setRootXML(descriptor);
        } catch (Throwable t) {
            logger.error("Problem creating descriptor.", t);
            throw new IllegalStateException("Problem creating the descriptor.");
        }
        return doc;
    }
	
    /**
     * The class needs an accessible no-argument constructor; any failure becomes
     * IllegalStateException, which aborts the surrounding constructor.
     */
    private final IAdapterBase createAdapterInstance(Class adapterClass) {
    	IAdapterBase adapter = null;
        try {
        	adapter = (IAdapterBase) adapterClass.newInstance();
            logger.info(new StringBuffer("Created adapter instance for class'").append(adapterClass).append("'.").toString());
     	} catch (Exception e) {
    		logger.fatal("Problem creating of adapter instance.", e);
    		throw new IllegalStateException(new StringBuffer("Problem creating of adapter instance.").append(e.getMessage()).toString());
    	}
    	return adapter;
    }
    
	/**
	 * The port descriptor's disposition text picks an emitter mapper; an unknown disposition is
	 * logged and the port gets no chain. The chain document holds one adapter node (the mapper's
	 * class, option "0") with one child per mapper parameter; for parameters {queue=out} it gets a
	 * child "queue" with value "out".
	 */
	private final void buildPortChain(IDocument portDoc) {
        // build chain
        INode portRootNode = portDoc.getRootTree();
        String disposition = portRootNode.findChildByName("disposition").getValue();
        IDocument chainDoc = iwaf.buildDocument();
        INode chainNode = chainDoc.createNode("chain");
        chainDoc.setRootTree(chainNode);
        Disposition.IEmitterMapper mapper = null;
    	try {
    		mapper = Disposition.getMapper(disposition);
		} catch(Throwable t) {
			logger.error(new StringBuffer("Skipping disposition '").append(disposition).append("'. ").append(t.getMessage()).toString());
			return;
		}
		logger.info(new StringBuffer("Using disposition '").append(disposition).append("'. ").toString());
        INode adapterNode = ContainerUtils.attachNewNode(chainDoc, chainNode, "adapter");
        adapterNode.setAttribute("classname", mapper.getAdapterClassName()); 
        adapterNode.setAttribute("option", "0"); 
        Map parameters = mapper.getParameters(disposition);
        Iterator i = parameters.entrySet().iterator();
        while(i.hasNext()) {
        	Map.Entry entry = (Map.Entry)i.next();
        	String name = (String)entry.getKey();
        	String value = (String)entry.getValue();
        	ContainerUtils.attachNewNode(chainDoc, adapterNode, name, value);
        }
		logger.info(new StringBuffer("Disposition classname '").append(mapper.getAdapterClassName()).append("'. ").toString());
		logger.info(new StringBuffer("Disposition parameters '").append(parameters).append("'. ").toString());
        // The chain is subscribed to the channel and recorded so destroy can unsubscribe it.
        ChainConfiguration chain = new ChainConfiguration(iwaf, logger, chainDoc);
        channel.subscribe(chain);
        chainList.add(chain);
	}

	/**
	 * parseConfiguration runs here, so the lists must be created first. A failure to load
	 * persistence keys is logged and rethrown as IllegalStateException.
	 */
	public ChannelConfiguration(IWAFContainer iwaf, IConfig config, IDocument doc) {
		super();
		this.iwaf = iwaf;
		this.doc = doc;
		this.config = config;
		// The logger is fetched before parsing because parseConfiguration and its helpers log
		// through it.
		this.logger = config.getContainerServices().getLogger();
		portList = new ArrayList();
		chainList = new ArrayList();
        try {
			parseConfiguration();
		} catch (PersistenceException pe) {
			logger.error("Failed to load persistence keys.", pe);
			throw new IllegalStateException("Failed to load persistence keys.", pe);
		}
		
	}

}
