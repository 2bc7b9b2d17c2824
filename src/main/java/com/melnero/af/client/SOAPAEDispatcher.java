/*
 * Carries request documents to a remote endpoint as SOAP over an HTTP adapter. start takes the
 * logger out of the parameters, loads and initialises the HTTP adapter, and activates it with the
 * remaining parameters. dispatch wraps the request in a SOAP envelope and then an HTTP request,
 * processes it through the adapter, and unwraps the HTTP body and then the SOAP body, turning a
 * SOAP fault into an IllegalStateException. stop passivates and destroys the adapter, so calls
 * must run start, then any dispatches, then stop.
 */
package com.melnero.af.client;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.common.IDispatcher;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.util.INodeTools;

import java.util.Map;

public class SOAPAEDispatcher implements IDispatcher {

    private static final String XMLNS        = "xmlns:";

    //
    // XML Namespaces
    //

    private static final String SOAPENV_NS      = "SOAP-ENV";
    private static final String SOAPENV_NS_URI  = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAPENV         = "Envelope";
    private static final String SOAPBODY        = "Body";
    private static final String SOAPHEADER      = "Header";
    private static final String SOAPFAULT       = "Fault";
    private static final String QSOAPENV        = SOAPENV_NS + ":" + SOAPENV;
    private static final String QSOAPBODY       = SOAPENV_NS + ":" + SOAPBODY;
    private static final String QSOAPHEADER     = SOAPENV_NS + ":" + SOAPHEADER;

    /**
     * Path from the response root to the body, "SOAP-ENV:Envelope/SOAP-ENV:Body", used by
     * soapUnwrap.
     */
    private static final String SOAPBODY_PATH   = QSOAPENV + "/" + QSOAPBODY;

    private static final String SOAPENC_NS      = "SOAP-ENC";
    private static final String SOAPENC_NS_URI  = "http://schemas.xmlsoap.org/soap/encoding/";

    private static final String XSI_NS          = "xsi";
    private static final String XSI_NS_URI      = "http://www.w3.org/2001/XMLSchema-instance";

    private static final String XSD_NS          = "xsd";
    private static final String XSD_NS_URI      = "http://www.w3.org/2001/XMLSchema";

    private ILogger logger;
    private IAdapter adapter;
    
  public void start(Map parameters) {
    // Removing the logger keeps it out of the map passed to activate; it must be set before
    // httpAdapter, because createInstance logs.
    this.logger = (ILogger) parameters.remove("ilogger");
    httpAdapter();
    adapter.activate(parameters);
  }
  
  /**
   * Changes both documents: afterwards the request's root is the HTTP wrapper and the response's
   * root is the unwrapped body payload. The request is logged before wrapping and the response
   * after unwrapping.
   */
  public void dispatch(IDocument request, IDocument response) {
  

    logger.debug(request.getRootXML());
    dispatchSOAP("soapAction", request, response);
    logger.debug(response.getRootXML());
    
    
  }

  
  public void stop() {
    adapter.passivate();
    adapter.destroy();
  }
  
  //
  // Creates and initialises the subordinate HTTP adapter.
  //
  private final void httpAdapter() {
    // Runs from start, once the logger is set.
    JUnitConfig config = new JUnitConfig("HTTPAdapter");
    adapter = createInstance("com.cydetia.http.adapter.HTTPAdapter");
    adapter.init(config);
  }

  /**
   * An AdapterException is logged and rethrown as IllegalStateException, so the response is
   * unwrapped only when processing succeeds.
   */
  private final void dispatchHTTP(IDocument request, IDocument response) {
    httpWrap(request);
    try {
      adapter.process(request,response,null);
    } catch (AdapterException ae) {
        logger.error("Adapter process exception.", ae);
        throw new IllegalStateException(new StringBuffer("Failed to process HTTP request. ").append(ae.getMessage()).toString());
    }
    httpUnwrap(response);
  }

  /**
   * Builds HTTP/REQUEST(method=post, uri=/)/BODY holding the old root. It runs after soapWrap, so
   * the envelope ends up inside the HTTP body.
   */
  private static final void httpWrap(IDocument request) {
    INode httpNode = request.createNode("HTTP");
    INode reqNode = INodeTools.attachNewNode(httpNode, "REQUEST");
    reqNode.setAttribute("method","post");
    reqNode.setAttribute("uri","/");
    INode bodyNode = INodeTools.attachNewNode(reqNode, "BODY");
    bodyNode.setFirstChildNode(request.getRootTree());
    request.setRootTree(httpNode);
  }

  private static final void httpUnwrap(IDocument response) {
    // Keeps only the first child of the body, detached and made the new root; anything else in the
    // response is dropped.
    INode bodyNode = response.getRootTree().findNodeByPath("HTTP/RESPONSE/BODY");
    if (bodyNode == null) {
        throw new IllegalStateException("HTTP RESPONSE has no body.");
    } 

    INode firstChild = bodyNode.getFirstChildNode();
    firstChild.snipNode();
    response.setRootTree(firstChild);
  }
  
