/*
 * Runs the resource adapter through JCAHost, with a file service and a file channel written into a
 * temporary context folder. The first test checks the console trace and the output folder. JCAHost
 * prints to System.out, so the test swaps in a buffer and restores the original stream in finally.
 * The second test checks that asking for a connection to an unconfigured adapter is refused.
 */
package com.cydetia.afjca.novell;

import static org.junit.jupiter.api.Assertions.*;

import examples.JCAHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** H3: the JCA resource adapter, with examples.JCAHost playing the application server. */
public class ResourceAdapterTest {

    private static void write(File f, String text) throws Exception {
        // The afrepository/File folders do not exist yet, so parent folders are created first.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void hostRunsServiceExplorerTransactionAndChannel(@TempDir Path dir) throws Exception {
        File ctx = dir.resolve("ctx").toFile(), out = dir.resolve("out").toFile(), in = dir.resolve("in").toFile();
        out.mkdirs();
        // Service s1 writes into out, and out was created beforehand.
        write(new File(ctx, "afrepository/File/service_s1.xml"), "<service><connection classname=\"com.cydetia.file.FileAdapter\""
            + " option=\"Service (OutBound)\"><param name=\"repository\" value=\"" + dir + "\"/><param name=\"outdir\" value=\""
            + out + "\"/></connection></service>");
        // Channel c1 polls the in folder every 200 ms for any file name, in request mode.
        write(new File(ctx, "afrepository/File/channel_c1.xml"), "<channel name=\"FILE\"><listener classname=\"com.cydetia.file.FileListenerAdapter\""
            + " option=\"File Listener\"><param name=\"indir\" value=\"" + in + "\"/><param name=\"inrl\" value=\"*\"/>"
            + "<param name=\"synctype\" value=\"REQUEST\"/><param name=\"interval\" value=\"200\"/></listener><ports/></channel>");
        // The event file is in place before the host starts, so the listener finds it on its first
        // polls.
        write(new File(in, "event.xml"), "<event>42</event>");
        File request = dir.resolve("request.xml").toFile();
        write(request, "<order>7</order>");

        PrintStream saved = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            JCAHost.main(new String[] {ctx.getPath(), "File", "s1", request.getPath(), "c1", "20"});
        } finally {
            System.setOut(saved);
        }
        String text = console.toString("UTF-8");
        assertTrue(text.contains("PROCESS reply: <FILE>"), text);
        assertTrue(text.contains("<name>c1</name>"), text);
        // The transaction must be reported as started before the in-transaction process line
        // appears.
        assertTrue(text.indexOf("event: transaction started") < text.indexOf("PROCESS in transaction"), text);
        assertTrue(text.contains("event: transaction committed"), text);
        assertTrue(text.contains("event: connection closed"), text);
        assertTrue(text.contains("Event received: <event>42</event>"), text);
        // Exactly two files must end up in the service's output folder.
        assertEquals(2, out.list().length, text);
    }

    @Test
    public void connectionsNeedAKnownAdapter(@TempDir Path dir) throws Exception {
        ExtendManagedConnectionFactory mcf = new ExtendManagedConnectionFactory();
        mcf.setComposerContext(dir.toString());
        ConnectionFactory cf = (ConnectionFactory) mcf.createConnectionFactory();
        try {
            // The first supported interaction spec name must be a class that loads; otherwise
            // ClassNotFoundException fails the test.
            Class.forName(cf.getMetaData().getInteractionSpecsSupported()[0]);
            IWAFConnectionSpec spec = new IWAFConnectionSpec();
            // No "Nope" adapter is configured in the empty context, so getConnection must throw
            // ResourceException.
            spec.setAdapterName("Nope");
            spec.setConfig("s1");
            assertThrows(ResourceException.class, () -> cf.getConnection(spec));
        } finally {
            // The factory is destroyed even when an assertion fails.
            mcf.destroy();
        }
    }
}
