/*
 * Polls an Oracle table over JDBC and hands each non-empty result to one registered inbound
 * listener as an XML document. init takes the logger and work manager from the container and
 * registers the Oracle driver. activate turns the parameter map into connection properties,
 * connects, and picks node-name mode (a query built from a table name, with optional row deletion)
 * or query mode (a user query plus an optional post query). It then schedules a ConnectionWork
 * that sleeps, selects, builds the document, notifies the listener, runs the post query and
 * commits on each pass until released. passivate releases that work and every work tracked through
 * the work event callbacks.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.adapters.util.context.ContextImpl;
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
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkAdapter;
import com.cydetia.common.work.WorkEvent;
import com.cydetia.common.work.WorkException;
import com.cydetia.common.xa.XAResource;
import com.melnero.idom.XmlDocument;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

/**
 * getMetaData returns this object, so the adapter is its own metadata. workStarted and
 * workCompleted keep the works list that passivate releases.
 */
public class TableListenerAdapter extends com.cydetia.common.work.WorkAdapter implements IInboundAdapter, IAdapterMetaData{

	/**
	 * Positions 0 to 2 line up with the three SYNCTYPE constants below.
	 */
	private static final String[] SYNC_TYPE = new String[]{"RECEIVE_REPLY", "RECEIVE_ACK", "RECEIVE"};
	private static final int SYNCTYPE_REQUEST_RESPONSE = 0;
	private static final int SYNCTYPE_REQUEST_ACK = 1;
	private static final int SYNCTYPE_REQUEST = 2;

	/**
	 * activate sets runMode to NODEMODE when a node name is given and to QUERYMODE when a query is
	 * given. The poll loop reads it on every pass.
	 */
	private static final int NODEMODE = 1; //nodename mode
	private static final int QUERYMODE = 2; //Query mode

	private IContainerServices containerServices;
	private IInboundEventListener listener;
	private IWorkManager wm;
	private IWork tableWork;
	private ILogger logger;
	/**
	 * Set to false first in activate and to true only as its last step, so a failed activation
	 * leaves the adapter inactive.
	 */
	private boolean active;
	/**
	 * In node mode, query is replaced by the statement from bldQuery and postQuery is cleared.
	 */
	private String query, postQuery;
	private String nodename;
	private boolean postdelete;
	private String[] deleteKeys;
	private int interval;
	private IWork connectionWork;

	private int syncType;
	private boolean isXML;
	private boolean isLengthPrefix;
	private boolean isPersistent;

	/**
	 * The synchronized work callbacks fill and empty this list; passivate releases each entry.
	 */
	private List works;
	private Map parameters;
	/**
	 * Connection settings that handleParameters builds and passes to OraAppConnection.
	 */
	private Properties props;
	private OraAppConnection oraConn;
	private int runMode;
	/**
	 * Becomes the element name under the ORACLE root of every response document.
	 */
	private String tableName;



	/**
	 * Once handleParameters returns without throwing, exactly one of these is true.
	 */
	private boolean hasnodename,hasquery;


	/**
	 * Only one listener is allowed. A second registration throws, even when it passes the same
	 * instance.
	 */
	public void addInboundEventListener(IInboundEventListener l) {
		if(this.listener != null)
			throw new IllegalStateException("Attempt to register more than one event listener");
		logger.debug("Adding event listener to Table adapter");
		this.listener = l;
	}

	public void removeInboundEventListener(IInboundEventListener l) {
		// Detaches only the listener currently registered; any other argument is a no-op.
		if(this.listener == l) this.listener = null;
	}

