/*
 * Starts a JdeServer on a free port, loaded from transactions.xml, and runs the server once for
 * the whole class. Three services are set up: an AdapterBean against the server with a repository,
 * an AdapterEventBean, and an AdapterBean aimed at a port with no listener. The output of the four
 * commands is kept in run, and the first four tests only search that text. The last two tests
 * drive AdapterBean directly against the same JdeServer, which is closed after all tests.
 */
package com.cydetia.jde;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.JUnitConfig;
import com.melnero.af.server.AeScript;
import com.melnero.af.server.HostedContainer;
import com.melnero.af.server.ServerRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.jde.JdeServer;

/**
 * The JD Edwards adapters hosted by the server, against the stand-in JD Edwards server.
 */
public class JdeAdapterTest {

    @TempDir
    static Path dir;
    static JdeServer jde;
    static ServerRun run;

    @BeforeAll
    static void runServer() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reports afterwards.
        jde = new JdeServer(0, new File("stubs/jde/transactions.xml"));
        jde.start();
        // Nothing listens on this port, so the jdedown service's request fails to connect.
        int closed = HostedContainer.freePort();
        File home = ServerRun.home(dir, new String[] {"iwjde.jar"});
        File cfg = new File(home, "config/base/afrepository/JDEdwards");
        // Only this service gets a repository parameter, which points at home/jde.
        HostedContainer.write(new File(cfg, "service_jde.xml"), service("AdapterBean", jde.getPort(),
            "<param name=\"repository\" value=\"" + new File("home/jde").getAbsolutePath() + "\"/>"));
        HostedContainer.write(new File(cfg, "service_jdetrans.xml"), service("AdapterEventBean", jde.getPort(), ""));
        HostedContainer.write(new File(cfg, "service_jdedown.xml"), service("AdapterBean", closed, ""));
        // The script holds two GETCOMPONENT requests and one GETSCHEMA request.
        String ae = AeScript.write(dir.toFile(), "JDEdwards", "jde", new String[] {
            "<GETCOMPONENT><sid>SID</sid><component location=\"services/SALES/Pricing\"/></GETCOMPONENT>",
            "<GETCOMPONENT><sid>SID</sid><component location=\"unitsOfWork/services\"/></GETCOMPONENT>",
            "<GETSCHEMA><sid>SID</sid><component location=\"services/SALES/Pricing/GetJulianDate\"/></GETSCHEMA>"});
        // The commands run in order within a 90-second limit, and the unreachable service comes
        // last.
        run = ServerRun.run(home,
            "ADAPTER JDEdwards PROCESS jde home/samples/jde_price.xml\n"
            + "ADAPTER JDEdwards PROCESS jdetrans home/samples/jde_trans.xml\n"
            + "PYTHON " + ae + "\n"
            + "ADAPTER JDEdwards PROCESS jdedown home/samples/jde_price.xml\n"
            + "STOP\n", 90, new String[0]);
    }

    @AfterAll
    static void stopJde() throws Exception {
        jde.close();
    }

    @Test
    public void callsBusinessFunction() {
        assertTrue(run.output.contains("<param name=\"ExtendedPrice\">141.75</param>"), run.output);
        assertTrue(run.output.contains("<returnCode code=\"0\"/>"), run.output);
    }

    @Test
    public void readsTransactionInfo() {
        assertTrue(run.output.contains("<transaction action=\"transactionInfo\" type=\"JDESOOUT\">"), run.output);
        assertTrue(run.output.contains("<column name=\"Customer\">4242</column>"), run.output);
    }

    @Test
    public void browsesDesignTreeAndSchemas() throws Exception {
        assertTrue(run.output.contains("location=\"services/SALES/Pricing/CalculateExtendedPrice\""), run.output);
        assertTrue(run.output.contains("location=\"unitsOfWork/services/ExtendedPrice\""), run.output);
        // The GETSCHEMA reply gives the schema as a file URI inside a request element.
        int at = run.output.indexOf("<request>file:");
        assertTrue(at > 0, run.output);
        // Adding 9 skips the nine characters of "<request>", so the link starts at "file:".
        String link = run.output.substring(at + 9, run.output.indexOf("</request>", at));
        String xsd = new String(Files.readAllBytes(new File(new java.net.URI(link)).toPath()), "UTF-8");
        assertTrue(xsd.contains("<xsd:enumeration value=\"Date\"/>"), xsd);
        assertTrue(xsd.contains("fixed=\"GetJulianDate\""), xsd);
    }

    @Test
    public void unreachableServerIsReported() {
        // This message comes from the jdedown command at closedPort.
        assertTrue(run.output.contains("The J.D. Edwards request failed: java.net.ConnectException"), run.output);
    }

    @Test
    public void exploresWithoutRepository() throws Exception {
        AdapterBean bean = new AdapterBean();
        bean.init(new JUnitConfig("JDE"));
        // With no repository parameter, explore still returns three top nodes, but the second has
        // no children and unitsOfWork/services is empty.
        bean.activate(params(jde.getPort()));
        IDesignNode[] top = bean.explore();
        assertEquals(3, top.length);
        assertEquals(0, top[1].children().length);
        assertEquals(0, bean.lookup("unitsOfWork/services").children().length);
        assertEquals("transactions", bean.lookup("events/transactions").name());
    }

    @Test
    public void looksUpServicesAfterPassivateAndActivate() throws Exception {
        AdapterBean bean = new AdapterBean();
        bean.init(new JUnitConfig("JDE"));
        Map p = params(jde.getPort());
        p.put("repository", new File("home/jde").getAbsolutePath());
        bean.activate(p);
        bean.explore();
        // The same parameter map is used for passivate and a second activate; lookup must still
        // resolve services/SALES afterwards.
        bean.passivate();
        bean.activate(p);
        assertEquals("services/SALES", bean.lookup("services/SALES").location());
    }

    private static Map params(int port) {
        Map m = new HashMap();
        m.put("user", "JDE");
        m.put("password", "JDE");
        m.put("environment", "PY");
        m.put("server", "localhost");
        m.put("port", String.valueOf(port));
        return m;
    }

    /**
     * An empty repository string leaves the parameter out, and a non-empty one goes before the
     * user parameters.
     */
    private static String service(String bean, int port, String repository) {
        return "<service description=\"test\"><connection classname=\"com.cydetia.jde." + bean
            + "\" option=\"JD Edwards server\">" + repository
            + "<param name=\"user\" value=\"JDE\"/><param name=\"password\" value=\"JDE\"/>"
            + "<param name=\"environment\" value=\"PY\"/><param name=\"server\" value=\"localhost\"/>"
            + "<param name=\"port\" value=\"" + port + "\"/></connection></service>";
    }
}
