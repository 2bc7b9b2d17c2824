/*
 * Opens a TCP socket to a TcpDriver's host and port and gives its streams to the NetworkConnection
 * base.
 */
package com.melnero.net;

import java.io.IOException;
import java.net.Socket;

public class TcpConnection extends NetworkConnection
{
	private Socket socket;
	
	public void close()
	{
		// A null socket means close already ran, so repeat calls, including from finalize, do
		// nothing.
		if(socket == null)
			return;
		try
		{
			socket.close();
			socket = null;
		}
		catch(IOException e) { }
		super.close();
	}
	
	protected void finalize()
	{
		close();
	}

	public TcpConnection(TcpDriver driver)
		throws IOException
	{
		socket = new Socket(driver.getHost(), driver.getPort());
		super.init(socket.getOutputStream(), socket.getInputStream());
	}
}
