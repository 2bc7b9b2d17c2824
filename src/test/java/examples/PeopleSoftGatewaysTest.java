/*
 * Runs the gateway connectors against a TCP listener channel hosted in a container under a
 * temporary home. channel copies the sample channel and port definitions with port and folders
 * rewritten, then starts the container and the channel. received polls the out folder for the
 * files written by the channel's port. The tests publish or send sample XML through
 * PeopleSoftGateway81 or PeopleSoftGateway84 and check the stored text. The admin tests drive the
 * 8.1 handler's page and node file without a container, and the last test points both connectors
 * at a port with no listener.
 */
package examples;

import static com.melnero.af.server.HostedContainer.freePort;
import static com.melnero.af.server.HostedContainer.read;
import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.common.IDocument;
import com.peoplesoft.pt.integrationgateway.common.ExternalSystemContactException;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.server.HostedContainer;
import com.melnero.af.server.ServerRun;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import psft.pt8.tcphandler.TCPIPHandler81;

/** The two PeopleSoft gateway connectors, played by their examples, into the TCP listener channel. */
public class PeopleSoftGatewaysTest {
    /**
     * A relative path, so the tests need a working directory that holds home/samples.
     */
    static final String SAMPLES = "home/samples/psgateway/";

    /** A copy of the sample file with its port 7481 and its folder (output or trace) replaced. */
    static File copy(String from, File to, int port, File folder) throws Exception {
        // Each pair swaps one text for another. The sample port 7481 becomes the given port, and
        // both the file URL form and the comma-delimited form of /tmp become the folder; the node
        // table lists its trace folder in the comma form.
        HostedContainer.copy(new File(from), to, new String[][] {{"7481", String.valueOf(port)},
            {"file:///tmp/iwaf/PeopleSoft/", "file://" + folder.getAbsolutePath() + "/"},
            {",/tmp,", "," + folder.getAbsolutePath() + ","}});
        return to;
    }

    /** The sample TCP listener channel psgateway on the port, started in the container; its port writes into out/. */
    static IWAFContainer channel(File home, int port) throws Exception {
        // The definitions are copied into the repository before the container is created. The
        // channel file gets home as its folder, and the port file gets home/out, where received
        // looks.
        File repo = new File(home, "config/base/afrepository/TCP");
        copy("home/config/base/afrepository/TCP/channel_psgateway.xml", new File(repo, "channel_psgateway.xml"), port, home);
        copy("home/config/base/afrepository/TCP/port_psfiles.xml", new File(repo, "port_psfiles.xml"), port, new File(home, "out"));
        IWAFContainer iwaf = ServerRun.container(home);
        IDocument reply = IWAFFactory.INSTANCE.buildDocument();
        // The start request from the samples must be answered with isactive true, so the listener
        // is up before any connector sends.
        iwaf.dispatchAERequest(IWAFFactory.INSTANCE.buildDocument(new File(SAMPLES + "start.xml")), reply);
        assertTrue(reply.getRootXML().contains("<isactive>true</isactive>"), reply.getRootXML());
        return iwaf;
    }

    /** The contents of the files the channel's port wrote, once n of them are written (30 seconds at most). */
    static String received(File home, int n) throws Exception {
        File[] files = null;
        String all = "";
        // Up to 300 rounds of 100 ms. Each round rereads every file and counts only the non-empty
        // ones, so a file created but not yet written does not end the wait.
        for (int i = 0, written = 0; i < 300 && written < n; i++) {
            Thread.sleep(100);
            files = new File(home, "out").listFiles();
            all = "";
            written = 0;
            for (int j = 0; files != null && j < files.length; j++) {
                String text = read(files[j]);
                all += text;
                written += text.length() > 0 ? 1 : 0;
            }
        }
        // Compares the file count rather than the non-empty count, so an extra file fails here; a
        // time-out with too few written files fails in the content asserts. Whitespace is stripped
        // so the asserts match text regardless of layout.
        assertEquals(n, files == null ? 0 : files.length);
        return all.replaceAll("\\s+", "");
    }

    /**
     * Publishes the sample to two nodes of the 8.1 node table, and each reply must carry status 0.
     * Two files must arrive: one plain CUSTOMER_SYNC and one wrapper marked encoded whose data is
     * checked only by its first characters.
     */
    @Test
    public void handler81PublishesDecodedAndEncodedToTheListener(@TempDir Path dir) throws Exception {
        int port = freePort();
        File home = ServerRun.home(dir, new String[] {"iwtcp.jar", "iwfile.jar"});
        IWAFContainer iwaf = channel(home, port);
        try {
            File nodes = copy(SAMPLES + "tcpip81handler.cfg", new File(home, "nodes.cfg"), port, home);
            TCPIPHandler81 handler = PeopleSoftGateway81.load(nodes.getPath());
            String xml = read(new File(SAMPLES + "customer_sync.xml"));
            assertTrue(PeopleSoftGateway81.publish(handler, "PSFT_TCP", xml).contains("status=\"0\""));
            assertTrue(PeopleSoftGateway81.publish(handler, "PSFT_TCP_ENCODED", xml).contains("status=\"0\""));
            String events = received(home, 2);
            assertTrue(events.contains("<CUSTOMER_SYNC><CUSTOMER><CUST_ID>C100</CUST_ID><NAME1>AcmeSupply</NAME1>"), events);
            assertTrue(events.contains("<DrariRexcontent=\"encoded\"><data"), events);
            assertTrue(events.contains("encoding=\"base64(deflate)\">eJ"), events);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the listener holding the
            // port.
            iwaf.stop();
        }
    }

