/*
 * Stand-in for the JD Edwards SDK XML request: sends one jdeRequest document to the
 * server and returns its jdeResponse.
 */
package com.jdedwards.system.xml;

import com.jdedwards.system.net.JdeConnectionManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * The frame on the wire is this stand-in's own (a 4-byte length, then UTF-8), spoken by
 * stubs.jde.JdeServer; it is not the maker's protocol.
 */
public class XMLRequest {

	private final String server;
	private final int port;
	private final String xml;

	public XMLRequest(String server, int port, String xml) {
		this.server = server;
		this.port = port;
		this.xml = xml;
	}

	/** The server's reply; throws when the server cannot be reached or does not answer in time. */
	public String execute(long timeout) throws Exception {
		JdeConnectionManager manager = JdeConnectionManager.getManager();
		Socket s = manager.open(server, port, (int) timeout);
		try {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			byte[] b = xml.getBytes("UTF-8");
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			b = new byte[in.readInt()];
			in.readFully(b);
			return new String(b, "UTF-8");
		} finally {
			manager.close(s);
		}
	}
}