  //* SOAP ************************************************************************************

  private final void dispatchSOAP(String soapAction, IDocument request, IDocument response) {
    soapWrap(request);
    dispatchHTTP(request, response);
    soapUnwrap(response);
  }

  /**
   * The result is an Envelope that declares four namespace prefixes and holds an empty Header and
   * a Body containing the previous root.
   */
  private static final void soapWrap(IDocument doc) {
    INode envelopeNode = doc.createNode(QSOAPENV);
    envelopeNode.setAttribute(XMLNS + SOAPENV_NS,             SOAPENV_NS_URI);
    envelopeNode.setAttribute(XMLNS + SOAPENC_NS,             SOAPENC_NS_URI);
    envelopeNode.setAttribute(XMLNS + XSI_NS,                   XSI_NS_URI);
    envelopeNode.setAttribute(XMLNS + XSD_NS,                   XSD_NS_URI);
    INodeTools.attachNewNode(envelopeNode, QSOAPHEADER);
    INode bodyNode = INodeTools.attachNewNode(envelopeNode, QSOAPBODY);
    bodyNode.setFirstChildNode(doc.getRootTree());              
    doc.setRootTree(envelopeNode);
  }

  private static final void soapUnwrap(IDocument response) {
    INode bodyNode = response.getRootTree().findNodeByPath(SOAPBODY_PATH);
    if (bodyNode == null) {
        throw new IllegalStateException("Envelope has no body.");
    }
    INode firstChild = bodyNode.getFirstChildNode();
    firstChild.snipNode();
    // The payload becomes the root before the fault check, so on a fault the response document
    // already holds the fault node.
    response.setRootTree(firstChild);

    // Check for faults returned in the body...

    if (firstChild.getName().endsWith(SOAPFAULT)) {
        INode detailNode = firstChild.findChildByName("detail");
        if (detailNode == null) {
            throw new IllegalStateException("TODO:get faultstring/code stuff.");
        }

        INode msgNode = detailNode.findNodeByPath("e:myfaultdetails/message");
        if (msgNode != null) {
            throw new IllegalStateException(msgNode.getValue());
        }
        throw new IllegalStateException("SOAP Fault returned without message detail.");
    }
  }
  
  /**
   * Loads and initialises the class through the thread's context class loader, and requires it to
   * be assignable to the cached base type. It then builds the instance with the no-argument
   * constructor. Every failure is logged as fatal and rethrown as IllegalStateException.
   */
  private final IAdapter createInstance(String adapterClassName) {
    Class adapterClass = null;
    IAdapter adapter = null;
    try {     
        adapterClass = Class.forName(adapterClassName, true, Thread.currentThread().getContextClassLoader());
        logger.info(new StringBuffer("Loaded adapter class '").append(adapterClassName).append("'.").toString());
    } catch (Exception e) {
        IllegalStateException re = new IllegalStateException(new StringBuffer("Problem loading adapter class.").append(e.getMessage()).toString());
        logger.fatal(re.getMessage(), e);
        throw re;
    }

    // The base class is looked up once and cached in a static field shared by all instances.
    Class baseClass = iAdapterBaseClass;
    if (baseClass == null) {
      baseClass = classForName("[Lcom.cydetia.adapters.IAdapterBase;", false);
      iAdapterBaseClass = baseClass;
    }

    if (!baseClass.isAssignableFrom(adapterClass)) {
      
      logger.fatal("Adapter class must implement IAdapter interface");
      throw new IllegalStateException("Adapter class must implement IAdapter interface");
    
    }
    try {
      adapter = (IAdapter)adapterClass.newInstance();
      logger.info(new StringBuffer("Created adapter instance for class'").append(adapterClass).append("'.").toString());
    } catch (Exception e) {
      
      logger.fatal("Problem creating of adapter instance.", e);
      throw new IllegalStateException(new StringBuffer("Problem creating of adapter instance.").append(e.getMessage()).toString());
    
    }
    return adapter;
  }

  public SOAPAEDispatcher() {
  }
  
  static Class iAdapterBaseClass;

   /**
    * The name is an array type descriptor, so forName loads the array class. When asArray is
    * false, getComponentType turns it into the element type. A missing class is rethrown as
    * NoClassDefFoundError carrying the same message.
    */
   static Class classForName(String className, boolean asArray) {
    try {
      Class c = Class.forName(className);
      if (!asArray) c = c.getComponentType();
      return c; 
    } catch (ClassNotFoundException e) {
      String message = e.getMessage();
      throw new NoClassDefFoundError(message);
    }
  }
  
}
