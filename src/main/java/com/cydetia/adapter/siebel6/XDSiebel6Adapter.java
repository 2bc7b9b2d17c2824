package com.cydetia.adapter.siebel6;

import com.cydetia.adapter.interfaces.IAdapterRunTime;
import com.cydetia.adapter.log.AdapterLog;
import com.cydetia.adapter.siebel.ISiebelAdapter;
import com.cydetia.adapter.siebel.SiebBCField;
import com.cydetia.adapter.siebel.SiebBusinessObject;
import com.cydetia.adapter.siebel.SiebBusinessService;
import com.cydetia.adapter.siebel.SiebIntegrationObject;
import com.cydetia.adapter.siebel.SiebServiceMethod;
import com.cydetia.adapter.siebel.SiebServiceMethodArg;
import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.util.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides access to the Siebel AppAPI, either through a JNI
 * wrapper or through SOAP, and exposes business objects, business services
 * and integration objects in the Repository.<br><br>
 * 
 * It receives XML requests and passes them to the AppAPI. It can pass a
 * business service request to the business service for execution, and a
 * business component request (insert, update, delete or query) to the
 * business component.
 */
public class XDSiebel6Adapter implements ISiebelAdapter, IAdapterRunTime {

    /**
     * BO view type - BusinessObject 
     */
    public static final int BO_TYPE_BUSINESS_OBJECT = 0;

    /**
     * BO view type - BusinessService
     */
    public static final int BO_TYPE_BUSINESS_SERVICE = 1;

    /**
     * BO view type - IntegrationObject
     */
    public static final int BO_TYPE_INTEGRATION_OBJECT = 2;
    
    /**
     * Application log handler
     */
    private static final AdapterLog LOG = new AdapterLog("XDSiebel6Adapter");

    //=============================================================
    // instance variables
    //=============================================================

    /**
     * Repository name
     */
    private String RepositoryName;

    /**
     * local working business object name
     */
    private String BOName;

    /**
     * local working business component name
     */
    private String BCName;

    //=============================================================
    // Life Cycle
    //=============================================================

    /**
     * This method holds the session.
     * 
     * @param connStr connection string for the Siebel server
     * @param user use name for login
     * @param pwd password for login
     * 
     * @throws Exception
     */
    public void login(String connStr, String user, String pwd) throws Exception {
        // Any connection string starting with "http", case-sensitive, selects SOAP; the repository
        // name is then "*".
        if (connStr.startsWith("http")){
            RepositoryName = "*";
            // in case it is Siebel AppAPI via SOAP
            S6ApplicationInterface appInterface = new S6ApplicationInterfaceSOAP(connStr);
            m_dataBean = new S6Application(appInterface);
        }
        else {
            /**
             * connection string format: <b>file</b>#<b>repository_name</b>
             * the repository name defaults to "*"
             */
            RepositoryName = "*";
            
            int connstrLen = connStr.length(); 
            String uafile = null;
            // Only the first '#' splits the string. Everything after it, trimmed, is the
            // repository name; for example "uagent.cfg# Siebel Repository" gives the file
            // "uagent.cfg" and the repository "Siebel Repository".
            int hashIndex = connStr.indexOf('#');
            if (hashIndex != -1){
                uafile = connStr.substring(0, hashIndex);
                String temp = connStr.substring(hashIndex + 1, connstrLen).trim();
                if (temp.length() > 0){
                    RepositoryName = temp; 
                }
            }
            else {
                uafile = connStr;
            }
            
            /**
             * intialize the JNI wrapper
             */
            S6ApplicationInterface appInterface = new S6ApplicationInterfaceJNI();
            m_dataBean = new S6Application(appInterface);
            // The file part is loaded before login, so the JNI application is set up from it
            // first.
            m_dataBean.loadObjects(uafile);
        }
        /**
         * log in to the Siebel application
         */
        m_dataBean.login(user, pwd);
    }
    
    /**
     * This method does nothing.
     */
    public void logout() {
    }

    /* (non-Javadoc)
     * @see com.cydetia.adapter.interfaces.IAdapterRunTime#initLogSystem(java.lang.String, java.lang.String, java.lang.Object, java.lang.String)
     */
    public void initLogSystem(String logSysClassName, String objClassPath,
        Object obj, String configFileName) throws Exception {
        AdapterLog.init(logSysClassName, objClassPath, obj, configFileName);
    }

    //=============================================================
    // metadata
    //=============================================================

    /* (non-Javadoc)
     * @see com.cydetia.adapter.siebel.ISiebelAdapter#getBusinessObjectList(int)
     */
    public ArrayList getBusinessObjectList(int type) throws S6Exception {
        // An unknown type returns null rather than an empty list, so callers must check for null.
        switch (type) {
            case BO_TYPE_BUSINESS_OBJECT :
                return getBusinessObjectList();
            case BO_TYPE_BUSINESS_SERVICE :
                return getBusinessServiceList();
            case BO_TYPE_INTEGRATION_OBJECT :
                return getIOList();
            default :
                return null;
        }
    }

    //=============================================================
    // compatibility for WFU
    //=============================================================

