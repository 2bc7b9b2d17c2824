package com.cydetia.oraapps;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.IPersistence;
import com.cydetia.common.xa.XAResource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.driver.OracleDriver;

/**
 * This is the interface for the Oracle Applications adapter.  The design-time nodes
 * are exposed here.
 */
public class OraAppsAdapter implements IAdapter {

    private static String descriptor = null;
    private ILogger logger;
    private IContainerServices containerServices;
    private IConfig iConfig;

//        records the fact that the adapter is active
    private boolean isActive;
    private ArrayList agents;

//    the adapter services
    private IDesignNode services;
    private IDesignNode events;

//    An array of the design nodes
    private IDesignNode[] children;

//    The container's persistence services
    private IPersistence iPersistence;

//    The database connection
    private OraAppConnection OraConn;

//    hold the batch size across transactions
    private int batchSize;

//  Hold information related to submit requests
    private boolean haveTnsname;
    private String tnsName;

//    Init has been called
    private boolean inited;

//    Map holding a list of all table level requests
    private HashMap tables;

//    Hold the connection parameters
    private Properties parms;

    /**
     * The method is invoked by the container to give this adapter
     * a reference to the container's services.  This call is
     * guaranteed to be invoked before a call to parametersDescription
     * or activate.
     * <p>
     */
    public void init(IConfig conf)
            throws IllegalArgumentException {
        iConfig = conf;
        containerServices = conf.getContainerServices();
        logger = containerServices.getLogger();
        iPersistence = containerServices.getPersistence();
        if (iPersistence == null) {
            logger.warn("Persistence is not available for OraApps adapter");
        }

//        register the Oracle jdbc driver
        try {
            Driver oracleDrv = new OracleDriver();
            DriverManager.registerDriver(oracleDrv);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load Oracle JDBC driver.");
        }
        inited = true;
    }

    /**
     * The method is invoked by the container just before the adapter
     * is destroyed.  To save resources, all database connections
     * should be closed before this call is made.
     */
    public void destroy() {
        inited = false;
    }

    /**
     * The method is invoked by the container before the adapter is
     * connected.  All the adapter activation parameters will be
     * passed in.  Parameters are defined as strings for now.
     * <p>
     * @param parameters - key value pairs of type string, string
     * representing the parameter names and values.
     */
    public void activate(Map parameters)
            throws IllegalStateException {

        // init() has to run first. It sets the logger and container services that the rest of
        // activation uses.
        if (!inited)
            throw new IllegalStateException("init must be called before activate");

//      process each parameter (they came from the config file)
        Iterator i = parameters.entrySet().iterator();
        String value;
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String name = (String) entry.getKey();
            value = (String) entry.getValue();

//            Make sure there is a value for this parameter
            if (value == null || value.length() == 0) {
                continue;
            }
            setParameter(name, value);
        }

