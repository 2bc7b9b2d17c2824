/*
 * Listens on a configured host and port and turns each request read from a client connection into
 * an inbound event for the single registered listener, optionally writing the listener's reply
 * back. activate parses the parameters, opens a server socket and schedules a ServerSocketWork.
 * That work's accept loop hands each client socket to a ClientSocketWork, scheduled with this
 * adapter as work listener so that workStarted and workCompleted keep the works list current. Each
 * client work reads either a 4-byte length-prefixed frame or a streamed XML document, wraps it in
 * a SocketEvent and, in RECEIVE_REPLY mode, sends back the event's reply document. passivate sets
 * the release flags of the server work and of each tracked client work, and the one-second socket
 * timeouts let the loops notice those flags.
 */
package com.cydetia.tcp;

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
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkAdapter;
import com.cydetia.common.work.WorkEvent;
import com.cydetia.common.work.WorkException;
import com.cydetia.common.xa.XAResource;
import com.melnero.idom.XmlDocument;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own IAdapterMetaData and as the work listener for every client work it schedules.
 */
public class TcpListenerAdapter extends WorkAdapter implements IInboundAdapter, IAdapterMetaData {

	private static String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Array positions match the SYNCTYPE_ constants below: handleParameters stores the index of
	 * the matching name, so "RECEIVE_ACK" becomes 1.
	 */
	private static final String[] SYNC_TYPE = { "RECEIVE_REPLY", "RECEIVE_ACK", "RECEIVE" };
	/**
	 * Used both as the accept timeout and as each client socket's read timeout, so blocked loops
	 * wake about once a second to check their release flag.
	 */
	private static final int TIMEOUT_INTERVAL_MILLIS = 1000;

	private static final int SYNCTYPE_REQUEST_RESPONSE = 0;
	private static final int SYNCTYPE_REQUEST_ACK = 1;
	private static final int SYNCTYPE_REQUEST = 2;

	/*
	 * InboundAdaper section 
	 */

	private IInboundEventListener listener;
	/**
	 * Add a listener
	 */
	public void addInboundEventListener(IInboundEventListener l) {
		// Only one listener is supported; a second registration throws until the first is removed.
		if (null != listener) {
			throw new IllegalStateException("Attempt to register more than one event listener");
		}
		listener = l;
	}

	/**
	 * Remove the listener
	 */
	public void removeInboundEventListener(IInboundEventListener l) {
		// Removal only takes effect for the instance currently registered; any other argument is
		// ignored.
		if (listener == l) {
			listener = null;
		}
	}

    /**
     * Descriptor XML is cached here on first use and reused by every later call.
     */
    private String DESCRIPTOR;

    private final void lazyDescriptor() {
		if (DESCRIPTOR == null) {
            Descriptor descriptor = new Descriptor();
            Option option = descriptor.addOption("Tcp Listener");
		    Group group = option.addGroup("");
		    // The "localhost" default mirrors the fallback that handleParameters applies when no
		    // host is given.
		    Parameter parameter = group.addParameter("host", "Host", "string");
		    parameter.setDefault("localhost");
		    group.addParameter("port", "Port Number", "int");
		    parameter = group.addParameter("synctype", "Synchronization Type", "enum");
		    // These names must stay equal, ignoring case, to the SYNC_TYPE entries, or the chosen
		    // value will not match in handleParameters.
		    parameter.setEnum("RECEIVE_REPLY,RECEIVE_ACK,RECEIVE");
			parameter = group.addParameter("isLengthPref", "Is Length Prefix", "boolean");
		    parameter = group.addParameter("isXML", "Is XML", "boolean");
		    parameter = group.addParameter("isPersistent", "Is Keep Alive", "boolean");
            DESCRIPTOR = descriptor.toXML();
        }
    }

	public String parametersDescription() {
		lazyDescriptor();
		return DESCRIPTOR;
	}

	/*
	 * Lifecycle section 
	 */

	private ILogger logger;
	private IWorkManager wm;
	private IWork serverSocketWork;
	/**
	 * called when the Adapter is created and runs outside of the active state. 
	 * @parameter config - a configuration object IConfig provided by the
	 * container
	 */
	public void init(IConfig config) throws IllegalArgumentException {
		logger = config.getContainerServices().getLogger();
		wm = config.getContainerServices().getWorkManager();
		logger.info("init called.");
	}

