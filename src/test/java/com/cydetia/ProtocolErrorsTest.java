/*
 * Drives the outbound adapters of one hosted container at a port that nothing answers on, and at
 * one-shot socket peers that reply badly or with a length prefix. The container's home is built
 * once for TCP and HTTP, with both configured ports rewritten to closedPort and the /tmp value
 * replaced by the temporary folder, and all tests share it. Each peer is a thread on a
 * ServerSocket(0) that accepts a single connection, writes its reply and closes. The test joins
 * that thread after the adapter call. The static field received carries what a prefixed peer read,
 * or the exception it hit, back to the test thread.
 */
package com.cydetia;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.common.IDocument;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.server.HostedContainer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The outbound adapters against a missing host, a peer that answers badly, or none at all. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ProtocolErrorsTest {

    @TempDir
    static Path dir;
    static HostedContainer c;
    static int closedPort;

    @BeforeAll
    public static void start() throws Exception {
        // The port is only reserved by number; nothing listens on it, which is why connecting to
        // it fails.
        closedPort = HostedContainer.freePort();
        // Each pair is a text and the text that replaces it in the home's configuration. This
        // sends the configured ports 7431 and 7432 to closedPort and points the /tmp folder value
        // at the temporary folder.
        File home = HostedContainer.home(new File(dir.toFile(), "home"), new String[] {"TCP", "HTTP"}, new String[][] {
            {"7431", String.valueOf(closedPort)}, {"7432", String.valueOf(closedPort)}, {"value=\"/tmp\"", "value=\"" + dir + "\""}});
        c = new HostedContainer(home);
    }

    @AfterAll
    public static void stop() {
        c.stop();
    }

    @Test
    public void servicesReportAMissingHost() throws Exception {
        String order = HostedContainer.read(new File(c.home, "samples/order.xml"));
        // The TCP service "tcpout" from the sample home fails when it opens its connection, and
        // the message is checked by prefix, spelling included.
        AdapterException e = assertThrows(AdapterException.class, () -> c.process("TCP", "tcpout", order));
        assertTrue(e.getMessage().startsWith("Problem openning connection"), e.getMessage());
        String request = HostedContainer.read(new File(c.home, "samples/http-request.xml"));
        assertThrows(AdapterException.class, () -> c.process("HTTP", "httpout", request));
        Map jms = new HashMap();
        jms.put("jndifactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        jms.put("jndiurl", "tcp://localhost:" + closedPort);
        jms.put("jmsfactory", "QueueConnectionFactory");
        jms.put("jmsqueue", "dynamicQueues/IWAF.NONE");
        // The JNDI URL aims at closedPort. Here activation itself fails, with
        // IllegalStateException rather than AdapterException.
        assertThrows(IllegalStateException.class, () -> c.iwaf.getActivatedAdapter("com.cydetia.jms.JMSOutAdapter", jms));
    }

    @Test
    public void servicesReportABadReply() throws Exception {
        ServerSocket peer = new ServerSocket(0);
        // A 500 status with an empty body; since prefixed is false, the peer waits briefly and
        // then writes this reply without reading the request.
        Thread t = answer(peer, "HTTP/1.0 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"), false);
        Map http = new HashMap();
        http.put("host", "localhost");
        http.put("port", String.valueOf(peer.getLocalPort()));
        http.put("uri", "/");
        IAdapter port = c.iwaf.getActivatedAdapter("com.cydetia.http.adapter.HTTPEmitterAdapter", http);
        // xml(null) gives an empty document, so it only holds the reply.
        assertThrows(AdapterException.class, () -> port.process(xml("<a/>"), xml(null), null));
        // The join is bounded, so a peer that never gets a connection delays the test by at most 5
        // seconds.
        t.join(5000);

        t = answer(peer, "not xml".getBytes("UTF-8"), false);
        // Passing false gives isXML=true with no length prefix and no persistence, so the reply
        // "not xml" has to be parsed as XML and the call fails.
        IAdapter tcp = c.iwaf.getActivatedAdapter("com.cydetia.tcp.TcpAdapter", tcp(peer.getLocalPort(), false));
        assertThrows(AdapterException.class, () -> tcp.process(xml("<a/>"), xml(null), null));
        t.join(5000);
        // One listening socket serves both peers in turn, because each peer thread accepts only
        // one connection.
        peer.close();
    }

    /** A reused connection and a character document are sent too; the reply's length prefix is read. */
    @Test
    public void persistentServiceSendsCharacterDocuments() throws Exception {
        ServerSocket peer = new ServerSocket(0);
        // The prefixed peer reads a 4-byte length and that many bytes, then writes the reply's
        // length followed by the reply; here that is 4 and then "done".
        Thread t = answer(peer, "done".getBytes("UTF-8"), true);
        IAdapter tcp = c.iwaf.getActivatedAdapter("com.cydetia.tcp.TcpAdapter", tcp(peer.getLocalPort(), true));
        IDocument in = IWAFFactory.INSTANCE.buildDocument();
        // The input holds characters rather than an XML root, so the adapter sends plain text.
        in.setChars("plain text".toCharArray());
        IDocument out = xml(null);
        tcp.process(in, out, null);
        t.join(5000);
        assertEquals("done", new String(out.getBytes(), "UTF-8"));
        // received is read only after the join, so it holds what the peer decoded from the request
        // or, if the peer failed, that exception's text.
        assertEquals("plain text", received);
        peer.close();
    }

    /**
     * It is volatile because the peer thread writes it and the test thread reads it.
     */
    static volatile String received;

    /** A peer that takes one request (length-prefixed when prefixed) and writes reply. */
    private static Thread answer(final ServerSocket peer, final byte[] reply, final boolean prefixed) {
        Thread t = new Thread(() -> {
            try {
                Socket s = peer.accept();
                DataInputStream in = new DataInputStream(s.getInputStream());
                if (prefixed) {
                    // readInt takes a big-endian 4-byte length: "plain text" in UTF-8 arrives as
                    // the value 10 followed by 10 bytes.
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    received = new String(b, "UTF-8");
                    new DataOutputStream(s.getOutputStream()).writeInt(reply.length);
                } else {
                    Thread.sleep(300); // the request is in
                }
                OutputStream out = s.getOutputStream();
                out.write(reply);
                out.flush();
                // Closing the socket is the only end marker for the unprefixed replies, which
                // carry no length.
                s.close();
            } catch (Exception e) {
                received = e.toString();
            }
        });
        t.start();
        return t;
    }

    private static Map tcp(int port, boolean persistentPrefixed) {
        Map m = new HashMap();
        m.put("host", "localhost");
        m.put("port", String.valueOf(port));
        // One flag sets all three parameters: true means a length-prefixed, persistent, non-XML
        // connection; false means plain XML on a fresh connection.
        m.put("isXML", String.valueOf(!persistentPrefixed));
        m.put("isLengthPref", String.valueOf(persistentPrefixed));
        m.put("isPersistent", String.valueOf(persistentPrefixed));
        return m;
    }

    private static IDocument xml(String text) throws Exception {
        IDocument d = IWAFFactory.INSTANCE.buildDocument();
        // With null the document is left empty, for use as an output holder.
        if (text != null)
            d.setRootXML(text);
        return d;
    }
}
