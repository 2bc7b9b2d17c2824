package com.cydetia.tcp;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

/**
 * An outbound-only adapter. Each process call opens a new socket to host:port, writes the input
 * document, reads one reply into the output document and closes the socket.
 */
public class TcpAdapter implements IAdapter, IAdapterMetaData {
	
		  /**
	 	*
	 	* timeout interval in milliseconds
	 	*/
		private static final int TIMEOUT_INTERVAL_MILLIS = 1000;
	
	
		/**
		 * 	place where all messages get to
		 */
		private ILogger logger;
	
		/*
		 * port property to write to
		 */
		private int port;
	
		/*
		 * host property to write to
		 */
		private String host;
	
		/**
		 * when writing, whether or not to prefix the document with the document's length
		 */
		private boolean isLengthPrefix;

		/**
		 * flag for any connection that whether to establish a connection for every
		 * read/write pair or to save the connection and reuse it later.
		 */
		 private boolean isPersistent;
	
		/**
		 * write as a string or as bytes
		 */
		private boolean isXML;

		/*
	  	* internal flag to verify adapter is active
	  	*/
		private boolean active;

	 	private final void mustBeActive(){
	   		if(!active)
	   			throw new IllegalStateException("Adapter must be activated first.");
	   	}

		/**
		 * called by activate
		 * @param parameters to data source
		 */
		private final void handleParameters(Map parameters){
			String strPort = (String)parameters.get("port");
			try {
				// Integer.valueOf on a null port throws NumberFormatException, so a missing port
				// is reported here as invalid.
				port = Integer.valueOf(strPort).intValue();
			} catch (Exception e) {
		 		throw new IllegalStateException("Invalid port number provided: "+strPort);
			}
			host = (String)parameters.get("host");
			// An empty host string passes this check. Only an absent host is rejected.
			if (host == null) throw new IllegalStateException("Host must be provided");
			String strIsLengthPrefix = (String)parameters.get("isLengthPref");
			// Each flag becomes true only for the text "true" in any case. Any other value sets
			// the flag to false, so every activate sets all flags afresh.
			isLengthPrefix = "true".equalsIgnoreCase(strIsLengthPrefix);
			String strIsPersistent = (String)parameters.get("isPersistent");
			isPersistent = "true".equalsIgnoreCase(strIsPersistent);
			String strIsXML = (String)parameters.get("isXML");
			isXML = "true".equalsIgnoreCase(strIsXML);
		}

	   	/** lazy initalization, generate on-demand */
	  	private String DESCRIPTOR;


		//Common::adapter metadata
		/**
		 * builds the parameter descriptor on demand
		 */
		private final void lazyDescriptor(){
	   		// The descriptor XML is built once and then cached. The parameter names here must
	   		// match the keys read in handleParameters.
	   		if (DESCRIPTOR == null){
		   		Descriptor d = new Descriptor();
		   		Option ro = d.addOption("Service (OutBound)");
		   		Group rg = ro.addGroup(""); //not localized
		   		rg.addParameter("host", "Host", "string");
		   		rg.addParameter("port", "Port", "int");
		   		rg.addParameter("isLengthPref", "Is Length Prefix", "boolean");
		   		rg.addParameter("isXML", "Is XML", "boolean");
		   		rg.addParameter("isPersistent", "Is Connection Reused", "boolean");
		   		DESCRIPTOR = d.toXML();
			}
	   	}
	   	
	   	public IAdapterMetaData getMetaData(){
	   		return this;
	   	}

		/**
		 * IAdapterMetaData
		 */
	   	public String adapterName(){
			return "TCP";
	   	}
	   	
		/**
		 * IAdapterMetaData
		 */
	  	public String adapterVersion(){
			return "1.0";
	   	}

		/**
		 * IAdapterMetaData
		 */
	  	public String parametersDescription(){
			lazyDescriptor();
			return DESCRIPTOR;
	   	}

		//Common:IAdapter
		/**
		 * IAdapter
		 */
		public void init(IConfig config) throws IllegalArgumentException{
			logger = config.getContainerServices().getLogger();
			return;
		}

		/**
		 * IAdapter
		 */
		public void destroy(){
			if (active){
				logger.warn("Destroy called while adapter is active. Calling passivate.");
				// Passivate only clears the active flag, because no connection is held between
				// calls.
				passivate();
			}
			return;
		}
		
		/**
		 * IAdapter
		 */
		public void activate(Map parameters) throws IllegalStateException{
			handleParameters(parameters);
			active = true;
			return;
		}
		
		/**
		 * IAdapter
		 */
		public IDesignNode lookup(String location) {
			//No Design Nodes so nothing to lookup
			return null;
		}

		/**
		 * IAdapter
		 */
		public void process(IDocument in, IDocument out, IContext ctx)throws AdapterException{
			// mustBeActive is not called here, so process runs with whatever host and port were
			// last set.
			connectWriteDocument(in, out);
		}

		/**
		 * IAdapter
		 */
		public void passivate(){
			active = false;
			return;
		}

		/**
		 * IAdapter
		 */
		public ILocalTransaction getLocalTransaction()throws UnsupportedOperationException{
			throw new UnsupportedOperationException("non-transactional");
		}

		/**
		 * IAdapter
		 */
		public XAResource getXAResource(){
			throw new UnsupportedOperationException("non-transactional");
		}

		/**
		 * IAdapter
		 */
		public IDesignNode[] explore(){
			//No Design Nodes so nothing to populate
			return new IDesignNode[0];
		}

		//local methods

