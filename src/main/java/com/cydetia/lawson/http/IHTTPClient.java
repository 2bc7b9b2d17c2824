package com.cydetia.lawson.http;

import java.io.IOException;
import java.util.List;

/**
 * Interface to be implemented by client-side HTTP classes.
 */
public interface IHTTPClient {

	/**
	 * Connects to the given URL for the client.
	 */
	public void connect(String url) throws IOException;
	
	/**
	 * Passes the given data to the connection using the POST method.
	 * @param data URL encoded data to post.
	 */
	public void writePOST(String data) throws IOException;
	
	/**
	 * Passes the given data to the connection using the GET method.
	 * @param data URL encoded data to get.
	 */
	public void writeGET(String data) throws IOException;
	
	/**
	 * Attempts to read from the current connection. Throws an exception if not connected.
	 */
	public String read() throws IOException;
	
	/**
	 * Reads the response as non-empty lines, leaving out blank lines.
	 */
	public List readLines() throws IOException;
	
	/**
	 * Sets the given HTTP authorization cookie in the client connection.
	 * @param authCookie HTTP authorization cookie to use in the connection.
	 */
	public void setAuthCookie(String authCookie) throws IOException;
	
	/**
	 * Closes the current connection. To reuse the client, must invoke connect() again to create new connection.
	 */
	public void close(); 

} // interface.
