/*
 * Stand-in for the JD Edwards SDK connection manager: one per JVM, it opens the
 * sockets to the server and keeps those in use, so that closeAllConnections can end them.
 */
package com.jdedwards.system.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JdeConnectionManager {

	private static final JdeConnectionManager MANAGER = new JdeConnectionManager();

	private final List open = new ArrayList();

	private JdeConnectionManager() {
	}

	public static JdeConnectionManager getManager() {
		return MANAGER;
	}

	/** A connection to server:port, opened within the time-out. */
	public Socket open(String server, int port, int timeout) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(server, port), timeout);
		s.setSoTimeout(timeout);
		synchronized (open) {
			open.add(s);
		}
		return s;
	}

	public void close(Socket s) {
		synchronized (open) {
			open.remove(s);
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	public void closeAllConnections() {
		List all;
		synchronized (open) {
			all = new ArrayList(open);
		}
		for (Iterator i = all.iterator(); i.hasNext();)
			close((Socket) i.next());
	}
}