	private boolean active;
	/**
	 * called when the Adapter has to start whatever tasks it performs. 
	 * @param parameters - a map of name to String value pairs passed by 
	 * the container to the adapter instance when it is activating the adapter
	 * @exception IllegalStateException if the parameters are invalid or the
	 * server socket cannot be started
	 */
	public void activate(Map parameters) throws IllegalStateException {
		// Kept false during setup, so if parameter parsing or socket start throws, a later
		// passivate returns at once.
		active = false;
		logger.debug("activate called.");
		handleParameters(parameters);
		// Without a work manager no socket is opened, yet the adapter is still marked active.
		if (null != wm) {
			startServerSocketWork();
		} else {
			logger.warn("Work manager is not available. Running in design mode only.");
		}
		active = true;
	}

	/**
	 * called by the container when a Adapter is being shut down. This
	 * method should release all the resources held by the passivated instance of
	 * the adapter and any thread associated with any working processing.
	 */
	public void passivate() {
		if (!active) {
			return;
		}
		if (null != listener) {
			listener.onPassivate();
		}
		logger.debug("passivate called.");
		if (null != wm) {
			// release only sets flags; the server and client loops stop on their next timeout or
			// read, not immediately.
			serverSocketWork.release();
			for (int i = 0; i < works.size(); i++) {
				((IWork) works.get(i)).release();
			}
			logger.debug("pollThread released.");
		}
		serverSocketWork = null;
		active = false;
	}

	/**
	 * called when the Adapter is destroyed and runs outside of the active state. 
	 */
	public void destroy() {
		// A destroy on a still-active adapter first runs the full passivate shutdown.
		if (active) {
			logger.warn("Destroy called while adapter is active. Calling passivate.");
			passivate();
		}
	}

	/**
	 * IAdpter description of itself. This is used to display information by
	 * the container.
	 * @return IAdapterMetaData instance with the meta data describing this adapter
	 * instance. 
	 */
	public IAdapterMetaData getMetaData() {
		return this;
	}

	/*
	 * IAdapterMetaData section 
	 */

	public String adapterName() {
		return "TCP";
	}

	public String adapterVersion() {
		return "1.0";
	}

	/**
	 * Not supported, this adapter only receives inbound messages.
	 */
	public void process(IDocument in, IDocument out, IContext cxt)
			throws AdapterException {
		// Throws IllegalArgumentException on every call, since outbound processing is not
		// supported.
		throw new IllegalArgumentException("It only support inbound.");
	}


