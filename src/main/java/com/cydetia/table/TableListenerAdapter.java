/*
 * Inbound adapter that polls a database and turns each returned row into a message for one
 * registered listener. init takes the logger and work manager from the container. activate reads
 * TableParameters, opens the shared TableConnection and schedules a ConnectionWork, or runs in
 * design mode when there is no work manager. ConnectionWork loops: sleep, run the query, send one
 * TableEvent per row, run post statements built from a fixed post query, from each row or from
 * delete keys, then commit. passivate releases the polling work and any works tracked through
 * workStarted/workCompleted, and destroy calls it if still active.
 */
package com.cydetia.table;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Inbound adapter which polls a database table and passes each row to the container.
 */

public class TableListenerAdapter extends WorkAdapter
                                  implements IInboundAdapter,
                                             IAdapterMetaData {
    

    /**
     * Labels for the sync modes, indexed by the SYNCTYPE_ constants below (0, 1, 2).
     */
    private static final String[]
	SYNC_TYPE = {"RECEIVE_REPLY", "RECEIVE_ACK", "RECEIVE"};
    /**
     * Sync type: RECEIVE_REPLY.
     */
    private static final int SYNCTYPE_REQUEST_RESPONSE = 0;
    /**
     * Sync type: RECEIVE_ACK.
     */
    private static final int SYNCTYPE_REQUEST_ACK = 1;
    /**
     * Sync type: RECEIVE.
     */
    private static final int SYNCTYPE_REQUEST = 2;
    private IContainerServices containerServices;
    private IInboundEventListener listener;
    private IWorkManager wm;
    private IWork tableWork;
    private ILogger logger;
    /**
     * Set true only at the end of a successful activate and cleared by passivate; ConnectionWork
     * checks it on exit to tell a passivate-driven stop from any other release.
     */
    private boolean active;
    private IWork connectionWork;
    private int syncType;
    private boolean isXML;
    private boolean isLengthPrefix;
    private boolean isPersistent;
    /**
     * IWork units the work manager reported as started and not yet completed; passivate releases
     * every one left.
     */
    private List works;
    private Map parameters;
    private Properties props;
    private TableConnection tableConn;
    private TableParameters parms;
    
    /**
    * Adds a listener to this adapter.
    * @param l	the event listener to register.
    */
   public void addInboundEventListener(IInboundEventListener l) {
      // Only one listener is supported; a second registration throws instead of replacing the
      // first.
      if (listener != null) {
		throw new IllegalStateException("Attempt to register more than one event listener");
      }
      listener = l;
   } // end addInboundEventListener
   
    /**
     * Removes a listener from this adapter.
     * @param l	the event listener to deregister.
     */
    public void removeInboundEventListener(IInboundEventListener l) {
        // Clears only when given the registered instance; any other listener is ignored.
        if (listener == l) {
            listener = null;
        }
    }
    /**
     * Descriptor of parameters.
     */
    private String DESCRIPTOR;
    
    /**
     * Constructs descriptor of parameters for the Table Adapter.
     */
    private final void lazyDescriptor() {
	// Built once and cached as XML, so later calls return the same string.
	if (DESCRIPTOR == null) {
	    Descriptor descriptor = new Descriptor();
	    Option option = descriptor.addOption("Table Listener");
	    Group group;
	    Parameter parm;
	    
	    // JDBC ODBC Parameters
	    group = option.addGroup("JDBC-ODBC Bridge Parameters");
	    group.addParameter("JO-db", "Data Source", "string");
	    group.addParameter("JO-user", "User", "string");
	    group.addParameter("JO-password", "Password", "passwd");
	    group.addParameter("JO-interval", "Polling Interval", "int");
	    group.addParameter("JO-query", "SQL Query", "string");
            group.addParameter("JO-postquery", "Post Query", "string");
            group.addParameter("JO-deletekeys", "Delete Keys", "string");

	    // Oracle Parameters
	    group = option.addGroup("Oracle Parameters");
	    parm = group.addParameter("o-host", "Host", "string");
	    parm = group.addParameter("o-port", "Port", "int");
	    parm = group.addParameter("o-sid", "SID", "string");
	    parm = group.addParameter("o-user", "User", "string");
	    parm = group.addParameter("o-password", "Password", "passwd");
	    parm = group.addParameter("o-interval", "Polling Interval", "int");

	    parm = group.addParameter("o-query", "SQL Query", "string");
            parm = group.addParameter("o-postquery", "Post Query", "string");
            parm = group.addParameter("o-deletekeys", "Delete Keys", "string");

	    // SQL Server Parameters
	    group = option.addGroup("SQL Server Parameters");
	    group.addParameter("sq-host", "Host", "string");
	    group.addParameter("sq-port", "Port", "int");
	    group.addParameter("sq-dbname", "Database Name", "string");
	    group.addParameter("sq-user", "User", "string");
	    group.addParameter("sq-password", "Password", "passwd");
	    group.addParameter("sq-interval", "Polling Interval", "int");
	    group.addParameter("sq-query", "SQL Query", "string");
            group.addParameter("sq-postquery", "Post Query", "string");
            group.addParameter("sq-deletekeys", "Delete Keys", "string");
         // EDA Parameters
	    group = option.addGroup("EDA Server Parameters");
	    group.addParameter("EDA-host", "Host", "string");
	    group.addParameter("EDA-port", "Port", "int");
	    group.addParameter("EDA-dbname", "Database Name", "string");
	    group.addParameter("EDA-user", "User", "string");
	    group.addParameter("EDA-password", "Password", "passwd");
	    group.addParameter("EDA-interval", "Polling Interval", "int");
	    group.addParameter("EDA-query", "SQL Query", "string");
            group.addParameter("EDA-postquery", "Post Query", "string");
            group.addParameter("EDA-deletekeys", "Delete Keys", "string");

	    DESCRIPTOR = descriptor.toXML();

	} // end if
    } // end lazyDescriptor
    /**
     * Returns a descriptor of parameters for this adapter.
     * @return a descriptor of parameters for this adapter.
     */
    public String parametersDescription() {
	// init must run first; the container services field being set is the marker that it did.
	if (containerServices == null) { 
          throw new IllegalStateException("Must call init before parametersDescription"); 
        }
	lazyDescriptor();
	return DESCRIPTOR;
    }
    public void init(IConfig config) 
      throws IllegalArgumentException {
	containerServices = config.getContainerServices();
	logger = containerServices.getLogger();
	// The work manager may be null; activate then skips polling, and passivate closes the
	// connection itself.
	wm = containerServices.getWorkManager();
	logger.info("init called for com.cydetia.table.TableListenerAdapter.");

    }
    public void activate(Map parameters) 
      throws IllegalStateException { // really serious problem
       // Cleared first so that any failure below leaves the adapter inactive, which makes a later
       // passivate do nothing.
       active = false;
       logger.debug("activate called.");
       if (parameters == null) throw new IllegalStateException("TableListenerAdapter: parameters are null");
       // Parameters are parsed into TableParameters before connecting; a connect failure is
       // rethrown as IllegalStateException.
       parms = new TableParameters(parameters,logger);
       tableConn = new TableConnection(parms,logger);
       try {
         tableConn.connect();
       }
       catch(Exception oae) {
          logger.error(new StringBuffer("Exception connecting to database:").append(oae).toString(),oae);
          throw new IllegalStateException(new StringBuffer("Unable to connect to Database:").append(oae).toString());
       }
       if (wm != null) {
          try {
             startConnectionWork();
          }
          catch(IllegalStateException ise) {
             // If the polling work cannot be scheduled, the freshly opened connection is closed so
             // it does not stay open while the adapter is inactive.
             try { tableConn.getConnection().close(); } catch(SQLException sqe) {}
             throw ise;
          }
       }
       else {
           logger.warn("Work manager is not available. Running in design mode only.");
       }
       // save parameters for later
       this.parameters = parameters;
       // Reached only after connecting and, when a work manager exists, after scheduling the
       // polling work.
       active = true;
   } // end activate

	public void passivate() {
		if (!active) {
			logger.warn("TableListenerAdapter passivate called while not active");
			return;
		}
		// The listener hears of the passivation before polling is stopped.
		if (listener != null)
			listener.onPassivate();
		logger.debug("passivate called.");
		if (wm != null) {
			// release only sets a flag; the polling loop exits after its current sleep and query
			// cycle and then closes the connection itself.
			connectionWork.release();
			// release all works
			for (int i = 0; i < works.size(); i++) ((IWork)works.get(i)).release();
			logger.debug("pollThread released.");
		}
		else {
			// Without a work manager no polling thread owns the connection, so it is closed here.
			try { tableConn.getConnection().close(); } catch (SQLException sqe) {}
		}
		active = false;
	} // end passivate
   /**
    * Destroys this adapter instance.
    */
   public void destroy() {
        if (active) {
            logger.warn("Destroy called while adapter is active. Calling passivate.");
            passivate();
        }
   } // end destroy

    public IAdapterMetaData getMetaData(){
        return this;
    }
    public String adapterName() {return "TableListener";}
    public String adapterVersion() {return "1.0";}
    /**
     * Outbound calls are rejected, because the adapter only produces inbound events.
     */
    public void process(IDocument in, IDocument out, IContext ctx)
      throws AdapterException {
	 throw new IllegalArgumentException("It only support inbound.");
    }
    public ILocalTransaction getLocalTransaction()
	throws UnsupportedOperationException {
	throw new UnsupportedOperationException("non-transactional");
   }

    public XAResource getXAResource() {
	throw new UnsupportedOperationException("non-transactional");
    }
    public IDesignNode lookup(String location) {return null;}
    public IDesignNode[] explore() {return new IDesignNode[0];}
    /**
     * Called by the work manager, hence synchronized; together with workCompleted it limits works
     * to the units still running.
     */
    public synchronized void workStarted(WorkEvent event) {
        IWork work = event.getWork();
        works.add(work);
    }
    public synchronized void workCompleted(WorkEvent event) {
        IWork work = event.getWork();
        works.remove(work);
    }
    private final void startConnectionWork() {
	logger.info("Connection Thread starting.");
	// create a work unit which will handle all polling
	connectionWork = new ConnectionWork(this,tableConn);
	try {
            wm.scheduleWork(connectionWork);
            // The listener is told of activation only after scheduling succeeds.
            if (listener != null) listener.onActivate();
        }
        catch(WorkException we) {
            // The WorkException becomes an IllegalStateException, which activate catches so it can
            // close the connection.
            active = false;
            logger.error("Connection Thread not created. Adapter not activated.");
            throw new IllegalStateException(new StringBuffer("Problem starting Connection Thread ")
                                                                     .append(we.getMessage()).toString());
        }
	logger.info("Connection Thread started.");
    }
    /**
    * class used for polling the table
    */
    private static class ConnectionWork implements IWork {
	/**
	 * Volatile because release is called from another thread while run reads the flag in its loop.
	 */
	private volatile boolean releaseRequested; 
	private String dbms;
	private String query;
	private String postQuery;
        /**
         * Rebuilt on every poll from the current result metadata; null when no post query or
         * delete keys are configured.
         */
        private TablePostQueryProcessor parsedPostQuery;
        private int interval;
        private boolean postQueryNeedsResult;
        /**
         * Metadata of the latest query result; column names and post-query processors are derived
         * from it.
         */
        private ResultSetMetaData mData; 
	private WorkAdapter workAdapter;
	private TableConnection tableConn;
	final TableListenerAdapter adapter;
	/**
	 * The query is prepared once and reused each cycle. Each cycle sleeps interval milliseconds,
	 * executes the query, sends one event per row, executes the queued post statements with bound
	 * values in order, then commits them as one transaction. SQL failures in the query or
	 * post-query stages end run by exception; a commit failure is rolled back and polling
	 * continues.
	 */
	public void run() {
	    // Post statements and their bind values are kept in parallel: entry i of postValues holds
	    // the parameters for entry i of postStatements.
	    ArrayList postStatements = new ArrayList();
	    ArrayList postValues = new ArrayList();
	    PreparedStatement postsel = null;
 	    adapter.logger.debug("connectionWork.run()");
	    // A missing or empty query aborts before anything is prepared.
	    if(query == null || query.length() == 0) {
		throw new IllegalStateException("TableListenerAdapter, query string is invalid");
	    }
	    Connection con = tableConn.getConnection();
	    PreparedStatement sel;
	    try { 
		sel = con.prepareStatement(query);
	    }
	    catch(SQLException sqe) {
		adapter.logger.error(new StringBuffer("Exception building prepared statement for ")
				.append(query).toString());
		sqe.printStackTrace();
                throw new IllegalStateException(sqe.toString());
            }
	    
	    while (! releaseRequested) {
		try {
                  // Sleeping before the query means the first poll happens one full interval after
                  // the work starts.
                  Thread.sleep(interval);
                  ResultSet res;
                  try {
                      res = sel.executeQuery();
                      mData = res.getMetaData();
                  }
                  catch(SQLException sqe) {
                      sqe.printStackTrace();
                      adapter.logger.error("Exception in executeQuery()",sqe);
                      throw new IllegalStateException(sqe.toString());
                  }
                  // A post query that is empty or the word none (in any case) counts as absent, so
                  // delete keys are tried next.
                  if(postQuery != null && postQuery.length() != 0 
                                                    && !postQuery.equalsIgnoreCase("none")) {
                     // going to allow fields in both query and postquery
                     parsedPostQuery = new TablePostQueryProcessor(postQuery,mData,adapter.logger);
                     if(!parsedPostQuery.isDynamic()) {
                        adapter.logger.debug("PostQuery is not dynamic");
                        // A fixed post query is queued once per poll, before any rows are read, so
                        // it runs every cycle even when the query returns nothing.
                        postStatements.add(postQuery);
                        postValues.add(new Object[0]);
                     }
                    else {
                        // Dynamic post queries are queued one per row, inside the row loop below.
                        adapter.logger.debug("postQuery is dynamic");
                    }
                  }
                  else if(adapter.parms.getDeleteKeys().length != 0) {
                     // build delete statements off the delete keys.
                     adapter.logger.debug("postQuery will be constructed via deleteKeys");
                     // The delete statements target the table named after FROM in the polling
                     // query.
                     String table = tableNameFromQuery(query);
                     parsedPostQuery = new TablePostQueryProcessor(adapter.parms.getDeleteKeys(),
                                                                                   table,mData,adapter.logger);
                  }
                  else {
                    // With no processor the row loop queues nothing, so only the commit runs this
                    // cycle.
                    parsedPostQuery = null;
                    adapter.logger.info("PostQuery is null, or none");
                  }
                  String postQ;
                  try {
                     if (res.next()) {
                         adapter.logger.info("Query returned data");
                         // Column names are read once from the metadata and reused for every row
                         // of this result.
                         int nCols = mData.getColumnCount();
                         String els[] = new String[nCols];
                         for(int i = 0; i < nCols; i++) {
                            els[i] = mData.getColumnName(i+1);
                         }
                         // process the rows, one event per row
                         do {
                              // Each row becomes its own document: a root named after the dbms
                              // string with a single row child; for example, columns ID and NAME
                              // give root, then row, then ID and NAME nodes holding the string
                              // values.
                              IDocument doc = new XmlDocument();
                              INode root = doc.createNode(dbms);  // response root
                              doc.setRootTree(root);
                              bldRespRow(root,doc,els,res);
                              TableEvent te = new TableEvent(this,this,doc);
                              // The listener is called directly on this thread; the post statement
                              // for this row is built only after onMessage returns, from the same
                              // cursor position.
                              adapter.listener.onMessage(te);
                             // post query dynamic processing
                              if(parsedPostQuery != null && parsedPostQuery.isDynamic()) {
                                  adapter.logger.debug("Starting dynamic postQuery processing");
                                  // bldStatement and bldValues read the current row, so they must
                                  // run before res.next() moves the cursor.
                                  String dynamPostQuery = parsedPostQuery.bldStatement(res);
                                  adapter.logger.debug(new StringBuffer("Adding statment : ")
                                                                                .append(dynamPostQuery).toString());
                                  postStatements.add(dynamPostQuery);
                                  postValues.add(parsedPostQuery.bldValues(res));
                              }
                             
                          }
                          while(res.next());
                         } //res.next
                         res.close();
                         postQ = null;
                       } // end try
                       catch(SQLException sqe) {
                            adapter.logger.error(new StringBuffer("error processing result set from query")
                                                                          .append(sqe).toString());
                            sqe.printStackTrace();
                            release(); // dont allow to run again
                            throw new IllegalStateException(sqe.toString());
                       } // end catch
                    try {
                      // execute static or dynamic post queries
                      int npostQs = postStatements.size();
                      adapter.logger.debug(new StringBuffer("processing ")
                                                              .append(npostQs).append(" postQueries").toString());
                      // Statements execute in queue order; each one is prepared, given its values
                      // as parameters 1..n via setObject, run and closed. A fixed post query has
                      // an empty value array, so nothing is bound.
                      for(int i = 0; i < npostQs; i++) {
                          postQ = (String)postStatements.get(i);
                          adapter.logger.debug(new StringBuffer("Executing:").append(postQ).toString());
                          postsel = con.prepareStatement(postQ);
                          Object[] values = (Object[])postValues.get(i);
                          for(int j = 0; j < values.length; j++)
                              postsel.setObject(j + 1, values[j]);
                          postsel.executeUpdate();
                          postsel.close();
                      }
                   }
                   catch(SQLException sqe) {
                       // postQ names the failing statement in the log.
                       adapter.logger.error(new StringBuffer("Exception in postQuery(")
                                                                   .append(postQ).append(')').toString(),sqe);
                       sqe.printStackTrace();
                       throw new IllegalStateException(sqe.toString());
                   }
                   // Cleared after a successful run so the next poll starts with empty queues.
                   postStatements.clear();
                   postValues.clear();
                   adapter.logger.debug("Commiting...");
                   try {
                         // Commits this cycle's post statements together, since auto-commit is off
                         // on this connection.
                         con.commit();
                   } // end try
                   catch(SQLException sqe) {
                       // On commit failure the cycle is rolled back and the loop goes on to the
                       // next poll.
                       try { sqe.printStackTrace(); con.rollback();} catch(SQLException sqe1) {}
                       sqe.printStackTrace();
                       adapter.logger.error("Exception in commit");
                   } // end catch
                } // end try
                catch(InterruptedException ie) {
                      // An interrupt only skips the rest of this cycle; the loop stops only when
                      // releaseRequested is set.
                      adapter.logger.debug("connectionWork has been interrupted");
                } // end catch
          } // end while
          // Still active here means release was called by something other than passivate.
          if (adapter.active)
            adapter.logger.error("ServerSocketWork released outside adapter passivate.");
          // disconnect here; activate opens a new connection
          try { con.close(); } catch(SQLException sqe) {
              adapter.logger.error("Exception closing connection", sqe);
          }
	} // end run
	 /**
	  * Only sets the flag; run notices it at the top of its next loop iteration, after the current
	  * sleep and cycle.
	  */
	 public void release() {
	    adapter.logger.info("connectionWork.release()");
	    releaseRequested = true;
	}
	/**
	 * Appends one row node to root with a child per column, named exactly as the metadata reported
	 * and holding getString of that column; getString returns null for SQL NULL, and that null is
	 * passed to setValue as is.
	 */
	private final void bldRespRow(INode root, IDocument doc,String els[],ResultSet result) 
	      throws SQLException {
	    int nCols = els.length;
	    // lets try it without using metadata
	    INode row = doc.createNode("row");
	    root.setLastChildNode(row);
	    for(int i = 0; i < nCols; i++) {
		String value = result.getString(els[i]);
		INode node = doc.createNode(els[i]); // do not upcase these
		node.setValue(value);
		row.setLastChildNode(node);
	    }
	}
	/**
	* This method will extract the table name from the
	* SQL select statement that runs the polling query.
	* @param query		full sql, select ... from table
	* @return		table from query
	*/
	private final String tableNameFromQuery(String query) {
	// Splits on single spaces only, so a FROM next to a tab or newline is not recognised.
	StringTokenizer tok = new StringTokenizer(query," ");
        String tableName = null;
        int nTokens = tok.countTokens();
        // Reads nTokens - 1 tokens, plus one extra after each FROM, so FROM as the very last word
        // is never examined, and the last FROM seen wins. For example, SELECT * FROM ORDERS WHERE
        // X=1 has six tokens; FROM is the third, and ORDERS is returned.
        for(int i = 1; i < nTokens; i++) {
           // parsed past select 
           String piece = tok.nextToken();
           if(piece.equalsIgnoreCase("FROM")) {
              tableName = tok.nextToken();
           }
        }
        // A query with no FROM among the tokens examined is treated as unparseable.
        if(tableName == null || tableName.length() == 0) {
           throw new IllegalStateException(new StringBuffer("Error Parsing select statment:")
                                                                       .append(query).toString());
        }
        return tableName;
   }
    
    private final void initFields() {
	releaseRequested = false;
    }
    /**
     * Snapshots the query, post query, dbms name and interval from the adapter's parameters, so
     * changes take effect only after a new activate.
     */
    private ConnectionWork(TableListenerAdapter adapter,TableConnection tableConn) {
	 this.adapter = adapter; 
	 initFields();
	 dbms = adapter.parms.getDbms();
	 query = adapter.parms.getQuery();
	 adapter.logger.info(new StringBuffer("starting connection work for query ")
				    .append(query).toString());
	 postQuery = adapter.parms.getPostQuery();
	 adapter.logger.debug(new StringBuffer("Post Query:").append(postQuery).toString());
	 interval = adapter.parms.getInterval();
	 this.tableConn = tableConn;
	 
	}
     /**
     * The event that is passed from this adapter to the container for
     * each polled row.
     */
    private static class TableEvent extends InboundEvent {
        private IDocument message;
        private IDocument reply;
        private IContext context;
        private final ConnectionWork connectionWork;
        public IContext getContext() {
            return context;
        }
        public IDocument getMessage() {
            return message;
        }
        public IDocument getReply() {
           return reply;
        }
        /**
         * Read from the adapter on every call rather than stored in the event.
         */
        public int getSyncType() {
            return connectionWork.adapter.syncType;
        }
        private final void initFields() {
            context = new ContextImpl();
        }
        /**
         * Each event carries its own message, a new empty XmlDocument as reply and a new context;
         * the work is passed both as owner and as the IWork source for InboundEvent.
         */
        private TableEvent(ConnectionWork work, IWork iwork,IDocument message) {
    	    super(iwork);
    	    connectionWork = work;
    	    initFields();
    	    this.message = message;
            reply = new XmlDocument();
    	    work.adapter.logger.debug("Created new table event");
        }
    }
    } // end ConnectionWork
    private final void initFields() {
        // Events start out reporting RECEIVE, index 2 of SYNC_TYPE.
        syncType = SYNCTYPE_REQUEST;
        // Created in the constructor so workStarted can record units even before activate.
        works = new ArrayList();
    }

    public TableListenerAdapter() {
        initFields();
    }
} // end TableListenerAdapter