        if (logger != null)
            logger.debug("OracleAdapter activate()");

//        we are active now
        isActive = true;

//  Form the connection Object
        if (OraConn == null)
            OraConn = new OraAppConnection(parms, logger);

//      connect to the database
        try {
            OraConn.connect();
        } catch (OraAppException oae) {
            logger.error(oae.toString());
            throw new IllegalStateException(oae.toString());
        }

//        see if a tns name is specified
        value = parms.getProperty("tnsname");
        if (value != null && value.length() != 0) {
            logger.debug(" tnsname found, adapter able to issue submit request");
            haveTnsname = true;
            tnsName = value;
        } else {
            logger.debug(" tnsname NOT found, adapter unable to issue submit request");
            haveTnsname = false;
        }
// before we look at batch size, make sure it's valid
        value = parms.getProperty("batchsize");
        // When "batchsize" is absent the connection uses a batch size of 1. Values that are not a
        // number, and values <= 0, stop activation.
        if (value != null) {
            logger.debug(new StringBuffer(" setting batchsize to").append(value).toString());
            try {
                batchSize = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                throw new IllegalStateException(new StringBuffer("Error, ").append(value).append(" is not valid as Batch Size.").toString());
            }
            if (batchSize <= 0) {
                throw new IllegalStateException(new StringBuffer("Error, ").append(batchSize).append(" is not valid as Batch Size.").toString());
            }

//  Pass the batch size to the connection object
            try {
                OraConn.setBatchSize(batchSize);
            } catch (OraAppException oae) {
                throw new IllegalStateException(oae.toString());
            }
        } else {
            try {
                OraConn.setBatchSize(1);
            } catch (OraAppException oae) {
                throw new IllegalStateException(oae.toString());
            }
        }

//      Create the design children if needed
        if (children == null) {
//            Load the tableInfo
            ArrayList agents = initAdapterConfig();

//          create the design nodes
            children = new IDesignNode[2];
            children[0] = services = new OraAppServices(iConfig, agents, OraConn);
            children[1] = events = new OraAppEvents(iConfig, agents, OraConn);
        }
    }

    /**
     * Returns the root design nodes, Services and Events, creating
     * them first if needed.
     * <p>
     * @return array of IDesignNode objects representing the
     * first level of children.
     */
    public IDesignNode[] explore() {
        if (!isActive)
            throw new IllegalStateException("Adapter must first be activated.");

        logger.debug("OracleAdapter.contents()");

//      If the children are null, create them
        if (children == null) {
//          Load the tableInfo
            ArrayList agents = initAdapterConfig();

//          create the design nodes
            children = new IDesignNode[2];
            children[0] = services = new OraAppServices(iConfig, agents, OraConn);
            children[1] = events = new OraAppEvents(iConfig, agents, OraConn);

        }

        return(children);
    }

    /**
     * This method is used to locate a particular node in the
     * design tree.
     * In this adapter, you can specify any node (for example Events).
     * Location is in the form Level1/level2/level3/level4...
     * to find the default transactions in Receivables, you would
     * need: Services/Receivables/DefaultTransactions
     *
     * @param       String location - the location of the node to be
     * found, may not be null.
     * @return      a IDesignNode object representing the
     * specified node.  Returns null if node not found.
     *
     * @exception   IllegalArgumentException of location is null
     * @exception IllegalStateException - if the adapter is not active
     */
    public IDesignNode lookup(String location) {
        IDesignNode type = null;
        IDesignNode agent = null;
        IDesignNode table = null;
        String[] nodes;
//  input to method is a string, break into tokens on /

        int slash = 0;
        int otherSlash = 0;

//        Make sure we're active
        if (!isActive)
            throw new IllegalStateException("Adapter must first be activated.");

//      make sure there is a location
        if (location == null)
            throw new IllegalArgumentException("Location cannot be null");
        logger.debug(new StringBuffer("lookup called for ").append(location).toString());

//  Parse on the slashes
        StringTokenizer tokenizer = new StringTokenizer(location, "/");
        nodes = new String[tokenizer.countTokens()];

//  Copy tokens into array
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = tokenizer.nextToken();
            logger.debug(new StringBuffer("Set node to ").append(nodes[i]).toString());
        }

//  Make the first cut to find a type node (Services or Events
        type = null;
        logger.debug(new StringBuffer("return node at level ").append(nodes.length).toString());
        // The events branch is matched by the segment "Inbound". A path that starts with "Events"
        // returns null.
        if (nodes.length >= 1) {
//  See if we have a Services node
            if (nodes[0].equals("Services")) {
                logger.debug("Type set to Services");
                type = children[0];
            } else

//  Are we looking for Events?
                if (nodes[0].equals("Inbound")) {
                    type = children[1];
                    logger.debug("Type set to Inbound(Events)");
                } else {
                    return null;
                }
        }

//  Make the next cut to fund the agent node
        if (nodes.length == 1) {
            return type;
        }

        IDesignNode[] kids;

//  If the node we are looking for is more than two deep
        if (nodes.length >= 2) {
            kids = type.children();
            if (kids == null) {
                return null;
            }
            logger.debug(new StringBuffer("there are ").append(kids.length).append("children").toString());
            logger.debug(new StringBuffer("looking for agent ").append(nodes[1]).toString());

//  store the children
            agent = null;

//  look at the children
            for (int i = 0; i < kids.length; i++) {

//  Compare the child's name, when we find a match, keep it and stop looking
                if (kids[i].name().equals(nodes[1])) {
                    agent = kids[i];
                    logger.debug(new StringBuffer("setting agent to ").append(agent.name()).toString());
                    break;
                }
            }

//  next token not found at next level
            if (agent == null) {
                return null;
            }
        }

//        node was two deep, return the agent node
        if (nodes.length == 2) {
            return agent;
        }