    /**
     * Query strings drive Add with save, Edit and Delete, and each Add or Delete rewrites the node
     * file. The added line shows /tmp decoded from %2Ftmp with N,Y in the last two columns, and
     * Delete keeps the sample nodes.
     */
    @Test
    public void handler81AdminPagesRenderAndSaveTheNodeTable(@TempDir Path dir) throws Exception {
        File nodes = copy(SAMPLES + "tcpip81handler.cfg", dir.resolve("nodes.cfg").toFile(), 7481, dir.toFile());
        TCPIPHandler81 handler = PeopleSoftGateway81.load(nodes.getPath());
        String page = PeopleSoftGateway81.admin(handler, "");
        assertTrue(page.contains("<td width=\"20%\">localhost:7481</td>"), page);
        assertTrue(page.contains("value=\"Add a TCPIP81 node\""), page);
        page = PeopleSoftGateway81.admin(handler, "fhaction=Add&save=Yes&node=PSFT_NEW&hostname=localhost&port=7499&trace=%2Ftmp");
        assertTrue(page.contains("<td width=\"20%\">PSFT_NEW</td>"), page);
        assertTrue(read(nodes).contains("PSFT_NEW,localhost,7499,/tmp,N,Y"), read(nodes));
        page = PeopleSoftGateway81.admin(handler, "fhaction=Edit&node=PSFT_NEW");
        assertTrue(page.contains("value=\"7499\""), page);
        PeopleSoftGateway81.admin(handler, "fhaction=Delete&node=PSFT_NEW");
        assertFalse(read(nodes).contains("PSFT_NEW"), read(nodes));
        assertTrue(read(nodes).contains("PSFT_TCP_ENCODED,localhost,7481"), read(nodes));
    }

    /**
     * A line whose port is not a number must not stop loading: the sample nodes after it still
     * appear on the page.
     */
    @Test
    public void handler81KeepsTheNodesAfterALineWithABadPort(@TempDir Path dir) throws Exception {
        File nodes = dir.resolve("nodes.cfg").toFile();
        HostedContainer.write(nodes, "PSFT_BAD,localhost,x,/tmp,N,Y\n" + read(new File(SAMPLES + "tcpip81handler.cfg")));
        String page = PeopleSoftGateway81.admin(PeopleSoftGateway81.load(nodes.getPath()), "");
        assertTrue(page.contains("<td width=\"20%\">PSFT_TCP_ENCODED</td>"), page);
    }

    /**
     * The reply's first content section must name the message and the host and port, and one file
     * holding the sample's phone number must arrive.
     */
    @Test
    public void target84SendsToTheListener(@TempDir Path dir) throws Exception {
        int port = freePort();
        File home = ServerRun.home(dir, new String[] {"iwtcp.jar", "iwfile.jar"});
        IWAFContainer iwaf = channel(home, port);
        try {
            String xml = read(new File(SAMPLES + "customer_sync.xml"));
            assertEquals("Message CUSTOMER_SYNC successfully sent to localhost:" + port, PeopleSoftGateway84.send(
                "localhost", String.valueOf(port), "CUSTOMER_SYNC", "PSFT_HR", xml).getContentSectionAt(0));
            String events = received(home, 1);
            assertTrue(events.contains("<PHONE_NUMBER>617-555-0100</PHONE_NUMBER>"), events);
        } finally {
            iwaf.stop();
        }
    }

    /**
     * With no container started, nothing listens on the port. The 8.4 send throws
     * ExternalSystemContactException. The 8.1 publish instead returns status 1 and writes the
     * failure to TCPIP81Handler-Trace in the folder named in the node file.
     */
    @Test
    public void connectorsReportAPeerThatIsDown(@TempDir Path dir) throws Exception {
        int port = freePort();
        String xml = read(new File(SAMPLES + "customer_sync.xml"));
        assertThrows(ExternalSystemContactException.class,
            () -> PeopleSoftGateway84.send("localhost", String.valueOf(port), "CUSTOMER_SYNC", "PSFT_HR", xml));
        File nodes = copy(SAMPLES + "tcpip81handler.cfg", dir.resolve("nodes.cfg").toFile(), port, dir.toFile());
        assertTrue(PeopleSoftGateway81.publish(PeopleSoftGateway81.load(nodes.getPath()), "PSFT_TCP", xml).contains("status=\"1\""));
        assertTrue(read(dir.resolve("TCPIP81Handler-Trace").toFile()).contains("Node PSFT_TCP failed to propagate the message"));
    }
}
