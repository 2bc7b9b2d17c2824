package com.cydetia.lawson.http;

import com.cydetia.common.ILogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Some helpful, stateless functions to aid in accessing web resources.
 */
public class HTTPServices {

	private ILogger logger;

	/**
	 * HTTP Client implementation.
	 */
	private static class HTTPClientImpl implements IHTTPClient {
	
/*** State. ***/
		
		private URL baseURL;
		
		private URLConnection connection;
		
		private int statusCode;
		
		private ILogger logger;
		
/*** Interface implementation. ***/
		
		public void connect(String url) throws IOException {
			try {
				// Any malformed URL is logged and rethrown as an IOException, so callers only have
				// to handle one exception type.
				baseURL = new URL(url);
			} catch(Exception e) {
				String msg = new StringBuffer("Problem '").append(e.getMessage())
						.append("' creating URL '").append(url).append("'.").toString();
				logger.error(new StringBuffer("connect: ").append(msg).toString());
				throw new IOException(msg);
			} // catch.
			try {
				// openConnection does not open the network link; the request properties below only
				// take effect if they are set before the first write or read.
				connection = baseURL.openConnection();
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setAllowUserInteraction(false);
				connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			} catch(Exception e) {
				// The connection is null here only when openConnection itself threw; otherwise an
				// authentication challenge header is reported ahead of the generic message.
				if(connection != null) {
					String authenticate = connection.getHeaderField("WWW-authenticate");
					if(authenticate != null) {
						String msg = new StringBuffer("HTTP Authentication failed: ")
								.append(authenticate).toString();
						logger.error(new StringBuffer("connect: ").append(msg).toString());
						throw new IOException(msg);
					} // if.
				} // if.
				String msg = new StringBuffer("Problem '").append(e.getMessage()).append("' connecting to URL '")
						.append(url).append("'.").toString();
				logger.error(new StringBuffer("connect: ").append(msg).toString());
				throw new IOException(msg);
			} // catch.
		} // connect()

/**
 * Passes the given data to the connection using the POST method.
 * @param data URL encoded data to post.
 */
public void writePOST(String data) throws IOException {
	write(data, true);
} // writePOST().

/**
 * Passes the given data to the connection using the GET method.
 * @param data URL encoded data to get.
 */
public void writeGET(String data) throws IOException {
	write(data, false);
} // writeGET().

/**
 * Private implementation of methods to write data.
 * @param data URL encoded data to write.
 * @param isPOST Whether to set DoOutput to true in the current connection, which is the case only for POST method.
 */
private final void write(String data, boolean isPOST) throws IOException {
	// DoOutput has to be decided before getOutputStream or getInputStream is called; for GET,
	// nothing is sent and the data argument is not used.
	connection.setDoOutput(isPOST);
	if(isPOST) {
		// The length is counted in chars, so it matches the byte count only when the data is
		// single-byte text, such as URL-encoded ASCII.
		connection.setRequestProperty("Content-length", String.valueOf(data.length()));
		PrintWriter out = new PrintWriter(connection.getOutputStream()); 
		out.print(data);
		out.flush();
		out.close();
	} // if.
} // write().
		
/**
 * Attempts to read from the current connection. Throws an exception if not connected.
 */
public String read() throws IOException {
	final int bufferSize = 4096;
	BufferedReader in = null;
	logger.debug("HTTP Header values");
	// Header fields are indexed from 0 until the first null; index 0 is usually the status line.
	for(int i = 0; connection.getHeaderField(i) != null; i++)
		logger.debug(connection.getHeaderField(i));
	StringBuffer sb = new StringBuffer(bufferSize);
	char[] cbuf = new char[bufferSize];
	in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	logger.debug("Reading HTTP byte...");
	int bytesRead = 0;
	// read returns -1 at end of stream, so the loop ends there; it never returns 0 for a non-empty
	// buffer.
	while((bytesRead = in.read(cbuf, 0, bufferSize)) > 0) {
		sb.append(cbuf, 0, bytesRead);
	} // while.
	in.close();
	// The whole response body is written to the debug log.
	logger.debug(sb.toString());
	return sb.toString();
} // read().

/**
 * Reads the response lines from the connection.
 */
public List readLines() throws IOException {
	List list = new LinkedList();
	final int bufferSize = 4096;
	BufferedReader in = null;
	in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	logger.debug("Reading HTTP lines...");
	String line;
	// Blank lines are dropped, so the list holds only non-empty lines, in the order they were
	// received.
	while((line = in.readLine()) != null) {
		if(line.length() == 0)
			continue; // Ignore any blank lines.
		list.add(line);
		logger.debug(line);
	} // while.
	return list;
} //readLines().
		
/**
 * This must run after connect() and before write or read, because request properties cannot be set
 * once the request has been sent.
 */
public void setAuthCookie(String authCookie) throws IOException {
	if(connection == null) {
		String msg = "You must first establish the connection.";
		logger.error(new StringBuffer("setAuthCookie: ").append(msg).toString());
		throw new IOException(msg);
	} // if.
	// A null cookie is only logged, so the request goes out without an Authorization header.
	if(authCookie != null) {
		connection.setRequestProperty("Authorization", authCookie);
	} else {
		logger.warn("setAuthCookie: Invalid authorization cookie.");
	} // else.
} // setAuthCookie().

/**
 * Only the reference is dropped; nothing is disconnected, and connect() must be called again
 * before the client is used.
 */
public void close() {
	if(connection != null) {
		connection = null;
	}
} // close().
		
/*** General functions. ***/
	
/**
 * Resets all the state in the class.
 */
private final void reset() {
	baseURL = null;
	connection = null;
	statusCode = 0;
} // reset().

/**
 * Constructor.
 */
public HTTPClientImpl(ILogger l) {
	// The logger is assigned after reset, so every method expects a non-null logger from
	// getHTTPClient.
	reset();
	logger = l;
} // constructor().
		
	} // HTTPClientImpl.
	
	
	/**
	 * Converts the given String to URL format by replacing reserved characters with hexadecimal encoding.
	 * @param toConvert String to convert to URL format.
	 * @return URL format String.
	 */
	public static String urlEncode(String toConvert) {
		// This overload uses the platform's default charset.
		return URLEncoder.encode(toConvert);
	} // urlEncode().
	
	/**
	 * Calculates and returns the authorization cookie value to be used for HTTP authentication using the user name and password.
	 * @param user User name of the account used for HTTP authentication.
	 * @param pwd Password of the account used for HTTP authentication.
	 * @return The authorization cookie value.
	 */
	public static String computeAuthCookie(ILogger l, String user, String pwd) {
		// Blank or whitespace-only credentials give null, which setAuthCookie logs and ignores.
		if(user == null || pwd == null || user.trim().length() <= 0 || pwd.trim().length() <= 0) {
			l.warn("computeAuthCookie: Failed because of invalid user or password.");
			return null;
		}
		// Base64 encode the user:password.
		return new StringBuffer("Basic ").append(Base64.encode(
				new StringBuffer().append(user).append(':').append(pwd).toString()
						.getBytes())).toString();
	} // computeAuthCookie().
	
	/**
	 * Constructor is private.
	 */
	private HTTPServices(ILogger l) {
		logger = l;
	} // constructor().
	
	/**
	 * Creates, initializes, and returns a new HTTP client.
	 * @param l Logger instance to be used by the client instance.
	 * @return An implementation of the interface class.
	 */
	public static IHTTPClient getHTTPClient(ILogger l) {
		// A new client is returned on every call, and each one holds its own connection.
		return new HTTPClientImpl(l);
	} //getHTTPClient().
	
} // HTTP Services.