//  Make another cut for tables
        if (nodes.length == 3) {
//  get the children
            kids = agent.children();
            if (kids == null) {
                return null;
            }
            logger.debug(new StringBuffer("there are ").append(kids.length).append("children").toString());

//  the value for the table node we are looking for is in nodes[2]
//    (it is the third node in the string)
            table = null;
//  see if any of the nodes on the children list are the one we want
            for (int i = 0; i < kids.length; i++) {
                if (kids[i].name().equals(nodes[2])) {
                    table = kids[i];
                    break;
                }
            }
        }

//  return null or the specified child
        if (table != null) {
            logger.debug(new StringBuffer("setting table to ").append(table.name()).toString());
        };
        return table;
    }

    /**
     * This method returns an XML descriptor describing the parameters
     * used in the activate method.  This description is used by the studio
     * to prompt the user for input.
     * <p> The xml must be structured as follows.
     * There is one or more alternatives.  The alternatives
     * are used to show logical mutually exclusive connection
     * methods.  For example JDBC vs. ODBC.  Each alternative
     * has one or more groups.  The groups are used to group
     * together related parameters.
     * Each group has the following attributes
     * a.  Name - A unique name for the group.  This name is used
     *             by the addtional-parameter attribute.
     * b.  additional-parameters - This attribute contains
     *          comma delimated list of parameters.
     *          The additional parameters
     *          are the Name attribute of Parameter elements that
     *          occur right before this group.
     * <p> Each group also has one or more parameters.
     * The following attributes are required for parameters:
     * Name, Label, Type.
     * Parameter names must be unique across all alternatives.
     * <p> Type can be string, enum, passwd, int, bool.
     * if type is enum, then enum is the choices separated by commas.
     * <p> The default attribute can also be specific for defaults.
     *
     * <p> Below is a sample descriptor.
     * <code>
     * <pre>
     * &lt;descriptor connectiontype="JDBC"&gt;
     *   &lt;group name="myODBCalt6"&gt;
     *      &lt;parameter name="extra" label="An extra" type="string"/&gt;
     *      &lt;parameter name="apassword" label="A Password" type="passwd"/&gt;
     *   &lt;/group&gt;
     *   &lt;group name="myodbcalt2" additional-parameters="extra"&gt;
     *      &lt;parameter name="user" label="User Name" type="string"/&gt;
     *      &lt;parameter name="btype" label="Produce B type" type="bool"/&gt;
     *      &lt;parameter name="type" label="Alt 6 Type" type="enum" enum="1,g,h,j"/&gt;
     *      &lt;parameter name="another" label="Another Way" type="string"/&gt;
     *   &lt;/group&gt;
     * &lt;/descriptor&gt;
     * </pre>
     * <code>
     *
     * @return descriptor - A string representing an XML descriptor.
     */
    public String parametersDescription() {
//        There must be init before this is called
        if (!inited) {
            throw new IllegalStateException("init must be called before parametersDescription");
        }

//  Log the call
        if (logger != null) {
            logger.debug("oracleAdapter.parametersDescription()");
        }

//  If already cacheed, return it
        if (descriptor == null) {
            Descriptor desc = new Descriptor();

//  Build thin client option
            Option option = desc.addOption("Thin Client");
            Group group = option.addGroup("Thin Client");
            Parameter parm = group.addParameter("user", "User", "string");
            parm.setRequired(true);
            parm = group.addParameter("password", "Password", "passwd");
            parm.setRequired(false);
            parm = group.addParameter("host", "Host", "string");
            parm.setRequired(false);
            parm = group.addParameter("port", "Port", "string");
            parm.setRequired(false);
            parm = group.addParameter("sid", "SID", "string");
            parm.setRequired(false);
            parm = group.addParameter("tnsname", "Concurrent TNS Name", "string");
            parm.setRequired(false);
            // "batchsize" exists only in the Thin Client option. OCI connections always end up
            // with a batch size of 1.
            parm = group.addParameter("batchsize", "Batch size", "int");
            parm.setRequired(false);

//  Build OCI option
            option = desc.addOption("OCI Client");
            group = option.addGroup("OCI Client");
            parm = group.addParameter("user", "User", "string");
            parm.setRequired(true);
            parm = group.addParameter("password", "Password", "passwd");
            parm.setRequired(false);
            parm = group.addParameter("ocitnsname", "TNS Name", "string");
            parm.setRequired(false);
            parm = group.addParameter("release", "Release", "enum");
            parm.setRequired(false);
            // The OCI "release" parameter can only be "8" or "9", and it defaults to "8".
            parm.setEnum("8,9");
            parm.setDefault("8");
            parm = group.addParameter("tnsname", "Concurrent TNS Name", "string");
            parm.setRequired(false);

//  convert the xml to a string
            descriptor = desc.toXML();
        }

//  Return the string
        return descriptor;
    }

    /**
     * This method is invoked by the container just after the adapter
     * is disconnected.  Database connections should be closed.
     */
    public void passivate() {

        if (logger != null) {
            logger.debug("OracleAdapter passivate()");
        }

//  mark as nonactive
        isActive = false;

//  disconnect from the database
        if (OraConn != null) {
            OraConn.disconnect();
        }
    }

    /**
     * This method is called when a inbound document is received.
     *
     * @param inDoc - the input document
     * @param outDoc - the output document
     * @param ctx - the context
     *
     */

    public void process(IDocument inDoc, IDocument outDoc, IContext ctx)
            throws AdapterException {
//  Local variables
        Connection conn = null;
        OraclePreparedStatement pstmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        int cols = 0;
        int updt = 0;
        String reqId = null;
        boolean batchOpen = false;

//  An array to hold any submit requests
        ArrayList submitRequests = new ArrayList();

//  Time the inbound processing
        long startTime = System.currentTimeMillis();

        logger.debug("process()");

//  Throw exception if adapter is inactive
        if (!isActive) {
            logger.debug("Adapter is not active!");
            throw new IllegalStateException("You must first activate the adapter.");
        }

//  Reconnect to the database
        try {
            // connect() runs again on every inbound document, even though activate() already
            // connected. A failure here is reported as an IllegalStateException and not as an
            // AdapterException.
            OraConn.connect();
        } catch (OraAppException oae) {
            throw new IllegalStateException("Oracle Apps Adapter is unable to connect!.");
        }

//  Clear out the tables map (just to make sure this is clean
        tables.clear();

//  Get the document for this process
        INode inXML = inDoc.getRootTree();

//  start a parser against this input message
        OraAppInDocParser p = new OraAppInDocParser(inXML, containerServices);

//  Create an output document
        INode element;
        INode outRoot = outDoc.createNode("ORACLE");
        outDoc.setRootTree(outRoot);

        // Loops over every request in the inbound document. The parser starts on the first
        // request, and setNextReq() moves it forward, returning false once none are left.
        while (true) {
//            if this is a table request (type 2), store it, fix this up to get row types
            if (p.getType() == 2) {
//  get the data from this node
                String table = p.getTableName();
                HashMap values = p.getRequestValues();

//    Get the requests
                OraAppTableRequests requests = (OraAppTableRequests) tables.get(table);

//    do we have requests?
                if (requests == null) {
                    logger.debug(new StringBuffer("Creating  tableRequest for ").append(table).toString());

//    retreive the metadata for this table
                    OraAppDataElement[] dataEls;
                    try {
                        dataEls = OraConn.describeTable(table);
                    } catch (OraAppException oae) {
                        throw new AdapterException(oae.toString(),
                                AdapterException.SERVER);
                    }
                    // A table with no columns is treated as a describe failure. Without this check
                    // an unknown table name would lead to a prepared statement with no bind
                    // values.
                    if (dataEls.length == 0) {
                        throw new AdapterException(new StringBuffer("Error retrieving MetaData for ").append(table).toString(),
                                AdapterException.SERVER);
                    }

//      save the metadata
                    requests = new OraAppTableRequests(dataEls);

//      put the requests in the tables map
                    tables.put(table, requests);
                }

//    add this request to the list
                requests.addRequest(values);
            } else

//      Got an OraApp submit request (type 1) to process
                if (p.getType() == 1) {
//  If we are not enable to issue submit request, then throw exception
                    if (haveTnsname == false) {
                        throw new AdapterException("Submit Request in inbound doc, yet no TNS Name in connection parms", AdapterException.SERVER);
                    }

//  form a submit request Object
                    String userid = parms.getProperty("user");
                    String pw = parms.getProperty("password");
                    String tname = parms.getProperty("tnsname");
                    // Submit requests are only collected at this point. They are executed after
                    // the table rows have been committed.
                    submitRequests.add(new OraAppSubmitRequest(p, userid, pw, tname, logger));
                } else {
                    logger.error("Inbound document is unrecognised by the Oracle Application adapter");
                    throw new AdapterException("Inbound document is unrecognised by the Oracle Application adapter",
                            AdapterException.CLIENT);
                }

//         if no more requests, we're done
            if (!p.setNextReq()) {
                break;
            }
        }

//  if there are any table requests, run them now
        if (tables != null && tables.size() != 0) {
            updt += processTables(tables, outDoc);
        }

//  Do a commit to save the data
        try {
            // The table inserts are committed before any submit request is issued. A request that
            // runs against the interface tables therefore sees the rows this document just loaded.
            OraConn.commit();
        } catch (OraAppException oae) {
            throw new AdapterException(oae.toString(),
                    AdapterException.SERVER);
        }

//  Loop through the submit requests and issue them
        for (int i = 0; i < submitRequests.size(); i++) {
//  get the request
            OraAppSubmitRequest req = (OraAppSubmitRequest) (submitRequests.get(i));

//  Catch any exception and add an error to the output string.
            try {
//  Issue the submit request and save the Id
                reqId = req.execute(OraConn);
            } catch (AdapterException ae) {
                logger.error(ae.toString());
                ae.printStackTrace();
                throw new AdapterException(ae.toString(), AdapterException.SERVER);
            }
//  Save the ID to the output document
            element = outDoc.createNode("submit_response_id");
            outRoot.setLastChildNode(element);
            if (reqId != null) {
                element.setValue(reqId);
                logger.debug(new StringBuffer("Command request ID is ").append(reqId).toString());
            } else {
                element.setValue("Unknown");
                logger.debug("Command request ID is UNKNOWN!!!!");
            }

        }

//	  log the time it took to process this
        logger.info(new StringBuffer("Process time (ms):").append(System.currentTimeMillis() - startTime).toString());
    }

    public ILocalTransaction getLocalTransaction()
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

