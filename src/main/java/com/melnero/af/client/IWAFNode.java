/*
 * Sends design-time requests to a remote service and returns what it answers. Every remote method
 * follows one pattern: build an empty request and response document, have AEMessageFactory fill
 * the request, pass both to the dispatcher, then return the response root, its children or the
 * whole response document. Static helpers turn nodes into XML, turn key nodes into maps, copy a
 * design node's identity onto a component node, and rebuild interaction descriptors with parameter
 * values applied. Each instance also keeps design nodes keyed by location, and prototype
 * interactions that are cloned for each listener.
 */
package com.melnero.af.client;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.util.UtilsFactory;
import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.adapters.util.parameters.IWParameterCompiler;
import com.cydetia.adaptersx.ISearchable;
import com.cydetia.common.IDispatcher;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.client.interactions.AddPortInteraction;
import com.melnero.af.client.interactions.AddPortInteraction2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IWAFNode {
  private static String NEWLINE = System.getProperty("line.separator");
  /**
   * Each call returns a new document from the shared factory; the remote methods call it twice,
   * once for the request and once for the response.
   */
  public static IDocument buildDocument() {
    return UtilsFactory.INSTANCE.buildDocument();
  }
  /**
   * Unlike flat, the node becomes the first child of a new FLAT root, so the XML shows it inside a
   * FLAT element.
   */
  public static String flatINode(INode node) {
      IDocument doc = buildDocument();
      INode newRoot = doc.createNode("FLAT");
      doc.setRootTree(newRoot);
      newRoot.setFirstChildNode(node);
      return doc.getRootXML();
  }
    
  /**
   * The node itself becomes the root, so the XML begins with the node's own element.
   */
  public static String flat(INode node) {
    IDocument doc = buildDocument();
    doc.setRootTree(node);
    return doc.getRootXML();
   }
  
  /**
   * Each "key" child maps its name attribute to its text value, and a later key overwrites an
   * earlier one with the same name; for example two keys both named a, holding 1 then 2, give
   * {a=2}.
   */
  public static Map parseKeys(INode key) {
    Map map = new HashMap();
    List children = key.getAllChildren("key");
    Iterator iterator = children.iterator();
    while (iterator.hasNext()) {
      INode node = (INode)iterator.next();
      String name = node.getAttribute("name");
      String value = node.getValue();
      map.put(name, value);
    }
    return map;
  }
  
  /**
   * Prototypes set by same-package code; the public getters hand out clones and never these
   * instances.
   */
  private AddPortInteraction addPortInteraction;
  private AddPortInteraction2 addPortInteraction2;
  
  void setAddPortInteraction(AddPortInteraction interaction) {
    addPortInteraction = interaction;
  }
   
  /**
   * Cloning keeps listeners from piling up on the shared prototype, so each caller's clone carries
   * only its own listener. setAddPortInteraction must be called first, or the clone call
   * dereferences null.
   */
  public AddPortInteraction getAddPortInteraction(AddPortInteraction.Listener listener) {
    AddPortInteraction cloned = (AddPortInteraction)addPortInteraction.clone();
    cloned.addListener(listener);
    return cloned;
  }
  
  void setAddPortInteraction2(AddPortInteraction2 interaction) {
    addPortInteraction2 = interaction;
  }
   
  /**
   * Same clone-then-listen rule as getAddPortInteraction, and it also needs its setter to have run
   * first.
   */
  public AddPortInteraction2 getAddPortInteraction2(AddPortInteraction2.Listener listener) {
    AddPortInteraction2 cloned = (AddPortInteraction2)addPortInteraction2.clone();
    cloned.addListener(listener);
    return cloned;
  }
  
  public static final String LOC_SEPARATOR = "/";
  public static final char LOC_SEPARATOR_CHAR = '/';
  
  /**
   * Keyed by IDesignNode.location(); adding a second node with the same location replaces the
   * first.
   */
  private final Map locations;
  private final Map interactions;
  private IDispatcher dispatcher;
  
  public final ILogger logger;
  
  IDesignNode lookup(String location) {
    
    
    return null;
  }
  
  
  /**
   * Returns null when no node was added under this location.
   */
  public IDesignNode getLocation(String location) {
    
    return (IDesignNode) locations.get(location);  
  
  }
  
  public void addLocation(IDesignNode node) {
    
    locations.put(node.location(), node);
  
  }
  
  /**
   * The key is read again here, so the entry is removed only if location() still returns the value
   * it had when the node was added.
   */
  public void removeLocation(IDesignNode node) {
    
    locations.remove(node.location());
  
  }
 
  public INode getAvailableAdaptersInfo() {
    
    IDocument getAdapterInfo = buildDocument();
    IDocument getAdapterInfoResponse = buildDocument();    
    // The null argument builds the request with no adapter name.
    AEMessageFactory.getAdapterInfo(getAdapterInfo, null);
    dispatcher.dispatch(getAdapterInfo, getAdapterInfoResponse);
    
    return getAdapterInfoResponse.getRootTree();
    
  }
  
  /**
   * Prunes the tree in place, then returns the adapter children that are left. A descriptor is
   * snipped only if it has a format attribute that differs from the given format; descriptors with
   * no format are kept. An adapter is snipped when its count of kept descriptors reaches zero. For
   * example, with format "x", an adapter with descriptors "x", "y" and one unformatted has counter
   * 3 minus 1, which is 2, and stays. An adapter with no descriptors starts at 0 and is removed.
   */
  public List getAvailableAdaptersInfo(String format, INode rootNode) {
    
    List adapters = rootNode.getAllChildren("adapter");
    Iterator adapterIterator = adapters.iterator();
    while (adapterIterator.hasNext()) {
    
      INode adapterNode = (INode) adapterIterator.next();
      List descriptors = adapterNode.getAllChildren("descriptor");    
      int counter = descriptors.size();
      
      Iterator descriptorIterator = descriptors.iterator();
      while (descriptorIterator.hasNext()) {
      
        INode descriptorNode = (INode) descriptorIterator.next();
        String attrFormat = descriptorNode.getAttribute("format");
        if (attrFormat != null && !attrFormat.equals(format)) {
        
          descriptorNode.snipNode();
          counter--;
        
        }
      
      
      }
      
      if (counter <= 0) {
      
        adapterNode.snipNode();
      
      }
    
    
    }
     
    // The children are read again after pruning, so snipped adapters are not in the result.
    return rootNode.getAllChildren("adapter");  
    
  }
  
  public List getTargetInfo(String adapterName) {
  
    IDocument getTargetInfo = buildDocument();
    IDocument getTargetInfoResponse = buildDocument();    
    AEMessageFactory.getTargetInfo(getTargetInfo, adapterName);
    dispatcher.dispatch(getTargetInfo, getTargetInfoResponse);
    return getTargetInfoResponse.getRootTree().getAllChildren();
      
  }
    
  /**
   * A new target has no tid yet, so null goes in its place.
   */
  public void newTargetInfo(String adapterName, String name, String description, INode descriptor) {
  
    setTargetInfo("new", null, adapterName, name, description, descriptor);
  
  }
  
   /**
    * The type comes from kind() unless the node is an event: a node that is both an event and a
    * service becomes "EventOp", and an event alone becomes "Event". isContainer is set to "true"
    * whatever the node is.
    */
   public static void assign(INode componentNode, IDesignNode designNode) {
    String type = designNode.kind().toString();
    if (designNode instanceof IEventNode && designNode instanceof IServiceNode) {
      type = "EventOp";
    } else if (designNode instanceof IEventNode) {
      type = "Event";
    }
    componentNode.setAttribute("type", type);
    componentNode.setAttribute("name", designNode.name());
    componentNode.setAttribute("location", designNode.location());
    componentNode.setAttribute("isSearchable", (designNode instanceof ISearchable ? "true" : "false"));
    componentNode.setAttribute("isContainer", "true");
  }
  
  /**
   * Returns the whole response document, not just its root, so the caller can read or serialize
   * it.
   */
  public IDocument getTarget(String tid, INode descriptorNode, String duration) {
  
    IDocument getTarget = buildDocument();
    IDocument getTargetResponse = buildDocument();    
    AEMessageFactory.getTarget(getTarget, tid, descriptorNode, duration);
    dispatcher.dispatch(getTarget, getTargetResponse);
    return getTargetResponse;
      
  }
  
  public IDocument getComponent(String sid, String location, String name) {
  
    // Passes a null searchSpec.
    return getComponent(sid, location, name, null);
  
  }
  
  public IDocument getComponent(String sid, String location, String name, String searchSpec) {
  
    IDocument getComponent = buildDocument();
    IDocument getComponentResponse = buildDocument();
    AEMessageFactory.getComponent(getComponent, sid, location, name, searchSpec);
    dispatcher.dispatch(getComponent, getComponentResponse);
    return getComponentResponse;
      
  }
  
  public IDocument getSchema(String sid, String location, String name) {
  
    IDocument getSchema = buildDocument();
    IDocument getSchemaResponse = buildDocument();
    AEMessageFactory.getSchema(getSchema, sid, location, name);
    dispatcher.dispatch(getSchema, getSchemaResponse);
    return getSchemaResponse;
      
  }
  
  public IDocument getInteraction(String sid, String location, String name) {
  
    IDocument getInteraction = buildDocument();
    IDocument getInteractionResponse = buildDocument();
    AEMessageFactory.getInteraction(getInteraction, sid, location, name);
    dispatcher.dispatch(getInteraction, getInteractionResponse);
    return getInteractionResponse;
      
  }
  
  public IDocument runInteraction(String sid, String location, String name, String command, INode intNode) {
  
    IDocument runInteraction = buildDocument();
    IDocument runInteractionResponse = buildDocument();
    AEMessageFactory.runInteraction(runInteraction, sid, location, name, command, intNode);
    dispatcher.dispatch(runInteraction, runInteractionResponse);
    return runInteractionResponse;
      
  }
  
  public void deleteTargetInfo(String adapterName, String name, String tid) {
  
    // Only the tid identifies the target to delete; the other values are sent as null.
    setTargetInfo("delete", tid, null, null, null, null);
  
  }
  
  public void updateTargetInfo(String tid, String adapterName, String name, String description, INode descriptor) {
  
    setTargetInfo("update", tid, adapterName, name, description, descriptor);
  
  }
  
  /**
   * The response is built but never read; a failure only surfaces as an exception thrown by the
   * dispatcher.
   */
  public void releaseTarget(String sid) {
  
    IDocument releaseTarget = buildDocument();
    IDocument releaseTargetResponse = buildDocument();
    AEMessageFactory.releaseTarget(releaseTarget, sid);
    dispatcher.dispatch(releaseTarget, releaseTargetResponse);
      
  }
  
  public IDocument getChannelStatus(String adapter, String config, String description, INode descriptor) {
  
    IDocument getChannelStatus = buildDocument();
    IDocument getChannelStatusResponse = buildDocument();
    // Only config goes into the request; the other arguments do not reach the message.
    AEMessageFactory.getChannelStatus(getChannelStatus, config);
    dispatcher.dispatch(getChannelStatus, getChannelStatusResponse);
    return getChannelStatusResponse;
      
  }
  
  public void startChannel(String adapter, String config, String description, INode descriptor) {
  
    startStopChannel(adapter, config, description, descriptor, true);
  
  }
  
  public void stopChannel(String adapter, String config, String description, INode descriptor) {
  
    startStopChannel(adapter, config, description, descriptor, false);
  
  }
  
  /**
   * isStart picks the start or the stop message; apart from that both share one path, and the
   * response is discarded.
   */
  private final void startStopChannel(String adapter, String config, String description, INode descriptor, boolean isStart) {
  
   IDocument startStopChannel = buildDocument();
    IDocument startStopChannelResponse = buildDocument();
    if (isStart) {
    
      AEMessageFactory.startChannel(startStopChannel, config);
    
    } else {
    
      AEMessageFactory.stopChannel(startStopChannel, config);
    
    }
    dispatcher.dispatch(startStopChannel, startStopChannelResponse);
      
  
  }
  
   public List getChannelInfo(String adapterName) {
  
    IDocument getChannelInfo = buildDocument();
    IDocument getChannelInfoResponse = buildDocument();    
    AEMessageFactory.getChannelInfo(getChannelInfo, adapterName);
    dispatcher.dispatch(getChannelInfo, getChannelInfoResponse);
    return getChannelInfoResponse.getRootTree().getAllChildren();
      
  }
    
  public void newChannelInfo(String adapterName, String name, String description, INode descriptor) {
  
    // Ports are sent only by updateChannelInfo; new and delete pass null.
    setChannelInfo("new", adapterName, name, description, descriptor, null);
  
  }
  
  public void deleteChannelInfo(String adapterName, String name) {
  
    setChannelInfo("delete", adapterName, name, null, null, null);
  
  }
  
  public void updateChannelInfo(String adapterName, String name, String description, INode descriptor, List ports) {
  
    setChannelInfo("update", adapterName, name, description, descriptor, ports);
  
  }
   
  public List getDispositionInfo() {
  
    IDocument dispositionInfo = buildDocument();
    IDocument dispositionInfoResponse = buildDocument();
    AEMessageFactory.getDispositionInfo(dispositionInfo);
    dispatcher.dispatch(dispositionInfo, dispositionInfoResponse);
    return dispositionInfoResponse.getRootTree().getAllChildren();
      
  }
  
  public List getPortInfo(String adapterName) {
  
    IDocument getPortInfo = buildDocument();
    IDocument getPortInfoResponse = buildDocument();    
    AEMessageFactory.getPortInfo(getPortInfo, adapterName);
    dispatcher.dispatch(getPortInfo, getPortInfoResponse);
    return getPortInfoResponse.getRootTree().getAllChildren();
      
  }
    
  public void newPortInfo(INode descriptor) {
  
    setPortInfo("new", descriptor);
  
  }
  
  /**
   * Sends the channels array as given; the response is not read.
   */
  public void addPort(String sid, INode componentNode, String name, String description, String disposition, String[] channels) {
  
    IDocument addPort = buildDocument();
    IDocument addPortResponse = buildDocument();    
    AEMessageFactory.addPort(addPort, sid, componentNode, name, description, disposition, channels);
    dispatcher.dispatch(addPort, addPortResponse);
  
  }
  
  /**
   * Uses the removePort message, not the setPortInfo path that new and update take.
   */
  public void deletePortInfo(String port) {
  
    IDocument removePort = buildDocument();
    IDocument removePortResponse = buildDocument();
    AEMessageFactory.removePort(removePort, port);
    dispatcher.dispatch(removePort, removePortResponse);
  
  }
  
  public void updatePortInfo(INode descriptor) {
  
    setPortInfo("update", descriptor);
  
  }
  
  public INode getIbseIntegration(String sid) {
  
    IDocument getIbseIntegration = buildDocument();
    IDocument getIbseIntegrationResponse = buildDocument();
    AEMessageFactory.getIbseIntegration(getIbseIntegration, sid);
    dispatcher.dispatch(getIbseIntegration, getIbseIntegrationResponse);
    return getIbseIntegrationResponse.getRootTree();
      
  }
  
  /**
   * Shared by the new, update and delete target calls, which differ only in the action string and
   * the values they pass as null.
   */
  private final void setTargetInfo(String action, String tid, String adapterName, String name, String description, INode descriptor) {
  
    IDocument setTargetInfo = buildDocument();
    IDocument setTargetInfoResponse = buildDocument();    
    AEMessageFactory.setTargetInfo(setTargetInfo, action, tid, adapterName, name, description, descriptor);
    dispatcher.dispatch(setTargetInfo, setTargetInfoResponse);
  
  }
  
  private final void setChannelInfo(String action, String adapterName, String name, String description, INode descriptor, List ports) {
  
    IDocument setChannelInfo = buildDocument();
    IDocument setChannelInfoResponse = buildDocument();    
    AEMessageFactory.setChannelInfo(setChannelInfo, action, adapterName, name, description, descriptor, ports);
    dispatcher.dispatch(setChannelInfo, setChannelInfoResponse);
  
  }
  
  private final void setPortInfo(String action, INode descriptor) {
  
    IDocument setPortInfo = buildDocument();
    IDocument setPortInfoResponse = buildDocument();    
    AEMessageFactory.setPortInfo(setPortInfo, action, descriptor);
    dispatcher.dispatch(setPortInfo, setPortInfoResponse);
  
  }
  
  /**
   * Returns a new tree built from the input: a node not named "descriptor" is first wrapped in a
   * descriptor element with format="design". The tree's XML is loaded into a parameter compiler,
   * and each parameter is set on option 0. Option 0 is then written back out as XML and parsed
   * into the document. Keys and values must be Strings, or the casts fail.
   */
  public static INode getInteractionDescriptor(ILogger logger, INode node, Map parameters) {
    IDocument doc = buildDocument();
    if (!node.getName().equals("descriptor")) {
    
      INode descriptor = doc.createNode("descriptor");
      descriptor.setAttribute("format", "design");
      doc.setRootTree(descriptor);
      descriptor.setFirstChildNode(node);
    
    } else {
    
      doc.setRootTree(node);      
    
    }
  // Logs the descriptor tree built from the node, before parameter values are applied.
  logger.debug(new StringBuffer("getInteractionDescriptor: ").append(doc.getRootXML()).toString());
    IWParameterCompiler localParmsCompiler =
      new IWParameterCompiler(doc.getRootXML());
    Iterator iterator = parameters.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String name = (String)entry.getKey();
      String value = (String)entry.getValue();
      // Names with the MMB_ prefix are skipped entirely, so they keep whatever value the
      // descriptor already had.
      if (name.startsWith("MMB_")) {
        // MMB_ parameters are not set in the descriptor.
      } else {
        // The type is compared with equals, so the compiler must know every name that is not
        // skipped.
        String type = localParmsCompiler.getParameterType(0, name);
        if (type.equals("boolean") && value == null) {
          // An unset boolean is stored as "false" rather than null.
          value = "false";
        }
        localParmsCompiler.setParameterValue(0, name, value);
      }
    }
    // Option index 0 is used for every set and for the output, so only the first option is
    // changed.
    String xml = localParmsCompiler.optionToXML(0);
    try {
      doc.setRootXML(xml);
      node = doc.getRootTree();
      return node;
    } catch (Throwable t) {
      logger.fatal("Problem recreating descriptor", t);
        throw new IllegalStateException("Problem recreating descriptor, check logs");
    }
    
  }
  
  /**
   * Both maps start empty; the dispatcher must be usable before any remote method is called.
   */
  public IWAFNode(IDispatcher dispatcher, ILogger logger) {
  
    this.dispatcher = dispatcher;
    this.logger = logger;
     locations = new HashMap();
    interactions = new HashMap();
      
  }

  
  
}