    /**
     * This method receives a request and passes the request to
     * corresponding AppAPI. It holds a session for the user.
     * 
     * @param in request
     * 
     * @return output string
     */
    public String process(String in) {
        try {
            // A request that does not parse lands in the catch below, which still returns a
            // failure element and never throws.
            Document docIn = DOMUtils.genDocument(in);
            Document docOut = DOMUtils.newDocument();
            process(docIn, docOut);
            return DOMUtils.printTree(docOut);
        }
        catch (Throwable e) {
            e.printStackTrace();
            LOG.error(new StringBuffer().append("process() - ").append(e.toString()).toString());
            // The branch is chosen by a plain text search for the service root tag anywhere after
            // the first character, not by the parsed root. For example, an input that fails to
            // parse is classified only by this substring.
            if (in.indexOf(SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT) > 0) {
                return new StringBuffer().append('<').append(
                    SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT).append(' ').
                    append(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG).
                    append("=\"").append(
                    SiebServiceMethod.BUSINESS_SERVICE_STATUS_FAILURE).
                    append("\" ").append(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG).
                    append("=\"").append(XMLUtils.encode2XML(e.toString())).append("\" />")
                    .toString();
            } else {
                return new StringBuffer().append('<').append(
                    S6BusCompImpl.BUSINESS_COMPONENT_ROOT_ELEMENT).append(' ').
                    append(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG).
                    append("=\"").append(
                    SiebServiceMethod.BUSINESS_SERVICE_STATUS_FAILURE).
                    append("\" ").append(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG).
                    append("=\"").append(XMLUtils.encode2XML(e.toString())).append("\" />")
                    .toString();
            }
        }
    }

    /**
     * Same purpose as above but in a different way. It receives a
     * parsed DOM tree and returns a parsed tree back in DOM
     * structure instead of a string.
     * 
     * @param in a DOM document as request
     * @param out a DOM document as response
     */
    public void process(Document in, Document out) {
        Element e = in.getDocumentElement();
        String command = e.getTagName();
        if (command.equalsIgnoreCase(
            SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT)) {
            // S6Exception is swallowed here. execute writes its own fault responses for the errors
            // it expects, so out may be left empty when one escapes.
            try {
                execute(in, out);
            }
            catch (S6Exception se) {
                // ignored
            }
        } else if (command.equalsIgnoreCase(
            S6BusCompImpl.BUSINESS_COMPONENT_ROOT_ELEMENT)) {
            update(in, out);
        } else {
            // An unknown root tag only logs an error. Nothing is written to out, so the string
            // form returns the printed empty document.
            LOG.error(new StringBuffer().append("process() - unknown request [").append(command).append(']').toString());
        }
    }

    /**
     * This method receives a business component request and passes it
     * to the business component. The root element carries the
     * attributes "boname", "bcname" and the action code. Insert,
     * update, delete and query actions are supported. A query without
     * requested fields returns all fields of the business component.
     * The output tree is constructed in this method.
     * 
     * @param in request in format of DOM
     * @param out results in format of DOM
     * 
     * @see S6BusCompImpl#execute(S6BusComponent, Element, Document, ArrayList)
     */
    public void update(Document in, Document out) {
        Element root = in.getDocumentElement();
        String boName = root.getAttribute("boname");
        String bcName = root.getAttribute("bcname");
        String action = root.getAttribute(
            S6BusCompImpl.BUSINESS_COMPONENT_ACTION_CODE);
        if (boName == null || boName.length() == 0) {
            S6BusCompImpl.response("Business Object name is missing", out);
        } else if (bcName == null || bcName.length() == 0) {
            S6BusCompImpl.response("Business Component name is missing", out);
        } else if (action == null || action.length() == 0) {
            S6BusCompImpl.response(new StringBuffer().append(S6BusCompImpl.BUSINESS_COMPONENT_ACTION_CODE).append(" is missing").toString(), out);
        } else {
            try {
                // The working business object and component are opened first. For a query they are
                // reopened later, because getBusinessComponent overwrites them.
                getSiebelBusComp(boName, bcName);
                if (action.equalsIgnoreCase(
                    S6BusCompImpl.BUSINESS_COMPONENT_ACTION_INSERT)
                    || action.equalsIgnoreCase(
                        S6BusCompImpl.BUSINESS_COMPONENT_ACTION_UPDATE)
                    || action.equalsIgnoreCase(
                        S6BusCompImpl.BUSINESS_COMPONENT_ACTION_DELETE)) {
                    // For these three actions, execute returns a message that is written into out
                    // as the response.
                    String tmp = S6BusCompImpl.execute(m_busComp, root,
                        action);
                    S6BusCompImpl.response(tmp, out);
                    releaseSiebelBusComp();
                } else if (action
                    .equalsIgnoreCase(
                    S6BusCompImpl.BUSINESS_COMPONENT_ACTION_QUERY)) {
                    /**
                     * if no field is specified this
                     * business component will return all fields
                     */
                    ArrayList fullFldList = null;
                    ArrayList selNameList = new ArrayList(5);
                    ArrayList selValueList = new ArrayList(5);
                    ArrayList fldNameList = new ArrayList(5);
                    ArrayList fldValueList = new ArrayList(5);
                    S6BusCompImpl.parseSelectField(root, selNameList,
                        selValueList, fldNameList, fldValueList);
                    // With no requested fields, the full field list is loaded from the cached
                    // Repository metadata.
                    if (fldNameList.size() == 0) {
                        /**
                         * get all field names on first query
                         * meta data will be cached
                         * 
                         * @see #getBCFieldList
                         */
                        S6BusCompImpl bc = getBusinessComponent(
                            boName, bcName);
                        if (bc != null) {
                            // The full field list comes from the cached component, whose fields
                            // were loaded by getBusinessObject.
                            fullFldList = bc.getReqFields(
                                S6BusCompImpl.BUSINESS_COMPONENT_FULL_FIELD);
                        } else {
                            S6BusCompImpl.response(new StringBuffer().append(
                                "can not find Business Component [").append(bcName).
                                append("] for Business Object [").append(boName).
                                append(']').toString(), out);
                            return;
                        }
                    }
                    // The working pair is reopened here, because getBusinessComponent ran
                    // Repository queries that replaced m_busComp. Without this call, execute would
                    // run against a null or wrong component.
                    getSiebelBusComp(boName, bcName);
                    String tmp = S6BusCompImpl.execute(m_busComp, root,
                        out, fullFldList);
                    // A null return means the rows were already written into out. A non-null
                    // return is a message for the response.
                    if (tmp != null) {
                        S6BusCompImpl.response(tmp, out);
                    }
                    releaseSiebelBusComp();
                } else {
                    S6BusCompImpl.response(new StringBuffer().append("action [").append(action).append("] is not supported").toString(), out);
                }
            } catch (Exception e) {
                // Any failure becomes a response carrying the exception text. The working
                // component is not released on this path.
                S6BusCompImpl.response(e.toString(), out);
            }
        }
    }