//  build the list of agents and their interface tables
//  (a second argument of 2 marks a view, 1 an outbound table)
    private final ArrayList initAdapterConfig() {
//  Create an arratlist to the tables that we need
        agents = new ArrayList();

//  create the agents
//  Agent 1 -- General Ledger
        AgentInfo agent = new AgentInfo("GeneralLedger");
//  Agent has 3 interface tables
        agent.addInterfaceTable(new InterfaceTable("GL_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BUDGET_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("GL_DAILY_RATES_INTERFACE"));
        agents.add(agent);

//  Agent 2 - Manufacturing
        agent = new AgentInfo("WIPWorkOrder");
        agent.addInterfaceTable(new InterfaceTable("WIP_JOB_SCHEDULE_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("WIP_JOB_DTLS_INTERFACE"));
        agents.add(agent);

//  Agent 3 - move completion/transactions
        agent = new AgentInfo("WIPMove");
        agent.addInterfaceTable(new InterfaceTable("WIP_MOVE_TXN_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("CST_COMP_SNAP_INTERFACE"));
        agents.add(agent);

//  4th Agent, yet another financial
        agent = new AgentInfo("Payables");
        agent.addInterfaceTable(new InterfaceTable("AP_INVOICES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("AP_INVOICE_LINES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("AP_EXPENSE_FEED_LINES"));
        agents.add(agent);

//  5th agent, receivables
        agent = new AgentInfo("Receivables");
        agent.addInterfaceTable(new InterfaceTable("RA_CUSTOMERS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("RA_CUSTOMER_PROFILES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("RA_CONTACT_PHONES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("RA_CUSTOMER_BANKS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("RA_CUST_PAY_METHOD_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("RA_INTERFACE_LINES"));
        agent.addInterfaceTable(new InterfaceTable("RA_INTERFACE_SALESCREDITS"));
        agent.addInterfaceTable(new InterfaceTable("RA_INTERFACE_DISTRIBUTIONS"));
        agent.addInterfaceTable(new InterfaceTable("AR_PAYMENTS_INTERFACE_ALL"));
        agents.add(agent);

//  6th agent
        agent = new AgentInfo("CashManagement");
        agent.addInterfaceTable(new InterfaceTable("CE_STATEMENT_HEADERS_INT_ALL"));
        agent.addInterfaceTable(new InterfaceTable("CE_STATEMENT_LINES_INTERFACE"));
        agents.add(agent);

//  7th agent
        agent = new AgentInfo("Fixed Assetts");
        agent.addInterfaceTable(new InterfaceTable("FA_MASS_ADDITIONS"));
        agents.add(agent);

//  8th agent
        agent = new AgentInfo("Manufacturing and Distribution");
        agent.addInterfaceTable(new InterfaceTable("MTL_TRANSACTIONS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_SERIAL_NUMBERS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_TRANSACTION_LOTS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_DEMAND_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_ITEM_QUANTITIES_VIEW"));
        agent.addInterfaceTable(new InterfaceTable("MTL_USER_SUPPLY"));
        agent.addInterfaceTable(new InterfaceTable("MTL_USER_DEMAND"));
        agent.addInterfaceTable(new InterfaceTable("MTL_REPLENISH_HEADERS_INT"));
        agent.addInterfaceTable(new InterfaceTable("MTL_SYSTEM_ITEMS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_ITEM_REVISIONS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_REPLENISH_LINES_INT"));
        agent.addInterfaceTable(new InterfaceTable("MTL_CI_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_CI_XREFS_INTERFACE"));

        agents.add(agent);

//  9th agent
        agent = new AgentInfo("Engineering and Bills of Materials");
        // A second argument of 2 marks a view and 1 marks an outbound table. With no second
        // argument the entry is a normal interface table.
        agent.addInterfaceTable(new InterfaceTable("BOM_CALENDAR_MONTHS_VIEW", 2));
        agent.addInterfaceTable(new InterfaceTable("BOM_BILL_OF_MTLS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_INVENTORY_COMPS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_REF_DESGS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_SUB_COMPS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_ITEM_REVISIONS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_OP_ROUTINGS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_OP_SEQUENCES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_OP_RESOURCES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MTL_RTG_ITEM_REVS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("ENG_ENG_CHANGES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("ENG_ECO_REVISIONS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("ENG_REVISED_ITEMS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_INVENTORY_COMPS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_REF_DESGS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("BOM_SUB_COMPS_INTERFACE"));

        agents.add(agent);

//  10th agent
        agent = new AgentInfo("Cost Management");
        agent.addInterfaceTable(new InterfaceTable("CST_INQUIRY_TYPES", 2));
        agent.addInterfaceTable(new InterfaceTable("CST_REPORT_TYPES", 2));
        agent.addInterfaceTable(new InterfaceTable("CST_PC_ITEM_COST_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("CST_PC_COST_DET_INTERFACE"));

        agents.add(agent);

//  11th agent
        agent = new AgentInfo("Master Scheduling and Oracle Supply Chain Planning");
        agent.addInterfaceTable(new InterfaceTable("MRP_FORECAST_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MRP_SCHEDULE_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("MRP_RELIEF_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("WIP_JOB_SCHEDULE_INTERFACE", 1));
        agent.addInterfaceTable(new InterfaceTable("PO_REQUISITIONS_INTERFACE", 1));
        agent.addInterfaceTable(new InterfaceTable("PO_RESCHEDULE_INTERFACE", 1));
        agent.addInterfaceTable(new InterfaceTable("MRP_RECOMMENDATIONS", 2));
        agent.addInterfaceTable(new InterfaceTable("MRP_GROSS_REQUIREMENTS", 2));
        agent.addInterfaceTable(new InterfaceTable("SO_HEADERS_INTERFACE_ALL"));
        agent.addInterfaceTable(new InterfaceTable("SO_HEADER_ATTRIBUTES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("SO_LINES_INTERFACE_ALL"));
        agent.addInterfaceTable(new InterfaceTable("SO_LINE_ATTRIBUTES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("SO_LINE_DETAILS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("SO_SALES_CREDITS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("SO_PRICE_ADJUSTMENTS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("WSH_DELIVERIES_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("WSH_PACKED_CONTAINER_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("WSH_PICKING_DETAILS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("WSH_FREIGHT_CHARGES_INTERFACE"));

        agents.add(agent);
//  12th agent
        agent = new AgentInfo("Purchasing");
        agent.addInterfaceTable(new InterfaceTable("PO_REQUISITIONS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("PO_REQ_DIST_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("PO_RESCHEDULE_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("PO_HEADERS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("PO_LINES_INTERFACE"));

        agents.add(agent);

//  13th agent
        agent = new AgentInfo("Quality");
        agent.addInterfaceTable(new InterfaceTable("RCV_HEADERS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("RCV_TRANSACTIONS_INTERFACE"));
        agent.addInterfaceTable(new InterfaceTable("QA_RESULTS_INTERFACE"));
        agents.add(agent);

//  14th agent to build all the submit_request trees
        agent = new AgentInfo("submit_request");
        // This entry is built with the TNS name captured at activation, so activate() has to set
        // tnsName before the design tree is built. When tnsName is null, that null is what gets
        // passed.
        agent.addInterfaceTable(new InterfaceTable("submit_request", tnsName));
        agents.add(agent);

        return agents;
    }

    /**
     * Stores the value under the key exactly as given. A later call with the same key replaces the
     * earlier value.
     */
    private final void setParameter(String key, String value)
            throws IllegalArgumentException {

        parms.put(key, value);
    }

    public IAdapterMetaData getMetaData() {
        return new OraAppsAdapterMetaData();
    }

    public XAResource getXAResource()
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException("getXAResource is not supported in the Oracle Adapter");
    }

//  Private method to process the table updates
    private final int processTables(Map tables, IDocument outDoc)
            throws AdapterException {
//  count rows
        int cnt = 0;
        int j;

//  values
        String fname;
        String colValue = null;
        String table;

//  Add formatters.
        SimpleDateFormat dateFormat;
//        prepared statement
        OraclePreparedStatement pstmt;
//        the metadata
        OraAppTableRequests requests;
        OraAppDataElement el;
//  array of requests
        ArrayList reqs;
        Map values;
//  Hook to the output document
        INode outRoot;
        INode element;

//  Create a formatter for input dates
        dateFormat = new SimpleDateFormat();

//  Get the root node of the output doc
        outRoot = outDoc.getRootTree();

//  hash map iteration
        Iterator i = tables.entrySet().iterator();
        while (i.hasNext()) {
//            get the requests for each tbale
            Map.Entry entry = (Map.Entry) i.next();
            table = (String) entry.getKey();
            requests = (OraAppTableRequests) entry.getValue();

//      get the requesst for this table
            reqs = requests.requests;

            if (reqs.size() == 0) {
                logger.info(new StringBuffer(" No requests to batch for ").append(table).toString());
                continue;
            }

            logger.debug(new StringBuffer("Processing ").append(reqs.size()).append(" requests for table ").append(table).toString());

//    now build the prepared statement
            try {
                // There is one prepared statement per table. Its bind positions follow the order
                // of requests.dataEls, which is why column k is bound at index k + 1 (JDBC indexes
                // start at 1).
                pstmt = OraConn.prepareTable(table, requests.dataEls);
            } catch (OraAppException oae) {
                throw new AdapterException(oae.toString(),
                        AdapterException.SERVER);
            }

//  loop through the pstmts and add to the batch
            try {
            for (j = 0; j < reqs.size(); j++) {
//      get the values
                values = (Map) reqs.get(j);

//      loop through the values and add to the preparedStatement
                for (int k = 0; k < requests.dataEls.length; k++) {

//        get the fieldname and value
                    el = requests.dataEls[k];
                    fname = el.name;
                    colValue = (String) values.get(fname);

//        Wrap all this with a try catch in case the insert fails
                    try {
                        // An empty string counts as missing, so "" can never be inserted into a
                        // non-required column. It becomes NULL.
                        if (colValue == null || colValue.length() == 0) {
//        A required field without a value is an error, otherwise bind null
                            if (el.required) {
                                logger.error(new StringBuffer("field ").append(el.name).append(" is required, but not specified for table ").append(table).toString());
                                throw new AdapterException(new StringBuffer("field ").append(el.name).append(" is required, but not specified for table ").append(table).toString(),
                                        AdapterException.SERVER);

                            } else {
                                pstmt.setNull(k + 1, el.type);
                            }
                        } else {
//            uses el.type
                            switch (el.type) {
                                case Types.DATE:
                                    try {
                                        // java.sql.Date.valueOf only accepts the yyyy-[m]m-[d]d
                                        // form, for example "2004-3-7". Any other text throws
                                        // IllegalArgumentException, which is reported as a client
                                        // error.
                                        pstmt.setDate(k + 1, java.sql.Date.valueOf(colValue));
                                    } catch (IllegalArgumentException iae) {
                                        logger.error(new StringBuffer("field ").append(el.name).append(" must be in yyy-mm-dd format, value is:").
                                                append(colValue).toString());
                                        throw new AdapterException(new StringBuffer("field ").append(el.name).append(" must be in yyy-mm-dd format, value is:").
                                                append(colValue).toString(),
                                                AdapterException.CLIENT);
                                    }
                                    break;
                                case Types.TIME:
                                    try {
                                        // java.sql.Time.valueOf only accepts hh:mm:ss, for example
                                        // "13:05:00".
                                        pstmt.setTime(k + 1, java.sql.Time.valueOf(colValue));
                                    } catch (IllegalArgumentException iae) {
                                        logger.error(new StringBuffer("field ").append(el.name).append(" cannot be converted to a time, value is:").
                                                append(colValue).toString());
                                        throw new AdapterException(new StringBuffer("field ").append(el.name).append(" must be in yyy-mm-dd format, value is:").
                                                append(colValue).toString(),
                                                AdapterException.CLIENT);
                                    }
                                    break;
                                case Types.TIMESTAMP:
                                    try {
                                        // First the full yyyy-mm-dd hh:mm:ss[.f...] form is tried,
                                        // for example "2004-03-07 13:05:00.5". If that fails, a
                                        // date-only value such as "2004-03-07" is accepted and
                                        // stored as midnight in the JVM's default time zone.
                                        pstmt.setTimestamp(k + 1, java.sql.Timestamp.valueOf(colValue));
                                    } catch (IllegalArgumentException iae) {
//              Try for a date
//                  TRY AN ANSI DATE
                                        try {
//  try to convert to a date and then a timestamp
                                            java.sql.Date d = java.sql.Date.valueOf(colValue);
                                            java.sql.Timestamp t = new java.sql.Timestamp(d.getTime());
                                            pstmt.setTimestamp(k + 1, t);
                                        } catch (IllegalArgumentException iae1) {
                                            try {
//                    Try a plain date
                                                pstmt.setDate(k + 1, java.sql.Date.valueOf(colValue));
                                            } catch (IllegalArgumentException iae2) {
//                      Error, invalid date, cannot convert
                                                logger.error(new StringBuffer("field ").append(el.name).append(" cannot be saved as a date or timestamp, value is:").
                                                        append(colValue).toString());
                                                throw new AdapterException(new StringBuffer("field ").append(el.name).append(
                                                " must be in yyy-mm-dd hh:mm:ss.fffffffff format, value is:").append(colValue).toString(),
                                                        AdapterException.CLIENT);
                                            }
                                        }
                                    }
                                    break;
                                case Types.VARCHAR:
                                // Any type not listed here, including numeric columns, is bound as
                                // a string, and the driver converts the text.
                                default:
                                    pstmt.setString(k + 1, colValue);
                                    break;
                            }
                        }
                    } catch (SQLException se) {
                        logger.error(new StringBuffer("Sql exception setting prepared statment values ").append(se.toString()).toString());
                        throw new AdapterException(se.toString(),
                                AdapterException.SERVER);
                    }
                }

//    add the values to the batch
                try {
                    pstmt.addBatch();
                    cnt++;
                } catch (SQLException se) {
                    logger.error(new StringBuffer("Sql exception in addBatch ").append(se.toString()).toString());
                    throw new AdapterException(se.toString(),
                            AdapterException.SERVER);
                }

//      set the current entry to null to free up the memory
                reqs.set(j, null);
            }

//    execute the batch and close the statement
            try {
                // All rows for this table are sent in a single executeBatch. The statement is
                // closed here on success, and in the finally block below on any failure.
                pstmt.executeBatch();
                pstmt.close();
            } catch (SQLException se) {
                logger.error(new StringBuffer("Sql exception in executeBatch or close ").append(se.toString()).toString());
                throw new AdapterException(se.toString(),
                        AdapterException.SERVER);
            }
            } finally {
                try {
                    pstmt.close();
                } catch (SQLException se) {
                    logger.error(new StringBuffer("Sql exception in close ").append(se.toString()).toString());
                }
            }

//  Add an entry to the result document
            element = outDoc.createNode("Processed_table");
            outRoot.setLastChildNode(element);
            if (table != null) {
                element.setValue(table);
                logger.debug(new StringBuffer("Finished processing table ").append(table).toString());
            }
        }

//  Clear the tables map so it does not carry requests along to the ext conversation
        tables.clear();
        return cnt;
    }

//  private intialization method
    private final void initFields() {
//  Store the top level design nodes
        services = null;
        events = null;
        children = null;

//        Batchsize info
        batchSize = 0;

//        set haveTnsname as false
        haveTnsname = false;
        tnsName = null;

//      not yet inited
        inited = false;

//  Hold table requests
        tables = new HashMap();

//  Store connection parameters in a list
        parms = new Properties();
    }

    //  Constructor method
    public OraAppsAdapter() {
//  init the local variables
        initFields();
    }
}
