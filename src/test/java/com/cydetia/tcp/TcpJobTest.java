/*
 * Three checks of the TCP adapter: the sample round trip from service tcpout through channels
 * tcpin and httpin to a file and back, a listener fed a root tag broken across lines, and the
 * UTF-8 writer given a supplementary character. The first two run a hosted container on a home
 * copied from the samples; the last calls Util.writeXML on its own.
 */
package com.cydetia.tcp;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.common.IDocument;
import com.melnero.af.server.HostedContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TcpJobTest {

    /**
     * The sample: service tcpout sends the order to channel tcpin, whose http: port posts it to
     * channel httpin, whose file: port writes it; the HTTP reply comes back over TCP.
     */
    @Test
    public void serviceSendsToListenerChannelAndGetsItsReply(@TempDir Path dir) throws Exception {
        File out = new File(dir.toFile(), "out");
        // The sample's ports 7431 and 7432 are replaced by ports free at this moment, so the test
        // does not depend on them being unused.
        File home = HostedContainer.home(new File(dir.toFile(), "home"), new String[] {"TCP", "HTTP"}, new String[][] {
            {"7431", String.valueOf(HostedContainer.freePort())}, {"7432", String.valueOf(HostedContainer.freePort())},
            {"/tmp/iwaf/out", out.getPath()}});
        HostedContainer c = new HostedContainer(home);
        try {
            assertTrue(c.startChannel("httpin").contains("<isactive>true</isactive>"));
            assertTrue(c.startChannel("tcpin").contains("<isactive>true</isactive>"));
            String order = HostedContainer.read(new File(home, "samples/order.xml"));
            // Two round trips; each must carry the HTTP reply text back to the service, and
            // together they must leave two files.
            for (int i = 0; i < 2; i++) {
                IDocument reply = c.process("TCP", "tcpout", order);
                assertTrue(reply.getRootXML().contains("GOT IT, BUT NO REPLY"), reply.getRootXML());
            }
            File[] files = HostedContainer.waitForFiles(out, 2, 10);
            assertEquals(2, files.length);
            // Only the first listed file is checked, since both come from the same sample order.
            assertTrue(HostedContainer.read(files[0]).contains("<item>bolt</item>"));
        } finally {
            c.stop();
        }
    }

    /** A root start tag whose name is followed by a line break reaches the port whole. */
    @Test
    public void listenerTakesLineBreakAfterRootTagName(@TempDir Path dir) throws Exception {
        File out = new File(dir.toFile(), "out");
        File home = HostedContainer.home(new File(dir.toFile(), "home"), new String[] {"TCP"}, new String[0][]);
        int port = HostedContainer.freePort();
        HostedContainer.feedChannel(home, "feed", port, "file://" + out.getPath() + "/order.xml");
        HostedContainer c = new HostedContainer(home);
        try {
            assertTrue(c.startChannel("feed").contains("<isactive>true</isactive>"));
            // The root name order is followed by a newline and spaces before its attribute, not by
            // a space or >.
            HostedContainer.feed(port, "<order\n    id=\"3\"><item>nut</item></order>");
            File[] files = HostedContainer.waitForFiles(out, 1, 10);
            assertEquals(1, files.length);
            assertTrue(HostedContainer.read(files[0]).contains("<item>nut</item>"));
        } finally {
            c.stop();
        }
    }

    /** A character outside the basic plane is sent as one four-byte UTF-8 sequence. */
    @Test
    public void sendsCharacterOutsideBasicPlaneAsUtf8() throws Exception {
        String xml = "<order><item>bolt \uD83D\uDD29</item></order>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Util.writeXML(xml, out, false);
        assertArrayEquals(xml.getBytes(StandardCharsets.UTF_8), out.toByteArray());
    }
}