    //=============================================================
    // business service
    //=============================================================

    /**
     * This method receives an execution request of a business service.
     * <br>
     * the invoking method in this class is
     * "<b>public void execute(Document in, Document out)</b>"
     * 
     * @param in execution request in format of string
     * 
     * @return an string that is output of the method
     * 
     */
    public String execute(String in) {
        try {
            Document docIn = DOMUtils.genDocument(in);
            Document docOut = DOMUtils.newDocument();
            execute(docIn, docOut);
            return DOMUtils.printTree(docOut);
        }
        catch (Exception e) {
            // A fresh document is used so the fault does not mix with a half-built docOut.
            Document doc = DOMUtils.newDocument();
            SiebServiceMethod.buildFaultResponse(e.toString(), doc);
            return DOMUtils.printTree(doc);
        }
    }

    /**
     * This method receives XML execution request (pre-parsed DOM
     * tree) and the output is provided as a parsed DOM tree.
     * The root element carries the attributes
     * <br>"servicename" - Siebel business service name
     * <br>"methodname" - Siebel business service method name defined
     * in Siebel Repository
     * <br>and each child element carries the attributes "name" and
     * "value" of a method argument.
     * <br>The result holds one element for each output argument
     * of the method.
     * 
     * @param in execution request in format of DOM tree
     * @param out execution result in format of DOM tree
     * 
     * @exception S6Exception
     * 
     * @see #execute(String)
     */
    public void execute(Document in, Document out) throws S6Exception {
        Element root = in.getDocumentElement();
        String svcName = root.getAttribute("servicename");
        String mthName = root.getAttribute("methodname");

        if (svcName == null || svcName.length() == 0) {
            SiebServiceMethod.buildFaultResponse("Service name is missing", out);
        } else if (mthName == null || mthName.length() == 0) {
            SiebServiceMethod.buildFaultResponse("Method name is missing", out);
        } else {
            SiebServiceMethod mth = null;
            try {
                mth = getServiceMethod(svcName, mthName);
            } catch (Exception e) {
                SiebServiceMethod.buildFaultResponse(e.toString(), out);
                return;
            }
            // A null result covers both an unknown service and an unknown method name.
            if (mth == null) {
                SiebServiceMethod.buildFaultResponse(new StringBuffer().append(
                    "Method [").append(mthName).append("] for Service [").append(
                    svcName).append("] is not found").toString(), out);
            } else if (mth.getArgCount() == 0) {
                SiebServiceMethod.buildFaultResponse(new StringBuffer().append(
                    "Method [").append(mthName).append("] for Service [").append(
                    svcName).append("] is not for external use").toString(), out);
            } else {
                /**
                 * Piece and parse input
                 * 
                 * These getAttribute returns "" and never return null!
                 */
                ArrayList args = mth.getArgs();
                Node param = root.getFirstChild();
                S6PropertySet ps = m_dataBean.newPropertySet();
                S6PropertySet psOut = m_dataBean.newPropertySet();
                // The loop stops at the first bad argument, and execution never starts. Arguments
                // missing from the request are not checked.
                for (; param != null; param = param.getNextSibling()) {
                    /**
                     * text nodes are ignored here such "\n"
                     */
                    if (param instanceof Element) {
                        Element tmp = (Element) param;
                        String argName = tmp.getAttribute("name");
                        String value = tmp.getAttribute("value");
                        // A DOM getAttribute returns "" for an absent attribute, so a missing
                        // value is sent as an empty string.
                        if (value == null){
                            value =""; 
                        }
                        /**
                         * compare the names with the method argument
                         * add parameters to the property set
                         */
                        SiebServiceMethodArg arg = mth.getArg(argName);
                        if (arg == null) {
                            SiebServiceMethod.buildFaultResponse(
                                new StringBuffer().append("Argument [").append(
                                argName).append(
                                "] is not used for Method [").append(
                                mthName).append("] in Service [").append(
                                svcName).append(']').toString(), out);
                            return;
                        }
                        /**
                         * store the value according to the storage type
                         * of the argument in the Repository
                         */
                        String dsType = arg.getStorageType();
                        // Storage types are compared case-sensitively. "Value" and "Type" each
                        // hold one value per set, so a second argument with the same type
                        // overwrites the first.
                        if (dsType.equals("Value"))
                            ps.setValue(value);
                        else if (dsType.equals("Property"))
                            ps.setProperty(argName, value);
                        else if (dsType.equals("Type"))
                            ps.setType(value);
                        else if (dsType.equals("Hierarchy")) {
                            SiebServiceMethod.buildFaultResponse(
                                new StringBuffer().append("Storage Type [").append(
                                dsType).append("] is not supported yet.").
                                toString(), out);
                            return;
                        } else {
                            SiebServiceMethod.buildFaultResponse(
                                new StringBuffer().append("Storage Type [").append(
                                dsType).append("] is unknown.").toString(), out);
                            return;
                        }
                    }
                }

                /**
                 * at this stage the request is already in the
                 * property set
                 */
                try {
                    /**
                     * invoke the method
                     */
                    S6Service ss = m_dataBean.getService(svcName);
                    // The property sets are filled before the call, and psOut is read only after
                    // it returns.
                    ss.invokeMethod(mthName, ps, psOut);
                    ss = null;
                    /**
                     * at this stage the result is in the property set
                     * and then parse the output into out tree
                     */
                    fromPropertySet(psOut, args, out);
                    // This clears any working component the metadata lookups left set.
                    releaseSiebelBusComp();
                } catch (S6Exception e) {
                    SiebServiceMethod.buildFaultResponse(e.toString(), out);
                }
            }
        }
    }

