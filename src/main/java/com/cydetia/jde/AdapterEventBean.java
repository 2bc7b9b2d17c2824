package com.cydetia.jde;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.xa.XAResource;
import com.melnero.util.LocaleStringManager;
import com.jdedwards.system.lib.JdeEvent;
import com.jdedwards.system.lib.NotificationManager;
import com.jdedwards.system.net.JdeConnectionManager;
import com.jdedwards.system.xml.XMLRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * J.D. Edwards Adapter Event Bean class.
 * 
 */
public class AdapterEventBean implements IAdapter, IAdapterMetaData {

    /**
     * Package name passed to LocaleStringManager for the localized parameter labels and exception
     * messages.
     */
    static final String LOCALE_PACKAGE = "jdelocale";

    // XML schema is static throughout Adapter lifecycle
    private static String schema;
    
    // XML Schema initialization
    static {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        pw.println("   <xsd:element name=\"jdeResponse\">");
        pw.println("    <xsd:complexType>");
        pw.println("      <xsd:sequence>");
        pw.println("        <xsd:element ref=\"transaction\"/>");
        pw.println("      </xsd:sequence>");
        pw.println("      <xsd:attribute name=\"user\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("      <xsd:attribute name=\"session\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("      <xsd:attribute name=\"environment\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("    </xsd:complexType>");
        pw.println("  </xsd:element>");
        pw.println("  <xsd:element name=\"transaction\">");
        pw.println("    <xsd:complexType>");
        pw.println("      <xsd:sequence>");
        pw.println("        <xsd:element ref=\"returnCode\"/>");
        pw.println("        <xsd:element ref=\"key\"/>");
        pw.println("        <xsd:element ref=\"table\"/>");
        pw.println("      </xsd:sequence>");
        pw.println("      <xsd:attribute name=\"action\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("    </xsd:complexType>");
        pw.println("  </xsd:element>");
        pw.println("  <xsd:element name=\"returnCode\">");
        pw.println("    <xsd:complexType>");
        pw.println("      <xsd:simpleContent>");
        pw.println("        <xsd:extension base=\"xsd:string\">");
        pw.println("          <xsd:attribute name=\"code\" type=\"xsd:boolean\" use=\"required\"/>");
        pw.println("        </xsd:extension>");
        pw.println("      </xsd:simpleContent>");
        pw.println("    </xsd:complexType>");
        pw.println("  </xsd:element>");
        pw.println("  <xsd:element name=\"key\">");
        pw.println("    <xsd:complexType>");
        pw.println("      <xsd:sequence>");
        pw.println("        <xsd:element ref=\"column\" maxOccurs=\"unbounded\"/>");
        pw.println("      </xsd:sequence>");
        pw.println("    </xsd:complexType>");
        pw.println("  </xsd:element>");
        pw.println("  <xsd:element name=\"table\">");
        pw.println("    <xsd:complexType>");
        pw.println("      <xsd:sequence>");
        pw.println("        <xsd:element ref=\"column\" maxOccurs=\"unbounded\"/>");
        pw.println("      </xsd:sequence>");
        pw.println("      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("      <xsd:attribute name=\"name\" type=\"xsd:string\" use=\"required\"/>");
        pw.println("    </xsd:complexType>");
        pw.println("  </xsd:element>");
        pw.println("  <xsd:element name=\"column\">");
        pw.println("    <xsd:complexType>");
        pw.println("      <xsd:simpleContent>");
        pw.println("        <xsd:extension base=\"xsd:string\">");
        pw.println("          <xsd:attribute name=\"name\" type=\"xsd:NMTOKEN\" use=\"required\"/>");
        pw.println("        </xsd:extension>");
        pw.println("      </xsd:simpleContent>");
        pw.println("    </xsd:complexType>");
        pw.println("  </xsd:element>");
        pw.println("</xsd:schema>");
        pw.flush();

        // Built once per class load and returned unchanged by the event node's eventSchema.
        schema = sw.toString();
    }

    // Logger reference
    private ILogger logger;

    // Adapter metadata fields
    private String user;
    private String password;
    private String environment;
    private String app;
    private String server;
    private int    port;

    // Cache locale specific resources
    private Locale locale;
    private LocaleStringManager lsm;

    // iWay design node reference
    private IDesignNode node;

    // Flag to indicate that adapter is active
    private boolean activated;

    /**
     * Module initialization path except module instance creation.
     * 
     * @param properties container services reference.
     */
    public void init(IConfig properties) {
        IContainerServices services = properties.getContainerServices();
        logger = services.getLogger();
        locale = properties.getLocale();
        // The string manager must exist before parametersDescription is called or a parameter is
        // rejected, because both read messages from it.
        lsm = LocaleStringManager.getManager(this, LOCALE_PACKAGE, locale);
        // Initialize JDE xml config to none
        System.setProperty("config_file","none");
    } // of init


    /**
     * Returns human-readable instructions for activation parameters.
     * 
     * @return human-readable descriptor.
     */
    public String parametersDescription() {
        Descriptor descr = new Descriptor();
        Option opt = descr.addOption(lsm.getString("adapterBean.option.1"));
        Group gr = opt.addGroup(null);
        gr.addParameter("user", lsm.getString("adapterBean.param.user"), "string");
        gr.addParameter("password", lsm.getString("adapterBean.param.password"),   "passwd");
        gr.addParameter("environment", lsm.getString("adapterBean.param.environment"), "string");
        // App is the only parameter marked optional. Port is typed int and is parsed in
        // setParameter.
        gr.addParameter("app", lsm.getString("adapterBean.param.app"), "string").setRequired(false);
        gr.addParameter("server", lsm.getString("adapterBean.param.server"), "string");
        gr.addParameter("port", lsm.getString("adapterBean.param.port"), "int");
        return descr.toString();
    } // of parametersDescription()


    /**
     * Called after instance has been created and before first business
     * transaction invocation. Applies the activation parameters.
     * 
     * @param params activation parameters.
     */
    public void activate(Map params) {
        // Each entry passes through setParameter. An unknown name or a non-numeric port throws
        // midway, leaving earlier fields set and activated still false.
        Iterator i = params.keySet().iterator();
        while (i.hasNext()) {
            String name = (String)i.next();
            String value = (String)params.get(name);
            setParameter(name, value);
        }
        activated = true;
    } // of activate(Map)
    

    /**
     * Returns name of the adapter.
     * 
     * @return adapter name.
     */
    public String adapterName() {
        return "JDEdwards Inbound";
    } // of adapterName()


    /**
     * Returns adapter version information;
     * 
     * @return adapter version string.
     */
    public String adapterVersion() {
        return "OneWorld";
    } // of adapterVersion()


    /**
     * Returns list of top level design nodes. Designed for nodes browsing.
     * 
     * @return array of top level design nodes.
     */
    public IDesignNode[] explore() {
        IDesignNode []nodes = new IDesignNode[1];
        // The node is created lazily and shared, so explore and lookup return the same instance.
        if (node == null) {
            createDesignNode();
        }
        nodes[0] = node;
        return nodes;
    } // of explore()


    /**
     * Returns adapter design node if exists.
     * 
     * @param location design node location.
     * 
     * @return design node instance.
     */
    public IDesignNode lookup(String location) {
        // "transactions" is the only location recognized. Any other value, including null, yields
        // null.
        if ("transactions".equals(location)) {
            if (node == null) {
                createDesignNode();
            }
            return node;
        }
        return null;
    } // of lookup(String)


    /**
     * Required method for TX adapters - returns Local Transaction handler.
     * 
     * @return iWay local transaction interface.
     * 
     * @exception java.lang.UnsupportedOperationException for non-TX adapters.
     */
    public com.cydetia.adapters.ILocalTransaction getLocalTransaction() {
        // This adapter has no transaction support, so both transaction accessors always throw.
        throw new UnsupportedOperationException();
    } // of getLocalTransaction()


    /**
     * Required method for TX adapters - returns distributed XA
     * ("Extended Architecture") resource reference.
     * 
     * @return XA Resource interface.
     * 
     * @exception java.lang.UnsupportedOperationException for non-TX adapters.
     */
    public XAResource getXAResource() {
        throw new UnsupportedOperationException("non-transactional");
    } // of getXAResource()


    /**
     * Called before instance termination; marks the adapter inactive.
     */
    public void passivate() {
        activated = false;
    } // of passivate()


    /**
     * Returns pointer to adapter metadata.
     * 
     * @see com.cydetia.adapters.IAdapterMetaData
     * @see com.cydetia.adapters.IAdapter#getMetaData()
     * 
     * @return this instance as "IAdapterMetaData".
     */
    public IAdapterMetaData getMetaData() {
        return this;
    } // of getMetaData()


    /**
     * Creates the single "transactions" event design node.
     */
    private final void createDesignNode() {
        // Inbound event node with no children. Its event document is rooted at jdeResponse and
        // described by the static schema. It has no reply schema.
        node = new IEventNode() {
            public final String name() {
                return "transactions";
            }
            public final String location() {
                return "transactions";
            }
            public final String properties() {
                return null;
            }
            public final NodeKind kind() {
                return NodeKind.IN;
            }
            public final IDesignNode[] children() {
                return new IDesignNode[0];
            }
            public final String eventSchema() {
                return schema;
            }
            public final String eventRoot() {
                return "jdeResponse";
            }
            public final String replySchema() {
                return null;
            }
            public final String replyRoot() {
                return null;
            }
        };
    } // of createDesignNode()


    /**
     * Sets named activation parameter to specified value.
     * 
     * @param name parameter name.
     * @param value parameter value.
     * 
     * @exception java.lang.IllegalArgumentException if unknown parameter name
     *            was specified.
     */
    private final void setParameter(String name, String value) {
        // Names match the ones declared in parametersDescription. Any other name throws
        // IllegalArgumentException.
        if ("user".equals(name)) {
            this.user = value;
        }
        else if ("password".equals(name)) {
            this.password = value;
        }
        else if ("environment".equals(name)) {
            this.environment = value;
        }
        else if ("app".equals(name)) {
            this.app = value;
        }
        else if ("server".equals(name)) {
            this.server = value;
        }
        else if ("port".equals(name)) {
            try {
                // A null or non-numeric value raises NumberFormatException, which is rethrown as
                // IllegalArgumentException with the offending value.
                this.port = Integer.parseInt(value);
            }
            catch(NumberFormatException nfe) {
                throw new IllegalArgumentException(lsm.getString("adapterBean.ex.5") + ' ' + value);
            }
        }
        else {
            throw new IllegalArgumentException(lsm.getString("adapterBean.ex.6") + ' ' + name);
        }
    } // of setParameter(String,String)


    /* (non-Javadoc)
     * @see com.cydetia.adapters.IAdapter#destroy()
     */
    public void destroy() {
        // Connections are closed before the SHUTDOWN event is sent.
        JdeConnectionManager.getManager().closeAllConnections();

        NotificationManager.notifyEvent(new JdeEvent() {
            public final String getName() {
                return "SHUTDOWN";
            }

            public final Object getSource() {
                // Inside the anonymous class, this refers to the event object itself, not the
                // bean.
                return this;
            }
        });
    } // of destroy()


    public void process(IDocument xddocIn, IDocument xddocOut, IContext ctx) throws AdapterException {

        // The request is built from the activation fields, so activate must have run first.
        String jdeXml = edaRequest2jdeRequest(xddocIn);

        // Request carries the password, so its content is not logged
        logger.debug("AdapterEventBean JD Edwards Transaction Request");

        // Execute JD Edwards XMLRequest
        String response = null;
        try {
            XMLRequest xr = new XMLRequest(server, port, jdeXml);
            // 30*1000 = 30000 is passed to execute. Any failure here, including construction, is
            // wrapped as a SERVER AdapterException.
            response = xr.execute(30*1000);
        }
        catch(Exception jdee) {
            throw new AdapterException("AdapterEventBean failed to run J.D. Edwards Transaction Request: ",
                                       AdapterException.SERVER,
                                       jdee);
        }

        // The response is logged at debug level in full.
        logger.debug("AdapterEventBean JD Edwards Response\n" + response);
        
        try {
            // The raw response becomes the output document. Text that cannot be parsed is reported
            // as a SERVER AdapterException.
            xddocOut.setRootXML(response);
        }
        catch(Exception e) {
            throw new AdapterException("AdapterEventBean failed to parse J.D. Edwards Transaction Response",
                                       AdapterException.SERVER,
                                       e);
        }
        
    } // of process


    /**
     * Converts iWay EDA Transaction Request into J.D. Edwards Transaction Request.
     * 
     * @param in EDA Transaction Request.
     * 
     * @return equivalent J.D. Edwards Transaction XML Request.
     * 
     * @exception com.cydetia.adapters.AdapterException if EDA Transaction Request is invalid.
     */
    private final String edaRequest2jdeRequest(IDocument in) throws AdapterException {
        
        // Find iWay EDA tree nodes.
        INode top    = in.getRootTree();
        
        // Create J.D. Edwards XMLRequest.
        INode rootNode = in.createNode("jdeRequest");
        // Credentials and environment come from activation. The session attribute is sent empty.
        rootNode.setAttribute("user", this.user);
        rootNode.setAttribute("pwd",  this.password);
        rootNode.setAttribute("environment", this.environment);
        rootNode.setAttribute("type", "trans");
        rootNode.setAttribute("session", "");
        rootNode.setAttribute("sessionidle", "3000");

        INode transactionNode = in.createNode("transaction");
        // The input must contain a proc node. Its value becomes the transaction type.
        INode procNode = top.findNodeByName("proc");
        transactionNode.setAttribute("action", "transactionInfo");
        transactionNode.setAttribute("type", procNode.getValue());
        
        INode keyNode = in.createNode("key");
        INode colNode = in.createNode("column");
        colNode.setAttribute("name", "EdiUserId");
        // Key columns are sent in the fixed order EdiUserId, EdiBatchNumber, EdiTransactNumber. A
        // missing source node or null value leaves its column empty, and present values are
        // trimmed. The third column reads from ediTransactionNumber.
        INode tmpNode = top.findNodeByName("ediUserId");
        if (tmpNode != null && tmpNode.getValue() != null) {
            colNode.setValue(tmpNode.getValue().trim());
        }
        keyNode.setLastChildNode(colNode);
        colNode = in.createNode("column");
        colNode.setAttribute("name", "EdiBatchNumber");
        tmpNode = top.findNodeByName("ediBatchNumber");
        if (tmpNode != null && tmpNode.getValue() != null) {
            colNode.setValue(tmpNode.getValue().trim());
        }
        keyNode.setLastChildNode(colNode);
        colNode = in.createNode("column");
        colNode.setAttribute("name", "EdiTransactNumber");
        tmpNode = top.findNodeByName("ediTransactionNumber");
        if (tmpNode != null && tmpNode.getValue() != null) {
            colNode.setValue(tmpNode.getValue().trim());
        }
        keyNode.setLastChildNode(colNode);

        transactionNode.setLastChildNode(keyNode);
        
        rootNode.setLastChildNode(transactionNode);
        
        // The request tree is installed only long enough to serialize it. The original root is
        // restored afterwards, so the caller's input document still holds the original tree.
        in.setRootTree(rootNode);
        String jdeXml = in.getRootXML();
        
        // Adjust iWay XML Document internal structures
        in.setRootTree(top);

        return jdeXml;
    } // of edaRequest2jdeRequest(IDocument)


    /**
     * Prints the event node location and its schema.
     * 
     * @param argv unused
     */
    public static void main(String[] argv) throws Exception {
        // No init is called here, so only methods that avoid the logger and string manager can
        // run: explore, lookup and eventSchema.
        AdapterEventBean bean = new AdapterEventBean();

        IDesignNode[] nodes = bean.explore();

        IDesignNode event = nodes[0];

        System.out.println(event.location());

        event = bean.lookup(event.location());

        String schema = ((IEventNode)event).eventSchema();

        System.out.println(schema);
    } // of main(String [])

} // of AdapterEventBean
