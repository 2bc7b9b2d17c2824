/*
 * Bridges XML requests to component interfaces on a remote session: login opens an ISession and
 * keeps the credentials so getSession and getComponentInterface can reconnect later. A request
 * string is parsed into a DOM; if the first child's local name starts with "component." it goes to
 * PSoftRPCHandler, otherwise process(Document, Document) reads a component element, sets its key
 * properties by reflection, runs get, create or a find, and then either writes the properties into
 * a result element or applies row elements and saves. Errors are drained from the session's
 * message collection by getErrorMessage and written as a PS8 error element, and buildError and the
 * catch blocks of both process(String...) methods reset the session, which also drops the cached
 * ci. Reflection lookups go through a shared, synchronized method cache that logout clears, and
 * class objects are loaded lazily into static fields. The listing helpers search message and
 * component names once per digit and letter.
 */
package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfo;
import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfoCollection;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributesCollection;
import PeopleSoft.Generated.CompIntfc.IIwyCiMessages;
import PeopleSoft.Generated.CompIntfc.IIwyCiMessagesCollection;
import PeopleSoft.Generated.CompIntfc.IIwyCiMessagesIwyPsmsgfldVw;
import PeopleSoft.Generated.CompIntfc.IIwyCiMessagesIwyPsmsgfldVwCollection;

import com.cydetia.adapter.interfaces.IAdapterRunTime;
import com.cydetia.adapter.log.AdapterLog;
import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.util.XMLUtils;
import com.cydetia.adapters.util.context.ContextImpl;
import com.cydetia.common.IContext;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psft.pt8.joa.API;
import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;

/**
 * This class is the main adapter class, it is responsible for login/unlogin; get
 * business object information and interactions with DrariRex servers.
 */
