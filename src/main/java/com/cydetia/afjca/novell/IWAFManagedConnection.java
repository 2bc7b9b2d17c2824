package com.cydetia.afjca.novell;

import com.cydetia.adapters.IAdapter;
import com.cydetia.common.ILogger;
import com.melnero.af.container.IWAFContainer;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * IWAFManagedConnection implements the ManagedConnection
 * interface defined in JCA 1.0 specification.
 */
public class IWAFManagedConnection implements ManagedConnection {

	/**
	 * Wraps one adapter instance obtained from the container, or none for IAEAdapter. It also
	 * tracks every connection handle it has handed out so cleanup can invalidate them.
	 */
	private IWAFConnectionEventListener cciListener;
	private Set connectionSet;
	private PasswordCredential passCred;
	private IWAFConnectionSpec cs;
	private ExtendManagedConnectionFactory mcf;
	private PrintWriter logWriter;
	private boolean supportsXA;
	private boolean supportsLocalTx;
	private boolean cleaned;
	private boolean destroyed;
	private IWAFContainer server;
	private IAdapter adapter;
	private ILogger logger;

        /** Creates a new connection handle for the underlying physical
         *  connection represented by the ManagedConnection instance.
         *
         * @param subject    Caller's security information
         * @param connectionRequestInfo  Additional resource adapter  Specific connection request
         *        information
         * @return  ConnectionHandle instance
         * @throws ResourceException  Failed to create a new connection handle.
         */
        public Object getConnection(Subject subject, ConnectionRequestInfo connectionRequestInfo) throws ResourceException {
		checkIfDestroyed();
		// Resetting cleaned lets the next cleanup call invalidate this new handle again.
		cleaned = false;
		IWAFConnection cciCon = new IWAFConnection(this);
		addCciConnection(cciCon);
		return cciCon;
        }


        /** Used by the container to change the association of an
         *  application level connection handle with a ManagedConnection
         *  instance.
         *
         * @param connection    Application level connection handle
         * @throws ResourceException  Failed to associate the connection handle
         *                            with this ManagedConnection instance.
         */
        public void associateConnection(Object connection) throws ResourceException {
		checkIfDestroyed();
		cleaned = false;
		if(!(connection instanceof IWAFConnection)) {
			logger.error("AS wants to hook IWAFManagedConnection to a non IWAFConnection object.");
			throw new javax.resource.spi.IllegalStateException(new StringBuffer()
						.append("Invalid connection object: ")
						.append(connection)
						.toString());
		}
		logger.debug(new StringBuffer()
			     .append("IWAFManagedConnection hooked to ")
			     .append(connection)
			     .toString());
 		IWAFConnection cciCon = (IWAFConnection) connection;
		// The handle is re-pointed to this managed connection and moved into its connectionSet,
		// so a later cleanup invalidates it.
		cciCon.associateConnection(this);
        }