    /**
     * This method reads and copies property and value pairs from a
     * PropertySet (which holds the outputs of a Business Service
     * method call) to a Document with Element object. The output
     * arguments in the ArrayList object give the order of the
     * outputs.
     * 
     * @param ps PropertySet object that holds output data table
     * @param argus ArrayList object that holds the Business Service
     * method arguments
     * @param doc Document object that to hold the output data as a
     * Element object
     * @return root Element object after fill-in output data
     */
    private final Element fromPropertySet(S6PropertySet ps, ArrayList argus, 
                                           Document doc) throws S6Exception{
        Element root = doc.createElement(
            SiebServiceMethod.BUSINESS_SERVICE_ROOT_ELEMENT);
        Attr attr1 = doc.createAttribute(
            SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG);
        attr1.setValue(SiebServiceMethod.BUSINESS_SERVICE_STATUS_SUCCESS);
        Attr attr2 = doc.createAttribute(
            SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG);
        attr2.setValue("");
        root.setAttributeNode(attr1);
        root.setAttributeNode(attr2);
        
        // Output elements follow the Repository argument order, not the order the service returned
        // them in.
        for (int m = 0; m < argus.size(); m++){
            SiebServiceMethodArg arg = (SiebServiceMethodArg)argus.get(m);
            if (arg.isOutput()){
                /**
                 * from the order of our output copies the properties
                 * in that order into the doc out
                 */
                String dsType = arg.getStorageType();
                String argName = arg.getName();
                // The "<value>" name is renamed to "Value" before use. Both the output name
                // attribute and the Property lookup see the new name.
                if (argName.equalsIgnoreCase("<value>")){
                    argName = "Value";
                }
                Element child = doc.createElement(
                    SiebServiceMethod.BUSINESS_SERVICE_RESULTSET_TAG);
                child.setAttribute("name", argName);
                String dataType = arg.getDataType();
                String tmp = null;
                // An unknown storage type leaves tmp null, which produces an empty value rather
                // than an error.
                if (dsType.equals("Value")) {
                    tmp = ps.getValue();
                } else if (dsType.equals("Property")) {
                    tmp = ps.getProperty(argName);
                } else if (dsType.equals("Type")) {
                    tmp = ps.getType();
                } else if (dsType.equals("Hierarchy")) {
                    throw new S6Exception(
                        new StringBuffer().append("Storage Type [").append(
                        dsType).append("] is not supported yet.").toString());
                }
    
                // Only "int" values are trimmed. For example, " 42 " becomes "42", while string
                // values keep their padding.
                if (dataType.equalsIgnoreCase("int")) {
                    /**
                     * remove padding spaces from "int" values
                     */
                    if (tmp != null){ 
                        tmp = tmp.trim();
                    }
                }
                /**
                 * set zero length text (attribute value) for null
                 * result
                 */
                if (tmp == null){
                    tmp = "";
                }
                /**
                 * set value to the attribute named "value"
                 */
                child.setAttribute("value", tmp);
                root.appendChild(child);
            }
        }
        // The root is attached after all children are built. If Hierarchy throws above, out stays
        // empty and the caller writes a fault instead.
        doc.appendChild(root);
        return root;
    }

