/*
 * Keeps the in-memory catalogue of adapter targets, channels and ports, and the open design
 * sessions, and routes incoming API requests to message classes. start() must run before any other
 * call: it builds the session map, the listener pool and the bad-class set, then fills the target,
 * port and channel tables from the container. Create, update and remove calls write configuration
 * through the container first and then change the cached tables. Target sessions opened by
 * getTargetAdapter are held in sidMap until releaseSID or stop() releases them.
 */
package com.melnero.af.container;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterBase;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IChannel;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.adapter.AdapterConfiguration;
import com.melnero.af.container.ae.AEAdapterMessage;
import com.melnero.af.container.ae.AEChannelMessage;
import com.melnero.af.container.ae.AEComponentMessage;
import com.melnero.af.container.ae.AEDispositionMessage;
import com.melnero.af.container.ae.AEIBSEIntegrationMessage;
import com.melnero.af.container.ae.AEInteractionMessage;
import com.melnero.af.container.ae.AEPortMessage;
import com.melnero.af.container.ae.AEReleaseMessage;
import com.melnero.af.container.ae.AETargetMessage;
import com.melnero.af.container.ae.ChannelInfo;
import com.melnero.af.container.ae.Disposition;
import com.melnero.af.container.ae.IAEMessage;
import com.melnero.af.container.ae.InteractionListenerImpl;
import com.melnero.af.container.ae.PortInfo;
import com.melnero.af.container.ae.SessionID;
import com.melnero.af.container.ae.TargetID;
import com.melnero.af.container.ae.TargetInfo;
import com.melnero.af.container.channel.ChannelConfiguration;
import com.melnero.af.container.port.PortConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AEManager {
	
	public static final String IWAE_VERSION = "1.0.1.28";
	
	private IWAFContainer iwaf;
	private IFactory factory;
	private ILogger logger;
	private IDocument nodeFactory;
	
	/**
	 * Keyed by String.valueOf(adapterName.hashCode()), not by the name; each value is a List of
	 * TargetInfo whose position equals the TargetID index given at creation.
	 */
	private Map targetMap;
	/**
	 * Adapter name to a synchronized sorted set of that adapter's ChannelInfo; an adapter whose
	 * channel list failed to load has no entry, so later channel edits for it throw.
	 */
	private Map channelMap;
	/**
	 * Adapter name to a synchronized sorted set of PortInfo, filled by buildPortList and
	 * createPortInfo.
	 */
	private Map portMap;
	
	/**
	 * Channel configuration name to ChannelInfo across every adapter; it keeps channel names
	 * unique across adapters and maps a name back to its adapter.
	 */
	private Map allChannelsMap;
	/**
	 * Port name to PortInfo across every adapter; it keeps port names unique and gives the owning
	 * adapter for removal.
	 */
	private Map allPortsMap;
	
	/**
	 * Session id string to SessionID; it is a synchronized map, but multi-step work such as
	 * copying keys needs an explicit lock on it.
	 */
	private Map sidMap;
	/**
	 * Pool of interaction listeners, seeded with one instance in buildTIDList and drained by
	 * getInteractionListener.
	 */
	private List interactionListenerList;
	/**
	 * Class names whose descriptors failed to load in getChannelsDescriptor; entries are never
	 * cleared, so those classes are skipped on every later call without a retry.
	 */
	private Set badClassSet;
	
	
	public void start() {
		logger.info("IWAF AEManager starting...");
		badClassSet = Collections.synchronizedSet(new HashSet());
		// Order matters only in that buildTIDList creates sidMap and the listener pool, which
		// stop() and session calls rely on.
		buildTIDList();
		buildPortList();
		buildChannelList();
		logger.info("IWAF AEManager started.");
	}
	
	public void stop() {
		logger.info("IWAF AEManager stopping...");
		List sidList = new ArrayList();
		// Keys are copied under the lock and released afterwards, because releaseSID removes from
		// sidMap and iterating while removing would break the iterator.
		synchronized(sidMap) {
			for (Iterator i = sidMap.keySet().iterator(); i.hasNext();) {
				sidList.add(i.next());
			}
		}
		for(int i = 0; i < sidList.size(); i++) {
			String sid = (String)sidList.get(i);
			long duration = releaseSID(sid);
			logger.info("Destroyed sid '" + sid + "' with duration of '" +
					duration + "'.");
		}
		logger.info("IWAF AEManager stopped.");
	}
	
	/**
	 * Selects the message class from the root element name; an input without an XML root, or with
	 * an unknown name, throws IllegalArgumentException.
	 */
	public void dispatch(IDocument in, IDocument out) {
		INode rootNode = in.getRootTree();
		if (rootNode == null) {
			throw new IllegalArgumentException(
				"input document is not XML");
		}
		int apiCode = getAPICode(rootNode);
		IAEMessage message = null;
		// API codes are indexes into AEMessageFactory.OPERATIONS
		switch(apiCode) {
			case AEMessageFactory.GETADAPTERINFO:
				message = new AEAdapterMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.SETTARGETINFO:
			case AEMessageFactory.GETTARGETINFO:
			case AEMessageFactory.GETTARGET:
				message = new AETargetMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.RELEASETARGET:
				message = new AEReleaseMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.GETCOMPONENT:
			case AEMessageFactory.GETSCHEMA:
				message = new AEComponentMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.GETINTERACTION:
			case AEMessageFactory.RUNINTERACTION:
				message = new AEInteractionMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.GETCHANNELINFO:
			case AEMessageFactory.SETCHANNELINFO:
			case AEMessageFactory.STARTCHANNEL:
			case AEMessageFactory.STOPCHANNEL:
			case AEMessageFactory.GETCHANNELSTATUS:
				message = new AEChannelMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.SETPORTINFO:
			case AEMessageFactory.GETPORTINFO:
			case AEMessageFactory.REMOVEPORT:
			case AEMessageFactory.ADDPORT:
				message = new AEPortMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.GETDISPOSITIONINFO:
				message = new AEDispositionMessage(this, logger, apiCode, in, out);
				break;
			case AEMessageFactory.GETIBSEINTEGRATION:
				message = new AEIBSEIntegrationMessage(this, logger, apiCode, in, out);
				break;
			default:
				throw new IllegalArgumentException(
					"AE API not implemented.");
		}
	}
	
	/**
	 * Also creates sidMap and the listener pool, so it has to run before any session or listener
	 * call.
	 */
	private final void buildTIDList() {
		interactionListenerList = Collections.synchronizedList(new ArrayList());
		interactionListenerList.add(new InteractionListenerImpl(this));
		sidMap = Collections.synchronizedMap(new HashMap());
		targetMap = new HashMap();
		logger.info("Building target id list.");
		String[] adapters = iwaf.getAvailableAdapterNames();
		for(int i = 0; i < adapters.length; i++) {
			String[] configs = iwaf.listServiceConfigurations(adapters[i]);
			List targetList = new ArrayList();
			// Every adapter gets a list, even one with no configurations, so createTargetInfo can
			// add to it later.
			targetMap.put(String.valueOf(adapters[i].hashCode()), targetList);
			for(int j = 0; j < configs.length; j++) {
				logger.info("Creating TID for adapter '" + adapters[i] +
							"' configuration '" + configs[j] + "'.");
				// The index is the current list size, so the first stored configuration gets 0,
				// the next 1, and so on; configurations that fail are not added and do not use up
				// an index.
				TargetInfo targetInfo = new TargetInfo(new TargetID(
						adapters[i], targetList.size()),
						adapters[i], configs[j], "Not available yet");
				try {
					targetInfo.setDescriptor(iwaf.getServiceDescriptor(
						adapters[i], configs[j]));
					targetInfo.setDescription(iwaf.getServiceDescription(
						adapters[i], configs[j]));
					targetList.add(targetInfo);
					logger.debug("Added target " + targetInfo);
				}
				catch(Throwable t) {
					logger.error("Skiping adapter '" + adapters[i] +
						"' configurations due to problem loading.", t);
					// A failure stops the remaining configurations of this adapter, but the ones
					// already added stay in the list.
					break;
				}
			}
		}
	}

	private final void buildChannelList() {
		allChannelsMap = new HashMap();
		channelMap = new HashMap();
		logger.info("Building channel list.");
		String[] adapters = iwaf.getAvailableAdapterNames();
		for(int i = 0; i < adapters.length; i++) {
			String[] configs = null;
			try {
				configs = iwaf.listChannelConfigurations(adapters[i]);
			}
			catch(Throwable t) {
				logger.info("Problem loading channels for adapter '" +
					adapters[i] + "'.", t);
				// No set is registered for this adapter, so createChannelInfo, updateChannelInfo
				// and removeChannelInfo will throw for it.
				continue;
			}
			Set channelSet = Collections.synchronizedSortedSet(new TreeSet());
			channelMap.put(adapters[i], channelSet);
			for(int j = 0; j < configs.length; j++) {
				logger.info("Creating channel for adapter '" + adapters[i] +
						"' configuration '" + configs[j] + "'.");
				ChannelInfo channelInfo = new ChannelInfo(adapters[i], configs[j], "Not available yet");
				try {
					channelInfo.setDescriptor(iwaf.getChannelDescriptor(adapters[i], configs[j]));
					channelInfo.setDescription(iwaf.getChannelDescription(adapters[i], configs[j]));
					List portList = iwaf.getChannelPortList(adapters[i], configs[j]);
					channelInfo.setPortList(portList);
					// put is used as test-and-insert; on a clash the earlier channel is put back,
					// so the first adapter to claim a name keeps it and the newcomer is dropped.
					ChannelInfo previousChannel = (ChannelInfo)
						allChannelsMap.put(channelInfo.getAdapterConfig(), channelInfo);
					if (previousChannel != null) {
						logger.error("Channel name conflict. Previous '" +
							previousChannel + "', skiping current " + channelInfo + "'.");
						allChannelsMap.put(previousChannel.getAdapterConfig(), previousChannel);
					}
					else {
						channelSet.add(channelInfo);
						logger.debug("Added channel " + channelInfo);
					}
				}
				catch(Throwable t) {
					logger.error("Skiping adapter '" + adapters[i] +
						"' configurations due to problem loading.", t);
					break;
				}
			}
		}
	}
	
	private final void buildPortList() {
		allPortsMap = new HashMap();
		portMap = new HashMap();
		logger.info("Building port list.");
		String[] adapters = iwaf.getAvailableAdapterNames();
		for(int i = 0; i < adapters.length; i++) {
			String[] configs = iwaf.listPortConfigurations(adapters[i]);
			Set portSet = Collections.synchronizedSortedSet(new TreeSet());
			portMap.put(adapters[i], portSet);
			for(int j = 0; j < configs.length; j++) {
				logger.info("Creating port for adapter '" + adapters[i] +
						"' configuration '" + configs[j] + "'.");
				try {
					PortInfo portInfo = PortInfo.create(
						iwaf.getPortDescriptor(adapters[i], configs[j]).getRootTree());
					// Same first-wins rule as for channels: a duplicate port name restores the
					// earlier PortInfo and the later one is left out of portSet.
					PortInfo previousPort = (PortInfo) allPortsMap.put(portInfo.name, portInfo);
					if (previousPort != null) {
						logger.error("Port name conflict. Previous '" +
								previousPort + "', skiping current " + portInfo + "'.");
						allPortsMap.put(previousPort.name, previousPort);
					}
					else {
						portSet.add(portInfo);
						logger.debug("Added port " + portInfo);
					}
				}
				catch(Throwable t) {
					logger.error("Skiping adapter '" + adapters[i] +
						"' ports due to problem loading.", t);
					break;
				}
			}
		}
	}
	
	public String[] getAvailableAdapterNames() {
		return iwaf.getAvailableAdapterNames();
	}
	
	/**
	 * Writes manifest version, label and build as attributes on the given node; description is
	 * always the fixed placeholder text.
	 */
	public void getAdapterInfo(String adapterName, INode node) {
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		node.setAttribute("description", "Design Adapter not available");
		node.setAttribute("version", browser.version());
		node.setAttribute("label", browser.label());
		node.setAttribute("build", browser.build());
	}
	
	/**
	 * Instantiates the manifest's design adapter to read its version and parameter description,
	 * returning the parsed root marked format="design", or null if the manifest names no design
	 * class, the adapter cannot be initialised, or its XML cannot be parsed.
	 */
	public INode getDesignAdapterDescriptor(String adapterName,
							INode descriptionNode) {
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		String designAdapterClass = browser.getDesignAdapterClass();
		if (designAdapterClass == null) {
			logger.info("Adapter '" + adapterName + "' has not designtime support");
			return null;
		}
		IAdapterBase adapter = getInitializedAdapter(designAdapterClass);
		if (adapter == null) {
			return null;
		}
		// The version is written into the caller's node before parsing, so it stays set even when
		// null is returned.
		descriptionNode.setValue(adapter.getMetaData().adapterVersion());
		INode rootNode;
		IDocument descriptor = buildDocument();
		try {
			descriptor.setRootXML(adapter.parametersDescription());
		}
		catch(Throwable t) {
			logger.error("Problem building design adapter descriptor", t);
			return null;
		}
		finally {
			// The design adapter is destroyed on both success and failure paths; it is only needed
			// for these two reads.
			adapter.destroy();			
		}
		rootNode = descriptor.getRootTree();		
		rootNode.setAttribute("format", "design");
		return descriptor.getRootTree();
	}

	/**
	 * Returns one descriptor root per manifest adapter that isEmitter reports true for, tagged
	 * format="service" and with its class name; one failure returns null instead of a partial
	 * list.
	 */
	public List getAdaptersDescriptor(String adapterName) {
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		List adaptersDescriptor = new ArrayList();
		String[] adapterNames = browser.getAdapterNames();
		INode rootNode;
		for(int i = 0; i < adapterNames.length; i++) {		
			if (browser.isEmitter(adapterNames[i])) {
				logger.debug("Adapter '" + adapterNames[i] + "' is agent or emitter.");
				IDocument descriptor = buildDocument();
				try {
					descriptor.setRootXML(iwaf.getAdapterDescriptor(browser.getAdapterClass(adapterNames[i])));
					adaptersDescriptor.add(descriptor.getRootTree());
				}
				catch(Exception e) {
					logger.error("Problem building design adapter " +
							" descriptor", e);
					return null;
				}
				rootNode = descriptor.getRootTree();		
				rootNode.setAttribute("format", "service");
				rootNode.setAttribute("service", browser.getAdapterClass(adapterNames[i]));
			}
		}
		return adaptersDescriptor;
	}
	
	/**
	 * Each candidate is probed by loading its descriptor; the descriptor itself is discarded and
	 * only candidates that load without error are turned into Disposition entries.
	 */
	public List getDispositions() {
		List dispositions = new ArrayList();
		for (int i = 0; i < Disposition.list.length; i++) {
			logger.debug("Using Adapter '" + Disposition.list[i].getAdapterClassName() + 
					"' as disposition.");
			try {
				iwaf.getAdapterDescriptor(Disposition.list[i].getAdapterClassName());
			}
			catch(Throwable error) {
				logger.error("Unable to initialized disposition '" + 
						Disposition.list[i].getAdapterClassName() + 
						"'. " + error.getMessage());
				continue;
			}
			dispositions.add(Disposition.create(Disposition.list[i]));
		}
		return dispositions;
	}
	
	/**
	 * Builds one event descriptor per manifest channel, merging the pre-parser and pre-emitter
	 * option groups into the listener descriptor; a channel with no listener, or with any class
	 * already in badClassSet, is skipped.
	 */
	public List getChannelsDescriptor(String adapterName) {
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		List channelsDescriptor = new ArrayList();
		IAdapterBase componentAdapter = null;
		String listenerClassName = null;
		String preparserClassName = null;
		String preemitterClassName = null;
		String[] channelNames = browser.getChannelNames();
		for(int i = 0; i < channelNames.length; i++) {
			listenerClassName = browser.channelListenerClass(channelNames[i]);
			preparserClassName = browser.channelPreParserClass(channelNames[i]);
			preemitterClassName = browser.channelPreEmitterClass(channelNames[i]);
			
			if (listenerClassName == null) {
				logger.warn("Skipping channel '" + channelNames[i] +
							"' has no listener.");
				continue;
			}
			// Classes are checked in the same order they are loaded below, so a class marked bad
			// on an earlier call skips the channel before any loading is attempted.
			if (badClassSet.contains(listenerClassName)) {
				logger.warn("Skipping channel '" + channelNames[i] +
							"' due to bad listener class: " + listenerClassName);
				continue;
			}
			if (badClassSet.contains(preparserClassName)) {
				logger.warn("Skipping channel '" + channelNames[i] +
							"' due to bad preparser class: " + preparserClassName);
				continue;
			}			
			if (badClassSet.contains(preemitterClassName)) {
				logger.warn("Skipping channel '" + channelNames[i] +
							"' due to bad premitter class: " + preemitterClassName);
				continue;
			}
			
			try {
				IDocument descriptor = buildDocument();
				try {
					descriptor.setRootXML(iwaf.getAdapterDescriptor(listenerClassName));
				}
				catch(Throwable tt) {
					// Only the failing class is marked, and the channel is skipped; other channels
					// that use good classes are still returned.
					badClassSet.add(listenerClassName);
					logger.error("Marked bad listener '" + listenerClassName + 
							"' in channel '" + channelNames[i] + "'.", tt);
					continue;
				}
				INode rootNode = descriptor.getRootTree();		
				rootNode.setAttribute("format", "event");
				rootNode.setAttribute("channel", channelNames[i]);
				// The pre-parser and pre-emitter groups are appended under this option node, so
				// both end up inside the same listener descriptor.
				INode optionNode = rootNode.findChildByName("option");
				try {
					if(preparserClassName != null) {
						attachDescriptor(channelNames[i], "PreParser", preparserClassName, optionNode);
					}
				}
				catch(Throwable tt) {
					// Only reached when the name is non-null, since attachDescriptor is skipped
					// for a null name, so null is never added to the set.
					badClassSet.add(preparserClassName);
					logger.error("Marked bad preparser '" + preparserClassName +
							"' in channel '" + channelNames[i] + "'.", tt);
					continue;
				}
				try {
					if(preemitterClassName != null) {
						attachDescriptor(channelNames[i], "PreEmitter", preemitterClassName, optionNode);
					}
				}
				catch(Throwable tt) {
					badClassSet.add(preemitterClassName);
					logger.error("Marked bad preemitter '" + preemitterClassName +
							"' in channel '" + channelNames[i] + "'.", tt);
					continue;
				}			
				channelsDescriptor.add(descriptor.getRootTree());
			}
			catch(Throwable t) {
				logger.error("Problem building channel descriptor", t);
			}
		}
		return channelsDescriptor;
	}

	/**
	 * Copies the first option group of the class's descriptor into optionNode, titled with title
	 * and with every parameter name prefixed; for title "PreParser" a parameter "host" becomes
	 * "preparser.host", which keeps pre-parser and pre-emitter parameters apart.
	 */
	private final void attachDescriptor(String channelName, String title, 
								String className, INode optionNode) 
								throws Exception {
		IDocument doc = buildDocument();
		logger.debug("Appending " + title + " '" + className + 
				"' to channel '" + channelName + "'.");
		String strDescriptor = iwaf.getAdapterDescriptor(className);
		logger.debug("descriptor is " + strDescriptor);
		// A null or empty descriptor is replaced by an empty root, which has no group, so the
		// method then returns without attaching anything.
		if(strDescriptor == null || strDescriptor.length() <= 0) {
			logger.error("Adapter descriptor is empty for '" + className
					+ "', Using empty descriptor.");
			strDescriptor = "<descriptor/>";
		}		
		doc.setRootXML(strDescriptor);
		INode groupNode = doc.getRootTree().findNodeByPath(
						"/descriptor/option/group");
		if (groupNode == null) {
			logger.error("Descriptor for adapter className '" +
				className + "' has no groups.");
			return;
		}
		groupNode.setAttribute("title", title);
		// The group is detached from its own document before it is re-parented under optionNode.
		groupNode.snipNode();
		String titleLC = title.toLowerCase() + '.'; 
		List params = groupNode.getAllChildren();
		INode node;
		for(int i = 0, sz = params.size(); i < sz; i++) {
			node = (INode) params.get(i);
			node.setAttribute("name", titleLC + 
					node.getAttribute("name"));
		}
		// A group with no parameters is not attached, though its title has already been set.
		if (params.size() > 0) {
			optionNode.setLastChildNode(groupNode);
		}
	}
	
	/**
	 * Reads descriptors straight from the container, so the result does not depend on the cached
	 * port tables.
	 */
	public List getPortsDescriptor(String adapterName) {
		String[] configs = iwaf.listPortConfigurations(adapterName);
		List portList = new ArrayList();
		for(int i = 0; i < configs.length; i++) {
			portList.add(iwaf.getPortDescriptor(adapterName, configs[i]));
		}
		return portList;
	}
	
	/**
	 * Resolves the target by list and index, activates its adapter with the given parameters and
	 * registers a new session whose id is written into sidNode; duration is multiplied by 1000
	 * first, so 30 is passed to SessionID as 30000.
	 */
	public IAdapter getTargetAdapter(INode sidNode, TargetID targetID,
			long duration, Map parameters) {
		TargetInfo target = null;
		List targetList = (List)targetMap.get(targetID.strAdapter);
		if (targetList == null) {
			throw new IllegalArgumentException(
					"Target id '" + targetID + "' list doesn't exist.");
		}
		// Only the index lookup is locked; activating the adapter happens outside the lock so
		// other target calls are not blocked.
		synchronized(targetList) {
			if(targetID.index >= 0 && targetID.index < targetList.size()) {
				target = (TargetInfo)targetList.get(targetID.index);				
			}
			else {
				throw new IllegalArgumentException(
						"Target id '" + targetID + "' doesn't exist.");
			}
		}
		IAdapter adapter = null;
		adapter = iwaf.getActivatedAdapter(target.getAdapterName(),
			target.getAdapterConfig(), parameters);
		SessionID sid = new SessionID(adapter, target, duration * 1000);
		sidMap.put(sid.ID, sid);
		sidNode.setValue(sid.ID);
		logger.info("created sid '" + sid + "' for target '" + target + "'.");
		return adapter;
	}
	
	/**
	 * An expired session is released and the call throws, so callers only get a node from a live
	 * session; an unknown location also throws rather than returning null.
	 */
	public IDesignNode lookup(String sid, String location) {
		SessionID sessionID = getSessionID(sid);
		if (sessionID.shouldRelease()) {
			logger.info("Session ID '" + sid + "' has timeout.");
			sessionID.release();
			throw new IllegalArgumentException(
					"Session ID '" + sid + "' has timeout.");
		}
		IDesignNode designNode = sessionID.adapter.lookup(location);
		if (designNode == null) {
			throw new IllegalArgumentException(
					"Provided location '" + location + "' doesn't exist.");
		}
		return designNode;
	}
	
	public String getSchemaLink(String sid, String name, String data) throws IOException {
		SessionID sessionID = getSessionID(sid);
		TargetInfo tinfo = sessionID.target;
		String adapter = tinfo.getAdapterName();
		String target = tinfo.getAdapterConfig();
		return iwaf.storeSchema(adapter, target, name, data);
	}
	
	/**
	 * Returns the adapter name of the session's target; an unknown sid throws.
	 */
	public String getSIDTarget(String sid) {
		SessionID sessionID = null;
		sessionID = getSessionID(sid);
		return sessionID.target.getAdapterName();
	}
	
	/**
	 * getSessionID is called under the lock so an unknown sid throws before remove, which means
	 * the removed value is never null here.
	 */
	public long releaseSID(String sid) {
		SessionID sessionID = null;
		synchronized(sidMap) {
			sessionID = getSessionID(sid);
			sessionID = (SessionID) sidMap.remove(sid);
		}
		logger.info("Releasing sid '" + sid + "'.");
		long duration = sessionID.release();
		// Releasing writes the session's target back through updateTargetInfo, so the
		// configuration is rebuilt and stored again on each release.
		updateTargetInfo(sessionID.target.getTargetID(), sessionID.target);
		logger.info("Released sid '" + sid + "'.");
		return duration;
	}
	
	public IDocument getIbseIntegration(String sid) {
		SessionID sessionID = getSessionID(sid);
		TargetInfo targetInfo = sessionID.target;
		return iwaf.getIbseIntegrationResponse(targetInfo.getAdapterName(), targetInfo.getAdapterConfig());
	}
	
	/**
	 * Targets flagged by removeTargetInfo stay in the list, so they are included here; an adapter
	 * with no list gives an empty array.
	 */
	public TargetInfo[] listTargetInfo(String adapterName) {
		TargetInfo[] targetArray = new TargetInfo[0];
		List targetList = (List)targetMap.get(String.valueOf(adapterName.hashCode()));
		if (targetList != null) {
			targetArray = (TargetInfo[]) targetList.toArray(targetArray);
		}
		return targetArray;
	}

	/**
	 * Stores the configuration first, then appends the target and assigns its index inside the
	 * list lock, so two concurrent creations always get distinct indices; returns the new TargetID
	 * as a string.
	 */
	public String createTargetInfo(TargetInfo target) {
		String adapterName = target.getAdapterName();
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		IDocument afConfig = buildDocument();
		AdapterConfiguration.createConfigurationDocument(afConfig,
				browser, target.getDescriptorNode().cloneTree(),
				target.getDescription());
		iwaf.storeConfiguration(adapterName, target.getAdapterConfig(),
			afConfig);
		logger.debug("Stored configuration '" + target + "'.");
		List targetList = (List)targetMap.get(String.valueOf(adapterName.hashCode()));
		if (targetList == null) {
			throw new IllegalArgumentException(
					"Target adapter '" + adapterName + "' list doesn't exist.");
		}
		synchronized(targetList) {
			target.setTargetID(new TargetID(adapterName, targetList.size()));
			targetList.add(target);
		}
		return String.valueOf(target.getTargetID());
	}
	
	/**
	 * Rebuilds and stores the configuration for an existing index and replaces the list entry; the
	 * old TargetID is copied onto the new object so its index stays the same, and a changed
	 * configuration name is rejected.
	 */
	public String updateTargetInfo(TargetID targetID, TargetInfo target) {
		ManifestBrowser browser = iwaf.getAdapterManifest(target.getAdapterName());
		List targetList = (List)targetMap.get(targetID.strAdapter);
		if (targetList == null) {
			throw new IllegalArgumentException(
					"Target id '" + targetID + "' list doesn't exist.");
		}
		synchronized(targetList) {
			if(targetID.index < 0 || targetID.index >= targetList.size()) {
				throw new IllegalArgumentException(
						"Target id '" + targetID + "' doesn't exist.");
			}
			TargetInfo oldTarget = (TargetInfo) targetList.get(targetID.index);
			if(!oldTarget.getAdapterConfig().equals(target.getAdapterConfig())) {
				throw new IllegalArgumentException("Rename configuration is not supported yet");
			}
			IDocument afConfig = buildDocument();
			AdapterConfiguration.createConfigurationDocument(afConfig, 
					browser, target.getDescriptorNode().cloneTree(),
					target.getDescription());
			iwaf.updateConfiguration(target.getAdapterName(), target.getAdapterConfig(), afConfig);
			target.setTargetID(oldTarget.getTargetID());
			targetList.set(targetID.index, target);
			logger.debug("Updated configuration '" + target + "'.");
		}

		return String.valueOf(targetID);
	}
	
	/**
	 * Marks the target as removed instead of deleting it from the list, so the indices of all
	 * later targets stay valid; removing the same id twice throws.
	 */
	public String removeTargetInfo(TargetID targetID) {
		TargetInfo target = null;
		List targetList = (List)targetMap.get(targetID.strAdapter);
		if (targetList == null) {
			throw new IllegalArgumentException(
					"Target id '" + targetID + "' list doesn't exist.");
		}
		synchronized(targetList) {
			if(targetID.index >= 0 && targetID.index < targetList.size()) {
				target = (TargetInfo)targetList.get(targetID.index);				
			}
			else {
				throw new IllegalArgumentException(
						"Target id '" + targetID + "' doesn't exist.");
			}
		}
		if (target.isRemoved()) {
			throw new IllegalArgumentException(
					"Target id '" + targetID + "' doesn't exist.");
		}
		iwaf.removeConfiguration(target.getAdapterName(), target.getAdapterConfig(), "service");
		target.removed();
		logger.debug("Removed target info '" + target + "'.");
		return String.valueOf(targetID);
	}
	
	public ChannelInfo[] listChannelInfo(String adapterName) {
		ChannelInfo[] channelArray = new ChannelInfo[0];
		Set channelSet = (Set)channelMap.get(adapterName);
		if (channelSet != null) {
			channelArray = (ChannelInfo[]) channelSet.toArray(channelArray);
		}
		return channelArray;
	}
	
	/**
	 * The name check uses allChannelsMap, so a channel name already used by any adapter is
	 * rejected before anything is stored.
	 */
	public void createChannelInfo(ChannelInfo channel) {
		String adapterName = channel.getAdapterName();
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		IDocument afConfig = buildDocument();
		ChannelConfiguration.createConfigurationDocument(afConfig,
				browser, channel);
		Set channelSet = (Set)channelMap.get(adapterName);
		if (channelSet == null) {
			throw new IllegalArgumentException(
					"Channel adapter '" + adapterName + "' set doesn't exist.");
		}
		ChannelInfo ci = (ChannelInfo) allChannelsMap.get(channel.getAdapterConfig());
		if (ci != null) {
			throw new IllegalArgumentException(
					"Channel name '" + channel.getAdapterConfig()
					+ "' already used by adapter '"
					+ ci.getAdapterName() + "'.");
		}
		iwaf.storeConfiguration(adapterName, channel.getAdapterConfig(),
			afConfig);
		logger.debug("Stored configuration '" + channel + "'.");
		channelSet.add(channel);
		allChannelsMap.put(channel.getAdapterConfig(), channel);
	}
	
	public void updateChannelInfo(ChannelInfo channel) {
		String adapterName = channel.getAdapterName();
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		Set channelSet = (Set)channelMap.get(adapterName);
		if (channelSet == null) {
			throw new IllegalArgumentException(
					"Channel adapter '" + adapterName + "' set doesn't exist.");
		}
		IDocument afConfig = buildDocument();
		ChannelConfiguration.createConfigurationDocument(afConfig,
				browser, channel);
		iwaf.updateConfiguration(adapterName, channel.getAdapterConfig(),
			afConfig);
		// A TreeSet add does nothing when an equal element is already present, so the old entry is
		// removed first to let the new object replace it.
		channelSet.remove(channel);
		channelSet.add(channel);
		logger.debug("Updated configuration '" + channel + "'.");
	}
	
	public void removeChannelInfo(ChannelInfo channel) {
		String adapterName = channel.getAdapterName();
		ManifestBrowser browser = iwaf.getAdapterManifest(adapterName);
		Set channelSet = (Set)channelMap.get(adapterName);
		if (channelSet == null) {
			throw new IllegalArgumentException(
					"Channel adapter '" + adapterName + "' set doesn't exist.");
		}
		// The stored configuration and the global name entry are removed only when the set
		// actually held this channel; otherwise the call just logs.
		if (channelSet.remove(channel)) {
			iwaf.removeConfiguration(adapterName, channel.getAdapterConfig(),
					"channel");
			allChannelsMap.remove(channel.getAdapterConfig());
			logger.debug("Removed channel info '" + channel + "'.");
		}
		else {
			logger.debug("Channel info '" + channel + "' not found.");
		}
	}
	
	/**
	 * Finds the adapter that owns a channel name; unknown names throw IllegalArgumentException.
	 */
	private final String getChannelAdapter(String config) {
		ChannelInfo channel = (ChannelInfo)allChannelsMap.get(config);
		if (channel == null) {
			throw new IllegalArgumentException(
				"Channel '" + config + "' doesn't exist.");
		}
		return channel.getAdapterName();
	}
	
	/**
	 * The adapterName argument is overwritten with the owner found in allChannelsMap, so the
	 * caller's value is ignored; this also applies to stopChannel and getChannelStatus.
	 */
	public void startChannel(String adapterName, String config) {
		adapterName = getChannelAdapter(config);
		IChannel channel = iwaf.getChannel(adapterName, config, null);
		channel.start();
	}
	
	public void stopChannel(String adapterName, String config) {
		adapterName = getChannelAdapter(config);
		IChannel channel = iwaf.getChannel(adapterName, config, null);
		channel.stop();
	}

	public IDocument getChannelStatus(String adapterName, String config) {
		adapterName = getChannelAdapter(config);
		return iwaf.getChannelStatus(adapterName, config);
	}

	private final String getPortAdapter(String config) {
		PortInfo port = (PortInfo) allPortsMap.get(config);
		if (port == null) {
			throw new IllegalArgumentException(
					"Port '" + config + "' doesn't exist.");
		}
		// A port's target field holds its adapter name, which is also the key used in portMap.
		return port.target;
	}
	
	public PortInfo[] listPortInfo(String adapterName) {
		PortInfo[] portArray = new PortInfo[0];
		Set portSet = (Set)portMap.get(adapterName);
		if (portSet != null) {
			portArray = (PortInfo[]) portSet.toArray(portArray);
		}
		return portArray;
	}
	
	/**
	 * Returns only the adapter's ports whose names are in portNames; an unknown adapter yields an
	 * empty list.
	 */
	public List listPortInfo(String adapterName, List portNames) {
		List portList = new ArrayList();
		Set portSet = (Set)portMap.get(adapterName);
		if (portSet != null) {
			for(Iterator i = portSet.iterator(); i.hasNext();) {
				PortInfo port = (PortInfo) i.next();
				if (portNames.contains(port.name)) {
					portList.add(port);
				}
			}
			return portList;
		}
		else {
			return portList;
		}
	}
	
	/**
	 * Rejects an unknown adapter or a port name used by any adapter before storing anything, then
	 * adds the port to both port tables.
	 */
	public void createPortInfo(PortInfo port) {
		String adapterName = port.target;
		Set portSet = (Set)portMap.get(adapterName);
		if (portSet == null) {
			throw new IllegalArgumentException(
					"Port adapter '" + adapterName + "' set doesn't exist.");
		}
		PortInfo pi = (PortInfo) allPortsMap.get(port.name);
		if (pi != null) {
			throw new IllegalArgumentException(
					"Port name '" + port.name
					+ "' already used by adapter '"
					+ pi.target + "'.");
		}
		IDocument afConfig = buildDocument();
		PortConfiguration.createConfigurationDocument(afConfig,
				port.getDescriptorNode().cloneTree());
		iwaf.storeConfiguration(adapterName, port.name, afConfig);
		logger.debug("Stored port '" + port + "'.");
		portSet.add(port);
		allPortsMap.put(port.name, port);
	}
	
	public void updatePortInfo(PortInfo port) {
		String adapterName = port.target;
		Set portSet = (Set)portMap.get(adapterName);
		if (portSet == null) {
			throw new IllegalArgumentException(
					"Port adapter '" + adapterName + "' set doesn't exist.");
		}
		IDocument afConfig = buildDocument();
		PortConfiguration.createConfigurationDocument(afConfig,
				port.getDescriptorNode().cloneTree());
		iwaf.updateConfiguration(adapterName, port.name, afConfig);
		// Removed and re-added for the same TreeSet reason as in updateChannelInfo.
		portSet.remove(port);
		portSet.add(port);
		logger.debug("Updated port '" + port + "'.");
	}
	
	public void removePortInfo(PortInfo port) {
		// The owning adapter comes from allPortsMap by name, not from port.target, so an unknown
		// port name throws here.
		String adapterName = getPortAdapter(port.name);
		Set portSet = (Set)portMap.get(adapterName);
		if (portSet == null) {
			throw new IllegalArgumentException(
					"Port adapter '" + adapterName + "' set doesn't exist.");
		}
		if (portSet.remove(port)) {
			iwaf.removeConfiguration(adapterName, port.name, "port");
			allPortsMap.remove(port.name);
			logger.debug("Removed port info '" + port + "'.");
		}
		else {
			logger.debug("Port info '" + port + "' not found.");
		}
	}
	
	public IDocument buildDocument() {
		return factory.buildDocument();
	}
	
	/**
	 * Returns a listener to the pool; getInteractionListener casts pooled entries to
	 * InteractionListenerImpl, so only that type may be returned here.
	 */
	public void putInteractionListener(IInteractionListener listener) {
		logger.info("Returning interaction listener");
		interactionListenerList.add(listener);
	}
	
	/**
	 * Hands out the oldest pooled listener, or a new one when the pool is empty; the size check
	 * and removal share one lock so two callers cannot take the same entry.
	 */
	public InteractionListenerImpl getInteractionListener() {
		synchronized(interactionListenerList) {
			if (interactionListenerList.size() > 0) {
				logger.info("Reusing interaction listener");
				return (InteractionListenerImpl)
						interactionListenerList.remove(0);
			}
		}
		logger.info("Creating new interaction listener");
		return new InteractionListenerImpl(this);
	}
	
	/**
	 * Any failure is logged and turned into null, which callers treat as no adapter available.
	 */
	private final IAdapterBase getInitializedAdapter(String classname) {
		IAdapterBase adapter = null;
		try {
			adapter = iwaf.getInitializedAdapter(classname);
			return adapter;
		}
		catch(Throwable t) {
			logger.info("Adapter class '" + classname + 
					"' failed to initialized.", t);	
		}
		return null;
	}	
	
	private final SessionID getSessionID(String sid) {
		SessionID sessionID = null;
		sessionID = (SessionID) sidMap.get(sid);
		if (sessionID == null) {
			throw new IllegalArgumentException(
					"Provided sid '" + sid + "' doesn't exist.");
		}
		return sessionID;
	}	
	
	/**
	 * The API code is the position of the unprefixed root name in AEMessageFactory.OPERATIONS; a
	 * name that matches no entry throws.
	 */
	public static int getAPICode(INode rootNode) {
		String name = removeNS(rootNode.getName());
		for(int i = 0; i < AEMessageFactory.OPERATIONS.length; i++) {
			if (AEMessageFactory.OPERATIONS[i].equals(name)) {
				return i;
			}
		}
		throw new IllegalArgumentException(
				"Invalid API root node name " + name);
	}
	
	/**
	 * Cuts at the first colon only, so "a:b" becomes "b" and "a:b:c" becomes "b:c"; a name without
	 * a colon is returned unchanged.
	 */
	private final static String removeNS(String name) {
		int idxColon = name.indexOf(':');
		if (idxColon != -1) {
			return name.substring(idxColon + 1);
		}
		else {
			return name;
		}
	}

	/**
	 * Only stores the collaborators and builds one document; the tables and session map stay null
	 * until start() runs.
	 */
	public AEManager(IWAFContainer iwaf, IFactory factory, ILogger logger) {
		this.iwaf = iwaf;
		this.factory = factory;
		this.logger = logger;
		this.nodeFactory = this.factory.buildDocument();
	}
}
