/*
 * Sends one line over a TCP connection and then over an APPC connection, and prints the first
 * reply line of each. Both connections reach the same loopback server socket, where a background
 * thread plays the partner. That thread serves exactly two connections in turn.
 */
package examples;

import com.melnero.net.AppcConnection;
import com.melnero.net.AppcDriver;
import com.melnero.net.NetworkConnection;
import com.melnero.net.TcpDriver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Sends a line through the TCP driver and through the APPC driver (on the iwappc stand-in) to a
 * partner transaction on this machine, which this example plays: it answers each line in upper
 * case. java -Djava.library.path=target/native examples.Converse "text"
 */
public class Converse {
	public static void main(String[] args) throws Exception {
		// Port 0 picks a free port; the backlog of 2 matches the two connections made below.
		final ServerSocket partner = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				try {
					// One accept per driver, in order: the TCP conversation first, then the APPC
					// one.
					for (int i = 0; i < 2; i++) {
						Socket s = partner.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						OutputStream out = s.getOutputStream();
						String line;
						while ((line = in.readLine()) != null) {
							System.out.println("partner got: " + line);
							// A line that begins with ALLOCATE gets no reply; any other line is
							// echoed in upper case, so "hello" comes back as "HELLO".
							if (!line.startsWith("ALLOCATE "))
								out.write((line.toUpperCase() + "\n").getBytes("ISO-8859-1"));
						}
						s.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		Properties tcp = new Properties();
		tcp.setProperty("host", host);
		tcp.setProperty("port", Integer.toString(partner.getLocalPort()));
		System.out.println("tcp answer: " + converse(new TcpDriver().connect(tcp), args[0]));

		// The partner address is set as a system property, in host:port form, before the APPC
		// connect.
		System.setProperty("iwappc.partner", host + ":" + partner.getLocalPort());
		Properties appc = new Properties();
		appc.setProperty("tpName", "ORDERTP");
		appc.setProperty("remoteLu", "HOSTLU");
		appc.setProperty("localLu", "LOCALLU");
		appc.setProperty("mode", "LU62");
		System.out.println("appc answer: " + converse(new AppcDriver().connect(appc), args[0]));
		// The partner thread ends after its second connection closes; the join waits at most ten
		// seconds.
		t.join(10000);
		partner.close();
	}

	private static String converse(NetworkConnection conn, String text) throws Exception {
		conn.getOutputStream().write((text + "\n").getBytes("ISO-8859-1"));
		// Only an APPC conversation is switched from sending to receiving before the answer is
		// read.
		if (conn instanceof AppcConnection)
			((AppcConnection) conn).prepare_to_receive();
		StringBuffer answer = new StringBuffer();
		int c;
		// Reading stops at the first newline or at end of stream, so the answer excludes the
		// newline.
		while ((c = conn.getInputStream().read()) != -1 && c != '\n')
			answer.append((char) c);
		conn.close();
		return answer.toString();
	}
}
