/*
 * Starts a hosted container with the sample HTTP configuration, rewritten to use a free port and
 * temporary directories. It activates the listener channel and sends the sample request through
 * service httpout, then checks the reply and the single file the listener wrote. Design-time
 * requests then inspect that file and cancel a rename on it, and the container is stopped in
 * finally whatever the outcome.
 */
package com.cydetia.http.adapter;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.common.IDocument;
import com.melnero.af.server.HostedContainer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HttpJobTest {

    /**
     * The sample: service httpout posts the request's body to channel httpin, whose file: port
     * writes it into the service's repository, which the design tree shows.
     */
    @Test
    public void servicePostsToListenerChannel(@TempDir Path dir) throws Exception {
        File out = new File(dir.toFile(), "out");
        // Replacement pairs applied to the copied configuration: the port 7432 becomes a free
        // port, the output directory becomes out, and the /tmp value becomes the test directory.
        File home = HostedContainer.home(new File(dir.toFile(), "home"), new String[] {"HTTP"}, new String[][] {
            {"7432", String.valueOf(HostedContainer.freePort())}, {"/tmp/iwaf/out", out.getPath()},
            {"value=\"/tmp\"", "value=\"" + dir + "\""}});
        HostedContainer c = new HostedContainer(home);
        try {
            // The listener channel must be active before the post, or the request has nothing to
            // reach.
            assertTrue(c.startChannel("httpin").contains("<isactive>true</isactive>"));
            IDocument reply = c.process("HTTP", "httpout", HostedContainer.read(new File(home, "samples/http-request.xml")));
            String xml = reply.getRootXML();
            assertTrue(xml.contains("statuscode=\"200\""), xml);
            // text/xml replies are parsed into the BODY element
            assertTrue(xml.replaceAll("\\s", "").contains("<BODY><HTML><BODY>GOTIT,BUTNOREPLY</BODY></HTML></BODY>"), xml);
            // Waits for one file in out, bounded by the given limit.
            File[] files = HostedContainer.waitForFiles(out, 1, 10);
            assertEquals(1, files.length);
            assertTrue(HostedContainer.read(files[0]).contains("<item>nut</item>"));
            // the design tree: the repository's files with their properties and interactions
            String sid = c.getTarget("HTTP").replaceAll("(?s).*<sid>(.*?)</sid>.*", "$1");
            // The location is built from the written file's name under /www/out.
            String file = c.ae("<GETCOMPONENT><sid>" + sid + "</sid><component location=\"/www/out/" + files[0].getName() + "\"/></GETCOMPONENT>");
            assertTrue(file.contains("File Properties") && file.contains("<interactionstr>rename</interactionstr>"), file);
            // A cancel command on the rename interaction must end with a FINISH status.
            String cancel = c.ae("<RUNINTERACTION><sid>" + sid + "</sid><location>/www/out/" + files[0].getName() + "</location>"
                + "<interactionstr>rename</interactionstr><command>cancel</command><interaction><descriptor>"
                + "<param name=\"newname\" type=\"string\">x</param></descriptor></interaction></RUNINTERACTION>");
            assertTrue(cancel.contains("<status code=\"FINISH\"/>"), cancel);
        } finally {
            c.stop();
        }
    }
}