		/**
		 * do the writing of the incoming document to the connection
		 * and store the response in the outgoing document
		 * @throws AdapterException on any errors
		 */
		private final void connectWriteDocument(IDocument docIn, IDocument docOut)throws AdapterException{
			Socket soc = null;
			OutputStream out = null;
			InputStream in = null;
			try {
				soc = new Socket(host, port);
				in = soc.getInputStream(); //always obtain on-the-fly the inbound stream in case we need it
				out = soc.getOutputStream(); //always obtain output from socket
			} catch (Exception e) {
				throw new AdapterException("Problem openning connection: " + e.getMessage(),AdapterException.SERVER,e);
			}
			try {
					String xml = docIn.getRootXML();
					if (xml != null) {
						logger.debug("sending XML with length prefix=" + isLengthPrefix + Util.NEWLINE + xml);
						Util.writeXML(xml, out, isLengthPrefix);
					} else { //if no XML then get bytes
						char[] cbuf = docIn.getChars();
						if (cbuf == null) {
							byte[] bt = docIn.getBytes();
							if (bt == null) {
								throw new AdapterException("Empty incoming document", AdapterException.CLIENT);
							}
							Util.writeBytes(bt, out, isLengthPrefix);
						} else {
							Util.writeXML(new String(cbuf), out, isLengthPrefix);
						}
					}
					if (isLengthPrefix) {
						int length = 0;
						DataInputStream dis = new DataInputStream(in);
						// The reply must begin with a 4-byte big-endian length, as
						// DataInputStream.readInt reads it; for example 00 00 01 00 means 256
						// bytes follow.
						length = dis.readInt();
						logger.debug("using length prefix read method, got length of " + length);
						if (length < 0) {
							throw new IOException("Invalid length prefix received: " + length);
						}
						byte[] b = readPrefixedBytes(dis, length);
						if (isXML) {
							ByteArrayInputStream bais = new ByteArrayInputStream(b);
							docOut.setRootXML(bais);
						} else {
							docOut.setBytes(b);
						}
					} else { //not length prefix
						//read the response
						if (isXML) {
							try {
								// Without a length prefix, the whole reply is read up to end of
								// stream, so the server must close its side for this read to end.
								InputStream inp = readAllBytes(in);
								docOut.setRootXML(inp);
							} catch (Exception ex) {
								if (ex instanceof IOException) {
									// IOExceptions are rethrown so the outer handler reports them
									// as communication errors rather than XML errors.
									throw (IOException)ex;
								} else {
									throw new AdapterException("XML parsing error: " + ex.getMessage(), AdapterException.SERVER, ex);
								}
							}
						} else {
							InputStream is = readAllBytes(in);
							// available() on a ByteArrayInputStream is the full remaining count,
							// so one read fills the whole array.
							int sz = is.available();
							byte[] b = new byte[sz];	
							is.read(b);							
							docOut.setBytes(b);							
						}
					}
			} catch (IOException e) {
				e.printStackTrace();
				throw new AdapterException("Communication error: " + e.getMessage(), AdapterException.SERVER, e);
			} catch (Exception e) {
				throw new AdapterException("error parsing of received XML: "+ e.getMessage(),AdapterException.SERVER,e);
			} finally {
				// Closing the socket also closes its streams. The null socket case cannot reach
				// this point because an open failure throws before this try.
				try { soc.close(); } catch (IOException e){}
			}
		}

		/**
		 * reads exactly length bytes from the stream, growing the buffer
		 * as the data arrives
		 * @throws EOFException if the stream ends before length bytes are read
		 */
		private final byte[] readPrefixedBytes(DataInputStream dis, int length)throws IOException{
			// The first buffer is capped at 2048 bytes, so a large claimed length does not
			// allocate that much memory before the data arrives.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 2048));
			byte[] chunk = new byte[2048];
			int remaining = length;
			while (remaining > 0) {
				int cnt;
				try {
					cnt = dis.read(chunk, 0, Math.min(chunk.length, remaining));
				} catch (InterruptedIOException ie) {
					// On a timeout, the partial byte count is kept and reading continues, so a
					// slow peer does not lose data.
					cnt = ie.bytesTransferred;
				}
				// A stream that ends short of the announced length is an error, not a short
				// message.
				if (cnt == -1) throw new EOFException();
				bos.write(chunk, 0, cnt);
				remaining -= cnt;
			}
			return bos.toByteArray();
		}

		/**
		 * reads the stream until end of stream, growing the buffer as needed
		 */
		private final ByteArrayInputStream readAllBytes(InputStream in)throws IOException{
			byte[] buf = new byte[2048];
			int lenRead = 0;
			int cnt;
			while(true) {
				// The buffer doubles when full: 2048, 4096, 8192 and so on, so the total copying
				// stays proportional to the reply size.
				if (lenRead == buf.length) {
					byte[] newbuf = new byte[lenRead*2];
					System.arraycopy(buf, 0, newbuf, 0, lenRead);
					buf = newbuf;
				}
				try {
					cnt = in.read(buf, lenRead, buf.length-lenRead);
					if (cnt == -1) break;
					lenRead += cnt;
				} catch (InterruptedIOException ie) {
					// After a timeout the bytes already moved are counted, and the loop keeps
					// reading until end of stream.
					lenRead += ie.bytesTransferred;
				}
			}
			if (logger.isDebugEnabled())
				logger.debug("received:" + Util.NEWLINE + new String(buf, 0, lenRead));
			return new ByteArrayInputStream(buf, 0, lenRead);
		}
}
