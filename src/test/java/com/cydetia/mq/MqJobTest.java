/*
 * Drives the MQ samples end to end in one test: a hosted container built from the MQ and TCP
 * sample configurations runs channel mqin on queue IWAF.TEST, along with a TCP feed channel whose
 * port puts onto that queue. Documents arrive three ways: through the feed, as an MQ request that
 * expects a reply on IWAF.TEST.REPLY, and as a message with a prepended header. All three must end
 * as files in out. The test then stops mqin, starts a sequential copy of it and counts worker
 * threads by their stack traces.
 */
package com.cydetia.mq;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.melnero.af.server.HostedContainer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the test body on its own thread with a 60-second limit, so a blocked MQ get or a polling
 * loop ends the test rather than holding it.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class MqJobTest {

    /**
     * The sample channel mqin on the stand-in queue manager, acknowledging: the MQ port of channel
     * feed puts a document on its queue, and a requester (this test) puts a request naming a
     * reply queue and gets the acknowledgement back with its correlation id.
     */
    @Test
    public void portAndRequesterReachListenerChannelWhichReplies(@TempDir Path dir) throws Exception {
        File out = new File(dir.toFile(), "out");
        int feedPort = HostedContainer.freePort();
        // Besides the output folder, the replacements move the sample queue from IWAF.IN to
        // IWAF.TEST, turn REQUEST into REQUEST_ACK and raise the param named limit from 1 to 2,
        // which the sequential check at the end relies on.
        File home = HostedContainer.home(new File(dir.toFile(), "home"), new String[] {"MQ", "TCP"}, new String[][] {
            {"/tmp/iwaf/out", out.getPath()}, {"IWAF.IN", "IWAF.TEST"}, {"value=\"REQUEST\"", "value=\"REQUEST_ACK\""},
            {"name=\"limit\" value=\"1\"", "name=\"limit\" value=\"2\""}});
        HostedContainer.feedChannel(home, "feed", feedPort, "mq:QM1@IWAF.TEST;host=;port=;channel=");
        File mq = new File(home, "config/base/afrepository/MQ");
        // mqseq is mqin with each occurrence of threaded replaced by sequential, written before
        // the container is constructed on home.
        HostedContainer.write(new File(mq, "channel_mqseq.xml"),
            HostedContainer.read(new File(mq, "channel_mqin.xml")).replace("threaded", "sequential"));
        HostedContainer c = new HostedContainer(home);
        try {
            assertTrue(c.getTarget("MQ").contains("<sid>"), "the design tool opens the service");
            assertTrue(c.startChannel("mqin").contains("<isactive>true</isactive>"));
            assertTrue(c.startChannel("feed").contains("<isactive>true</isactive>"));
            HostedContainer.feed(feedPort, "<order id=\"1\"/>");
            // Only the feed document has been sent so far, so exactly one file is expected before
            // MQ is used directly.
            assertEquals(1, HostedContainer.waitForFiles(out, 1, 20).length);

            // QM1 is the queue manager named in the feed channel's mq: disposition.
            MQQueueManager qm = new MQQueueManager("QM1");
            MQMessage request = new MQMessage();
            request.write("<order id=\"2\"/>".getBytes("UTF-8"));
            request.format = MQC.MQFMT_STRING;
            request.replyToQueueName = "IWAF.TEST.REPLY";
            // Cut to 24 characters, the fixed length of an MQ correlation id, so the reply's id
            // can be compared byte for byte below.
            request.correlationId = "request 2 ...............".substring(0, 24).getBytes("UTF-8");
            MQQueue in = qm.accessQueue("IWAF.TEST", MQC.MQOO_OUTPUT, null, null, null);
            in.put(request, new MQPutMessageOptions());
            MQMessage reply = new MQMessage();
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            gmo.options = MQC.MQGMO_WAIT;
            gmo.waitInterval = 20000;
            // Blocks up to 20000 ms for the acknowledgement on the reply queue named in the
            // request.
            qm.accessQueue("IWAF.TEST.REPLY", MQC.MQOO_INPUT_SHARED, null, null, null).get(reply, gmo);
            byte[] b = new byte[reply.getMessageLength()];
            reply.readFully(b);
            assertEquals("<root>GOT IT</root>", new String(b, "UTF-8"));
            assertArrayEquals(request.correlationId, reply.correlationId);
            // acknowledged and handed to the port; an EBCDIC RFH2 header is taken off
            byte[] order3 = "<order id=\"3\"/>".getBytes("UTF-8");
            // A 36-byte header followed by the order: byte 11 holds 36, the offset where the body
            // starts, bytes 20 to 27 carry the MQFMT_STRING format name, and every byte not set
            // stays zero.
            byte[] rfh = new byte[36 + order3.length];
            rfh[0] = (byte) 0xD9; rfh[1] = (byte) 0xC6; rfh[2] = (byte) 0xC8; rfh[3] = 0x40;
            rfh[11] = 36;
            System.arraycopy(MQC.MQFMT_STRING.getBytes("UTF-8"), 0, rfh, 20, 8);
            System.arraycopy(order3, 0, rfh, 36, order3.length);
            MQMessage headed = new MQMessage();
            headed.write(rfh);
            in.put(headed, new MQPutMessageOptions());
            // Three files: the fed order 1, the request order 2 and the headed order 3. The
            // concatenated text must name all three ids, in whatever order the files are listed.
            File[] files = HostedContainer.waitForFiles(out, 3, 20);
            assertEquals(3, files.length);
            String all = HostedContainer.read(files[0]) + HostedContainer.read(files[1]) + HostedContainer.read(files[2]);
            assertTrue(all.contains("id=\"1\"") && all.contains("id=\"2\"") && all.contains("id=\"3\""), all);
            c.ae("<STOPCHANNEL><channel>mqin</channel></STOPCHANNEL>");
            assertTrue(c.ae("<GETCHANNELSTATUS><channel>mqin</channel></GETCHANNELSTATUS>").contains("<isactive>false</isactive>"));
            // sequential mode takes one worker whatever the limit
            while (workers() > 0)
                Thread.sleep(100);
            assertTrue(c.startChannel("mqseq").contains("<isactive>true</isactive>"));
            Thread.sleep(1000);
            // One second after the start, exactly one worker is expected although the limit was
            // raised to 2.
            assertEquals(1, workers());
        } finally {
            c.stop();
        }
    }

    /**
     * Counts live threads whose stack trace, rendered as text, mentions MQListenerAdapter$Worker;
     * a thread counts once however many of its frames match.
     */
    private static long workers() {
        return Thread.getAllStackTraces().values().stream()
            .filter(s -> java.util.Arrays.toString(s).contains("MQListenerAdapter$Worker")).count();
    }
}