	/**
	 * Holds the parameter descriptor XML, built at most once by lazyDescriptor.
	 */
	private String DESCRIPTOR;
	private final void lazyDescriptor() {
		if(DESCRIPTOR == null) {
			final Descriptor descriptor = new Descriptor();
			final Option option;
			Group group;
			Parameter parm;

			// Only parameters marked setRequired(false) are flagged optional here; the rest keep
			// the Descriptor default.
			option = descriptor.addOption("Table Listener");
			group = option.addGroup("Thin Driver");
			group.addParameter("host", "Host", "string");
			group.addParameter("port", "Port", "int");
			group.addParameter("sid", "SID", "string");
			group.addParameter("user", "User", "string");
			group.addParameter("password", "Password", "passwd");
			
			group = option.addGroup("OCI Driver");
			parm = group.addParameter("ocitnsname", "Connection TNS Name", "string");
			parm.setRequired(false);
			parm = group.addParameter("release", "Release", "enum");
			parm.setRequired(false);
			// handleParameters requires a release value whenever an OCI TNS name is given.
			parm.setEnum("8,9");
			parm.setDefault("8");
			group.addParameter("oci-user", "User", "string");
			group.addParameter("oci-password", "Password", "passwd");

			group = option.addGroup("Run Time Properties");
			// Milliseconds passed to Thread.sleep before every poll, including the first.
			group.addParameter("interval", "Polling Interval(ms)", "int");
			parm = group.addParameter("query", "SQL Query", "string");
			parm.setRequired(false);
			parm = group.addParameter("postquery", "Post Query", "string");
			parm.setRequired(false);
			// Node name and query are mutually exclusive, and one of them is required;
			// handleParameters enforces both rules.
			parm = group.addParameter("nodename", "Node Name", "string");
			parm.setRequired(false);
			parm = group.addParameter("postdelete", "Issue Post Query Delete", "boolean");
			parm.setRequired(false);

			DESCRIPTOR = descriptor.toXML();
		}
	}

	public String parametersDescription() {
		// containerServices is set only by init, so the descriptor can be asked for only after
		// init.
		if(containerServices == null)
			throw new IllegalStateException("Must call init before parametersDescription");
		lazyDescriptor();
		return DESCRIPTOR;
	}

	public void init(IConfig config) throws IllegalArgumentException {
		containerServices = config.getContainerServices();
		logger = containerServices.getLogger();
		wm = containerServices.getWorkManager();
		logger.info("init called.");

    	try{
			// Any failure here becomes an IllegalStateException whose message omits the original
			// cause.
			DriverManager.registerDriver(new OracleDriver());					
    	}catch(Exception e){
    		throw new IllegalStateException("Unable to load Oracle JDBC driver." );
    	}

	}

	public void activate(Map parameters) throws IllegalStateException
	{
		active = false;
		if(parameters == null)
			throw new IllegalStateException("OracleTableListener: parameters are null");
		logger.debug("activate called.");

		// Validation errors throw here, before any connection is attempted.
		handleParameters(parameters);

		oraConn = new OraAppConnection(props, logger);
		try{
			oraConn.connect();
		}catch(OraAppException oae){
			logger.error("Exception connecting to Oracle:" + oae, oae);
			throw new IllegalStateException("Unable to connect to Oracle:" + oae);
		}
		if(hasnodename){
			boolean forUpdate = false;
			// In node mode with postdelete, the query locks the rows with FOR UPDATE so the poll
			// loop can delete them.
			if(postdelete)
				forUpdate = true;
			query = bldQuery(nodename, forUpdate);
			tableName = nodename;
			// Clearing postQuery means the poll loop never runs a post query in node mode.
			postQuery = null;
			runMode = NODEMODE;
		}else{
			// Offsets are found in an upper-cased copy and applied to the original text, so the
			// table name keeps its case. Example: "select a from EMP where x=1" gives FROM at 9,
			// the next space at 17, and the substring from 14 to 17, which is "EMP". Only "FROM"
			// followed by a space matches; anything else throws.
			String q1 = query.trim().toUpperCase();
			int ndx = q1.indexOf("FROM ");
			if(ndx == -1)
				throw new IllegalStateException("Error Parsing select statment:" + query);
			int ndx1 = q1.indexOf(' ',ndx+5);
			if(ndx1 != -1){
				tableName = query.substring(ndx+5, ndx1);
			}else{
				tableName = query.substring(ndx+5);
			}
			runMode = QUERYMODE;
		}
		logger.debug("Query for listener is " + query);
		// Without a work manager nothing polls, yet the adapter is still marked active.
		if(wm != null) {
			startConnectionWork();
		} else {
			logger.warn("Work manager is not available. Running in design mode only.");
		}
		this.parameters = parameters;
		active = true;
	}