public class PSoftAdapter implements IAdapterRunTime, IPSoftAdapter {
    /**
     * Seeds for the name searches in getMessageList and getBusinessObjectList: ten digits then 26
     * letters, so each listing issues 36 find calls, one per character, in this order.
     */
    private static final char[] characters = new char[] {
        // 0 - 9 
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',   
        //A - Z
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H','I','J','K', 'L', 'M','N', 'O', 
        'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    /**
	 * The integer that represents a Component Interface (a.k.a. Business Object)
	 */
    public static final int CI_BROWSE = 0;
	
    /**
	 * The integer that indicates a business object is EDI Interactive Message
	 */
    public static final int CI_MESSAGE = 1;

    /**
     * The QNX XML root element (Document Element)
     */
    public static final String PS8_ROOT_ELEMENT = "PS8";

    /**
     * The Response XML root element 
     */
    public static final String PS8_RESPONSE_ROOT_ELEMENT = "PS8";

    /**
     * The error element
     */
    public static final String PS8_ERROR_ELEMENT = "error";

    /**
     * The AdapterLog system
     */
    private final static AdapterLog LOG =
        new AdapterLog("PSoftAdapter");

	/**
	 * Try to cache method signatures and save a few milliseconds
	 * Hopefully.
	 */
	private static HashMap mthHash = new HashMap(200);
        
    /**
     * All DrariRex Classes stuff
     */	
    private ISession oSession;
    /**
     * The credentials and connection string are kept after login because getSession and
     * getComponentInterface reconnect with them; they stay null for an adapter built with the
     * no-argument constructor.
     */
    private String userid;
    private String pwd;
    private String connString;

    /**
     * The componnet interface object
     */
    private PSoftCompIntfc ci;
	
    /**
     * The running context instance
     */
    private IContext context;

    /**
     * Cached class objects, loaded on first use
     */
    static Class msgFieldClass;
    /**
     * Holds PSoftAdapter's own Class, which both process(String...) methods lock on while parsing,
     * so parses across all instances run one at a time.
     */
    static Class adapterClass;
    static Class stringClass;
    static Class objectClass;
    static Class floatClass;
    static Class bigDecimalClass;

   /**
     * Populate Session object
     * @exception Exception  Login exception
     */
     public void login(String connString, String user, String pwd)
        throws Exception
     {
		// Credentials are stored before connecting, so they are kept even if the connect fails and
		// a later getSession retries with them.
		this.userid = user;
		this.pwd    = pwd;
		this.connString = connString;

        // Any session already held in oSession is replaced here; only logout, getSession and
        // getComponentInterface call disconnect.
        oSession = API.createSession();
        if (oSession == null) 
		throw new Exception("Error Logon to DrariRex System");
        // A null session and a false connect raise the same generic exception, so callers cannot
        // tell the two apart; session messages are not read here.
        boolean ok = oSession.connect(1, connString, user, pwd, null);
        if (ok == false) 
		throw new Exception("Error Logon to DrariRex System");
     }

     /**
      * Unlogin from DrariRex servers
      */
     public void logout()
     {
           // Disconnects only when a session exists, so logout on an adapter that never logged in
           // just clears the cache.
           if (oSession != null)
		oSession.disconnect();
           // The method cache is static and shared by all adapters, so logging out one adapter
           // empties it for the others too; entries are simply resolved again on next use.
           synchronized (mthHash) {
               mthHash.clear();
           }
     }

    /**
     * Initialize the adapter log system.
     *
     * @param         logsClass  String  The full path of the log sys class
     * @param         cPath      String  The class path of the object
     * @param         pfw        Object  Adapter Framework
     * @param         config     String  Adapter Configuration File in XML
     * @return        void       (nothing)
     * @exception     Exception  unable to init log system
     */
    public void initLogSystem(
        String logsClass,
        String cPath,
        Object pfw,
        String config)
        throws Exception
    {
        // Log setup is static in AdapterLog, so calling this on any instance configures logging
        // for all of them.
        AdapterLog.init(logsClass, cPath, pfw, config);
    }

    /**
     * build an error response
     *
     * @param     error   String  The exception toString()
     * @param     nsPrefix String The namespace prefix
     * @param     nsURI   String  The namespace URI
     * @return    String  The error response in String
     */
    private final String buildErrorResponse(
        String error,
        String nsPrefix,
        String nsURI)
    {
        // Builds the error XML as text rather than through a DOM, so it still works when parsing
        // the request failed and no document exists.
        StringBuffer sb = 
            new StringBuffer(512);

        // With both a prefix and a URI, prefix "ns" and URI "urn:x" give <ns:PS8
        // xmlns:ns="urn:x"><error>msg</error></ns:PS8>, the error element left unqualified.
        if ((nsPrefix != null) && (nsURI != null)) 
        {
              sb.append("<")
                .append(nsPrefix)
                .append(":")
                .append(PS8_RESPONSE_ROOT_ELEMENT)
                .append(" ")
                .append("xmlns")
                .append(":")
                .append(nsPrefix)
                .append("=")
                .append("\"")
                .append(nsURI)
                .append("\"")
                .append(">")
                .append("<")
                .append(PS8_ERROR_ELEMENT)
                .append(">")
                .append(XMLUtils.encode2XML(error))
                .append("<")
                .append("/")
                .append(PS8_ERROR_ELEMENT)
                .append(">")
                .append("<")
                .append("/")
                .append(nsPrefix)
                .append(":")
                .append(PS8_RESPONSE_ROOT_ELEMENT)
                .append(">");
        } 
        else if ((nsPrefix == null) && (nsURI != null))
        {
              // Without a prefix the root declares the default namespace, and xmlns="" on the
              // error element keeps it out of that namespace, matching how buildError and
              // process(Document, Document) treat child elements.
              sb.append("<")
                .append(PS8_RESPONSE_ROOT_ELEMENT)
                .append(" ")
                .append("xmlns")
                .append("=")
                .append("\"")
                .append(nsURI)
                .append("\"")
                .append(">")
                .append("<")
                .append(PS8_ERROR_ELEMENT)
                .append(" ")
                .append("xmlns")
                .append("=")
                .append("\"")
                .append("\"")
                .append(">")
                .append(XMLUtils.encode2XML(error))
                .append("<")
                .append("/")
                .append(PS8_ERROR_ELEMENT)
                .append(">")
                .append("<")
                .append("/")
                .append(PS8_RESPONSE_ROOT_ELEMENT)
                .append(">");
        }
        else 
        {
              // Reached whenever nsURI is null, whatever the prefix is, so a prefix without a URI
              // produces plain <PS8><error>msg</error></PS8> with no namespace declaration.
              sb.append("<")
                .append(PS8_RESPONSE_ROOT_ELEMENT)
                .append(">")
                .append("<")
                .append(PS8_ERROR_ELEMENT)
                .append(">")
                .append(XMLUtils.encode2XML(error))
                .append("<")
                .append("/")
                .append(PS8_ERROR_ELEMENT)
                .append(">")
                .append("<")
                .append("/")
                .append(PS8_RESPONSE_ROOT_ELEMENT)
                .append(">");
        }

        return sb.toString().trim();
    }

    /**
     * Get Business object list
     * @param type  int  The integer represent the type of business
     *                   object: Component Interface type: CI_BROWSE;
     *                   Messages type: CI_MESSAGE
     * @return ArrayList Names of business object
     * @exception Exception  Connection problems
     */
    public ArrayList getBusinessObjectList(int type)
       throws Exception
    {
         // Dispatches on the type code: CI_BROWSE lists component names, CI_MESSAGE lists message
         // names in name.version form, and any other value returns null rather than throwing, so
         // callers must check for null.
         if (type == CI_BROWSE) return getBusinessObjectList();
         if (type == CI_MESSAGE) return getMessageList();
         return null;
    }

    /**
     * Return a PSoftMessage object with all information inside.
     *
     * @param msgName String Message name in "msgName.version" format.
     * @throws Exception exception
     *
     * @return PSoftMessage
     *
     */
    public PSoftMessage getMessage(String msgName)
	throws Exception
    {
        // The message's details are read through the IWY_CI_MESSAGES component interface; the cast
        // assumes getCompIntfc returns that generated type, and a null result fails at setMsgname
        // with a NullPointerException.
        IIwyCiMessages obj = (IIwyCiMessages)oSession.getCompIntfc("IWY_CI_MESSAGES");
        String msg1, ver;
        // The name is split at the first dot: "ABC.2" gives msg1 "ABC" and ver "2"; a name with no
        // dot makes idx -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
        int idx = msgName.indexOf(".");

        msg1 = msgName.substring(0, idx);
        ver = msgName.substring(idx + 1);

        obj.setMsgname(msg1);
        obj.setApmsgver(ver);

        // get loads the message identified by the two keys; on failure any session messages become
        // the exception text, otherwise the fixed fallback text is used.
        boolean ok = obj.get();
        if (ok == false) throw new Exception(getErrorMessage("Error getting IWY_CI_MESSAGES component"));

        // get IwyPsmsgfldVw collection object
        IIwyCiMessagesIwyPsmsgfldVwCollection fldCol = obj.getIwyPsmsgfldVw();
        // One PSoftMsgField is built per row of the field view, in the collection's order.
        long fldCount = fldCol.getCount();
        ArrayList fldList = new ArrayList();
        String parentName, recName, fieldTypey, seqnoy, formaty, leny;
        String fldName, fldAlias;
        float fldType, seqno, format, len;

        for (int j=0; j<fldCount; j++)
        {
               IIwyCiMessagesIwyPsmsgfldVw fld = fldCol.item(j);

                parentName = fld.getPrntrecname();
                fldName = fld.getFieldname();
                fldAlias = fld.getXmlalias();

                // The numeric attributes are read by reflection and
                // parsed from their string form
                fieldTypey = "0";
                // The class is resolved once into msgFieldClass and reused by the three later
                // lookups and by every row; if the lookup or the invoke fails, the stack trace is
                // printed and fieldTypey keeps its default "0".
                try
                {
                        Class fldClass = msgFieldClass;
                        if (fldClass == null) {
                            fldClass = loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiMessagesIwyPsmsgfldVw;", false);
                            msgFieldClass = fldClass;
                        }

                        // Null parameter types mean a no-argument method; invoke throws if fld is
                        // not an instance of the loaded class, which also leaves the default "0".
                        Method getFieldtypeMethod = fldClass.getMethod("getFieldtype", null);
                        // Concatenating with "" turns the result into text, e.g. a numeric 4
                        // becomes "4"; a null result becomes "null", which then fails to parse.
                        fieldTypey = getFieldtypeMethod.invoke(fld, null)+"";
                }
                catch (Exception  ex)
                {
                        ex.printStackTrace();
                }
                fldType = 0F;
                try {
                        // Parsing the text back gives a float: "4" becomes 4.0, and any unparsable
                        // text falls back to 0.0 after printing the trace.
                        fldType = Float.parseFloat(fieldTypey);
                }
                catch (Exception  exy)
                {
                        fldType = 0F;
                        exy.printStackTrace();
                }

                // The sequence number follows the same read-then-parse pattern as the field type,
                // defaulting to 0.0 on any failure.
                seqnoy = "0";
                try
                {
                        Class fldClass = msgFieldClass;
                        if (fldClass == null) {
                            fldClass = loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiMessagesIwyPsmsgfldVw;", false);
                            msgFieldClass = fldClass;
                        }
                        Method getSeqnoMethod = fldClass.getMethod("getSeqno", null);
                        seqnoy = getSeqnoMethod.invoke(fld, null)+"";
                }
                catch (Exception  ex)
                {
                        ex.printStackTrace();
                }
                seqno = 0F;
                try {
                        seqno = Float.parseFloat(seqnoy);
                }
                catch (Exception  exy)
                {
                        seqno = 0F;
                        exy.printStackTrace();
                }

                recName = fld.getRecname();

                // The format value is read the same way, defaulting to 0.0 when the reflective
                // call or the parse fails.
                formaty = "0";
                try
                {
                        Class fldClass = msgFieldClass;
                        if (fldClass == null) {
                            fldClass = loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiMessagesIwyPsmsgfldVw;", false);
                            msgFieldClass = fldClass;
                        }
                        Method getFormatMethod = fldClass.getMethod("getFormat", null);
                        formaty = getFormatMethod.invoke(fld, null)+"";
                }
                catch (Exception  ex)
                {
                        ex.printStackTrace();
                }
                format = 0F;
                try {
                        format = Float.parseFloat(formaty);
                }
                catch (Exception  exy)
                {
                        format = 0F;
                        exy.printStackTrace();
                }

                // The length is read the same way, defaulting to 0.0 when the reflective call or
                // the parse fails.
                leny = "0";
                try
                {
                        Class fldClass = msgFieldClass;
                        if (fldClass == null) {
                            fldClass = loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiMessagesIwyPsmsgfldVw;", false);
                            msgFieldClass = fldClass;
                        }
                        Method getLengthMethod = fldClass.getMethod("getLength", null);
                        leny = getLengthMethod.invoke(fld, null)+"";
                }
                catch (Exception  ex)
                {
                        ex.printStackTrace();
                }
                len = 0F;
                try {
                        len = Float.parseFloat(leny);
                }
                catch (Exception  exy)
                {
                        len = 0F;
                        exy.printStackTrace();
                }

                // A non-empty XML alias replaces the field name, so the alias is what the
                // PSoftMsgField carries; a null or empty alias keeps the original name.
                if ((fldAlias != null) && (fldAlias.length() > 0)) fldName = fldAlias;

                // Numbers are passed as float text: field type 4, format 0 and length 10 arrive as
                // "4.0", "0.0" and "10.0". The full "name.version" string is passed as the first
                // argument, while PSoftMessage below gets the split parts.
                PSoftMsgField myFld = new PSoftMsgField(msgName, parentName,
                        recName, fldName, ""+fldType, ""+format, ""+len);

                fldList.add(myFld);
        }
		PSoftMessage msg = new PSoftMessage (msg1, ver);
		msg.setFields(fldList);
		return msg;
    }

    /**
     * Get Message list
     * @return ArrayList Names of message
     * @exception Exception  Connection problems
     */
    public ArrayList getMessageList()
       throws Exception
    {
             // Collects names in name.version form across all 36 searches; the contains check
             // keeps the first occurrence and drops later duplicates, at a linear cost per name.
             ArrayList msgList = new ArrayList();
             IIwyCiMessages obj = null;

             obj = 
                (IIwyCiMessages)oSession.getCompIntfc("IWY_CI_MESSAGES");
             if (obj == null)
                 throw new Exception(getErrorMessage("Component interface IWY_CI_MESSAGES is not found"));

             for (int j=0; j<characters.length; j++)
             {
                  // The same component object is reused for every search; setMsgname replaces the
                  // search key on each pass before find runs.
                  obj.setMsgname(String.valueOf(characters[j]));
                  IIwyCiMessagesCollection msgs = obj.find();

                  long Count = msgs.getCount();
                  IIwyCiMessages msg = null;

                  for (int i = 0; i < Count; i++) {
                       msg = msgs.item(i);
                       
                       // The char '.' appended to a String concatenates as text, so name MSG with
                       // version 2 gives "MSG.2", the form getMessage expects.
                       String msgName = msg.getMsgname()+'.'+msg.getApmsgver();

                       if (!msgList.contains(msgName))
                           msgList.add(msgName);
                  }
             }
       return msgList;
    }

    /**
     * Get Business object list
     * @return ArrayList Names of business object
     * @exception Exception  Connection problems
     */
    public ArrayList getBusinessObjectList()
       throws Exception
    {
             // Unlike getMessageList, names are added without a duplicate check, so a name
             // returned by more than one of the 36 searches appears once per search that returns
             // it.
             ArrayList compList = new ArrayList();
             IIwyCiAttributes obj = null;

             obj = 
                (IIwyCiAttributes)oSession.getCompIntfc("IWY_CI_ATTRIBUTES");
             if (obj == null)
                 throw new Exception(getErrorMessage("Component interface IWY_CI_ATTRIBUTES is not found"));

             for (int j=0; j<characters.length; j++)
             {
                  // setBcname sets the search key for the next find, and the returned collection's
                  // count bounds the inner loop.
                  obj.setBcname(String.valueOf(characters[j]));
                  IIwyCiAttributesCollection ciAttributesCollection = 
                    obj.find();

                  long Count = ciAttributesCollection.getCount();
                  IIwyCiAttributes ciAttributes = null;

                  for (int i = 0; i < Count; i++) {
                       ciAttributes = ciAttributesCollection.item(i);
                       compList.add(ciAttributes.getBcname());
                  }
             }
       return compList;
    }

    /**
     * Get the Root Element
     * @return The Root Element of QNX XML format
     */
     public String getRootElement()
     {
         String Root = PS8_ROOT_ELEMENT;
         return Root;
     }

    /**
     * Reconnect and return the new session
     * @return ISession The DrariRex Session Object
     * @exception Exception in case of disconnected
     */
     public ISession getSession()
       throws Exception
     {
           // Always tears down and rebuilds the session; ci is cleared first because it holds the
           // old session, so the next getComponentInterface or schema call builds a fresh wrapper.
           ci = null;
           if (oSession != null)
		oSession.disconnect();
        // Reconnects with the credentials saved by login; if login never ran they are null and
        // connect receives null arguments.
        oSession = API.createSession();
        if (oSession == null) 
		throw new Exception("Error Logon to DrariRex System");
        boolean ok = oSession.connect(1, connString, userid, pwd, null);
        if (ok == false) 
		throw new Exception("Error Logon to DrariRex System");
        return oSession;
	}

    /**
     * Get the Component Interface, reconnecting when it is a new one
     * @param cname String The name of Component
     * @return PSoftCompIntfc The component interface wrapper
     * @exception Exception in case of disconnected
     */
     public PSoftCompIntfc getComponentInterface(String cname)
       throws Exception
     {
        // A wrapper is reused only while the requested name equals the cached one; asking for a
        // different name replaces ci and opens a new session, disconnecting the old one, while
        // asking for the same name again returns the same object on the same session.
        if ((ci == null) || !(ci.getName().equals(cname)))
        {
            ci = new PSoftCompIntfc(cname);
            if (oSession != null)
			oSession.disconnect();
	        oSession = API.createSession();
 	        if (oSession == null) 
			throw new Exception("Error Logon to DrariRex System");
			boolean ok = oSession.connect(1, connString, userid, pwd, null);
			if (ok == false) 
			throw new Exception("Error Logon to DrariRex System");
            // The new wrapper is bound to the freshly connected session before it is returned.
            ci.setSession(oSession);
	    }
        return ci;
	 }
    /**
     * Get the output schema of component 
     * @param cname String The name of Component
     * @return The Root String in QNX XML Schema format 
     * @exception Exception MCI not found
     */
     public String getOutputSchema(String cname)
     throws Exception
     {
       	// Shares the ci cache with getComponentInterface but never reconnects: a new wrapper is
       	// bound to the current oSession, which must already be connected.
       	if ((ci == null) || !(ci.getName().equals(cname)))
	{
	 	    ci = new PSoftCompIntfc(cname);
	 	    ci.setSession(oSession);
	}
	 return ci.getOutputSchema();
     }
    /**
     * Get the input schema of component 
     * @param cname String The name of Component
     * @return The Root String in QNX XML Schema format 
     * @exception Exception MCI not found
     */
     public String getInputSchema(String cname)
     throws Exception
     {
       	// Same caching rule as getOutputSchema; alternating between two names rebuilds the wrapper
       	// on every call.
       	if ((ci == null) || !(ci.getName().equals(cname)))
	{
	 	    ci = new PSoftCompIntfc(cname);
	 	    ci.setSession(oSession);
	}
	 return ci.getInputSchema();
     }
    /**
     * The main process module.
     *
     * @param inStr     The XML input document.
     * @param context1  The running context.
     * @return          The XML output document.
     *
     * @exception       Exceptions of RPC calls are rethrown.
     */
    public String process(String inStr, IContext context1)
       throws Exception
    {
        // The request root's prefix and URI are captured so an error response uses the same
        // namespace as the request; they stay null if parsing fails.
        String prefix = null;
        String nsURI = null;

        // The context is stored in the field, so it also becomes the one a later process(String)
        // call on this adapter passes to the RPC handler.
        context = context1;
        Document docIn = null;

        // loadClass on the array name returns its component type, PSoftAdapter.class, which is
        // cached and used as the lock so only one DOM parse runs at a time across adapters.
        Class adapterCls = adapterClass;
        if (adapterCls == null) {
            adapterCls = loadClass("[Lcom.cydetia.adapter.psoft.PSoftAdapter;", false);
            adapterClass = adapterCls;
        }
        synchronized (adapterCls) {
                 docIn =
                    DOMUtils.genDocument(inStr);
        }
        // docOut starts empty and is filled either by the RPC handler or by process(Document,
        // Document).
        Document docOut = DOMUtils.newDocument();

        Element root = docIn.getDocumentElement();
        prefix = root.getPrefix();
        nsURI  = root.getNamespaceURI();

        // Routing reads the first child element of the root: a local name such as "Component.Get"
        // starts with "component." after lowercasing and goes to PSoftRPCHandler, while any other
        // name, including a plain "component", goes to process(Document, Document).
        Element child = DOMUtils.getFirstChild(root);
        boolean isRPC = false;
        try
        {
            if ((child.getLocalName()).toLowerCase().startsWith("component."))
            {
                // isRPC is set before the handler runs so the catch block knows to rethrow handler
                // failures instead of converting them to XML.
                isRPC = true;
                PSoftRPCHandler handler = new PSoftRPCHandler(this);
                handler.process(oSession, docIn, docOut, context);
            }
            else process(docIn, docOut);

            return DOMUtils.printTree(docOut);
        }
        catch (Exception e) 
        {
            try
            {
                     // Any failure resets the session through getSession; a failure to reconnect
                     // is ignored so the original exception is still the one reported.
                     getSession();
            }
            catch (Exception ee)
            {
            }

            e.printStackTrace();

            // RPC requests propagate the exception to the caller; other requests get an XML error
            // built from e.toString() in the request's namespace.
            if (isRPC) throw e;

            LOG.error(
                new StringBuffer("process() - ").append(e.toString()).toString());

            return buildErrorResponse(e.toString(), 
                                      prefix, 
                                      nsURI);

        }
    }

    /**
     * The main process module.
     *
     * @param inStr String The XML input document.
     *
     * @return String The XML output document.
     */
    public String process(String inStr)
    {
        // Same routing as process(String, IContext) but it never throws: every Throwable,
        // including errors, becomes an error response, and RPC failures are converted too. The
        // handler receives the context field set by the constructor or by the last process(String,
        // IContext) call.
        String prefix = null;
        String nsURI  = null;

        try
        {
            Document docIn = null;
            Class adapterCls = adapterClass;
            if (adapterCls == null) {
                adapterCls = loadClass("[Lcom.cydetia.adapter.psoft.PSoftAdapter;", false);
                adapterClass = adapterCls;
            }
            synchronized (adapterCls) {
                     docIn =
                        DOMUtils.genDocument(inStr);
            }

            Document docOut = DOMUtils.newDocument();

            Element root = docIn.getDocumentElement();
            prefix = root.getPrefix();
            nsURI  = root.getNamespaceURI();

            Element child = DOMUtils.getFirstChild(root);
            if ((child.getLocalName()).toLowerCase().startsWith("component."))
            {
                PSoftRPCHandler handler = new PSoftRPCHandler(this);
                handler.process(oSession, docIn, docOut, context);
            }
            else process(docIn, docOut);

            return DOMUtils.printTree(docOut);
        }
        catch (Throwable e) 
        {
            try
            {
                     getSession();
            }
            catch (Exception ee)
            {
            }

            e.printStackTrace();

            LOG.error(
                new StringBuffer("process() - ").append(e.toString()).toString());

            // If the failure happened before the root was read, prefix and nsURI are still null
            // and the response takes the plain <PS8><error> form.
            return buildErrorResponse(e.toString(), 
                                      prefix, 
                                      nsURI);

        }
    }


   /**
     * Process it
     * @param in  Document IWAF Input Document
     * @param out Document IWAF Output Document
     * @return void
     */
     public void process(Document in, Document out)
     {
        // Handles the non-RPC request shape: a component element whose text names the component
        // interface and whose perform attribute picks the action, followed by sibling key elements
        // and then, for update and insert, row elements. Every outcome is written into out as a
        // single PS8 root; nothing is thrown because both catch blocks turn failures into error
        // elements.
        String prefix = null;
        String nsURI  = null;

        try 
        {
	    String mciName = "";
            Class []empty_params = new Class[0];
            Class []boo_params = new Class[1];
            Object []empty_param = new Object[0];
            // interparam is created as a Boolean[], so it can only carry the Boolean argument used
            // for the three boolean setters below.
            Object []interparam  = new Boolean[1];
	    Class []params = new Class[1];
	    Object []param = new Object[1];

			//default is get    
	    int action = 1;
            String missF = "";
            // keyV holds adjusted key names in the order of the key info collection, keyH maps the
            // index of each key that received a value to its name, and findKeyMap keeps every
            // named, non-empty key value for find.
            Vector keyV = new Vector();
            HashMap keyH = new HashMap();
            Map findKeyMap = new HashMap();

            Element root = in.getDocumentElement();
            prefix = root.getPrefix();
            nsURI  = root.getNamespaceURI();

            LOG.debug(
                new StringBuffer("namespace prefix: ").append(prefix).toString());
            LOG.debug(
                new StringBuffer("namespace uri: ").append(nsURI).toString());

              //root - the name is not used
            NodeList nl = root.getElementsByTagName("component");
            // getElementsByTagName searches all descendants, so the first component element
            // anywhere under the root is used, not only a direct child.
            Element compElement = (Element) nl.item(0);

            if (compElement == null) {
                 buildError(out, "[component] node is missing",
                     prefix, nsURI);
                 return;
            }

			    //Basic info
            String value = compElement.getAttribute("perform");
            // DOM getAttribute returns an empty string for a missing attribute, and getaction maps
            // empty or unknown values to 1, so a bare component element performs a get.
            action = getaction(value, 1);
            mciName = DOMUtils.getValue(compElement).trim();

            if ((mciName == null) || (mciName.length() == 0)) {
                buildError(out, "No component was defined",
                    prefix, nsURI);
                return;
            }

            // The interface is looked up on the current session; a null result becomes an error
            // whose text prefers any session messages over the fixed hint.
            Object Object1 = oSession.getCompIntfc(mciName);
            if (Object1 == null)
            {
                buildError(out, getErrorMessage(new StringBuffer("[").append(mciName)
                    .append("] component interface not found, generate it and/or supply it in classpath").toString()),
                    prefix, nsURI);
   
                return;
            }

            Class Class1 = Object1.getClass();
            LOG.debug(new StringBuffer("Got getComponent ").append(mciName).toString());
            // enable the interactive mode
           	boo_params[0] = Boolean.TYPE;
           	// getMethod returns null when the class lacks the setter, and invoking null throws a
           	// NullPointerException that the outer catch turns into an error response; only the
           	// edit-history setter below is optional.
           	Method setInter = getMethod(Class1, "setInteractiveMode", boo_params);
           	interparam[0] = new Boolean(true);
           	setInter.invoke(Object1,interparam);

		// get history items
           	boo_params[0] = Boolean.TYPE;
           	Method setGet = getMethod(Class1, "setGetHistoryItems", boo_params);
           	interparam[0] = new Boolean(true);
           	setGet.invoke(Object1,interparam);

		// edit history items
		try {
           	// Any failure enabling edit history, including a missing method, is logged at debug
           	// level and processing continues.
           	boo_params[0] = Boolean.TYPE;
           	Method setEdit = getMethod(Class1, "setEditHistoryItems", boo_params);
           	interparam[0] = new Boolean(true);
           	setEdit.invoke(Object1,interparam);
		}
		catch (Exception ee) {
			LOG.debug("Edit history items is not available for the current version of DrariRex.");
		}

           	// The key info collection lists the component's key properties; its indexes are the
           	// ones keyV and keyH use.
           	Method getGetKey = getMethod(Class1, "getGetKeyInfoCollection", empty_params);

	        Class []setparams = new Class[2];

		Class stringCls = stringClass;
		if (stringCls == null) {
			stringCls = loadClass("[Ljava.lang.String;", false);
			stringClass = stringCls;
		}
		setparams[0] = stringCls;

		Class objectCls = objectClass;
		if (objectCls == null) {
			objectCls = loadClass("[Ljava.lang.Object;", false);
			objectClass = objectCls;
		}
		setparams[1] = objectCls;
           	ICompIntfcPropertyInfoCollection PropertyK = 
                (ICompIntfcPropertyInfoCollection)getGetKey.invoke( Object1, empty_param);

            	long KCount =  PropertyK.getCount();
            	
		// Every key name goes through SchemaHelper.AdjustName so it can be compared with the
		// adjusted names taken from the request.
		for (int i=0;i<KCount;i++)
                {
                      	ICompIntfcPropertyInfo   PropertyPer = PropertyK.item(i);
                	String PRName = PropertyPer.getName();
			PRName=SchemaHelper.AdjustName(PRName);
			keyV.addElement(PRName);
            	}

            LOG.debug("after action ");
            // Key elements must directly follow the component element; the loop stops at the first
            // sibling whose tag is not key, and prmNode is left on that element, which later
            // becomes the first update row.
            Element prmNode = DOMUtils.getRight(compElement);

            // ready to process all "key"
            while (prmNode != null)
            {
 	          	String tagName = prmNode.getTagName();
			  	if (!tagName.equals("key")) break;

                	String name = prmNode.getAttribute("name");

                	// A key without a name is skipped without error.
                	if ((name == null) || (name.length() == 0))
                	{
                   		prmNode = DOMUtils.getRight(prmNode);
                   		continue;
                	}

                	// To do - search for the name
                	name = SchemaHelper.AdjustName(name);

                	value = DOMUtils.getValue(prmNode);

                	// A key with an empty value is skipped, so it counts as missing in the
                	// completeness check below.
                	if ((value == null) || (value.length() == 0))
                	{
                   		prmNode = DOMUtils.getRight(prmNode);
                   		continue;
                	}
                        // Recorded before matching, so find receives even names that match no key
                        // property.
                        findKeyMap.put(name, value);
				// we will search for a match, if not, they are not keys at all
				for (int i=0;i<KCount;i++)
            		{
                    ICompIntfcPropertyInfo   PropertyPer = PropertyK.item(i);
                    String   PRName = PropertyPer.getName();
                    String   aName = SchemaHelper.AdjustName(PRName);

                    // Only a key whose adjusted name equals an adjusted key property name is set;
                    // a non-matching key leaves keyH untouched and no setter is called.
                    if (!(name.equals(aName))) 
						continue;
					// GET type
					long	Ptype = PropertyPer.getType();
           			Long    LType = new Long(Ptype);
					LOG.debug(new StringBuffer("type ").append(LType.toString()).toString());
					// The parameter type for set<name> is chosen from the property's type code:
					// codes 0 and 4 use String, codes 2 and 3 inspect the getter's return type,
					// and any other code uses String.
					if ((Ptype== 0) || (Ptype == 4))
           			{
	                   stringCls = stringClass;
	                   if (stringCls == null) {
	                        stringCls = loadClass("[Ljava.lang.String;", false);
	                        stringClass = stringCls;
	                   }
	                   params[0] = stringCls;
	                   param[0] = value;
           			}
    				else	{
						if ((Ptype == 2) || (Ptype==3))
           					{
	           				// The getter's return type decides the conversion: float or Float
	           				// passes a float, BigDecimal passes new BigDecimal(value), anything
	           				// else passes the text; e.g. value "12.50" with a float getter calls
	           				// set<name>(float) with 12.5f.
	           				String tmpMthName = new StringBuffer("get").append(name).toString();
	           				Method tmpGetKeyMth = getMethod(Class1, tmpMthName, empty_params);
	           				// Without a matching getter the value is passed as a String.
	           				if (tmpGetKeyMth == null)
	           				{
 								  stringCls = stringClass;
	                              if (stringCls == null) {
	                                   stringCls = loadClass("[Ljava.lang.String;", false);
	                                   stringClass = stringCls;
	                              }
	                              params[0] = stringCls;
	                              param[0] = value;
	           				}
	           				else {
							   Class tmpClass = tmpGetKeyMth.getReturnType();

                  				   Class floatCls = floatClass;
                  				   if (floatCls == null) {
                       			           // loadClass yields Float.class, so both the boxed and
                       			           // the primitive float return types select the float
                       			           // setter.
                       			           floatCls = loadClass("[Ljava.lang.Float;", false);
                       				   floatClass = floatCls;
                  			   	   }

                 				   if ((tmpClass == floatCls) || (tmpClass == Float.TYPE))
									   {
									   		params[0] = Float.TYPE;
									   		// new Float throws NumberFormatException on text such
									   		// as "abc", which the outer catch reports as an error
									   		// response.
									   		param[0] = new Float(value);
									   }
                                   else {
                    				   	Class bigDecCls = bigDecimalClass;
	                    				if (bigDecCls == null) {
    	                	       		   bigDecCls = loadClass("[Ljava.math.BigDecimal;", false);
        	            	   		   bigDecimalClass = bigDecCls;
                				}

                 		   if (tmpClass == bigDecCls)
							   	{
							   		bigDecCls = bigDecimalClass;
			                      	if (bigDecCls == null) {
                                		   bigDecCls = loadClass("[Ljava.math.BigDecimal;", false);
                                		   bigDecimalClass = bigDecCls;
                            		   	}
			                      	params[0] = bigDecCls;
									param[0] = new BigDecimal(value);
							   	}
									   	     else 	{
					   		 stringCls = stringClass;
			                    if (stringCls == null) {
                	                     	stringCls = loadClass("[Ljava.lang.String;", false);
                                    		stringClass = stringCls;
			                    }

									   		params[0] = stringCls;
									   		param[0] = value;
											 }
							 }
						}
						}
						else {
								 stringCls = stringClass;
			                     if (stringCls == null) {
                	                      stringCls = loadClass("[Ljava.lang.String;", false);
                                     stringClass = stringCls;
			                     }

									 params[0] = stringCls;
									 param[0] = value;
							 }
					 }
            	String methodname = new StringBuffer("set").append(name).toString();
                	LOG.debug(new StringBuffer("calling ").append(methodname).toString());
	        // If no setter with the chosen parameter type exists, getMethod returns null and the
	        // invoke below throws, ending the request with an error response.
	        Method setF = getMethod(Class1, methodname, params);
	        setF.invoke(Object1,param);
                	LOG.debug(new StringBuffer("after ").append(methodname).toString());
	        // The key's index is recorded so the completeness check can tell which keys were
	        // supplied; break stops at the first matching property.
	        keyH.put(new Integer(i), aName);
		break;
        	}
			prmNode = DOMUtils.getRight(prmNode);
		}
				//end of this ready for "get" or "find/search"

            	for (int i=0;i<KCount;i++)
            	{
                	// Builds a space-separated list of key names that got no value; with keys
                	// EMPLID and EFFDT and only EMPLID supplied, missF becomes " EFFDT".
                	if (keyH.get(new Integer(i)) == null)
                	{
			   		String name = (String)keyV.elementAt(i);
			   		missF = new StringBuffer().append(missF).append(' ').append(name).toString();
                	}
            	}

            	// Every action except find needs all keys; find proceeds with whatever keys were
            	// given.
            	if ((missF.length() > 0) && (action != 4))
            	{
			   		buildError(out, new StringBuffer("Must also provide values for keys ")
                  			.append(missF).toString(), prefix, nsURI);
			   		return;
            	}

			    Element PSNode = null;
          	    // The response root mirrors buildError: no namespace when nsURI is null, otherwise
          	    // PS8 in nsURI with the request's prefix and a matching xmlns declaration.
          	    if (nsURI == null) PSNode = out.createElement(PS8_RESPONSE_ROOT_ELEMENT);
    			else {
                       PSNode = out.createElementNS(nsURI, PS8_RESPONSE_ROOT_ELEMENT);
                       
                       if (prefix != null) PSNode.setPrefix(prefix);
			   
                       if ((prefix != null) && (prefix.length() != 0))
                           PSNode.setAttribute(new StringBuffer("xmlns")
	                                             .append(":")
   	                                            .append(prefix).toString(), nsURI);
  	               else PSNode.setAttribute("xmlns", nsURI);
			   
           
                    }
            	// result carries no namespace of its own; when only a default namespace is
            	// declared on the root, xmlns="" is added below so it stays outside that
            	// namespace.
            	Element resultNode = out.createElement("result");

           // if there is a real namespace, we should force empty namespace for the immediate element
           // children
           if ((prefix == null) && (nsURI != null))
           {
                 resultNode.setAttribute("xmlns", "");
           }

			Method setF = null;
            Boolean retobj;

			// get runs for every action except insert and find, so update and delete load the
			// record first; failure is detected through the session messages read below rather
			// than through the returned Boolean.
			if ((action != 4) && (action != 3))
			{
             		setF = getMethod(Class1,"get", empty_params);
             		retobj = (Boolean)setF.invoke(Object1,empty_param);
			}

	    	if (action == 3)
            {
              		// Insert calls create and then continues to the row updates below.
              		Method create = getMethod(Class1,"create", empty_params);
              		Boolean Oh = (Boolean)create.invoke(Object1,empty_param);
			}

	    	if (action == 4)
            {
		    	//Find by keys
		    	FindRunner.process(oSession, mciName, findKeyMap, out, context, false, prefix, nsURI);
		    	return;
            }

	    	// Every remaining action other than update and insert takes the query path, so delete,
	    	// meta, comp and metaout reaching this method produce the same output as get.
	    	if ((action != 2) && (action != 3))
            {
                // Reading the session messages also clears them. Any message after get is taken as
                // a missing record: the context gets iwaf.recNotFound, out receives an empty PS8
                // root, and the session is reset.
                String errorMsg = getErrorMessage();

                if (errorMsg != null) // record does not exist...
                {
                    context.setAttribute("iwaf.recNotFound",
                            "NO ROWS EXIST");

                    out.appendChild(PSNode);
                    getSession();
                    return;
                }

                // A separate wrapper describes the component's properties and collections, while
                // doQuery reads their values from Object1, the instance get just loaded.
                PSoftCompIntfc intfc = new PSoftCompIntfc(mciName);
                intfc.setSession(oSession);
								intfc.processCIAttributes();
                PSoftCollection pCol = intfc.getCompIntfcInfo();

                doQuery(mciName, resultNode, pCol, Object1);

              	PSNode.appendChild(resultNode);
              	out.appendChild(PSNode);

              	return;
            }
            // step 2, for update, you have to add the field and data
            int update = 0;

            // going down the dom model
            Element urowNode = prmNode;

            Element doneNode = out.createElement("done");
            // if there is a real namespace, we should force empty namespace for the immediate element
            // children
            if ((prefix == null) && (nsURI != null))
            {
                 doneNode.setAttribute("xmlns", "");
            }

            try 
            {
                  // Each following sibling is applied with the top-level action until an element
                  // tagged eda:control or the end of the siblings; the first failing row stops the
                  // loop.
                  while ((urowNode != null) && (! urowNode.getTagName().equals("eda:control")))
                  {
                  	updatefield1(urowNode, Object1, action);
			    	urowNode = DOMUtils.getRight(urowNode);
			    	// update marks that at least one row was applied; with no rows nothing is
			    	// saved yet done is still returned, which for insert means create ran without
			    	// a save.
			    	update = 1;
			  	}
             }
             catch (Exception e)
             {
                  e.printStackTrace();

				  // Error text precedence: session messages first, then a non-empty exception
				  // message, then e.toString(), so a bare NullPointerException is reported as
				  // "java.lang.NullPointerException".
				  String errorMsg = getErrorMessage();
				  if (errorMsg != null)
				  {
				      buildError(out, errorMsg, prefix, nsURI);
					  return;
				  }
				  else { // the rest, including 1 case that get is not done yet
					  if ((e.getMessage() != null) && (e.getMessage().length() > 0))
					  {
					      buildError(out, e.getMessage(), prefix, nsURI);
						  return;
					  }
				  }

		          buildError(out, e.toString(), prefix, nsURI);
			  return;
             }

             if (update == 1)
             {
			  	// now you can save
			    	Method save = getMethod(Class1,"save", empty_params);
                    // save runs once after all rows; a false result reports the session messages,
                    // or the fixed text when there are none.
                    Boolean Oh = (Boolean)save.invoke(Object1,empty_param);
         			if (! Oh)
        			{
		          	  buildError(out, getErrorMessage("Unable to save after update"),
       				             prefix, nsURI);
                 	  return;
        			}

                    LOG.debug("update saved");
             }

              // Success is an empty done element under the PS8 root.
              PSNode.appendChild(doneNode);
              out.appendChild(PSNode);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            // get ci messages
            String errorMsg = getErrorMessage();
            // Same precedence as the row handler; failures from reflective calls usually arrive
            // wrapped in InvocationTargetException, whose message is null, so their toString is
            // what gets reported when the session has no messages.
            if (errorMsg != null)
            {
                buildError(out,
                           errorMsg,
                           prefix,
                           nsURI);
                return;
            }
            else // the rest, including 1 case that get is not done yet
            {
              if ((e.getMessage() != null) && (e.getMessage().length() > 0))
                  buildError(out,
                             e.getMessage(),
                             prefix,
                             nsURI);
              else
                  buildError(out,
                             e.toString(),
                             prefix,
                             nsURI);
            }

            return;
         }
     }

    /**
     * Build an error document and attach to an existing document
     *
     * @param doc   Document  The document to attach the error element
     *                        under a newly built root
     * @param error String   The error message
     * @param nsPrefix String The prefxi
     * @param nsURI String  The URI of namespace
     * @return void
     */
    private final void buildError(
        Document doc,
        String error,
        String nsPrefix,
        String nsURI)
    {
        // Appends a new PS8 root holding one error element to doc, so doc must not have a document
        // element yet; otherwise the DOM rejects the second root, the exception is swallowed, and
        // neither the error nor the reconnect happens. Each error built here also resets the
        // session, which clears ci.
        try {
                  Element root = null;
                  if (nsURI == null)
                      root = doc.createElement(PS8_RESPONSE_ROOT_ELEMENT);
                  else {
                      root = doc.createElementNS(nsURI, PS8_RESPONSE_ROOT_ELEMENT);

                      if (nsPrefix != null) root.setPrefix(nsPrefix);

                      if ((nsPrefix != null) && (nsPrefix.length() != 0))
                          root.setAttribute(new StringBuffer("xmlns")
                                            .append(":")
                                            .append(nsPrefix).toString(), nsURI);
                      else root.setAttribute("xmlns", nsURI);

                  }

                    Element child = doc.createElement(PS8_ERROR_ELEMENT);
                    // if there is a real namespace, we should force empty namespace for the immediate element
                    // children
                    if ((nsPrefix == null) && (nsURI != null))
                    {
                       // Without a prefix the error element would inherit the default namespace
                       // declared on the root when serialised; xmlns="" keeps it unqualified, as
                       // in buildErrorResponse.
                       child.setAttribute("xmlns", "");
                    }

                    DOMUtils.setValue(child, error);
                    root.appendChild(child);
                    doc.appendChild(root);
                    // reconnect the session
                    getSession();
        } // end of try
        catch (Exception dome)
        {
        }
    }

    /**
     * Get latest Error messages
     * @param defaultStr String The default error message if no base error message
     * @return String All the error messages in String format
     */
    String getErrorMessage(String defaultStr)
    {
          // Falls back to defaultStr only when no session messages exist, e.g.
          // getErrorMessage("X") returns "X" on an empty collection; calling it consumes any
          // messages.
          String tmp = getErrorMessage();
          if ((tmp == null) || (tmp.length() == 0)) return defaultStr;
          return tmp;
      }

    /**
     * Get latest Error messages
     * @return String All the error messages in String format
     */
    String getErrorMessage()
    {
        // Needs a session: on an adapter that never logged in oSession is null and this throws a
        // NullPointerException.
        IPSMessageCollection msgCol = oSession.getPSMessages();
        long count = msgCol.getCount();
        if (count == 0) return null;
        StringBuffer sb = new StringBuffer();
        for (int j=0; j<count; j++)
        {
             IPSMessage msg = msgCol.item(j);
             // Message texts are joined with no separator, so "A" and "B" become "AB".
             sb.append(msg.getText());
        }
        // deleteAll empties the session's message list, so a second call returns null until new
        // messages arrive; callers that read messages to choose a branch therefore consume them.
        msgCol.deleteAll();
        String tmp = sb.toString();
        if (tmp.length() == 0) return null;
        return tmp;
      }

   /**
     * Update a field, or the rows of a collection field
     * @param ColNode  The element holding the field name and value
     * @param Obj1     The DrariRex object of this field
     * @param action   The action code
     */

    private static final void updatefield1 (Element ColNode, Object Obj1, int action)
    throws Exception
    {
          // Applies one request element to Obj1: a simple property is set through set<name> with
          // the text converted to the property's type, and a collection property is navigated to
          // the row named by the row attribute with its children applied recursively. Unknown
          // properties, missing attributes, out-of-range rows and unconvertible values throw.
          Class []empty_params = new Class[0];
          Object []empty_param = new Object[0];
          Class []params = new Class[1];
          Object []param = new Object[1];

          Class Class1 = Obj1.getClass();
          String colname = ColNode.getTagName();

	      // A urow wrapper is replaced by its first child element, so only that first child is
	      // applied from a urow; its siblings are not visited here.
	      if (colname.equals("urow"))
		  {
	      	ColNode = DOMUtils.getFirstChild(ColNode);
			colname = ColNode.getTagName();
		  }

		  // get child to be the field name/element value

	      String colvalue = DOMUtils.getValue(ColNode);
          // according to the "name", get the value from element.

          colname = SchemaHelper.AdjustName(colname);

		  // first check to see this is a collection

          String mname = new StringBuffer("get").append(colname).toString();
		              LOG.debug(new StringBuffer("\ncolname is [").append(colname).append(']').toString());
		              LOG.debug(new StringBuffer("Class1 name is [").append(Class1.getName()).append(']').toString());

		  Object fieldv = null;
          // The getter get<colname> is required even before the fallback; without it the element
          // is rejected as a wrong property name.
          Method setF2 = getMethod(Class1,mname, empty_params);
          if (setF2 == null)
          {
		      throw new Exception(new StringBuffer("Wrong property name  ").append(colname).toString());
          }

          Class fClass = setF2.getReturnType();
          try 
          {
              // invoke boxes primitives, so fClass becomes the runtime class, e.g. java.lang.Float
              // for a float getter; a null value makes getClass throw and drops into the fallback.
              fieldv = setF2.invoke(Obj1,empty_param);
              fClass = fieldv.getClass();
          }
          catch (Exception e)
          {
              // fall back to getPropertyByName
              Class []empty_params1 = new Class[1];

			Class stringCls = stringClass;
			if (stringCls == null) {
				stringCls = loadClass("[Ljava.lang.String;", false);
				stringClass = stringCls;
			}
              empty_params1[0] = stringCls;

              // The fallback asks getPropertyByName with the name from SchemaHelper.AdjustName2;
              // if that method is absent, setF2 is null and the invoke fails into the inner catch.
              setF2 = getMethod(Class1,"getPropertyByName", empty_params1);

            Object []empty_param1 = new Object[1];
            empty_param1[0] = SchemaHelper.AdjustName2(colname, false);
            try
            {
                fieldv = setF2.invoke(Obj1,empty_param1);
                fClass = fieldv.getClass();
            }
            catch (Exception ee)
            {
                 // When both reads fail, fClass is still the getter's declared return type: a
                 // primitive or String lets the element be set as a simple value, any other type
                 // is rejected.
                 if (! fClass.isPrimitive()) 
                 {
				 	   	Class fieldType = fClass;
                        stringCls = stringClass;
                        if (stringCls == null) {
                             stringCls = loadClass("[Ljava.lang.String;", false);
                             stringClass = stringCls;
                        }

                    	if (fieldType != stringCls)
                      		throw new Exception (new StringBuffer("Can't get property with [").append(mname).append(']').toString());
                  }
              }
          } 

                   
         // Primitive, boxed, String and BigDecimal types are simple properties; any other runtime
         // class is treated as a row collection.
         if ((fClass == Float.class) || (fClass == Float.TYPE) || (fClass == Boolean.TYPE)
		     || (fClass == Boolean.class) || (fClass == Byte.TYPE) || (fClass == Byte.class)
			 || (fClass == Character.TYPE) || (fClass == Character.class) || (fClass == Short.TYPE)
			 || (fClass == Short.class) || (fClass == Integer.TYPE) || (fClass == Integer.class)
			 || (fClass == Long.TYPE) || (fClass == Long.class) || (fClass == Double.TYPE)
			 || (fClass == Double.class) || (fClass == Void.TYPE) || (fClass == Void.class)
			 || (fClass == String.class) || (fClass == BigDecimal.class))
         {
			  // a simple property, it is set below
           }
           else 
           {
           		 // Collection elements must carry row and action attributes; getaction maps the
           		 // action text with 2 as the default, so an unknown action text updates.
           		 String numstr = ColNode.getAttribute("row");

           		 if ((numstr == null) || (numstr.length() == 0))
           			throw new Exception("attribute [row] is missing");

           		 String actstr = ColNode.getAttribute("action");

           		 if ((actstr == null) || (actstr.length() == 0))
           			throw new Exception("attribute [action] is missing");

           		 int subact = getaction(actstr, 2);
           		 
           		 // ColNode moves to the first child element, which starts the row's field elements
           		 // walked below with their siblings.
           		 ColNode = DOMUtils.getFirstChild(ColNode);

	    			 Method CountM = getMethod(fClass,"getCount", empty_params);

   					 if (CountM == null) System.out.println ("getCount is null");

           			 // getCount and item are called on the collection object's class; the count
           			 // comes back as a boxed Long.
           			 Long CountC = (Long)CountM.invoke(fieldv, empty_param);
           			 long PCount = CountC.longValue();
	         		 Method ItemM;

					 params[0] = Long.TYPE;
                	 ItemM = getMethod(fClass,"item", params);
                	 Integer NUM;
	                 // numstr was required above, so the row number comes from the row attribute;
	                 // e.g. row="2" gives rownum 2 and item index 1.
	                 if (numstr != null)
                         NUM = new Integer(numstr);
					 else if ((action == 3) && (PCount == 1))
          					NUM = new Integer(1);
					 else if (action == 3)
          					NUM = new Integer(((int)PCount) + 1);
					 else NUM = new Integer(1);

           			 int rownum = NUM.intValue();

           			 // A row is accepted when it is within the current count, or one past it when
           			 // the sub-action is insert: with 3 rows, row 4 is accepted only for insert
           			 // and row 5 throws "5Row number exceeds actual numbers of row".
           			 if (((subact == 3) && (rownum <= (CountC.longValue() + 1)))
		    			 || (rownum <= CountC.longValue()))
           			 {
           				 Object objper;

			   			 // insertItem is used for a top-level insert on any row but the first, and
			   			 // for a sub-insert under update; rows are 1-based in XML and 0-based for
			   			 // the API, hence rownum - 1.
			   			 if (((action == 3) && (rownum != 1)) 
						     || ((action == 2) && (subact == 3)))
           				 { // for insert
			       			ItemM = getMethod(fClass,"insertItem", params);
			       			param[0] = new Long(rownum - 1);
			       			objper = ItemM.invoke(fieldv, param);
					     }
			   			 else if (subact == 5)
           			     {
							 // A sub-delete removes the item at rownum - 1 and returns without
							 // applying the row's child elements.
							 ItemM = getMethod(fClass,"deleteItem", params);
			       			 param[0] = new Long(rownum - 1);
			       			 objper = ItemM.invoke(fieldv, param);
						   	 return;
			   			}
				        else {
				        		param[0] = new Long(rownum - 1);
				        		objper = ItemM.invoke(fieldv, param);
					    }

					   	// Child elements are applied with subact as their action, so nested
					   	// collections inherit the row's action rather than the top-level one.
					   	while (ColNode != null)
					   	{
					   		updatefield1(ColNode, objper, subact);
							ColNode = DOMUtils.getRight(ColNode);
					   	}
					   	return;
				    }
                  else {
					  Integer Rownum = new Integer(rownum);
                      throw new Exception(new StringBuffer().append(Rownum.toString()).append("Row number exceeds actual numbers of row").toString());
				  }
        	   }

         // set property 

              String setname = new StringBuffer("set").append(colname).toString();
				      Class []uparams = new Class[1];
                      Object []uparam = new Object[1];

				      // uparams starts as fClass; each branch below replaces it with the type the
				      // setter is looked up with and converts the text, e.g. Integer with "42"
				      // calls set<name>(int) with 42.
				      uparams[0] = fClass;

                     if ((fClass == Float.class) || (fClass == Float.TYPE))
                     {
			   			uparams[0] = Float.TYPE;
			   			uparam[0] = new Float(colvalue);
                     }
					 else if ((fClass == Double.class) || (fClass == Double.TYPE))
                     {
			   			uparams[0] = Double.TYPE;
			   			uparam[0] = new Double(colvalue);
                     }
					 else if ((fClass == Short.class) || (fClass == Short.TYPE))
                     {
			   			uparams[0] = Short.TYPE;
			   			uparam[0] = new Short(colvalue);
                     }
					 else if ((fClass == Integer.class) || (fClass == Integer.TYPE))
                     {
			   			uparams[0] = Integer.TYPE;
			   			uparam[0] = new Integer(colvalue);
                     }
					 else if ((fClass == Long.class) || (fClass == Long.TYPE))
                     {
			   			uparams[0] = Long.TYPE;
			   			uparam[0] = new Long(colvalue);
                     }
					 else if (fClass == String.class)
                     {
			   			Class stringCls = stringClass;
			   			if (stringCls == null) {
			   				stringCls = loadClass("[Ljava.lang.String;", false);
			   				stringClass = stringCls;
			   			}
			   			uparams[0] = stringCls;
			   			uparam[0] = new String(colvalue);
                     }
					 else if (fClass == BigDecimal.class)
                     {
			   			Class bigDecCls = bigDecimalClass;
			   			if (bigDecCls == null) {
			   				bigDecCls = loadClass("[Ljava.math.BigDecimal;", false);
			   				bigDecimalClass = bigDecCls;
			   			}
			   			uparams[0] = bigDecCls;
			   			uparam[0] = new BigDecimal(colvalue);
                     }
					 else if ((fClass == Byte.class) || (fClass == Byte.TYPE))
                     {
			   			uparams[0] = Byte.TYPE;
			   			uparam[0] = new Byte(colvalue);
                     }
					 else if ((fClass == Boolean.class) || (fClass == Boolean.TYPE))
                     {
			   			uparams[0] = Boolean.TYPE;
			   			// new Boolean is true only for "true" in any letter case; any other text,
			   			// including "1" or "yes", sets false.
			   			uparam[0] = new Boolean(colvalue);
                     }

              		 Method updateM;

         			 // Character and Void types have no conversion branch, so the setter is looked
         			 // up with fClass and called with a null argument.
         			 updateM = getMethod(Class1, setname, uparams);

              		 // A missing setter is reported by name; a conversion failure such as new
              		 // Integer("x") has already thrown NumberFormatException before this point.
              		 if (updateM == null)
                   			throw new Exception(new StringBuffer("Can't find method ").append(setname).toString());
              		 updateM.invoke(Obj1,uparam);

				 	LOG.debug(new StringBuffer("   ").append(colname).append(":    ").append(colvalue).toString());
     }

    /**
     * Get action
     */

    private static final int getaction(String value, int act)
    {
       // Case-insensitive mapping from action text to codes; null, empty and unrecognised text all
       // return the caller's default act, e.g. getaction("Insert", 1) is 3 and getaction("remove",
       // 2) is 2.
       int action = 1;

       if (value == null)
	   	  return act;

       if (value.length() == 0)
	   action = act;

       else if (value.compareToIgnoreCase("get") == 0)
	   			action = 1;

			else if (value.compareToIgnoreCase("browse") == 0)
	   					action = 1;

 				 else if (value.compareToIgnoreCase("update") == 0)
	  						action = 2;

		   	        else if (value.compareToIgnoreCase("insert") == 0)
	    	   			    action = 3;

 		     	    	 else if (value.compareToIgnoreCase("find") == 0)
		     	   		    action = 4;

       					 else if (value.compareToIgnoreCase("search") == 0)
		     	   		    action = 4;

		         		 else if (value.compareToIgnoreCase("delete") == 0)
		     	   		    action = 5;

	             	 	 	else if (value.compareToIgnoreCase("meta") == 0)
            	       			 action = 6;

                				 else if (value.compareToIgnoreCase("comp") == 0)
               	        			  action = 7;

				                 else if (value.compareToIgnoreCase("metaout") == 0)
      	        			              action = 8;
	   			 					 else	action = act;
	   		return action;
     }

	/**
	 *  Recursive method to generate the result XML from [PSoftCollection].
	 *  Each property becomes a child element holding its value; each
	 *  collection adds one element per item, with a "row" attribute.
	 *
	 *  @param compName  String The component name
	 *  @param parent    Element The current DOM Element
	 *  @param col       PSoftCollection The collection to process
	 *  @param objComp   Object The DrariRex object
	 *  @exception       Exception exception expected
	 */

	private final void doQuery(String compName, Element parent, PSoftCollection col, Object objComp) throws Exception
	 {
              // props become leaf elements and cols recurse through addCollection; the structure
              // comes from col while the values come from objComp, so both must describe the same
              // record level.
              Class []params = new Class[1];
              Object []param = new Object[1];
              Class clsComp = objComp.getClass();
              Document docTmp = parent.getOwnerDocument();
		      LOG.debug("get properties");

			  // put the properties
		      List props = col.getProperties();
		      List cols = col.getCollections();

			  //getProperty by name
        	  Class stringCls = stringClass;
        	  if (stringCls == null) {
                    stringCls = loadClass("[Ljava.lang.String;", false);
                    stringClass = stringCls;
        	  }
              params[0] = stringCls;

              for (int i=0; i<props.size(); i++) 
			  { // start properties....
		           PSoftProperty psoftProp = (PSoftProperty)props.get(i);
		           String fldName = psoftProp.itemName;
			       param[0] = (fldName);

      		   // getMethod caches the lookup, so resolving it inside the loop costs one map access
      		   // per property.
      		   Method mthGetPropByName = getMethod(clsComp, "getPropertyByName", params);
		      	   if (mthGetPropByName == null)
			       {
		              throw new Exception("Can't get method getPropertyByName()");
			       }
			       // The value's toString becomes the element text; a null value throws a
			       // NullPointerException that ends the query.
			       Object objValue = mthGetPropByName.invoke(objComp, param);

				   // create a new child element
		           Element child = docTmp.createElement( fldName );
     		       DOMUtils.setValue(child, objValue.toString());
		           parent.appendChild (child);
		     } // end of properties

			 for (int i=0; i<cols.size(); i++) 
			 { // start collections....
		           PSoftCollection psoftCol = (PSoftCollection)cols.get(i);
		           String colName = psoftCol.itemName;
			       param[0] = (colName);

      		   Method mthGetPropByName = getMethod(clsComp, "getPropertyByName", params);
		      	   if (mthGetPropByName == null)
			       {
		              throw new Exception("Can't get method getPropertyByName()");
			       }
			       // For a collection, getPropertyByName returns the collection object that
			       // addCollection iterates.
			       Object objValue = mthGetPropByName.invoke(objComp, param);

		         addCollection (colName, parent, psoftCol, objValue);

           } // end of all collections
	 }
	 
	 /**
	  * Writes one element per item of objComp, named after the collection and numbered with a
	  * 1-based row attribute, and fills each through doQuery with the same collection description;
	  * two items give <NAME row="1">…</NAME><NAME row="2">…</NAME> under parent.
	  */
	 private final void addCollection (String compName, Element parent, PSoftCollection col, Object objComp) throws Exception
	 {
                Class []empty_params = new Class[0];
                Object []empty_param = new Object[0];
                Class []params = new Class[1];
                Object []param = new Object[1];
                Class clsComp = objComp.getClass();

				// steps: get the actual "count"; "get item[i]"
      			Method mthGetCount = getMethod(clsComp, "getCount", empty_params);
                Long longCount = (Long)mthGetCount.invoke(objComp, empty_param);
                long itemCount = longCount.longValue();

		        // all collections - each item - just like a property
		        Document doc =  parent.getOwnerDocument();

                params[0] = (Long.TYPE);
                Method mthItem = getMethod(clsComp, "item", params);
                // item(0) is invoked before the loop, even when the count is 0; the loop then
                // reuses it for k = 0 and fetches the rest by index.
                param[0] = (new Long(0));
                Object objItem = mthItem.invoke(objComp, param);

		        for (int k=0; k<itemCount; k++) 
				{
                      // get item...
                      if (k != 0)
                      {
			             param[0] = (new Long(k));

		                 objItem = mthItem.invoke(objComp, param);
                      }

		              // start this row in the collection
		              Element row = null;

		              Class stringCls = stringClass;
		              if (stringCls == null) {
		                     stringCls = loadClass("[Ljava.lang.String;", false);
		                     stringClass = stringCls;
		              }

		              params[0] = stringCls;

		              row = doc.createElement(compName);
		              row.setAttribute("row", (k+1)+"");

		              parent.appendChild (row);
		              // Recursing through doQuery handles collections inside each item, producing
		              // nested row elements.
		              doQuery(compName, row, col, objItem);
			   }
	 }



	// get method with signature cache; null when the class has no such method
	static final Method getMethod(Class targetClass, String methodName, Class []paramTypes) throws Exception
	{
		// Key example: "IwyCiMessages.setMsgname(java.lang.String)".
		StringBuffer methodKey = new StringBuffer().append(targetClass.getName())
			.append('.').append(methodName).append('(');
		// Parameter type names are comma-separated, e.g. (java.lang.String,float), so overloads
		// get distinct keys; the closing parenthesis is appended during the lookup and the same
		// buffer is reused for the put.
		for (int i = 0; i < paramTypes.length; i++)
			methodKey.append(paramTypes[i].getName()).append(i < paramTypes.length - 1 ? "," : "");
		Method m;
		// Only the map access is locked; two threads missing the same key both resolve it, and the
		// later put stores an equal Method.
		synchronized (mthHash) {
			m = (Method)mthHash.get(methodKey.append(')').toString());
		}
		if (m == null) {
		   	try {
		       	// Class.getMethod sees only public methods, including inherited ones.
		       	m = targetClass.getMethod(methodName, paramTypes);
		   	}
		   	catch (NoSuchMethodException nsme) {
				// Misses are not cached, so a missing method goes through reflection again on each
				// call; other exceptions from getMethod propagate.
				return null;
			}
			synchronized (mthHash) {
				mthHash.put(methodKey.toString(), m);
			}
		}

		return m;
	}

    /**
     * Connects with the given connection string and credentials, prints each component name, logs
     * out and exits with status 0; on failure it prints the stack trace and returns without
     * calling System.exit.
     */
    public static void main(String[] args)
    {
       try
       {
            // for testing purpose
            PSoftAdapter adapter = 
                new PSoftAdapter("psoft-host.example:9000", "USERID", "PASSWORD");

            ArrayList boNames = adapter.getBusinessObjectList();

            for (int i=0; i<boNames.size(); i++)
               System.out.println(boNames.get(i));

	    adapter.logout();

		System.exit(0);
       }
       catch (Exception ex)
       {
           ex.printStackTrace();
       }
    }

    /**
     * Resolves a class through its array form: Class.forName("[Ljava.lang.String;") loads the
     * String[] class and getComponentType returns String.class when wholeClass is false. A
     * ClassNotFoundException is rethrown as NoClassDefFoundError with the same message.
     */
    static Class loadClass(String className, boolean wholeClass) {
     try {
        Class loaded = Class.forName(className);
        if (!wholeClass)
           loaded = loaded.getComponentType();
        return loaded;
     } catch(ClassNotFoundException e) {
        String message = e.getMessage();
        throw new NoClassDefFoundError(message);
     }
    } 

    /**
     * Common initialization
     */
    private final void initialize()
    {
        // A fresh ContextImpl gives process(String) a context even before any process(String,
        // IContext) call.
        oSession    	   = null;
        context     	   = new ContextImpl();
    }

    /**
     * The default constrcutor
     */
    public PSoftAdapter()
    {
        // Leaves the adapter unconnected; login must run before anything that uses oSession.
        initialize();
    }

    /**
     * login with userid and password
     */
    public PSoftAdapter(String connString, String user, String pwd)
            throws Exception
    {
        initialize();
     	// Connection failures propagate from the constructor, so no adapter is returned when login
     	// fails.
     	login(connString, user, pwd);
    }
    
}
