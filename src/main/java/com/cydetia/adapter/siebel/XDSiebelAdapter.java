/*
 * Bridges XML requests to a Siebel server through the Siebel Java Data Bean, after a login that
 * opens one SiebelDataBean session per adapter. A request string is parsed, sent by its root tag
 * either to a business service call (execute) or to a business component insert, update, delete or
 * query (update), and answered as an XML document string with a status and reason. To check
 * requests, it reads repository metadata (business objects, components, fields, services, methods
 * and arguments) by querying repository business components and caches the results in the returned
 * metadata objects. Every lookup opens a business object and component into the shared m_busObject
 * and m_busComp fields through getSiebelBusComp and must release them through releaseSiebelBusComp
 * before the next lookup replaces them, so nested lookups release their own pair first. Instances
 * hold session state in fields and are not synchronized apart from request parsing.
 */
package com.cydetia.adapter.siebel;

import com.cydetia.adapter.interfaces.IAdapterRunTime;
import com.cydetia.adapter.log.AdapterLog;
import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.util.XMLUtils;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XDSiebelAdapter implements ISiebelAdapter, IAdapterRunTime {

  /**
   * Type codes accepted by getBusinessObjectList(int); each selects one repository list query.
   */
  public static final int BO_TYPE_BUSINESS_OBJECT = 0;
  public static final int BO_TYPE_BUSINESS_SERVICE = 1;
  public static final int BO_TYPE_INTEGRATION_OBJECT = 2;

  private static final AdapterLog LOG = new AdapterLog("XDSiebelAdapter");

  private String BOName;
  private String BCName;
  /**
   * Session opened by login; every other Siebel call goes through it, so they all need a
   * successful login first.
   */
  private SiebelDataBean m_dataBean;
  /**
   * Business object and component from the latest getSiebelBusComp call, shared by all lookups and
   * released by releaseSiebelBusComp.
   */
  private SiebelBusObject m_busObject;
  private SiebelBusComp m_busComp;
  /**
   * Optional repository filter parsed from the connect string; when set, only the three list
   * queries use it, and the single name lookups ignore it.
   */
  private String repositoryName;

  /**
   * Splits optional suffixes off the connect string before logging in. For "conn#Repo#lang" the
   * repository is "Repo", the language "lang" and the connect string "conn"; "conn#Repo" sets only
   * the repository; "conn##lang" sets only the language. Only a '#' after the first character
   * starts this split.
   */
  public void login(String connStr, String user, String pwd)
          throws Exception {
    String language = null;

    int idx = connStr.indexOf('#');
    if (idx > 0) {
      String tmp = connStr.substring(idx+1);
      int idx2 = tmp.indexOf('#');
      if (idx2 < 0) {
        // With no second '#', the whole suffix is the repository name unless it is empty.
        if (tmp != null && tmp.length() > 0)
          repositoryName = tmp;
      }
      else if (idx2 == 0) {
        language = tmp.substring(1);
      }
      else {
        repositoryName = tmp.substring(0,idx2);
        // An empty part between the two '#' characters, as in "conn##" past the first check,
        // leaves no repository filter.
        if (repositoryName != null && repositoryName.length() == 0)
          repositoryName = null;
        language = tmp.substring(idx2+1);
      }

      connStr = connStr.substring(0,idx);
    }

    // A new data bean is created on every call, replacing any earlier session reference without
    // logging it off.
    try {
      m_dataBean = new SiebelDataBean();
      if (language != null && language.length() != 0)
        m_dataBean.login(connStr,user,pwd,language);
      else
        m_dataBean.login(connStr,user,pwd);
    }
    catch (SiebelException se) {
      // The Siebel error code and message are copied into a plain Exception, so callers do not
      // need the Siebel exception type.
      throw new Exception("Siebel Error code ["
                        + se.getErrorCode()
                        + "] and message ["
                        + se.getErrorMessage() + "]");
    }
  }

  /**
   * Ends the session opened by login; only SiebelException is caught, so calling this before a
   * successful login fails on the null data bean.
   */
  public void logout() {
    try {
      m_dataBean.logoff();
    }
    catch (SiebelException e) {
      e.printStackTrace();
      LOG.error(e.getErrorMessage());
    }
  }

  public void initLogSystem(String logSysClassName, String objClassPath,
  		Object obj, String configFileName) throws Exception {
    AdapterLog.init(logSysClassName,objClassPath,obj,configFileName);
  }

  /**
   * Wraps an error text in the same fault document that service calls return on failure, printed
   * as a string.
   */
  public String buildErrorResponse(String error) {
    Document doc = DOMUtils.newDocument();
    SiebServiceMethod.buildFaultResponse(error,doc);
    return DOMUtils.printTree(doc);
  }

  /**
   * Returns the full list for one BO_TYPE_* code, turning any SiebelException into a plain
   * Exception with code and message; an unknown code returns null.
   */
  public ArrayList getBusinessObjectList(int type) throws Exception {
    try {
      switch (type) {
        case BO_TYPE_BUSINESS_OBJECT:
          return getBusinessObjectList();
        case BO_TYPE_BUSINESS_SERVICE:
          return getBusinessServiceList();
        case BO_TYPE_INTEGRATION_OBJECT:
          return getIOList();
      }
    }
    catch (SiebelException e) {
      throw new Exception("Error code ["
                        + e.getErrorCode()
                        + "] and message ["
                        + e.getErrorMessage()
                        + ']');
    }

    return null;
  }

  /**
   * Entry point for string requests: parses, dispatches and prints the response, and turns any
   * Throwable into a one-element failure response instead of throwing.
   */
  public String process(String in) {
    try {
      Document docIn = null;
      // Parsing is serialized across all adapter instances by locking on the class; building,
      // processing and printing the response run without the lock.
      synchronized(XDSiebelAdapter.class) {
        docIn = DOMUtils.genDocument(in);
      }
      Document docOut = DOMUtils.newDocument();
      process(docIn,docOut);
      return DOMUtils.printTree(docOut);
    }
    catch (Throwable e) {
      /*
       * report the exception inside the response document
       */
      e.printStackTrace();
      LOG.error("process() - "+e.toString());

      // The failure element uses the service root name when the raw request text contains that
      // name after its first character, and the business component root name otherwise. The reason
      // is the exception text encoded for use inside an XML attribute.
      if (in.indexOf(SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT) > 0)
        return new StringBuffer()
                   .append('<')
                   .append(SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT)
                   .append(' ')
                   .append(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG)
                   .append("=\"")
                   .append(SiebServiceMethod.BUSINESS_SERVICE_STATUS_FAILURE)
                   .append("\" ")
                   .append(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG)
                   .append("=\"")
                   .append(XMLUtils.encode2XML(e.toString()))
                   .append("\" />")
                   .toString();
      else
        return new StringBuffer()
                   .append('<')
                   .append(SiebBusinessComp.BUSINESS_COMPONENT_ROOT_ELEMENT)
                   .append(' ')
                   .append(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG)
                   .append("=\"")
                   .append(SiebServiceMethod.BUSINESS_SERVICE_STATUS_FAILURE)
                   .append("\" ")
                   .append(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG)
                   .append("=\"")
                   .append(XMLUtils.encode2XML(e.toString()))
                   .append("\" />")
                   .toString();
    }
  }

  /**
   * Picks the handler by the request's root tag, compared without case; for an unknown tag only a
   * log entry is written and out stays empty.
   */
  public void process(Document in, Document out) {
    Element e = in.getDocumentElement();
    String command = e.getTagName();
    if (command.equalsIgnoreCase(SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT))
      execute(in,out);
    else if (command.equalsIgnoreCase(SiebBusinessComp.BUSINESS_COMPONENT_ROOT_ELEMENT))
      update(in,out);
    else
      LOG.error("process() - unknown request ["+command+']');
  }

  /**
   * Runs a business component request named by the root's boname and bcname attributes and its
   * action attribute; every result or error is written into out through SiebBusinessComp.response
   * instead of being thrown.
   */
  public void update(Document in, Document out) {
    Element root = in.getDocumentElement();
    String boName = root.getAttribute("boname");
    String bcName = root.getAttribute("bcname");
    String action = root.getAttribute(SiebBusinessComp.BUSINESS_COMPONENT_ACTION_CODE);

    // Checks run in order, so a request missing several attributes reports only the first; DOM
    // returns an empty string for an absent attribute, which the length test catches.
    if (boName == null || boName.length() == 0) {
      SiebBusinessComp.response("Business Object name is missing",out);
      return;
    }
    if (bcName == null || bcName.length() == 0) {
      SiebBusinessComp.response("Business Component name is missing",out);
      return;
    }
    if (action == null || action.length() == 0) {
      SiebBusinessComp.response(SiebBusinessComp.BUSINESS_COMPONENT_ACTION_CODE + " is missing",out);
      return;
    }

    try {
      // Opens the named object and component into m_busComp before any action uses it.
      getSiebelBusComp(boName,bcName);
      if (action.equalsIgnoreCase(SiebBusinessComp.BUSINESS_COMPONENT_ACTION_INSERT)
      ||  action.equalsIgnoreCase(SiebBusinessComp.BUSINESS_COMPONENT_ACTION_UPDATE)
      ||  action.equalsIgnoreCase(SiebBusinessComp.BUSINESS_COMPONENT_ACTION_DELETE)) {
        // Insert, update and delete all go through one call that returns the message text written
        // as the response, and the handles are released right after.
        String tmp = SiebBusinessComp.execute(m_busComp,root,action);
        SiebBusinessComp.response(tmp,out);
        releaseSiebelBusComp();
        return;
      }
      else if (action.equalsIgnoreCase(SiebBusinessComp.BUSINESS_COMPONENT_ACTION_QUERY)) {
        ArrayList fullFldList = null;

        // parseSelectField fills these four lists from the request; the field names and values
        // drive the query and an empty field list means that no fields were named.
        ArrayList selNameList  = new ArrayList(5);
        ArrayList selValueList = new ArrayList(5);
        ArrayList fldNameList  = new ArrayList(5);
        ArrayList fldValueList = new ArrayList(5);

        SiebBusinessComp.parseSelectField(root,selNameList,selValueList,fldNameList,fldValueList);
        // Released before the metadata lookup below, because that lookup opens its own pairs into
        // the same fields.
        releaseSiebelBusComp();
        // With no named fields the query returns every field of the component, taken from
        // repository metadata; an unknown object or component ends the request with an error text.
        if (fldNameList.size() == 0) {
          SiebBusinessComp bc = getBusinessComponent(boName,bcName);
          if (bc == null) {
            SiebBusinessComp.response(new StringBuffer()
                                            .append("can not find Business Component [")
                                            .append(bcName)
                                            .append("] for Business Object [")
                                            .append(boName)
                                            .append(']')
                                        .toString(),
                                      out);
            return;
          }
          fullFldList = bc.getReqFields(SiebBusinessComp.BUSINESS_COMPONENT_FULL_FIELD);
        }

        // The business component is fetched again because it was released above and the metadata
        // lookup may have replaced m_busComp and m_busObject.
        getSiebelBusComp(boName,bcName);

        // The optional view attribute is passed on to the query execution together with the full
        // field list, which is null when fields were named.
        String view = root.getAttribute(SiebBusinessComp.BUSINESS_COMPONENT__QUERY_VIEW);
        String tmp = SiebBusinessComp.execute(m_busComp,root,out,fullFldList,view);
        // A null result means the query wrote its output into out already; any text is written as
        // the response.
        if (tmp != null)
          SiebBusinessComp.response(tmp,out);

        releaseSiebelBusComp();
        return;
      }

      // Reached only for an action that matched none of the four known names, compared without
      // case.
      SiebBusinessComp.response(new StringBuffer()
                                      .append("action [")
                                      .append(action)
                                      .append("] is not supported")
                                  .toString(),
                                out);
      return;
    }
    catch (SiebelException se) {
      // Handles stay open on this path; the exception text becomes the response.
      SiebBusinessComp.response(se.toString(),out);
      return;
    }
  }

  /**
   * String form of a service call; any Exception, including a parse error, is returned as a fault
   * document rather than thrown.
   */
  public String execute(String in) {
    try {
      Document docIn = DOMUtils.genDocument(in);
      Document docOut = DOMUtils.newDocument();
      execute(docIn,docOut);
      return DOMUtils.printTree(docOut);
    }
    catch (Exception e) {
      Document doc = DOMUtils.newDocument();
      SiebServiceMethod.buildFaultResponse(e.toString(),doc);
      return DOMUtils.printTree(doc);
    }
  }

  /**
   * Calls a business service method named by the root's servicename and methodname attributes.
   * Each child element supplies one argument as name and value attributes, is checked against the
   * method's repository arguments and is placed in an input property set by its storage type; the
   * output set is then turned into the response by fromPropertySet.
   */
  public void execute(Document in, Document out) {
    Element root = in.getDocumentElement();
    String svcName = root.getAttribute("servicename");
    String mthName = root.getAttribute("methodname");

    if (svcName == null || svcName.length() == 0) {
      SiebServiceMethod.buildFaultResponse("Service name is missing",out);
      return;
    }
    else if (mthName == null || mthName.length() == 0) {
      SiebServiceMethod.buildFaultResponse("Method name is missing",out);
      return;
    }

    SiebServiceMethod mth = null;
    try {
      // This loads the service with all of its methods and their arguments from the repository on
      // every call.
      mth = getServiceMethod(svcName,mthName);
    }
    catch (SiebelException se) {
      SiebServiceMethod.buildFaultResponse(se.toString(),out);
      return;
    }
    // Null means either that the service has no methods or that none has this exact,
    // case-sensitive name.
    if (mth == null) {
      SiebServiceMethod.buildFaultResponse("Method ["
                                         + mthName
                                         + "] for Service ["
                                         + svcName
                                         + "] is not found",
                                           out);
      return;
    }

    // A method with no repository arguments is refused rather than called.
    if (mth.getArgCount() == 0) {
      SiebServiceMethod.buildFaultResponse("Method ["
                                         + mthName
                                         + "] for Service ["
                                         + svcName
                                         + "] is not for external use",
                                           out);
      return;
    }

    // Kept for building the response, which lists only the output arguments in this order.
    ArrayList args = mth.getArgs();

    Node param = root.getFirstChild();
    SiebelPropertySet ps = new SiebelPropertySet();
    SiebelPropertySet psOut = new SiebelPropertySet();
    while (param != null) {
      // Text, comment and other non-element children between parameters are skipped.
      if (!(param instanceof Element)) {
        param = param.getNextSibling();
        continue;
      }

      Element tmp = (Element) param;
      String argName = tmp.getAttribute("name");
      String value = tmp.getAttribute("value");
      // DOM gives an empty string for an absent value attribute, so absent and empty values both
      // send "".
      if (value == null)
        value = "";

     // get arg from prepared methods and not from input so we can validate

      SiebServiceMethodArg arg = mth.getArg(argName);
      // An argument name unknown to the method stops the whole call, so nothing is invoked for a
      // partly valid request.
      if (arg == null) {
        SiebServiceMethod.buildFaultResponse("Argument ["
                                           + argName
                                           + "] is not used for Method ["
                                           + mthName
                                           + "] in Service ["
                                           + svcName
                                           + ']',
                                             out);
        return;
      }

      String dsType = arg.getStorageType();
      // Value and Type storage hold one string per property set, while Property storage keys the
      // value by the argument name.
      if (dsType.equals("Value")) {
        ps.setValue(value);
      }
      else if (dsType.equals("Property")) {
        ps.setProperty(argName,value);
      }
      else if (dsType.equals("Type")) {
        ps.setType(value);
      }
      else if (dsType.equals("Hierarchy")) {
        SiebServiceMethod.buildFaultResponse("Storage Type ["
                                           + dsType
                                           + "] is not supported yet.",
                                             out);
        return;
      }
      else {
        SiebServiceMethod.buildFaultResponse("Storage Type ["
                                           + dsType
                                           + "] is unknown.",
                                             out);
        return;
      }

      param = param.getNextSibling();
    }

    try {
      // The service is only invoked after every parameter has passed the checks above.
      SiebelService ss = m_dataBean.getService(svcName);
      ss.invokeMethod(mthName,ps,psOut);
      try {
        // Any failure while releasing the service is ignored, so it never hides the result of a
        // completed call.
        ss.release();
      }
      catch (Throwable t) {
      }
      fromPropertySet(psOut,args,out);
      // A repeated release of the shared handles is harmless.
      releaseSiebelBusComp();
    }
    catch (SiebelException se) {
      // A failure from getService, invokeMethod or fromPropertySet becomes a fault with the Siebel
      // code and message.
      SiebServiceMethod.buildFaultResponse("Error code ["
                        + se.getErrorCode()
                        + "] and message ["
                        + se.getErrorMessage()
                        + ']',
                      out);
    }
  }

// Called only if Service Method succeeded.
// If the Service Method fails, it has already been handled (and an
// exception thrown) by the caller.

  private final Element fromPropertySet(SiebelPropertySet ps,
                                        ArrayList   argList,
                                        Document    doc)
          throws SiebelException {
    // Builds a success root with an empty reason and one result child per output argument, holding
    // the name and the value read from the output set by the argument's storage type. An argument
    // named "<value>" in any case is reported as "Value", and that renamed name is also the key
    // for a Property lookup.
    Element root = doc.createElement(SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT);
    Attr attr1 = doc.createAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG);
    attr1.setValue(SiebServiceMethod.BUSINESS_SERVICE_STATUS_SUCCESS);
    Attr attr2 = doc.createAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG);
    attr2.setValue("");

    root.setAttributeNode(attr1);
    root.setAttributeNode(attr2);

    // Input-only arguments are skipped, so a method with no output arguments returns a bare
    // success element.
    for (int m=0; m < argList.size(); m++) {
      SiebServiceMethodArg arg = (SiebServiceMethodArg) argList.get(m);
      if (!arg.isOutput()) {
        continue;
      }

      String dsType = arg.getStorageType();

      String argName = arg.getName();
      if (argName.equalsIgnoreCase("<value>"))
        argName = "Value";

      Element child = doc.createElement(SiebServiceMethod.BUSINESS_SERVICE_RESULTSET_TAG);
      child.setAttribute("name",argName);

      String dataType = arg.getDataType();
      String tmp = null;

      if (dsType.equals("Value")) {
        tmp = ps.getValue();
      }
      else if (dsType.equals("Property")) {
        tmp = ps.getProperty(argName);
      }
      else if (dsType.equals("Type")) {
        tmp = ps.getType();
      }
      else if (dsType.equals("Hierarchy")) {
        // This throw leaves doc empty, because root is appended only after the loop, so the
        // caller's fault response is the only content.
        throw new SiebelException(100,10,"Storage Type [" + dsType + "] is not supported yet.");
      }

      // Values of an int argument are trimmed; for example " 42 " is reported as "42".
      if (dataType.equalsIgnoreCase("int") && tmp != null)
        tmp = tmp.trim();

      // An unknown storage type or a missing property is reported as an empty value rather than
      // left out.
      if (tmp == null)
        tmp = "";
      child.setAttribute("value",tmp);
      root.appendChild(child);
    }

    doc.appendChild(root);
    return root;
  }

  /**
   * Returns the method's cached argument list or loads it from the repository argument records
   * whose parent id equals the method's id. When no record matches, nothing is cached and null is
   * returned, so the next call queries again.
   */
  public ArrayList getServiceMethodArgList(SiebServiceMethod mth)
          throws SiebelException {
    ArrayList tmp = mth.getArgs();
    if (tmp != null)
      return tmp;

    getSiebelBusComp
      ("Repository Business Service",
       "Repository Business Service Method Arg");

    // Fields must be activated before executeQuery for getFieldValue to return them.
    m_busComp.activateField("Name");
    m_busComp.activateField("Parent Id");
    m_busComp.activateField("Data Type");
    m_busComp.activateField("Storage Type");
    m_busComp.activateField("Type");
    m_busComp.activateField("Optional");
    m_busComp.activateField("Inactive");
    m_busComp.activateField("Hidden");

    // The id is used without quoting through prepareSearchSpec.
    String searchSpec = "= " + mth.getID();
    m_busComp.setSearchSpec("Parent Id",searchSpec);
    m_busComp.executeQuery(false);

    ArrayList alArgs = null;
    // firstRecord and nextRecord walk every matching record; each becomes one argument in record
    // order.
    if (m_busComp.firstRecord()) {
      alArgs = new ArrayList(10);
      SiebServiceMethodArg arg = new SiebServiceMethodArg(
                                   m_busComp.getFieldValue("Name"),
                                   m_busComp.getFieldValue("Data Type"),
                                   m_busComp.getFieldValue("Storage Type"),
                                   m_busComp.getFieldValue("Type"),
                                   m_busComp.getFieldValue("Hidden"),
                                   m_busComp.getFieldValue("Inactive"),
                                   m_busComp.getFieldValue("Optional")
                                 );
     alArgs.add(arg);
     while (m_busComp.nextRecord()) {
      arg = new SiebServiceMethodArg(
                 m_busComp.getFieldValue("Name"),
                 m_busComp.getFieldValue("Data Type"),
                 m_busComp.getFieldValue("Storage Type"),
                 m_busComp.getFieldValue("Type"),
                 m_busComp.getFieldValue("Hidden"),
                 m_busComp.getFieldValue("Inactive"),
                 m_busComp.getFieldValue("Optional")
               );
      alArgs.add(arg);
     }

     mth.setArgs(alArgs);
    }

    // Releases the pair opened above; the caller must not hold its own pair open across this call.
    releaseSiebelBusComp();
    return alArgs;
  }

  /**
   * Returns the service's cached method list or loads the method records whose parent id is the
   * service id. The list is stored on the service even when it is null, which getServiceMethod
   * reads as a service without methods.
   */
  public ArrayList getServiceMethodList(SiebBusinessService bs)
          throws SiebelException {
    ArrayList tmp = bs.getMethods();
    if (tmp != null)
      return tmp;

    getSiebelBusComp
      ("Repository Business Service",
       "Repository Business Service Method");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Hidden");
    m_busComp.activateField("Inactive");
    m_busComp.activateField("Parent Id");

    String searchSpec = "= " + bs.getID();
    m_busComp.setSearchSpec("Parent Id",searchSpec);
    m_busComp.executeQuery(false);

    ArrayList alMethods = null;
    if (m_busComp.firstRecord()) {
      alMethods = new ArrayList(5);
      SiebServiceMethod mth = new SiebServiceMethod(
                                  bs.getName(),
                                  m_busComp.getFieldValue("Name"),
                                  m_busComp.getFieldValue("Id"),
                                  m_busComp.getFieldValue("Hidden"),
                                  m_busComp.getFieldValue("Inactive")
                                );
      alMethods.add(mth);
      while (m_busComp.nextRecord()) {
        mth = new SiebServiceMethod(
                bs.getName(),
                m_busComp.getFieldValue("Name"),
                m_busComp.getFieldValue("Id"),
                m_busComp.getFieldValue("Hidden"),
                m_busComp.getFieldValue("Inactive")
              );
        alMethods.add(mth);
      }
    }

    bs.setMethods(alMethods);
    releaseSiebelBusComp();
    return alMethods;
  }

  /**
   * Lists every business service in the repository, limited to repositoryName when one was set at
   * login; the result is an empty list, never null, when nothing matches.
   */
  public ArrayList getBusinessServiceList()
          throws SiebelException {
    getSiebelBusComp
            ("Repository Business Service",
             "Repository Business Service");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Hidden");
    m_busComp.activateField("Inactive");

    if (repositoryName != null) {
      m_busComp.setSearchSpec("Repository Name",repositoryName);
    }

    m_busComp.executeQuery(false);

    // 800 is only the starting capacity; the list grows as needed.
    ArrayList alServices = new ArrayList(800);
    if (m_busComp.firstRecord()) {
      SiebBusinessService bs = new SiebBusinessService(
                                 m_busComp.getFieldValue("Name"),
                                 m_busComp.getFieldValue("Id"),
                                 m_busComp.getFieldValue("Hidden"),
                                 m_busComp.getFieldValue("Inactive")
                               );
      alServices.add(bs);

      while (m_busComp.nextRecord()) {
        bs = new SiebBusinessService(
                 m_busComp.getFieldValue("Name"),
                 m_busComp.getFieldValue("Id"),
                 m_busComp.getFieldValue("Hidden"),
                 m_busComp.getFieldValue("Inactive")
               );
        alServices.add(bs);
      }
    }

    releaseSiebelBusComp();
    return alServices;
  }

  /**
   * Finds one method by exact, case-sensitive name in a freshly loaded service and throws a
   * SiebelException when the service itself is not found; the first matching method in repository
   * order wins.
   */
  public SiebServiceMethod getServiceMethod(String svcName, String mthName)
          throws SiebelException {
    SiebBusinessService bs = (SiebBusinessService) getBusinessService(svcName);
    if (bs == null)
      throw new SiebelException(100,10,"Business Service ["+svcName+"] is not found");

    ArrayList mths = bs.getMethods();
    // getBusinessService stored the method list through getServiceMethodList; it is null when
    // the service has no methods.
    if (mths == null)
      return null;
    for (int j=0; j < mths.size(); j++) {
      SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
      if (mthName.equals(mth.getName())) {
        return mth;
      }
    }

    return null;
  }

  /**
   * Looks up one service by exact name, builds it from the first matching record and loads all of
   * its methods and each method's arguments; returns null when no record matches. The name is
   * passed through prepareSearchSpec so that operators or quotes in it do not change the search.
   */
  public Object getBusinessService(String svcName)
          throws SiebelException {
    getSiebelBusComp
    ("Repository Business Service",
     "Repository Business Service");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Hidden");
    m_busComp.activateField("Inactive");

    String s = "= " + prepareSearchSpec(svcName);
    m_busComp.setSearchSpec("Name",s);
    m_busComp.executeQuery(false);

    SiebBusinessService bs = null;
    if (m_busComp.firstRecord()) {
      bs = new SiebBusinessService(
               m_busComp.getFieldValue("Name"),
               m_busComp.getFieldValue("Id"),
               m_busComp.getFieldValue("Hidden"),
               m_busComp.getFieldValue("Inactive")
             );

      // getServiceMethodList replaces m_busComp and m_busObject, so the objects queried here are
      // released first.
      releaseSiebelBusComp();
      ArrayList mths = getServiceMethodList(bs);
      if (mths == null) {
        releaseSiebelBusComp();
        return bs;
      }

      // Each getServiceMethodArgList call opens and releases its own pair, so the loop keeps no
      // handle open between methods.
      for (int j=0; j < mths.size(); j++) {
        SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
        getServiceMethodArgList(mth);
      }

      releaseSiebelBusComp();
      return bs;
    }

    releaseSiebelBusComp();
    return null;
  }

  /**
   * Lists integration objects the same way as getBusinessServiceList, with the same repository
   * filter and an empty list when nothing matches.
   */
  public ArrayList getIOList()
          throws SiebelException {
    getSiebelBusComp
            ("Repository Integration Object",
             "Repository Integration Object");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Inactive");

    if (repositoryName != null) {
      m_busComp.setSearchSpec("Repository Name",repositoryName);
    }

    m_busComp.executeQuery(false);

    ArrayList alServices = new ArrayList(800);
    if (m_busComp.firstRecord()) {
      SiebIntegrationObject io = new SiebIntegrationObject(
                                 m_busComp.getFieldValue("Name"),
                                 m_busComp.getFieldValue("Id"),
                                 m_busComp.getFieldValue("Inactive")
                               );
      alServices.add(io);

      while (m_busComp.nextRecord()) {
        io = new SiebIntegrationObject(
                 m_busComp.getFieldValue("Name"),
                 m_busComp.getFieldValue("Id"),
                 m_busComp.getFieldValue("Inactive")
               );
        alServices.add(io);
      }
    }

    releaseSiebelBusComp();
    return alServices;
  }

  /**
   * Returns the component's cached fields or resolves its id by name, stores the id on it and
   * loads the field records under that id. Returns null when the name is not found or has no
   * fields; in both cases nothing is cached.
   */
  public ArrayList getBCFieldList(SiebBusinessComp bc)
          throws SiebelException {
    ArrayList tmp = bc.getFields();
    if (tmp != null)
      return tmp;

    // find component ID
    String parentID = getBusinessCompID(bc.getName());
    if (parentID == null) {
      return null;
    }

    bc.setID(parentID);

    getSiebelBusComp
            ("Repository Business Component",
             "Repository Field");

    m_busComp.activateField("Name");
    m_busComp.activateField("Required");
    m_busComp.activateField("Type");
    m_busComp.activateField("Parent Id");
    m_busComp.activateField("Read Only");
    m_busComp.activateField("Inactive");
    m_busComp.activateField("Hidden");
    m_busComp.activateField("Multi Valued");

    String searchSpec = "= " + bc.getID();
    m_busComp.setSearchSpec("Parent Id",searchSpec);
    m_busComp.executeQuery(false);

    ArrayList flds = null;
    if (m_busComp.firstRecord()) {
      flds = new ArrayList(20);
      SiebBCField fld = new SiebBCField(
                                    bc.getName(),
                                    m_busComp.getFieldValue("Name"),
                                    m_busComp.getFieldValue("Type"),
                                    m_busComp.getFieldValue("Hidden"),
                                    m_busComp.getFieldValue("Read Only"),
                                    m_busComp.getFieldValue("Required"),
                                    m_busComp.getFieldValue("Inactive"),
                                    m_busComp.getFieldValue("Multi Valued")
                                  );
      flds.add(fld);

      while (m_busComp.nextRecord()) {
        fld = new SiebBCField(
                    bc.getName(),
                    m_busComp.getFieldValue("Name"),
                    m_busComp.getFieldValue("Type"),
                    m_busComp.getFieldValue("Hidden"),
                    m_busComp.getFieldValue("Read Only"),
                    m_busComp.getFieldValue("Required"),
                    m_busComp.getFieldValue("Inactive"),
                    m_busComp.getFieldValue("Multi Valued")
                  );
        flds.add(fld);
      }

      bc.setFields(flds);
    }

    releaseSiebelBusComp();
    return flds;
  }

  /**
   * Returns the id of the first repository component with this exact name, or null; no repository
   * filter is applied, so with several repositories any matching record may be picked.
   */
  private final String getBusinessCompID(String compName)
          throws SiebelException {
    getSiebelBusComp
      ("Repository Business Component",
       "Repository Business Component");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    // no repository name

    String searchSpec = "= " + prepareSearchSpec(compName);
    m_busComp.setSearchSpec("Name",searchSpec);
    m_busComp.executeQuery(false);

    String id = null;
    if (m_busComp.firstRecord()) {
      id = m_busComp.getFieldValue("Id");
    }

    releaseSiebelBusComp();
    return id;
  }

  /**
   * Returns the object's cached component list or loads its component records by parent id; null,
   * not cached, when the object has no components.
   */
  public ArrayList getBusinessObjectCompList(SiebBusinessObject bo)
          throws SiebelException {
    ArrayList tmp = bo.getBusinessComponents();
    if (tmp != null)
      return tmp;

    getSiebelBusComp
            ("Repository Business Object",
             "Repository Business Object Component");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Inactive");
    m_busComp.activateField("Parent Id");

    String searchSpec = "= " + bo.getID();
    m_busComp.setSearchSpec("Parent Id",searchSpec);
    m_busComp.executeQuery(false);

    ArrayList bcs = null;
    if (m_busComp.firstRecord()) {
      bcs = new ArrayList(10);
      SiebBusinessComp bc = new SiebBusinessComp(
                              bo.getName(),
                              m_busComp.getFieldValue("Name"),
                              m_busComp.getFieldValue("Id"),
                              m_busComp.getFieldValue("Inactive")
                            );
      bcs.add(bc);
      while (m_busComp.nextRecord()) {
        bc = new SiebBusinessComp(
                   bo.getName(),
                   m_busComp.getFieldValue("Name"),
                   m_busComp.getFieldValue("Id"),
                   m_busComp.getFieldValue("Inactive")
                 );
        bcs.add(bc);
      }

      bo.setBusinessComponents(bcs);
    }

    releaseSiebelBusComp();
    return bcs;
  }

  /**
   * Returns null when the object is not found or the component is not part of it.
   */
  public SiebBusinessComp getBusinessComponent(String boName, String bcName)
          throws SiebelException {
    // getBusinessObject also loads the field list of every component, so this call does one
    // repository query per component; the component name match is exact and case-sensitive.
    SiebBusinessObject bo = (SiebBusinessObject) getBusinessObject(boName);
    // The list is null when the object has no components.
    ArrayList bcs = bo == null ? null : bo.getBusinessComponents();
    if (bcs == null)
      return null;
    for (int j=0; j < bcs.size(); j++) {
      SiebBusinessComp bc = (SiebBusinessComp) bcs.get(j);
      if (bcName.equals(bc.getName())) {
        return bc;
      }
    }

    return null;
  }

  /**
   * Looks up one business object by exact name, builds it from the first match and loads its
   * components and each component's fields; returns null when no record matches.
   */
  public Object getBusinessObject(String boName)
          throws SiebelException {
    getSiebelBusComp
    ("Repository Business Object",
     "Repository Business Object");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Inactive");
    // no repository

    String s = "= " + prepareSearchSpec(boName);
    m_busComp.setSearchSpec("Name",s);
    m_busComp.executeQuery(false);

    SiebBusinessObject bo = null;
    if (m_busComp.firstRecord()) {
      bo = new SiebBusinessObject(
               m_busComp.getFieldValue("Name"),
               m_busComp.getFieldValue("Id"),
               m_busComp.getFieldValue("Inactive")
             );

      // The nested lookups reopen m_busComp, so the pair queried here is released first.
      releaseSiebelBusComp();
      ArrayList bcs = getBusinessObjectCompList(bo);
      if (bcs == null) {
        releaseSiebelBusComp();
        return bo;
      }

      // Field lists are loaded for every component, even ones the caller will not use.
      for (int j=0; j < bcs.size(); j++) {
        SiebBusinessComp bc = (SiebBusinessComp) bcs.get(j);
        getBCFieldList(bc);
      }

      releaseSiebelBusComp();
      return bo;
    }

    releaseSiebelBusComp();
    return null;
  }

  /**
   * Lists business objects the same way as getBusinessServiceList, with the same repository filter
   * and an empty list when nothing matches.
   */
  public ArrayList getBusinessObjectList()
          throws SiebelException {
    getSiebelBusComp
            ("Repository Business Object",
             "Repository Business Object");

    m_busComp.activateField("Name");
    m_busComp.activateField("Id");
    m_busComp.activateField("Inactive");

    if (repositoryName != null) {
      m_busComp.setSearchSpec("Repository Name",repositoryName);
    }

    m_busComp.executeQuery(false);

    ArrayList alServices = new ArrayList(800);
    if (m_busComp.firstRecord()) {
      SiebBusinessObject bs = new SiebBusinessObject(
                                 m_busComp.getFieldValue("Name"),
                                 m_busComp.getFieldValue("Id"),
                                 m_busComp.getFieldValue("Inactive")
                               );
      alServices.add(bs);

      while (m_busComp.nextRecord()) {
        bs = new SiebBusinessObject(
                 m_busComp.getFieldValue("Name"),
                 m_busComp.getFieldValue("Id"),
                 m_busComp.getFieldValue("Inactive")
               );
        alServices.add(bs);
      }
    }

    releaseSiebelBusComp();
    return alServices;
  }

  /**
   * Releases the current object and component; any Throwable is swallowed, so this never fails,
   * including when nothing was opened or the pair was already released, and repeated calls after
   * one lookup are harmless.
   */
  private final void releaseSiebelBusComp()
          throws SiebelException {
    /*
     * release the Siebel objects so we don't get too many open
     * handles
     */
    try {
      // If releasing the object fails, the component release is skipped as well.
      m_busObject.release();
      m_busComp.release();
    }
    catch (Throwable t) {
    }
  }

  /**
   * Opens a new object and component pair into the shared fields, overwriting references to any
   * earlier pair, so each caller must release its pair before another lookup calls this again.
   * Requires a logged-in data bean.
   */
  private final void getSiebelBusComp(String BOName, String BCName)
          throws SiebelException {
    /*
     * this gets new objects on every call
     */
    m_busObject = m_dataBean.getBusObject(BOName);
    m_busComp = m_busObject.getBusComp(BCName);
  }

  /**
   * Prepares a name for a "= value" search spec. Operator characters, quotes, commas, '[' or the
   * word "null" in any case, found after the first character, cause the result to be wrapped in
   * double quotes; each quote is doubled and its presence adds an inner pair of single quotes. For
   * example "Acct (Ext)" becomes "\"Acct (Ext)\"" and "O'Neil" becomes "\"'O''Neil'\"".
   */
  public static String prepareSearchSpec(String in) {
    boolean dq = false;
    boolean sq = false;

    if (in.indexOf('=') > 0
     || in.indexOf('~') > 0
     || in.indexOf('<') > 0
     || in.indexOf('>') > 0
     || in.indexOf('(') > 0
     || in.indexOf(')') > 0
     || in.indexOf('"') > 0
     || in.indexOf('\'') > 0
     || in.indexOf(',') > 0
     || in.indexOf('[') > 0) {
      dq = true;
    }

    String tmp = in.toLowerCase();
    if (tmp.indexOf("null") > 0) {
      dq = true;
    }

    StringBuffer sb = new StringBuffer();
    // Copies every character and writes each single or double quote twice, which also forces both
    // kinds of wrapping.
    for (int i=0; i < in.length(); i++) {
      char c = in.charAt(i);
      sb.append(c);

      if (c == '"' || c == '\'') {
        sq = true;
        dq = true;
        sb.append(c);
      }
    }

    // Single quotes go on first, so double quotes end up outermost.
    if (sq) {
      sb.insert(0,'\'');
      sb.append('\'');
    }

    if (dq) {
      sb.insert(0,'"');
      sb.append('"');
    }

    return sb.toString();
  }

  /**
   * Smoke test: the constructor logs in and the adapter logs out straight away; any failure,
   * including a login error, is printed rather than thrown.
   */
  public static void main(String[] args) {
    try {
      XDSiebelAdapter adapter = new XDSiebelAdapter(
                                  "siebel://gateway.example/ENTERPRISE01/EAIObjMgr/SiebelSrv",
                                  "SADMIN",
                                  "<password>");
      adapter.logout();
    }
    catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  /**
   * Clears all session and metadata state; the no-argument constructor leaves the adapter unusable
   * until login is called.
   */
  private final void initFields() {
    BOName = null;
    BCName = null;
    m_dataBean = null;
    m_busObject = null;
    m_busComp = null;
    repositoryName= null;
  }

  public XDSiebelAdapter() {
    initFields();
  }

  /**
   * Builds an adapter and logs in at once, passing on any login failure as a plain Exception.
   */
  public XDSiebelAdapter(String connStr, String user, String pwd)
          throws Exception {
    initFields();
    login(connStr, user, pwd);
  }
}
