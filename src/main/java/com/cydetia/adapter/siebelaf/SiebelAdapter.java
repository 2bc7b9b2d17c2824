/*
 * Exposes Siebel access through the IAdapter and IAdapterMetaData interfaces by choosing one of
 * two backend implementations and forwarding work to it. init probes which Siebel libraries are
 * present, and parametersDescription offers a configuration option only for each backend it found.
 * activate splits prefixed parameters into an option name and a parameter map, loads the matching
 * ISiebelAdapter class by reflection, then initialises it and logs it in. explore, lookup and
 * process forward to that instance, and passivate logs out and clears the session state so
 * activate can run again, so calls must follow init, activate, use, passivate.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.siebelaf.proxy.AdapterBase;
import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.xa.XAResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SiebelAdapter implements IAdapter, IAdapterMetaData {
    /**
     * Descriptor fragment for the local COM backend; its parameter names carry the com_local.
     * prefix that setParameter uses to pick the option, while user and password stay unprefixed.
     */
    private static final String COM_LOCAL_OPTION = "<option title=\"Siebel 6.2- (Local COM Access Implementation)\"><group><param name=\"com_local.uafile\" "
            + "label=\"User Agent File\" type =\"string\" required=\"true\"/><param name=\"user\" label=\"Username\" type =\"string\" required=\"true\"/>"
            + "<param name=\"password\" label=\"Password\" type =\"passwd\" required=\"true\"/><param name=\"com_local.repository\" label=\"Repository\" "
            + "type =\"string\" required=\"false\" default=\"Siebel Repository\"/></group></option>";
    /**
     * Descriptor fragment for the Java Data Bean backend; its jdb. prefix makes activate select
     * JDB_CLASS, and the Advanced group's fields are optional with defaults.
     */
    private static final String JDB_OPTION = "<option title=\"Java Data Bean Connection\"><group title=\"Logon\"><param name=\"jdb.gServer\" label=\"Gateway"
            + " Server\" type=\"string\" description=\"Gateway Server\" required=\"true\" /><param name=\"jdb.eName\" label=\"Enterprise Name\" "
            + "type=\"string\" description=\"Enterprise Name\" required=\"true\" /><param name=\"jdb.sServer\" label=\"Siebel Server\" type=\"string\""
            + " description=\"Siebel Server\" required=\"true\" /><param name=\"user\" label=\"User\" type=\"string\" description=\"User Name\" required="
            + "\"true\" /><param name=\"password\" label=\"Password\" type=\"passwd\" description=\"Password\" required=\"true\" /></group><group title="
            + "\"Advanced\"><param name=\"jdb.language\" label=\"Language\" type=\"string\" description=\"Language setting\" required=\"false\" default=\""
            + "enu\" /><param name=\"jdb.objMgr\" label=\"Object Manager\" type=\"string\" description=\"Object Manager\" required=\"false\" default=\"EAIObjMgr"
            + "\" /><param name=\"jdb.repository\" label=\"Repository Name\" type=\"string\" description=\"Repository Name\" required=\"false\" default=\"Siebel "
            + "Repository\" /></group></option>";
            
    /**
     * Backend class names loaded by reflection in activate; the COM class is also instantiated
     * during checkLibs.
     */
    private static final String COM_LOCAL_CLASS = "com.cydetia.adapter.siebelaf.proxy.win.v6com.JNISiebel6Adapter";
    private static final String JDB_CLASS = "com.cydetia.adapter.siebelaf.XDSiebelAdapter";
    private static final String PASSWORD = "passwd";
    private static final String MISSING_LOCATION = "Missing location";
    private static final String CURRENTLY_ACTIVATED = "Adapter instance is currently activated";
    private static final String NAME = "Siebel";
    private static final String VERSION = "Supports Siebel 6.0.1 (COM based on Windows NT only) and Siebel 6.3 and above (Java Data Bean Implementation). "
            + "Adapter Framework version 1.0.";
    
    /**
     * Backend prefix taken from the first dotted parameter name, e.g. jdb from jdb.gServer; null
     * until activate parses parameters.
     */
    private String activeOption;
    /**
     * Parameter values keyed by name with the option prefix stripped, handed whole to the backend
     * login.
     */
    private Map params;
    /**
     * Backend chosen in activate; null before activation and after passivate.
     */
    ISiebelAdapter adapter;
    /**
     * Cached result of explore, cleared on passivate.
     */
    private IDesignNode[] contents;
    private boolean loggedIn;
    private IConfig config;
    /**
     * Set by checkLibs during init; these decide which options parametersDescription offers.
     */
    private boolean foundJDBLibs;
    private boolean foundCOMLibs;
    
    /**
     * Probes each backend separately and swallows every Throwable, so a missing one does not stop
     * the other probe; it throws only when both probes fail.
     */
    private final void checkLibs() throws Exception {
        try {
            Class c = this.siebelExceptionClass;
            
            // The lookup result is cached in a static field shared by all instances, so only the
            // first successful probe loads the class.
            if (c == null) {
                // Loads the array type by its descriptor name and, with false, takes its element
                // class SiebelException; a missing class ends as NoClassDefFoundError, which is
                // caught below.
                c = loadClass("[Lcom.siebel.data.SiebelException;", false);
                this.siebelExceptionClass = c;
            }
            
            c.toString();       // just need to check that 'a class by that name' can be found
            
            foundJDBLibs = true;
        }
        catch (Throwable t) {
            // intentional
        }
        
        try {
            // COM support needs more than the class on the classpath: the proxy adapter is
            // instantiated and its environment check must also return true.
            AdapterBase a = (AdapterBase)(Class.forName(COM_LOCAL_CLASS)).newInstance();
            foundCOMLibs = a.getProxy().checkEnvironment();
        }
        catch (Throwable t) {
            // intentional
        }
        
        if ((!foundJDBLibs) && (!foundCOMLibs)) {
            throw new Exception("Siebel Libs Not Found");
        }
    }
    
    /**
     * A failed library probe becomes IllegalArgumentException, and the config is then not stored.
     */
    public final void init(IConfig config) throws IllegalArgumentException {
        try {
            checkLibs();
        }
        catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        this.config = config;
    }

    public final void destroy() {
    }

    /**
     * Rejects a second activation while logged in; passivate must be called first.
     */
    public final void activate(Map parameters) throws IllegalStateException {
        if (this.loggedIn) {
            throw new IllegalStateException(CURRENTLY_ACTIVATED);
        }
        
        try {
            // Each entry goes through setParameter, which skips blank values and strips the option
            // prefix; keys and values must be Strings.
            Iterator it = parameters.entrySet().iterator();
            Map.Entry me = null;
            
            while (it.hasNext()) {
                me = (Map.Entry)it.next();
                setParameter((String)me.getKey(), (String)me.getValue());
            }
            
            String className = null;
            
            if (activeOption.equals("jdb")) {
                className = JDB_CLASS;
            }
            else if (activeOption.equals("com_local")) {
                className = COM_LOCAL_CLASS;
            }
            else {
                throw new IllegalStateException("Invalid Descriptor Option");
            }
            
            // Reflection failures, and errors from init and login, are all caught below.
            adapter = (ISiebelAdapter)Class.forName(className).newInstance();
            
            adapter.init(config);
            adapter.login(params);
            // Set only after login returns, so a failed activation leaves the instance inactive.
            this.loggedIn = true;
        }    
        catch (Exception e) {
            // The original exception is reduced to its message.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public final String adapterName() {
        return NAME;
    }

    public final String adapterVersion() {
        return VERSION;
    }

    /**
     * Categories are fetched from the backend once per activation and then served from the cache;
     * before activation an empty array is returned and not cached.
     */
    public final IDesignNode[] explore() {
        if (this.contents != null) {
            return this.contents;    
        }
        
        if (adapter == null) {
            return new IDesignNode[0];
        }

        this.contents = adapter.getSiebelCategories();
        
        return this.contents;
    }

    public final IDesignNode lookup(String location) {
        // Null and the root location give no node without calling the backend.
        if ((location == null) || location.equals("/")) {
            return null;
        }
        return adapter.lookup(location);
    }

    public static final String name() {
        return NAME;
    }

    /**
     * Depends on the flags set during init: before init, or with neither backend found, the result
     * is only the empty descriptor element.
     */
    public final String parametersDescription() {
        StringBuffer sb = new StringBuffer("<descriptor>");
        
        if (this.foundJDBLibs) {
            sb.append(this.JDB_OPTION);
        }
        
        if (this.foundCOMLibs) {
            sb.append(this.COM_LOCAL_OPTION);
        }
        
        sb.append("</descriptor>");
        
        return sb.toString();
    }

    /**
     * Undoes everything activate set, so a new activation can choose a different backend.
     */
    public final void passivate() {
        adapter.logout();
        adapter = null;
        this.activeOption = null;
        this.params.clear();
        this.contents = null;
        this.loggedIn = false;
    }

    /**
     * The target location comes from the context attribute iwaf.location; the input document's
     * root XML is sent, and the backend's reply string becomes the output root XML.
     */
    public final void process(IDocument in, IDocument out, IContext context) throws AdapterException {
        String msgLoc = (String)context.getAttribute("iwaf.location");
        
        try {
            String strOut = adapter.process(msgLoc, context, in.getRootXML());
            out.setRootXML(strOut);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and rethrown as AdapterException carrying only the message.
            throw new AdapterException(e.getMessage(), null);
        }
    }

    /**
     * Blank values are dropped before the name is checked. For any name other than user and
     * password, the text before the first dot sets activeOption if it is still unset, and the rest
     * becomes the key: jdb.gServer stores gServer under option jdb. A dotless name with no option
     * yet throws; once an option is set, a dotless name has delimIndex -1 and is stored whole, and
     * later prefixes are not compared with the chosen one.
     */
    private final void setParameter(String name, String value)
            throws IllegalArgumentException {
        if ((value == null) || (value.trim().length() == 0)) {
            return;
        }
        if (name == null) {
            throw new IllegalArgumentException();
        }
        
        String paramName = name;
        
        if ( !((name.equals("user")) || (name.equals("password"))) ) {
            int delimIndex = name.indexOf('.');

            if (activeOption == null) {
                if (delimIndex < 0) {
                    throw new IllegalArgumentException();
                }
                if (delimIndex == 0) {
                    // A leading dot gives an empty option, which activate then rejects as invalid.
                    activeOption = "";
                }
                else {
                    activeOption = name.substring(0, delimIndex);
                }
            }
    
            paramName = name.substring(delimIndex + 1, name.length());
        }
        
        this.params.put(paramName, value);
    }

    /**
     * Local transactions are not offered and callers get null, while an XA request throws.
     */
    public final ILocalTransaction getLocalTransaction() {
        return null;
    }

    public final XAResource getXAResource() {
        throw new UnsupportedOperationException();
    }

    /**
     * Metadata is served by this same object, which implements both interfaces.
     */
    public final IAdapterMetaData getMetaData() {
        return this;
    }
    
    /**
     * Resolves a class by name; with z false it returns the component type, so an array descriptor
     * yields its element class.
     */
    static Class loadClass(String s, boolean z) {
      try {
        Class c = Class.forName(s);
        if (!z)
          c = c.getComponentType();
        return c;
      } catch (ClassNotFoundException e) {
        String message = e.getMessage();
        throw new NoClassDefFoundError(message);
      }
    }
    
    static Class siebelExceptionClass;
    
    /**
     * Puts every instance field back to its empty state; the constructor calls it before it
     * creates the parameter map.
     */
    private final void resetFields() {
        this.activeOption = null;
        this.params = null;
        this.adapter = null;
        this.contents = null;
        this.loggedIn = false;
        this.config = null;
        this.foundJDBLibs = false;
        this.foundCOMLibs = false;
    }
    
    public SiebelAdapter() {
        resetFields();
        this.loggedIn = false;
        this.params = new HashMap();
    }

}
