/*
 * Runs the example ExplorerHost tool against a server home, once inside the test's JVM and once
 * over a SOAP channel on a free port. It captures the tool's console output and checks each step
 * it reports. Another test drives the adapter's target wizard directly and checks that a cancel
 * adds nothing, and two tests check that the parameter and interaction compilers keep their data.
 * The iway.home and iway.config properties are put back after each test, because some tests change
 * them.
 */
package com.melnero.af.client;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.adapters.util.interaction.IWInteractionCompiler;
import com.cydetia.adapters.util.parameters.IWParameterCompiler;
import com.cydetia.adaptersx.IInteraction;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.server.ServerRun;

import examples.ExplorerHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** H4: the design-time client, with examples.ExplorerHost playing the explorer tool. */
public class ExplorerTest {

    /**
     * Read when the test object is built; JUnit builds one per test method by default, so these
     * are the values from before each test.
     */
    private final String home = System.getProperty("iway.home"), config = System.getProperty("iway.config");

    @AfterEach
    public void restoreProperties() {
        // A property that was unset before is cleared rather than set to null.
        if (home == null) System.clearProperty("iway.home"); else System.setProperty("iway.home", home);
        if (config == null) System.clearProperty("iway.config"); else System.setProperty("iway.config", config);
    }

    /** Runs the example tool and checks what it printed at each step. */
    private static void explore(String[] args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The tool's console output goes into a buffer in UTF-8, with auto-flush on; the finally
        // block puts System.out back even when main throws.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            ExplorerHost.main(args);
        } finally {
            System.setOut(saved);
        }
        String text = console.toString("UTF-8");
        assertTrue(text.contains("Target added: /Service Adapters/File/t1"), text);
        assertTrue(text.contains("sample  [/Service Adapters/File/t1/Repository/sample]"), text);
        assertTrue(text.contains("p1  [/Event Adapters/File/Ports/p1]"), text);
        // The channel must be reported active before it is reported inactive.
        assertTrue(text.indexOf("Channel c1 active: true") < text.indexOf("Channel c1 active: false"), text);
        assertTrue(text.contains("Deleted channel c1, port p1 and target t1."), text);
    }

    @Test
    public void explorerBuildsAndRemovesTargetPortAndChannelInProcess(@TempDir Path dir) throws Exception {
        File home = ServerRun.home(dir.resolve("home"), new String[] {"iwfile.jar"});
        // The first argument is the server home and the second a work directory; with no host and
        // port, the tool runs against the home inside this JVM.
        explore(new String[] {home.getPath(), dir.resolve("work").toString()});
        String rows = new String(Files.readAllBytes(new File(home, "config/base/repository.xml").toPath()), "UTF-8");
        // After the deletes, the repository file holds no AF_CONFIG entry.
        assertFalse(rows.contains("AF_CONFIG"), rows);
    }

    @Test
    public void explorerReachesServerOverSoapAndHttp(@TempDir Path dir) throws Exception {
        File home = ServerRun.home(dir.resolve("home"), new String[] {"iwfile.jar", "iwhttp.jar"});
        int port;
        // Port 0 picks a free port; the socket is closed before the channel binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File config = new File(home, "config/base/afrepository");
        new File(config, "HTTP").mkdirs();
        new File(config, "_CHAIN").mkdirs();
        String channel = new String(Files.readAllBytes(new File("home/config/base/afrepository/HTTP/channel_aesoap.xml").toPath()), "UTF-8");
        // The sample channel's port 9999 is replaced with the free port.
        Files.write(new File(config, "HTTP/channel_aesoap.xml").toPath(), channel.replace("9999", String.valueOf(port)).getBytes("UTF-8"));
        Files.copy(new File("home/config/base/afrepository/_CHAIN/chain_aesoap.xml").toPath(), new File(config, "_CHAIN/chain_aesoap.xml").toPath());
        IWAFContainer server = ServerRun.container(home);
        try {
            // The chain must be active before the tool connects on the port.
            server.activateChain("aesoap");
            explore(new String[] {dir.resolve("tool").toString(), dir.resolve("work").toString(), "localhost", String.valueOf(port)});
            // The tool deleted its target, so the File configuration directory is empty.
            assertEquals(0, new File(config, "File").list().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelledTargetWizardAddsNothing(@TempDir Path dir) throws Exception {
        // The adapter reads iway.home, and restoreProperties resets it after the test.
        System.setProperty("iway.home", ServerRun.home(dir, new String[] {"iwfile.jar"}).getPath());
        IWAFAdapter explorer = new IWAFAdapter();
        explorer.init(new JUnitConfig("ExplorerTest"));
        Map parameters = new HashMap();
        parameters.put("loglevel", "FATAL");
        explorer.activate(parameters);
        try {
            IDesignNode service = explorer.lookup("/Service Adapters/File");
            IInteraction wizard = (IInteraction) service;
            // Page 0's parameters are fetched before they are set.
            wizard.getInteractionParameters(0);
            Map page = new HashMap();
            page.put("NAME", "t1");
            page.put("option", "Basic");
            wizard.setInteractionParameters(0, page);
            String[] next = new String[1];
            // OK reports the next page through the callback, and that page mentions outdir.
            wizard.startInteraction(0, "OK", e -> next[0] = e.getActionResult());
            assertTrue(next[0].contains("outdir"), next[0]);
            // CANCEL must not call back, and the service must gain no child.
            wizard.startInteraction(0, "CANCEL", e -> fail("a cancelled wizard reports nothing"));
            assertEquals(0, service.children().length);
        } finally {
            explorer.passivate();
        }
    }

    @Test
    public void descriptorsKeepTheirTextAndOptionsThroughToXml() {
        // The default's &amp; is unescaped on reading, and the value must survive toXML and a
        // second parse.
        IWParameterCompiler read = new IWParameterCompiler("<descriptor><option title=\"A\"><param name=\"url\" label=\"URL\""
            + " type=\"string\" default=\"http://h/?a=1&amp;b=2\"/></option><param name=\"dir\" label=\"Dir\""
            + " type=\"dir\"/></descriptor>");
        IWParameterCompiler again = new IWParameterCompiler(read.toXML());
        assertEquals("http://h/?a=1&b=2", again.getParameterDefault(0, "url"));
        // Option index 1 holds the dir parameter declared outside the titled option.
        assertArrayEquals(new String[] {"dir"}, again.getOptionParameterNames(1));
    }

    @Test
    public void memberRowsStayOutOfAnEarlierTable() {
        IWInteractionCompiler c = new IWInteractionCompiler("<interaction><param type=\"table\" name=\"t\"><layout><column name=\"c\"/>"
            + "</layout><value><row><field>1</field></row></value></param><param type=\"member\" name=\"ports\"><layout>"
            + "<column name=\"assigned\"/><column name=\"available\"/></layout><value><row><field>p1</field><field>p2</field></row>"
            + "</value></param></interaction>");
        // The member parameter's row must not be added to table t, which keeps only its own row.
        assertArrayEquals(new String[][] {{"1"}}, c.getParameterRows("t"));
    }
}