	public void passivate() {
		// Returns early when not active, so repeated calls are harmless.
		if(!active)
		{
			logger.warn("TableListenerAdapter passivate called while not active");
			return;
		}
		if(listener != null) {
			listener.onPassivate();
		}
		logger.debug("passivate called.");
		if(wm != null) {
			// release only sets a flag; each work stops after its current sleep and poll finish.
			connectionWork.release();
			for(int i = 0 ; i < works.size() ; i++) ((IWork)(works.get(i))).release();
			logger.debug("pollThread released.");
		}
		active = false;
	}

	public void destroy() {
		if(active) {
			logger.warn("Destroy called while adapter is active. Calling passivate.");
			passivate();
		}
	}

	public IAdapterMetaData getMetaData() {
		return this;
	}

	public String adapterName() {
		return "TableListener";
	}

	public String adapterVersion() {
		return "1.0";
	}

	public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {
		// Outbound calls are rejected; this adapter only produces inbound events.
		throw new IllegalArgumentException("It only support inbound.");
	}

	public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("non-transactional");
	}

	public XAResource getXAResource() {
		throw new UnsupportedOperationException("non-transactional");
	}

	public IDesignNode lookup(String location) {
		return null;
	}

	public IDesignNode[] explore() {
		return new IDesignNode[0];
	}

	/*
	 * Listen for changes in the status of managed work instances in order to track
	 * thread liveness.
	 */
	public synchronized void workStarted(WorkEvent event) {
		// Tracks each work the work manager reports as started, so passivate can release it.
		IWork work = event.getWork();
		works.add(work);
	}

	public synchronized void workCompleted(WorkEvent event) {
		IWork work = event.getWork();
		works.remove(work);
	}

	/**
	 * Runs on a work manager thread and reads the outer adapter's runMode, postdelete, interval,
	 * listener and active fields directly.
	 */
	private class ConnectionWork implements IWork{
 		/**
 		 * release sets this from another thread; volatile makes the loop see the change on its
 		 * next check.
 		 */
 		private volatile boolean releaseRequested;
		private String query, postQuery;
		private WorkAdapter workAdapter;
		private OraAppConnection oraConn;
		private String table;

		private final void initFields() {
			this.releaseRequested = false;
		}

		private ConnectionWork(TableListenerAdapter listenerAdapter, OraAppConnection oc,String query, String postQuery, String table){
			initFields();
			logger.info("starting connection work for table " + table);
			this.query = query;
			this.postQuery = postQuery;
			this.oraConn = oc;
			this.table = table;
		}

		public void run() {
			PreparedStatement sel = null, postsel = null;
			boolean hasPostQuery = false;

			logger.info("connectionWork.run()");

			logger.debug("Query:" + query);
			logger.debug("Post Query:" + postQuery);
			// A post query runs only in query mode, and only when its text is non-empty.
			if(runMode == QUERYMODE){
				if(postQuery != null && postQuery.length() != 0)
					hasPostQuery = true;
			}
			// This work owns the connection; the finally block closes it when the loop ends or on
			// any early return.
			Connection con = oraConn.getConnection();
			try{
			try{
				// A scrollable, updatable result set is needed here: bldRespDoc moves past the
				// last row, and the delete step must return to the first row and call deleteRow.
				if(runMode == NODEMODE && postdelete)
					sel = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE); //handle delete of resultset
				else
					sel = con.prepareStatement(query);
				if(hasPostQuery)
					postsel = con.prepareStatement(postQuery);
			}catch(SQLException sqe){
				logger.error("error creating statement from query" + sqe);
				// If a statement cannot be prepared the work ends; the finally block still closes
				// the connection.
				return;
			}

			while(!releaseRequested){
				try{
					// Sleeping before the query means the first poll happens one interval after
					// the work starts.
					Thread.sleep(interval);
					ResultSet res;
					try{
						res = sel.executeQuery();
					}catch(SQLException sqe){
						logger.error("Exception in executeQuery(" + query + ')', sqe);
						return;
					}
					try{
						// next() moves onto the first row. bldRespDoc starts from the current row,
						// so that row is included.
						if(res.next()){
							logger.info("Query returned data");
							IDocument doc = bldRespDoc(res, table);
							TableEvent te = new TableEvent(TableListenerAdapter.this, this, doc);

							if(runMode == NODEMODE && postdelete){
								// Rewinds to the first row, because building the document left the
								// cursor past the end. Each row is then deleted in turn.
								res.first();
								logger.debug("Deleteing row from resultset");
								do{
									res.deleteRow();
								}while(res.next());
							}
							// The document is complete before the result set closes, so the event
							// no longer depends on it.
							res.close();
							listener.onActivate();
							listener.onMessage(te);
						}
					}catch(SQLException sqe){
						logger.error("error processing result set from query" + sqe);
						sqe.printStackTrace();
						release();
						return;
					}
					// The post query runs on every poll, whether or not the select returned rows.
					if(hasPostQuery){
						try{
							postsel.execute();
						}catch(SQLException sqe){
							logger.error("Exception in postQuery(" + postQuery + ')', sqe);
							sqe.printStackTrace();
							return;
						}
					}else
						logger.debug("PostQuery not set, and thus skipped");
					try{
						logger.debug("commiting connection");
						// One commit per poll covers both the row deletions and the post query. If
						// the commit fails, the work rolls back and stops.
						con.commit();
					}catch(SQLException sqe){
						try{
							sqe.printStackTrace();
							con.rollback();
						}catch(SQLException sqe2){
						}
						sqe.printStackTrace();
						logger.error("Exception in commit");
						return;
					}
				}
				catch(InterruptedException ie){
					logger.debug("connectionWork has been interrupted");
				}
			}
			// The loop ends only through release. If the adapter is still active here, passivate
			// did not cause that release.
			if(active){
				logger.error("ServerSocketWork released outside adapter passivate.");
			}
			}finally{
				// Errors while closing are ignored so that all three close attempts run.
				try{ if(sel != null) sel.close(); }catch(SQLException sqe){}
				try{ if(postsel != null) postsel.close(); }catch(SQLException sqe){}
				try{ if(con != null) con.close(); }catch(SQLException sqe){}
			}
		}

		public void release() {
			logger.info("connectionWork.release()");
			releaseRequested = true;
		}

		/**
		 * Needs the cursor on a valid row and reads every remaining row. Example: EMP rows (1, A)
		 * and (2, B) with columns ID and NAME give ORACLE/EMP/row/ID=1,NAME=A followed by
		 * row/ID=2,NAME=B.
		 */
		private final IDocument bldRespDoc(ResultSet result, String table) throws SQLException {
			IDocument doc = new XmlDocument();
			ResultSetMetaData mData = result.getMetaData();
			int nCols = mData.getColumnCount();
			String[] els = new String[nCols];
			for(int i = 0; i < nCols; i++)
				els[i] = mData.getColumnName(i+1);
			INode root = null;
			root = doc.createNode("ORACLE");
			doc.setRootTree(root);
			INode tableEl = doc.createNode(table);
			root.setFirstChildNode(tableEl);
			do{
				INode row = doc.createNode("row");
				tableEl.setLastChildNode(row);
				for(int i = 0; i < nCols; i++){
					String value = result.getString(els[i]);
					INode node = doc.createNode(els[i]);
					node.setValue(value);
					row.setLastChildNode(node);
				}
			}while(result.next());
			return doc;
		}
	}

	private final void handleParameters(Map parameters){

		props = new Properties();

		String ocitns = (String)(parameters.get("ocitnsname"));
		String temp;
		// A non-empty ocitnsname selects the OCI branch; otherwise the thin-driver parameters are
		// validated.
		if (ocitns != null && ocitns.length() != 0){
			logger.debug("OCI connection parms detected");
			props.put("ocitnsname", ocitns);
			temp = (String)(parameters.get("oci-user"));
			// OCI requires a user and a release; a password is copied only when it is non-empty.
			if(temp == null || temp.length() == 0)
				throw new IllegalStateException("OCI Connection requires User ID");
			props.put("user", temp);
			temp = (String)(parameters.get("oci-password"));
			if(temp != null && temp.length() != 0)
				props.put("password", temp);
			temp = (String)(parameters.get("release"));
			if(temp == null || temp.length() == 0)
				throw new IllegalStateException("OCI Connection requires Release");
			props.put("release", temp);
			//Log ignored parms
			Iterator i = parameters.entrySet().iterator();
			while(i.hasNext()){
				Map.Entry entry = (Map.Entry)i.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				if (key != null && value != null && value.length() != 0){
					if(key.equals("user") || key.equals("password") ||
							key.equals("tnsname") || key.equals("sid") ||
							key.equals("host") || key.equals("port")){
						logger.warn("Thin Connection parm for " + key + " detected and ignored");
					}
				}
			}
		}else{ //validating Thin Connection parms
			logger.debug("validating parms for thin driver");
			String host = (String)(parameters.get("host"));
			if(host == null || host.length() == 0)
				throw new IllegalStateException("Invalid host provided: " + host);
			props.put("host", host);
			String vis = (String)(parameters.get("sid"));
			if(vis == null || vis.length() == 0)
				throw new IllegalStateException("Invalid SID provided: " + vis);
			props.put("sid", vis);
			temp = (String)(parameters.get("port"));
			try{
				// The value is parsed only to validate it. A null value or text such as "abc"
				// throws, and the message shows the bad value.
				Integer.valueOf(temp).intValue();
			}catch(Exception e){
				throw new IllegalStateException("Invalid port provided: " + temp);
			}
			props.put("port", temp);
			temp = (String)(parameters.get("user"));
			if(temp == null || temp.length() == 0)
				throw new IllegalStateException("No User ID provided.");
			props.put("user", temp);
			temp = (String)(parameters.get("password"));
			if(temp == null || temp.length() == 0)
				logger.debug("no password provided");
			else
				props.put("password", temp);
		}
		//Validate runTime parms
		logger.debug("Validating run time parameters");
		query = (String)(parameters.get("query"));
		postQuery = (String)(parameters.get("postquery"));
		nodename = (String)(parameters.get("nodename"));
		// an absent postdelete counts as false
		postdelete = "true".equalsIgnoreCase((String)(parameters.get("postdelete")));

		// The flags are set from the current parameters on every call.
		if(nodename == null || nodename.length() == 0){ //hasnodename is false
			hasnodename = false;
		}else{
			hasnodename = true;
		}
		if(query == null || query.length() == 0){ //hasquery is false
			hasquery = false;
		}else{
			hasquery = true;
		}
		if(hasquery && hasnodename)
			throw new IllegalStateException("Node Name and Query are mutualy exclusive");
		if(!hasquery && !hasnodename)
			throw new IllegalStateException("Either Node Name or Query must be specified");
		temp = (String)(parameters.get("interval"));
		try {
			// The interval must parse as an int; null or text such as "5s" is rejected.
			interval = Integer.valueOf(temp).intValue();
		}
		catch (Exception e) {
			throw new IllegalStateException("Invalid Polling Interval provided: " + temp);
		}
		props.put("interval", temp);
		// In node mode, props carry nodename and postdelete; in query mode, they carry query and
		// postquery when present.
		if(hasnodename){
			logger.debug("using nodename based query");
			props.put("nodename", nodename);
			props.put("postdelete", String.valueOf(postdelete));
		}else{
			logger.debug("using user entered query");
			props.put("query", query);
			if(postQuery != null)
				props.put("postquery", postQuery);
		}
	}


	/**
	 * When forUpdate is set, columns are listed from the table description. Example: EMP with ID
	 * and NAME gives "select ID,NAME from EMP for update". Otherwise the result is "select * from
	 * EMP". A failed description becomes an IllegalArgumentException.
	 */
	private final String bldQuery(String table, boolean forUpdate){

		if(forUpdate){
			OraAppDataElement[] els;
			try{
				els = oraConn.describeTable(table);
			}
			catch(OraAppException oae)
			{
				logger.error("Exception getting metadata for table " + table);
				throw new IllegalArgumentException("Invalid table name specified for OracleTableListener:" + table);
			}
			StringBuffer s = new StringBuffer();
			s.append("select ");
			for(int i = 0; i < els.length; i++){
				s.append(els[i].name);
				if(i != els.length -1)
					s.append(',');
			}
			s.append(" from " + table + " for update");
			return s.toString();
		}else
			return "select * from " + table;
	}

	private final String bldPostQuery(String table){
		// Builds a delete with no WHERE clause, which removes every row of the table.
		return "delete from " + table;
	}


	private final void startConnectionWork() {
		logger.info("Connection Thread starting.");
		// The work captures query, postQuery and tableName as they are at this point.
		connectionWork = new ConnectionWork(this, oraConn, query, postQuery, tableName);
		try {
			wm.scheduleWork(connectionWork);
			// The listener hears onActivate only after scheduling succeeds.
			if(listener != null) {
				listener.onActivate();
			}
		} catch (WorkException we) {
			// A scheduling failure marks the adapter inactive and throws, so activate never sets
			// active to true.
			active = false;
			logger.error("Connection Thread not created. Adapter not activated.");
			throw new IllegalStateException("Problem starting Connection Thread " + we.getMessage());
		}

		logger.info("Connection Thread started.");
	}


	private final void initFields() {
		// Every TableEvent reports this sync type, which is read from the adapter when asked.
		this.syncType = SYNCTYPE_REQUEST;
		// The list must exist before any work event arrives.
		this.works = new ArrayList();
		this.hasnodename = false;
		this.hasquery = false;
	}

	public TableListenerAdapter() {
		initFields();
	}

	/**
	 * Carries one poll's document, an empty reply document and a fresh context. The ConnectionWork
	 * that produced it is passed to InboundEvent.
	 */
	private static class TableEvent extends InboundEvent {

		final TableListenerAdapter adapter;

		private IDocument message;
		private IDocument reply;
		private IContext context;

		private final void initFields() {
			this.context = new ContextImpl();
		}

		private TableEvent(TableListenerAdapter adapter, IWork iwork, IDocument message) {
			super(iwork);
			this.adapter = adapter;
			initFields();
			this.message = message;
			this.reply = new XmlDocument();
			adapter.logger.debug("Created new table event");
		}

		public IContext getContext() {
			adapter.logger.debug("TableEvent.getContext() returns null");
			return context;
		}

		public IDocument getMessage() {
			adapter.logger.debug("TableEvent.getMessage()");
			return message;
		}

		public IDocument getReply() {
			adapter.logger.debug("TableEvent.getReply()");
			return reply;
		}

		public int getSyncType() {
			adapter.logger.debug("TableEvent.getSyncType()");
			return adapter.syncType;
		}
	}
}
