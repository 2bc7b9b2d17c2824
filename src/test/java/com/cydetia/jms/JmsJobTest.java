package com.cydetia.jms;

import static org.junit.jupiter.api.Assertions.*;

import com.melnero.af.server.HostedContainer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * SEPARATE_THREAD enforces the 60 seconds even if the test blocks in a wait or a sleep.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class JmsJobTest {

    /**
     * The sample on the embedded broker: the JMS port of channel feed (a disposition, activated
     * once) sends each fed document to the queue, which channel jmsin receives and writes out.
     */
    @Test
    public void portSendsEveryMessageToListenerChannel(@TempDir Path dir) throws Exception {
        File out = new File(dir.toFile(), "out");
        int feedPort = HostedContainer.freePort();
        // Renames the sample's queue to the one the feed port sends to, so jmsin reads what feed
        // writes.
        File home = HostedContainer.home(new File(dir.toFile(), "home"), new String[] {"JMS", "TCP"}, new String[][] {
            {"/tmp/iwaf/out", out.getPath()}, {"IWAF.IN", "IWAF.TEST"}});
        HostedContainer.feedChannel(home, "feed", feedPort, "jms:dynamicQueues/IWAF.TEST@QueueConnectionFactory;"
            + "jndiurl=vm://localhost;jndifactory=org.apache.activemq.jndi.ActiveMQInitialContextFactory;");
        HostedContainer c = new HostedContainer(home);
        try {
            assertTrue(c.getTarget("JMS").contains("<sid>"), "the design tool opens the service");
            // jmsin starts before feed, so no fed message arrives without a consumer.
            assertTrue(c.startChannel("jmsin").contains("<isactive>true</isactive>"));
            assertTrue(c.startChannel("feed").contains("<isactive>true</isactive>"));
            HostedContainer.feed(feedPort, "<order id=\"1\"/>");
            HostedContainer.feed(feedPort, "<order id=\"2\"/>");
            File[] files = HostedContainer.waitForFiles(out, 2, 20);
            assertEquals(2, files.length);
            String both = HostedContainer.read(files[0]) + HostedContainer.read(files[1]);
            assertTrue(both.contains("id=\"1\"") && both.contains("id=\"2\""), both);
            // no empty events while the queue stays empty; a stopped channel leaves messages on
            // the queue until it starts again
            Thread.sleep(1500);
            assertEquals(2, out.list().length);
            // With jmsin stopped, order 3 must wait on the queue and appear only after the
            // restart.
            c.ae("<STOPCHANNEL><channel>jmsin</channel></STOPCHANNEL>");
            HostedContainer.feed(feedPort, "<order id=\"3\"/>");
            Thread.sleep(1500);
            assertEquals(2, out.list().length);
            c.startChannel("jmsin");
            assertEquals(3, HostedContainer.waitForFiles(out, 3, 20).length);
        } finally {
            c.stop();
        }
    }
}
