/*
 * Exercises the networking layer against in-memory and loopback peers. HTTPReader parses a status
 * line and a chunked body from a byte stream. SSLService is checked for the cipher suites it
 * enables under strong encryption. The TCP and APPC drivers are each connected through Properties
 * to a loopback partner thread. That partner records every line it reads into a shared list and
 * answers lines in upper case, while converse writes one line and reads back exactly six bytes.
 * Each driver test closes its connection before waiting on the partner's Future, because the
 * partner loop ends only at end of stream.
 */
package com.melnero.net;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.util.logger.LoggerImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

class NetTest {
	/**
	 * Host address string of the loopback interface, the same interface every ServerSocket here
	 * binds to, so the drivers connect where the partner listens.
	 */
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	@Test
	void readsChunkedResponseWithItsReasonPhrase() throws Exception {
		// Two data chunks follow: size 5 carries "hello", size 6 with the extension ";x=y" carries
		// " world", and the zero-size chunk ends the body, giving 11 decoded bytes.
		String response = "HTTP/1.1 404 Not Found\r\nTransfer-Encoding: chunked\r\n\r\n"
				+ "5\r\nhello\r\n6;x=y\r\n world\r\n0\r\n\r\n";
		// Log output goes to a StringWriter that is never read; this three-argument reader is read
		// through getBodyStream, whereas the two-argument reader below is read with getBody.
		HTTPReader reader = new HTTPReader(new LoggerImpl(new PrintWriter(new StringWriter())),
				new ByteArrayInputStream(response.getBytes("ASCII")), true);
		reader.read();
		assertEquals("404", reader.getPart2());
		// The reason phrase is kept whole, including its inner space, rather than being cut at the
		// first space.
		assertEquals("Not Found", reader.getPart3());
		assertEquals("hello world", new String(readAll(reader.getBodyStream()), "ASCII"));
	}

	@Test
	void readsChunkedBodyAtOnce() throws Exception {
		String response = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n";
		HTTPReader reader = new HTTPReader(new LoggerImpl(new PrintWriter(new StringWriter())),
				new ByteArrayInputStream(response.getBytes("ASCII")));
		reader.read();
		assertEquals("hello", reader.getBody());
	}

	/** A partner that reads lines and answers each line after the first "skip" ones in upper case. */
	private static Future partner(final ServerSocket server, final int skip, final List seen) {
		FutureTask task = new FutureTask(() -> {
			try (Socket s = server.accept()) {
				// With a ten-second read timeout, a stalled client makes readLine throw instead of
				// blocking forever, and the exception surfaces from the Future's get.
				s.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ASCII"));
				OutputStream out = s.getOutputStream();
				String line;
				int n = 0;
				// Every line, answered or skipped, is added to seen in arrival order; the loop
				// ends only when the client closes its side.
				while ((line = in.readLine()) != null) {
					seen.add(line);
					// n is compared before it is incremented, so with skip 1 the first line (n 0)
					// is only recorded and the second (n 1) is answered; with skip 0 every line is
					// answered.
					if (n++ >= skip)
						out.write((line.toUpperCase() + "\n").getBytes("ASCII"));
				}
			}
			return null;
		});
		// The FutureTask runs on a plain thread, and callers wait on it to learn of completion or
		// of any exception the loop threw.
		new Thread(task).start();
		return task;
	}

	private static String converse(NetworkConnection conn) throws Exception {
		conn.getOutputStream().write("hello\n".getBytes("ASCII"));
		// Only an AppcConnection is told prepare_to_receive between the write and the reads; other
		// connections read directly.
		if (conn instanceof AppcConnection)
			((AppcConnection) conn).prepare_to_receive();
		// Six bytes is the length of "HELLO\n", the partner's answer to "hello\n"; the loop
		// repeats because one read may return fewer bytes.
		byte[] answer = new byte[6];
		int got = 0;
		while (got < answer.length) {
			int n = conn.getInputStream().read(answer, got, answer.length - got);
			// A read returning 0 or -1 fails the test instead of looping forever.
			assertTrue(n > 0);
			got += n;
		}
		return new String(answer, "ASCII");
	}

	@Test
	void strongEncryptionEnablesOnlyStrongSuites() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			SSLSocket s = (SSLSocket) SSLService.getSocket(null, null, null, LOOPBACK, server.getLocalPort(), true, null, null)) {
			String[] suites = s.getEnabledCipherSuites();
			assertTrue(suites.length > 0);
			for (int i = 0; i < suites.length; i++)
				assertTrue(suites[i].endsWith("GCM_SHA256") || suites[i].endsWith("GCM_SHA384"), suites[i]);
		}
	}

	@Test
	void tcpDriverConnectsWithProperties() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List seen = new ArrayList();
			Future done = partner(server, 0, seen);
			Properties p = new Properties();
			p.setProperty("host", LOOPBACK);
			p.setProperty("port", Integer.toString(server.getLocalPort()));
			NetworkConnection conn = new TcpDriver().connect(p);
			assertEquals("HELLO\n", converse(conn));
			conn.close();
			// Closing first gives the partner end of stream; the bounded wait then reports any
			// exception the partner threw.
			done.get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void appcConversationRunsOnTheStandInLibrary() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List seen = new ArrayList();
			// skip is 1 because the first line the partner receives is the ALLOCATE line checked
			// below as seen.get(0), and only the payload after it is answered.
			Future done = partner(server, 1, seen);
			// The partner address is set as a JVM-wide system property and is not cleared after
			// the test.
			System.setProperty("iwappc.partner", LOOPBACK + ":" + server.getLocalPort());
			Properties p = new Properties();
			p.setProperty("tpName", "ORDERTP");
			p.setProperty("remoteLu", "HOSTLU");
			p.setProperty("localLu", "MYLU");
			p.setProperty("mode", "LU62");
			NetworkConnection conn = new AppcDriver().connect(p);
			assertEquals("HELLO\n", converse(conn));
			conn.close();
			done.get(10, TimeUnit.SECONDS);
			// The ALLOCATE line carries tpName, remoteLu, localLu and mode in that order,
			// separated by spaces and followed by "-".
			assertEquals("ALLOCATE ORDERTP HOSTLU MYLU LU62 -", seen.get(0));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		// Reading one byte at a time until -1 drains the whole decoded body, whatever the chunk
		// boundaries were.
		while ((b = in.read()) != -1)
			out.write(b);
		return out.toByteArray();
	}
}