        /** Application server calls this method to force cleanup on a
         *  ManagedConnection instance.
         *
         * @throws ResourceException  cleanup failed.
         */
        public void destroy() throws ResourceException {
		logger.debug(new StringBuffer()
			     .append("IWAFManagedConnection.destroy() for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" entered.")
			     .toString());
		// The destroyed flag is checked after logging, so a repeat call still logs but does
		// nothing more.
		if(destroyed) {
			return;
		}
		if(!cleaned)
			cleanup();
		// the IAEAdapter connection has no adapter instance
		if(adapter != null) {
			adapter.passivate();
			adapter.destroy();
		}
		destroyed = true;
		logger.debug(new StringBuffer()
			     .append("IWAFManagedConnection for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" destroyed.")
			     .toString());
        }

        /** Cleanup the physical connection
         */
        public void cleanup() throws ResourceException {
		logger.debug(new StringBuffer()
			     .append("IWAFManagedConnection.cleanup() for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" entered.")
			     .toString());
		if(cleaned) {
			return;
		}
		checkIfDestroyed();
		IWAFConnection cciCon;
		for(Iterator it = connectionSet.iterator(); it.hasNext(); ) {
			cciCon = (IWAFConnection) it.next();
			cciCon.invalidate();
		}
		connectionSet.clear();
		cleaned = true;
		logger.debug(new StringBuffer()
			     .append("IWAFManagedConnection for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" cleaned.")
			     .toString());
        }

        /** Returns an <code>javax.transaction.xa.XAresource</code> instance.
         *  Not supported here.
         */
        public XAResource getXAResource() throws ResourceException {
                throw new NotSupportedException("XA transaction not supported");
        }

        /** Returns a <code>javax.resource.spi.LocalTransaction</code> instance.
         *  Only supported when local transaction support is enabled.
         */
        public LocalTransaction getLocalTransaction() throws ResourceException {
		if(!supportsLocalTx)
			throw new NotSupportedException("Local transaction not supported");
 		// The support flag is checked before the destroyed state, so an unsupported request
 		// reports NotSupportedException even after destroy.
 		checkIfDestroyed();
	    	return new TransactionImpl(this, true);
        }

        /** Gets the metadata information for this connection's underlying EIS
         *  resource adapter.
         */
        public ManagedConnectionMetaData getMetaData() throws ResourceException {
		checkIfDestroyed();
        	return new IWAFManagedConnectionMetaData(this);
        }

        /** Sets the log writer for this connection.
         */
        public void setLogWriter(PrintWriter out) throws ResourceException {
            	logWriter = out;
        }

        /** Gets the log writer for this connection.
         */
        public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
        }

        /** adds a event listener for this connection.
         */
        public void addConnectionEventListener(ConnectionEventListener listener) {
		logger.info(new StringBuffer()
			     .append("IWAFManagedConnection for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" has listener registered: ")
			     .append(listener)
			     .toString());
        	cciListener.addConnectorListener(listener);
        }

        /** removes the event listener for this connection.
         */
        public void removeConnectionEventListener(ConnectionEventListener listener) {
		logger.info(new StringBuffer()
			     .append("IWAFManagedConnection for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" has listener removed: ")
			     .append(listener)
			     .toString());
        	cciListener.removeConnectorListener(listener);
        }

        /** sends a event to the registered listener of this connection
	 */
        public void sendEvent(int eventType, Exception ex) {
		logger.info(new StringBuffer()
			     .append("IWAFManagedConnection for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" dispatch event ")
			     .append(eventType)
			     .toString());
        	cciListener.sendEvent(eventType, ex, null);
        }

        /** sends a event to the registered listener of this connection
         */
        public void sendEvent(int eventType, Exception ex, Object connectionHandle) {
		logger.info(new StringBuffer()
			     .append("IWAFManagedConnection for ")
			     .append(cs.getAdapterName())
			     .append(':')
			     .append(cs.getConfig())
			     .append(" dispatch event ")
			     .append(eventType)
			     .toString());
        	cciListener.sendEvent(eventType, ex, connectionHandle);
        }

        /** Adds a Connection object to the Set of Connections.
         */
        public void addCciConnection(Connection cciCon) {
		connectionSet.add(cciCon);
        }

        /** Removes a Connection object from the Set of Connections.
         */
	public void removeCciConnection(Connection cciCon) {
		connectionSet.remove(cciCon);
        }

	public IWAFConnectionSpec getConnectionSpec() {
		return cs;
	}

	public ExtendManagedConnectionFactory getManagedConnectionFactory() {
		return mcf;
	}

	public PasswordCredential getPasswordCredential() {
		return passCred;
	}

	public IWAFContainer getContainer() {
		return server;
	}

	public IAdapter getAdapter() {
		return adapter;
	}

	public ILogger getLogger() {
		return logger;
	}

	public void setSupportsLocalTx(boolean supports) {
		supportsLocalTx = supports;
	}

	public boolean isSupportsLocalTx() {
		return supportsLocalTx;
	}

	public void setSupportsXA(boolean supports) {
		supportsXA = supports;
	}

	public boolean isSupportsXA() {
		return supportsXA;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	private final void checkIfDestroyed() throws ResourceException {
		if (destroyed)
			throw new javax.resource.spi.IllegalStateException("IWAFManagedConnection is closed");
		return;
	}

	private final void init() {
		cleaned = false;
		destroyed = false;
		server = null;
		adapter = null;
		logger = null;
	}

	/**
	 * The no-argument constructor builds a connection that starts out destroyed, so every guarded
	 * operation on it throws. Its fields stay null.
	 */
	IWAFManagedConnection() {
		init();
		destroyed = true;
	}

	/**
	 * This fails with a RuntimeException on a blank adapter name, or on a blank config for any
	 * adapter other than IAEAdapter. IAEAdapter gets no adapter instance.
	 */
	IWAFManagedConnection(
					ManagedConnectionFactory mcf,
					IWAFContainer server,
					ILogger logger,
					PasswordCredential pc,
					IWAFConnectionSpec connectionSpec,
					boolean supportsXA,
					boolean supportsLocalTx) {
		init();
		this.mcf = (ExtendManagedConnectionFactory)mcf;
		this.server = server;
		this.logger = logger;
		this.passCred = pc;
		this.cs = connectionSpec;
		this.supportsXA = supportsXA;
		this.supportsLocalTx = supportsLocalTx;
		this.connectionSet = new HashSet();
		this.cciListener = new IWAFConnectionEventListener(this);
		String adapterName = connectionSpec.getAdapterName();
		String config = connectionSpec.getConfig();
		String errmsg;
		if(adapterName == null || adapterName.trim().length() == 0) {
			errmsg = "adapterName must be specified.";
			logger.error(errmsg);
			throw new RuntimeException(errmsg);
		}
		else if(adapterName.equalsIgnoreCase("IAEAdapter")) {
			logger.debug(new StringBuffer()
					.append("IWAFManagedConnection created for ")
					.append(adapterName)
					.toString());
		} else {
			if(config == null || config.trim().length() == 0) {
				errmsg = "config must be specified.";
				logger.error(errmsg);
				throw new RuntimeException(errmsg);
			}
			// Credentials from the connection spec take priority over the container's
			// PasswordCredential. Only when neither has both a user and a password is the adapter
			// activated anonymously.
			if(connectionSpec.getUserName() != null && connectionSpec.getPassword() != null)
				adapter = server.getActivatedAdapter(adapterName, config, connectionSpec.getUserName(), connectionSpec.getPassword());	
			else if (pc.getUserName() != null && pc.getPassword() != null)
				adapter = server.getActivatedAdapter(adapterName, config, pc.getUserName(), new String(pc.getPassword()));
			else
				adapter = server.getActivatedAdapter(adapterName, config);
			if(adapter == null) {
				errmsg = "Couldn't get the adapter out of iwaf container.";
				throw new RuntimeException(errmsg);
			}
			logger.debug(new StringBuffer()
					.append("IWAFManagedConnection created for ")
					.append(adapterName)
					.append(':')
					.append(config)
					.toString());
		}
		return;
	}

}