    /**
     * This method returns a list of business service method argument objects
     * 
     * @param mth business service method
     * @return ArrayList object that holds a SiebServiceMethodArg.class objects
     */
    public ArrayList getServiceMethodArgList(SiebServiceMethod mth) throws S6Exception {
        // A non-null cached list is returned without a query. An empty result leaves the cache
        // null, so a method with no arguments is queried again on every call.
        ArrayList tmp = mth.getArgs();
        if (tmp != null){
            return tmp;
        }
        getSiebelBusComp("Repository Business Service", 
            "Repository Business Service Method Arg");
        m_busComp.activateField("Name");
        m_busComp.activateField("Parent Id");
        m_busComp.activateField("Data Type");
        m_busComp.activateField("Storage Type");
        m_busComp.activateField("Type");
        m_busComp.activateField("Optional");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Hidden");
        m_busComp.setSearchSpec("Parent Id",
                new StringBuffer().append("= ").append(mth.getID()).toString());
        m_busComp.executeQuery(false);
        ArrayList alArgs = null;
        if (m_busComp.firstRecord()) {
            alArgs = new ArrayList(10);
            SiebServiceMethodArg arg =
                new SiebServiceMethodArg(
                    m_busComp.getFieldValue("Name"),
                    m_busComp.getFieldValue("Data Type"),
                    m_busComp.getFieldValue("Storage Type"),
                    m_busComp.getFieldValue("Type"),
                    m_busComp.getFieldValue("Hidden"),
                    m_busComp.getFieldValue("Inactive"),
                    m_busComp.getFieldValue("Optional"));

            alArgs.add(arg);
            while (m_busComp.nextRecord()) {
                arg =
                    new SiebServiceMethodArg(
                        m_busComp.getFieldValue("Name"),
                        m_busComp.getFieldValue("Data Type"),
                        m_busComp.getFieldValue("Storage Type"),
                        m_busComp.getFieldValue("Type"),
                        m_busComp.getFieldValue("Hidden"),
                        m_busComp.getFieldValue("Inactive"),
                        m_busComp.getFieldValue("Optional"));
                alArgs.add(arg);
            }
            // The cache is set only when at least one record exists. A null return means the
            // method has no arguments in the Repository.
            mth.setArgs(alArgs);
        }
        releaseSiebelBusComp();
        return alArgs;
    }
    
