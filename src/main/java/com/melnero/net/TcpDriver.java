/*
 * Holds a host and port, copies them to and from string properties, and builds a TcpConnection
 * from the current values on each connect.
 */
package com.melnero.net;

import java.io.IOException;
import java.util.Properties;

public class TcpDriver extends NetworkDriver
{
	private String host;
	private int port;

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void list(Properties prop)
	{
		prop.put("host", host);
		prop.put("port", Integer.toString(port));
	}

	public void set(Properties prop)
	{
		if(prop == null)
			return;
		host = prop.getProperty("host", host);
		// A missing port key keeps the current port; a non-numeric value throws
		// NumberFormatException after host was already updated.
		port = Integer.parseInt(prop.getProperty("port", Integer.toString(port)));
	}

	public NetworkConnection connect(String userid, String password) throws IOException
	{
		// The user id and password are ignored, so this acts like connect().
		return new TcpConnection(this);
	}

	public NetworkConnection connect() throws IOException
	{
		return new TcpConnection(this);
	}

	private final void initFields()
	{
		host = "";
		port = 0;
	}

	public TcpDriver()
	{
		initFields();
	}
}