	/**
	 * @throws UnsupportedOperationException always, the adapter is non-transactional
	 */
	public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("non-transactional");
	}

	/**
	 * @throws UnsupportedOperationException always, the adapter is non-transactional
	 */
	public XAResource getXAResource() {
		throw new UnsupportedOperationException("non-transactional");
	}

	/**
	 * @param location an identification of the resource which is set by 
	 * the underlying adapter. 
	 * @return IDesignNode pointed by a location or null if such IDesignNode
	 * cannot be found.
	 */
	public IDesignNode lookup(String location) {
		return null;
	}

	/**
	 * @return a list of IDesignNode instances which present
	 * the top level (one level deep) objects available for design time 
	 * configuration by an adapter.
	 * A top level models the access to a group of similar pieces of data provided 
	 * by an adapter.
	 */
	public IDesignNode[] explore() {
		return new IDesignNode[0];
	}

	/*
	 * Work listener section 
	 */

	private List works;

	/**
	 * The notication method used to indicate that a Work is being accepted
	 * and executed.
	 * 
	 * @param event defines the correlation for the notification.
	 */
	public synchronized void workStarted(WorkEvent event) {
		// Synchronized because these callbacks arrive from work threads while the list is also
		// read by passivate.
		IWork work = event.getWork();
		works.add(work);
		logger.debug("workStarted called");
	}

	/**
	 * The notication method used to indicate the finish of a unit of work.
	 * 
	 * @param event defines the correlation for the notification.
	 */
	public synchronized void workCompleted(WorkEvent event) {
		IWork work = event.getWork();
		works.remove(work);
		logger.debug("workCompleted called");
	}

	private int port;
	private String host;
	private int syncType;
	private boolean isXML;
	private boolean isLengthPrefix;
	private boolean isPersistent;

	/**
	 * port is required: a null or non-numeric value such as "80a" throws IllegalStateException,
	 * while "8080" yields 8080.
	 */
	private final void handleParameters(Map parameters) {
		if (null == parameters) {
			throw new IllegalStateException("TcpListener: parameters are null");
		}
		String strPort = (String) parameters.get("port");
		try {
			port = Integer.valueOf(strPort).intValue();
		} catch (Exception ex) {
			throw new IllegalStateException("Invalid port provided: " + strPort);
		}

		String strSyncType = (String) parameters.get("synctype");
		// A value matching no SYNC_TYPE name leaves syncType at its previous value, initially
		// RECEIVE_REPLY, and the log still shows that index.
		if (null != strSyncType) {
			for (int i = 0; i < SYNC_TYPE.length; i++) {
				if (strSyncType.equalsIgnoreCase(SYNC_TYPE[i])) {
					syncType = i;
					break;
				}
			}
			logger.info("Using sync type: " + strSyncType + " (" + syncType + ").");
		}
		
		String strIsXML = (String) parameters.get("isXML");
		// Each flag is true only for "true", "y" or "1" in any case; a missing or other value
		// gives false.
		isXML = "true".equalsIgnoreCase(strIsXML) || "y".equalsIgnoreCase(strIsXML) || "1".equalsIgnoreCase(strIsXML);

		String strIsLengthPrefix = (String) parameters.get("isLengthPref");
		isLengthPrefix = "true".equalsIgnoreCase(strIsLengthPrefix) || "y".equalsIgnoreCase(strIsLengthPrefix) || "1".equalsIgnoreCase(strIsLengthPrefix);
		
		// The two framing options cannot both be on, so the client loop never sees XML and length
		// prefix together.
		if (isLengthPrefix && isXML) {
			throw new IllegalStateException("TcpListener: XML and Length Prefix options are mutually exclusive");
		}

		String strIsPersistent = (String) parameters.get("isPersistent");
		isPersistent = "true".equalsIgnoreCase(strIsPersistent) || "y".equalsIgnoreCase(strIsPersistent) || "1".equalsIgnoreCase(strIsPersistent);

		host = (String) parameters.get("host");
		if (null == host) {
			host = "localhost";
		}
	}

	private final void setToWork(Socket socket) throws WorkException {
		ClientSocketWork clientSocketWork = new ClientSocketWork(socket);
		// Passing this adapter as the listener is what makes workStarted and workCompleted track
		// each client work.
		wm.scheduleWork(clientSocketWork, Long.MAX_VALUE, null, this);
	}

	private final ServerSocket createServerSocket() {
		ServerSocket serverSocket;
		try {
			// Binds only to the address resolved from host; an unknown host or a busy port
			// surfaces as IllegalStateException from activate.
			serverSocket = new ServerSocket(port, 0, InetAddress.getByName(host));
			// Makes accept throw SocketTimeoutException every second so the loop can check its
			// release flag.
			serverSocket.setSoTimeout(TIMEOUT_INTERVAL_MILLIS);
			return serverSocket;
		} catch (IOException ex) {
			throw new IllegalStateException("Failed to create Server Socket: " + ex);
		}
	}

	private final void startServerSocketWork() {
		ServerSocket serverSocket = createServerSocket();
		serverSocketWork = new ServerSocketWork(serverSocket);
		try {
			// The listener is told of activation only after the server work has been scheduled.
			wm.scheduleWork(serverSocketWork);
			if (null != listener) {
				listener.onActivate();
			}
		} catch (WorkException we) {
			// On a scheduling failure active is reset and activate fails with
			// IllegalStateException.
			active = false;
			logger.error("ServerSocketWork not created. Adapter not activated.");
			throw new IllegalStateException("Problem starting ServerSocketWork " + we.getMessage());
		}
		logger.info("ServerSocketWork started.");
	}

	private class ServerSocketWork implements IWork {

		public void run() {
			while (!releaseRequested) {
				try {
					Socket clientSocket = serverSocket.accept();
					// Each client read then times out after a second, which lets ClientSocketWork
					// retry and notice a release.
					clientSocket.setSoTimeout(TIMEOUT_INTERVAL_MILLIS);
					setToWork(clientSocket);
				} catch (InterruptedIOException ie) {
					// accept timed out; close the socket once a release is requested
					if (releaseRequested) {
						try {
							serverSocket.close();
						} catch (Exception ex) {
							logger.error("Problem closing of server socket", ex);
							break;
						}
					}
				} catch (IOException ex) {
					// Other accept errors are logged and the loop keeps accepting.
					logger.error("error creating of client socket", ex);
				} catch (WorkException ex) {
					logger.error("error setting the socket for processing", ex);
				}
			}
			try {
				serverSocket.close();
			} catch (Exception ex) {
				logger.error("Problem closing of server socket", ex);
			}
			// Logs an error when the loop ends while the adapter is still flagged active.
			if (active) {
				logger.error("ServerSocketWork released outside adapter passivate.");
			}
		}

		public void release() {
			releaseRequested = true;
		}

		private volatile boolean releaseRequested;
		private ServerSocket serverSocket;
		private WorkAdapter workAdapter;

		private final void initState() {
			releaseRequested = false;
		}

		private ServerSocketWork(ServerSocket serverSocket) {
			initState();
			this.serverSocket = serverSocket;
		}
	}

	private class ClientSocketWork implements IWork {

		public void run() {
			OutputStream out = null;
			DataInputStream dis = null;
			DataOutputStream dos = null;
			try {
				// The DataOutputStream is only built for XML without length prefix; any failure in
				// this setup closes the socket and ends the work.
				InputStream in = socket.getInputStream();
				out = socket.getOutputStream();
				dis = new DataInputStream(in);
				if (!isLengthPrefix && isXML) {
					dos = new DataOutputStream(out);
				}
			} catch (Exception ex) {
				logger.error("error reading from client socket", ex);
				try {
					socket.close();
				} catch (Exception ex1) {
					logger.error("Problem closing client socket", ex1);
				}
				return;
			}
			messages:
			while (!releaseRequested) {
				SocketEvent event = null;
				IDocument doc = null;
				try {
					// Length-prefixed frame: a 4-byte big-endian int gives the size of the payload
					// that follows.
					if (isLengthPrefix) {
						int len = 0;
						try {
							// A peer closing before the header ends the connection, while a read
							// timeout retries from the loop head so release is checked.
							len = dis.readInt(); // read 4 bytes headers
						} catch (EOFException ex) {
							logger.error("failed to read prefix length", ex);
							break;
						} catch (InterruptedIOException ie) {
							continue messages;
						}
						logger.debug("using length prefix read method, got length of " + len);
						// A negative length cannot be a payload size, so the connection is closed.
						if (len < 0) {
							logger.error("invalid prefix length " + len);
							break;
						}
						// The buffer starts at most 2 KB and doubles up to len, so len 5000 grows
						// 2048, 4096, 5000 instead of trusting a large header up front.
						byte[] b = new byte[Math.min(len, 2 * 1024)];
						int Offset = 0;
						while (Offset < len) {
							// A release during a frame drops the partial payload; continue
							// rechecks the loop condition, which then ends it.
							if (releaseRequested) {
								continue messages;
							}
							if (Offset == b.length) {
								byte[] newbuf = new byte[(int) Math.min((long) len, 2L * b.length)];
								System.arraycopy(b, 0, newbuf, 0, Offset);
								b = newbuf;
							}
							try {
								int cnt = dis.read(b, Offset, b.length - Offset);
								// End of stream mid-frame is turned into EOFException, caught
								// below as an IOException that closes the connection.
								if (cnt < 0) {
									throw new EOFException();
								}
								Offset += cnt;
							} catch (InterruptedIOException ie) {
								// A timeout may still have delivered some bytes, so its count is
								// added before reading again.
								Offset += ie.bytesTransferred;
							}
						}
						// Since handleParameters rejects XML with a length prefix, this normally
						// stores the raw frame bytes in an empty XmlDocument.
						if (isXML) {
							ByteArrayInputStream bais = new ByteArrayInputStream(b);
							doc = new XmlDocument(bais);
						} else {
							doc = new XmlDocument();
							doc.setBytes(b);
						}
					} else if (isXML) {
						// XML without a length prefix is delimited by the stream parser; a null
						// result ends the connection.
						XMLStreamParser parser = new XMLStreamParser(dis, logger);
						ByteArrayInputStream bais = parser.parse();
						if (null == bais) {
							logger.warn("Request is null");
							break;
						}
						doc = new XmlDocument(bais);
					} else { 
						break;
					}
					// The event gets this work as its source and a fresh empty reply document.
					event = new SocketEvent(TcpListenerAdapter.this, this, doc);
					if (null != listener) {
						try {
							listener.onMessage(event);
						} catch (Exception e) {
							logger.error("error thrown by subscribed", e);
							break;
						}
						// Only RECEIVE_REPLY writes a response; RECEIVE_ACK and RECEIVE send
						// nothing back here.
						if (syncType == TcpListenerAdapter.SYNCTYPE_REQUEST_RESPONSE) {
							IDocument resp = event.getReply();
							try {
								// XML replies are written as UTF-8, raw replies as bytes, each
								// with a length header only when length prefix is on.
								if (isXML) {
									String xml = resp.getRootXML();
									logger.debug("sending back:" + NEWLINE + xml);
									if (null == xml) {
										logger.error("Response is null, check your configuration");
									} else {
										Util.writeXML(xml, out, isLengthPrefix);
									}
								} else {
									byte[] bt = resp.getBytes();
									if (null == bt) {
										logger.error("Response is null, check your configuration");
									} else {
										Util.writeBytes(bt, out, isLengthPrefix);
									}
								}
							} catch (IOException xx) {
								logger.error("Error sending response", xx);
								break;
							}
						}
					}
					// Persistent connections loop for the next message; otherwise control reaches
					// the break below and the socket closes.
					if (isPersistent) continue;
				} catch (IOException ex) {
					// An IOException falls through to the break and closes the connection, while
					// other exceptions continue the loop even when not persistent.
					logger.error("error reading from client socket", ex);
				} catch (Exception ex) {
					logger.error("error parsing of received XML", ex);
					continue;
				}
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				// do nothing
			}
			try {
				socket.close();
			} catch (Exception ex) {
				logger.error("Problem closing of client socket", ex);
			}
		}

		public void release() {
			releaseRequested = true;
		}

		private volatile boolean releaseRequested;
		private Socket socket;

		@SuppressWarnings("unused")
		private final ByteArrayInputStream readAllBytes(InputStream in) throws IOException {
			byte[] buf = new byte[2 * 1024];
			int len = 0;
			read:
			while (true) {
				if (len == buf.length) {
					byte[] newbuf = new byte[len * 2];
					System.arraycopy(buf, 0, newbuf, 0, len);
					buf = newbuf;
					continue read;
				}
				try {
					int cnt = in.read(buf, len, buf.length - len);
					if (cnt != -1) {
						if (logger.isDebugEnabled()) {
							logger.debug("received portion:" + NEWLINE + new String(buf, len, cnt));
						}
						len += cnt;
						continue read;
					}
				} catch (InterruptedIOException ioe) {
					len += ioe.bytesTransferred;
					continue read;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("received:" + NEWLINE + new String(buf, 0, len));
				}
				return new ByteArrayInputStream(buf, 0, len);
			}
		}

		private final void initState() {
			releaseRequested = false;
		}

		private ClientSocketWork(Socket socket) {
			initState();
			this.socket = socket;
		}
	}

	private static class SocketEvent extends InboundEvent {
		public IContext getContext() {
			return context;
		}

		public IDocument getMessage() {
			return message;
		}

		/**
		 * Holds the XmlDocument created with the event; RECEIVE_REPLY sends whatever it contains
		 * once onMessage returns.
		 */
		public IDocument getReply() {
			return reply;
		}

		public int getSyncType() {
			// Reads the adapter's current field, so it reflects the sync type at call time.
			return adapter.syncType;
		}

		private IDocument message;
		private IDocument reply;
		private IContext context;
		final TcpListenerAdapter adapter;

		private final void initContext() {
			context = new ContextImpl();
		}

		private SocketEvent(TcpListenerAdapter adapter, IWork iwork, IDocument message) {
			super(iwork);
			this.adapter = adapter;
			initContext();
			this.message = message;
			this.reply = new XmlDocument();
		}
	}

	private final void initFields() {
		// RECEIVE_REPLY is the default when the synctype parameter is absent or unmatched.
		syncType = SYNCTYPE_REQUEST_RESPONSE;
		works = new ArrayList();
	}

	public TcpListenerAdapter() {
		initFields();
	}
}