    /**
     * This method returns a list of Java objects for business service methods.
     *
     * @param bs business service
     * @return     a SiebServiceMethod collection
     */
    public ArrayList getServiceMethodList(SiebBusinessService bs) throws S6Exception {
        ArrayList tmp = bs.getMethods();
        if (tmp != null){
            return tmp;
        }
        getSiebelBusComp("Repository Business Service", "Repository Business Service Method");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Hidden");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Parent Id");
        m_busComp.setSearchSpec("Parent Id", new StringBuffer().append("= ").append(bs.getID()).toString());
        m_busComp.executeQuery(false);
        ArrayList alMethods = null; 
        if (m_busComp.firstRecord()){
            alMethods = new ArrayList(5);
            SiebServiceMethod mth = new SiebServiceMethod(
                bs.getName(),
                m_busComp.getFieldValue("Name"),
                m_busComp.getFieldValue("Id"),
                m_busComp.getFieldValue("Hidden"),
                m_busComp.getFieldValue("Inactive"));
            alMethods.add(mth);
            while (m_busComp.nextRecord()){
                mth = new SiebServiceMethod(
                    bs.getName(),
                    m_busComp.getFieldValue("Name"),
                    m_busComp.getFieldValue("Id"),
                    m_busComp.getFieldValue("Hidden"),
                    m_busComp.getFieldValue("Inactive"));
                alMethods.add(mth);
            }
        }
        // Unlike the argument list, the method list is stored even when it is null. Later calls
        // still re-query, because the cache check only accepts non-null.
        bs.setMethods(alMethods);
        releaseSiebelBusComp();
        return alMethods;
    }
    
    /**
     * This method returns a list of Java objects for all business services
     * in the repository.
     * 
     * @return     a SiebBusinessService collection
     */
    public ArrayList getBusinessServiceList() throws S6Exception {
        getSiebelBusComp("Repository Business Service", "Repository Business Service");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Hidden");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Repository Name");
        m_busComp.setSearchSpec("Repository Name", prepareSearchSpec(RepositoryName));
        m_busComp.executeQuery(false);
        ArrayList alServices = new ArrayList();
        if (m_busComp.firstRecord()) {
            SiebBusinessService bs =
                new SiebBusinessService(
                    m_busComp.getFieldValue("Name"),
                    m_busComp.getFieldValue("Id"),
                    m_busComp.getFieldValue("Hidden"),
                    m_busComp.getFieldValue("Inactive"));
            alServices.add(bs);

            while (m_busComp.nextRecord()) {
                bs =
                    new SiebBusinessService(
                        m_busComp.getFieldValue("Name"),
                        m_busComp.getFieldValue("Id"),
                        m_busComp.getFieldValue("Hidden"),
                        m_busComp.getFieldValue("Inactive"));
                alServices.add(bs);
            }
        }
        releaseSiebelBusComp();
        return alServices;
    }
    
    /**
     * This method returns the Java object for a business service method.
     * 
     * @param svcName service name to be search
     * @param mthName method name to be search
     * @return the method, or null if it is not found
     */
    public SiebServiceMethod getServiceMethod(String svcName, String mthName) throws S6Exception {
        SiebBusinessService bs = (SiebBusinessService)getBusinessService(svcName);
        if (bs == null) {
            return null;
        }
        ArrayList mths = bs.getMethods();
        if (mths == null) {
            return null;
        }
        SiebServiceMethod mth = null;
        for (int j = 0; j < mths.size(); j++){
            mth = (SiebServiceMethod)mths.get(j);
            if (mthName.equals(mth.getName())) {
                return mth;
            }
        }
        return null;
    }

    /**
     * This method returns a Java object for business service and its methods
     */
    public Object getBusinessService(String svcName) throws S6Exception {
        getSiebelBusComp("Repository Business Service", "Repository Business Service");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Hidden");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Repository Name");
        m_busComp.setSearchSpec("Repository Name", prepareSearchSpec(RepositoryName));
        // The "= " prefix makes this an exact-match search. The name is quoted by
        // prepareSearchSpec when it holds special characters.
        m_busComp.setSearchSpec("Name", new StringBuffer().append("= ").append(prepareSearchSpec(svcName)).toString());
        m_busComp.executeQuery(false);
        SiebBusinessService bs = null; 
        if (m_busComp.firstRecord()){
            // The fields of the current record are read before getServiceMethodList runs, because
            // that call replaces m_busComp with another query. Only the first matching record is
            // used.
            bs = new SiebBusinessService(
                m_busComp.getFieldValue("Name"),
                m_busComp.getFieldValue("Id"),
                m_busComp.getFieldValue("Hidden"),
                m_busComp.getFieldValue("Inactive"));
            // This fills bs with its methods, and each method with its arguments below, so
            // getServiceMethod can search them without another query.
            ArrayList mths = getServiceMethodList(bs);
            if (mths == null){
                releaseSiebelBusComp();
                return bs;
            }
            SiebServiceMethod mth = null;
            for (int j = 0; j < mths.size(); j++){
                mth = (SiebServiceMethod)mths.get(j);
                getServiceMethodArgList(mth);
            }
            releaseSiebelBusComp();
        }
        else {
            /**
             * service name should be found but if it is not in the
             * repository null is returned 
             */
            releaseSiebelBusComp();
            return null;
        }
        return bs;
    }
    
    /**
     * This method is to get Siebel integration object list 
     * 
     * @return ArrayList that holds a collection of SiebIntegrationObject objects
     */
    public ArrayList getIOList() throws S6Exception {
        getSiebelBusComp("Repository Integration Object", "Repository Integration Object");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Repository Name");
        m_busComp.setSearchSpec("Repository Name", prepareSearchSpec(RepositoryName));
        m_busComp.activateField("Inactive");
        m_busComp.executeQuery(false);
        ArrayList alServices = new ArrayList();
        if (m_busComp.firstRecord()) {
            SiebIntegrationObject io =
                new SiebIntegrationObject(
                    m_busComp.getFieldValue("Name"),
                    m_busComp.getFieldValue("Id"),
                    m_busComp.getFieldValue("Inactive"));
            alServices.add(io);

            while (m_busComp.nextRecord()) {
                io =
                    new SiebIntegrationObject(
                        m_busComp.getFieldValue("Name"),
                        m_busComp.getFieldValue("Id"),
                        m_busComp.getFieldValue("Inactive"));
                alServices.add(io);
            }
        }
        releaseSiebelBusComp();
        return alServices;
    }
    
    /**
     * This method returns a list of business component field objects ArrayList
     * 
     * @param bc business component for query
     * @return ArrayList that holds the collection of fields in that business
     * component, or null if the business component is not found
     */
    public ArrayList getBCFieldList(S6BusCompImpl bc) throws S6Exception {
        // A cached field list skips the Repository queries. It is filled on the first lookup of a
        // business component and reused by later queries that request all fields.
        ArrayList tmp = bc.getFields();
        if (tmp != null){
            return tmp;
        }
        // The component ID is looked up by name only, with no repository filter. The first
        // matching record wins, so duplicate names across repositories resolve to whichever comes
        // first.
        String parentID = getBusinessCompID(bc.getName());
        if (parentID == null) {
            return null;
        }
        // The ID must be set before the field query, because the search spec below reads it back
        // from bc.
        bc.setID(parentID);
        getSiebelBusComp("Repository Business Component", "Repository Field");
        m_busComp.activateField("Name");
        m_busComp.activateField("Required");
        m_busComp.activateField("Type");
        m_busComp.activateField("Parent Id");
        m_busComp.activateField("Read Only");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Hidden");
        m_busComp.activateField("Multi Valued");
        m_busComp.setSearchSpec("Parent Id",
                new StringBuffer().append("= ").append(bc.getID()).toString());
        m_busComp.executeQuery(false);
        ArrayList flds = null;
        if (m_busComp.firstRecord()) {
            flds = new ArrayList(20);
            SiebBCField fld =
                new SiebBCField(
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
                fld =
                    new SiebBCField(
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
     * This method returns business component ID 
     * 
     * @param compName business component name
     * @return String text of that ID
     */
    private final String getBusinessCompID(String compName) throws S6Exception {
        getSiebelBusComp("Repository Business Component", "Repository Business Component");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.setSearchSpec("Name", new StringBuffer().append("= ").append(prepareSearchSpec(compName)).toString());
        m_busComp.executeQuery(false);
        String id = null;
        if (m_busComp.firstRecord()) {
            id = m_busComp.getFieldValue("Id");
        }
        releaseSiebelBusComp();
        return id;
    }
    
    /**
     * This method returns a list of business components for that BO.
     *
     * @param bo business object
     * @return ArrayList object that holds S6BusCompImpl objects
     */
    public ArrayList getBusinessObjectCompList(SiebBusinessObject bo) throws S6Exception {
        ArrayList tmp = bo.getBusinessComponents();
        if (tmp != null){
            return tmp;
        }
        getSiebelBusComp("Repository Business Object", "Repository Business Object Component");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Parent Id");
        m_busComp.setSearchSpec("Parent Id", new StringBuffer().append("= ").append(bo.getID()).toString());
        m_busComp.executeQuery(false);
        ArrayList bcs = null;
        if (m_busComp.firstRecord()) {
            bcs = new ArrayList(10);
            S6BusCompImpl bc = new S6BusCompImpl(
                bo.getName(),
                m_busComp.getFieldValue("Name"),
                m_busComp.getFieldValue("Id"),
                m_busComp.getFieldValue("Inactive"));
            bcs.add(bc);
            while (m_busComp.nextRecord()) {
                bc =
                    new S6BusCompImpl(
                        bo.getName(),
                        m_busComp.getFieldValue("Name"),
                        m_busComp.getFieldValue("Id"),
                        m_busComp.getFieldValue("Inactive"));
                bcs.add(bc);
            }
            bo.setBusinessComponents(bcs);
        }
        releaseSiebelBusComp();
        return bcs;
    }

    public S6BusCompImpl getBusinessComponent(String boName, String bcName) throws S6Exception {
        // A business object that is not found, or has no components, gives null.
        SiebBusinessObject bo = (SiebBusinessObject)getBusinessObject(boName);
        ArrayList bcs = bo == null ? null : bo.getBusinessComponents();
        if (bcs == null) {
            return null;
        }
        S6BusCompImpl bc = null;
        for (int j = 0; j < bcs.size(); j++){
            bc = (S6BusCompImpl)bcs.get(j);
            // The match is case-sensitive, unlike the action and root-tag checks, which ignore
            // case.
            if (bcName.equals(bc.getName())) {
                return bc;
            }
        }
        return null;
    }

    /**
     * This method returns a BO object with its business components
     * and their fields.
     *
     * @param boName  Business object name
     * @return SiebBusinessObject object, or null if it is not found
     */
    public Object getBusinessObject(String boName) throws S6Exception {
        getSiebelBusComp("Repository Business Object", "Repository Business Object");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Repository Name");
        m_busComp.setSearchSpec("Repository Name", prepareSearchSpec(RepositoryName));
        m_busComp.setSearchSpec("Name", new StringBuffer().append("= ").append(prepareSearchSpec(boName)).toString());
        m_busComp.executeQuery(false);
        SiebBusinessObject bo = null;
        if (m_busComp.firstRecord()) {
            // The current record is read before getBusinessObjectCompList runs, because that call
            // and getBCFieldList reuse m_busComp.
            bo = new SiebBusinessObject(
                m_busComp.getFieldValue("Name"),
                m_busComp.getFieldValue("Id"),
                m_busComp.getFieldValue("Inactive"));
            // The components and their fields are loaded here, so getBusinessComponent can scan
            // the cached list.
            ArrayList bcs = getBusinessObjectCompList(bo);
            if (bcs == null){
                releaseSiebelBusComp();
                return bo;
            }
            S6BusCompImpl bc = null;
            for (int j = 0; j < bcs.size(); j++){
                bc = (S6BusCompImpl)bcs.get(j);
                getBCFieldList(bc);
            }
            releaseSiebelBusComp();
        }
        else {
            /**
             * business object name should be found but if it is not
             * in the repository null is returned 
             */
            releaseSiebelBusComp();
            return null;
        }
        return bo;
    }

    /**
     * This method gets the Siebel Business objects in the repository.
     *  
     * @return ArrayList that holds a collection of SiebBusinessObject objects
     */
    public ArrayList getBusinessObjectList() throws S6Exception {
        getSiebelBusComp("Repository Business Object", "Repository Business Object");
        m_busComp.activateField("Name");
        m_busComp.activateField("Id");
        m_busComp.activateField("Inactive");
        m_busComp.activateField("Repository Name");
        m_busComp.setSearchSpec("Repository Name", prepareSearchSpec(RepositoryName));
        m_busComp.executeQuery(false);
        ArrayList alServices = new ArrayList();
        if (m_busComp.firstRecord()) {
            SiebBusinessObject bs =
                new SiebBusinessObject(
                    m_busComp.getFieldValue("Name"),
                    m_busComp.getFieldValue("Id"),
                    m_busComp.getFieldValue("Inactive"));
            alServices.add(bs);

            while (m_busComp.nextRecord()) {
                bs =
                    new SiebBusinessObject(
                        m_busComp.getFieldValue("Name"),
                        m_busComp.getFieldValue("Id"),
                        m_busComp.getFieldValue("Inactive"));
                alServices.add(bs);
            }
        }
        releaseSiebelBusComp();
        return alServices;
    }
    
    /**
     * This method clears the working business object and business
     * component references. It is used after queries and operations.
     */
    private final void releaseSiebelBusComp() throws S6Exception {
        // This only drops the references. The next getSiebelBusComp call replaces both fields, so
        // any method that queries must finish reading m_busComp before it calls another metadata
        // method that calls getSiebelBusComp.
        m_busObject = null;
        m_busComp = null;
    }

    /**
     * This method is to set a Siebel business object and a business 
     * component to a working status. Most methods in this class uses 
     * object instances from here. The state of instances has to be 
     * managed in each method and released by 
     * "<b>releaseSiebelBusComp()</b>" in the end of each method.
     */
    private final void getSiebelBusComp(String BOName, String BCName) throws S6Exception {
        // This overwrites the shared working pair without saving it. Nested calls such as
        // getBusinessService -> getServiceMethodList clobber the caller's m_busComp, which is why
        // callers read their record before recursing.
        m_busObject = m_dataBean.getBusObject(BOName);
        // The business component is looked up inside the business object just obtained, so the
        // object must be fetched first.
        m_busComp = m_dataBean.getBusComponent(m_busObject, BCName);
    }

    /**
     * This method is to set apostrophe or quotation double marks to input 
     * search spec or search field values when special chars are in the 
     * specification or value.
     * 
     * @param in input text for adding double quotation marks to.
     * @return text by adding apostrophe or quotation double marks around.
     */
    public static String prepareSearchSpec(String in) {
        // dq wraps the result in double quotes and sq wraps it in single quotes. When both are set
        // the single quotes go inside, so "a'b" becomes "'a''b'" with double quotes outside.
        boolean dq = false;
        boolean sq = false;
        // The special characters are only detected at index 1 or later, because indexOf(...) > 0
        // ignores a match at position 0. A value like "=abc" gets no quoting from this test.
        if (in.indexOf('=') > 0 || in.indexOf('~') > 0 || in.indexOf('<') > 0
            || in.indexOf('>') > 0 || in.indexOf('(') > 0 || in.indexOf(')') > 0
            || in.indexOf('"') > 0 || in.indexOf('\'') > 0 || in.indexOf(',') > 0
            || in.indexOf('[') > 0) {
            dq = true;
        }

        String tmp = in.toLowerCase();
        // The word "null" anywhere after the first character, in any letter case, forces double
        // quotes. This keeps a value such as "Anull" from being read as a null keyword.
        if (tmp.indexOf("null") > 0) {
            dq = true;
        }
        StringBuffer sb = new StringBuffer();
        char c = (char)0;
        // On an empty input the loop does not run and no flag is set, so the empty string is
        // returned unchanged.
        for (int i = 0; i < in.length(); i++){
            sb.append((c = in.charAt(i)));
            // Every quote character, single or double, is doubled as it is copied. Any quote
            // therefore sets both wrappers, even one at position 0 that the first test ignores.
            if (c == '"' || c == '\'') {
                sq = true;
                dq = true;
                sb.append(c);
            }
        }
        // The single quotes are inserted before the double quotes, so the double quotes always end
        // up outermost.
        if (sq) {
            sb.insert(0, '\'');
            sb.append('\'');
        }
        if (dq) {
            sb.insert(0, '"');
            sb.append('"');
        }
        return sb.toString();
    }

    public static void main(String[] args){
        // The "#" with nothing after it keeps the default repository "*".
        String conf = "c:\\sea\\client\\bin\\uagent.cfg#";
        String uname = "SADMIN";
        String pwd = "<password>";
        /**
         * test new
         */
        try {
            new  XDSiebel6Adapter(conf, uname, pwd);
        }
        catch (Exception e){
            System.out.println("Exception thrown when creating new");
        }
    }

    //=============================================================
    // constructor
    //=============================================================

    /**
     * This method resets local states to the object for a new Siebel session.
     */
    private final void resetState() {
        // Every session field is cleared, so a new login starts from no repository, no application
        // and no working component.
        this.RepositoryName = null;
        this.BOName = null;
        this.BCName = null;
        this.m_dataBean = null;
        this.m_busObject = null;
        this.m_busComp = null;
    }

    /**
     * This method creates an XDSiebel6Adapter instance without logging in.
     */
    public XDSiebel6Adapter() {
        resetState();
    }

    /**
     * This method creates an XDSiebel6Adapter instance with inputs of 
     * connection string, user name, and password
     * 
     * @param connStr server connection string.
     * @param user user name to login Siebel Server
     * @param pwd password to login Siebel Server
     * @see #login(String, String, String)
     */
    public XDSiebel6Adapter(String connStr, String user, String pwd) throws Exception {
        resetState();
        // The constructor throws if login fails, so no half-connected instance is returned.
        login(connStr, user, pwd);
    }

    //=============================================================
    // Private Resources
    //=============================================================

    /**
     * The object that connects to Siebel server
     */
    private S6Application m_dataBean;
    
    //=============================================================
    // JNI call resources
    //=============================================================

    /**
     * The object that manipulates bus object object
     */
    private S6BusObject m_busObject;

    /**
     * The object that manipulates business component
     */
    private S6BusComponent m_busComp;

}
