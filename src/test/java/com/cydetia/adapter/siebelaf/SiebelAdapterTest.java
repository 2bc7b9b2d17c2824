/*
 * Tests the adapter both end to end through a server and in-process. The first test builds a
 * server home, writes a command script that passes each sample request file through the adapter
 * and runs one explore script, then checks that expected fragments appear in the output in a fixed
 * order and that an event schema file was written. The other tests call the adapter directly in
 * the order init, activate, process, passivate. They check error messages, a read-only field
 * report, that no parameter survives a new activation, and that encoding a field name and decoding
 * it gives the name back.
 */
package com.cydetia.adapter.siebelaf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cydetia.adapters.AdapterException;
import com.cydetia.common.IDocument;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.server.ServerRun;

public class SiebelAdapterTest {

    /**
     * Resolved once against the test's working directory, so every script line built from it
     * carries an absolute path.
     */
    private static final String SAMPLES = new File("home/samples/siebel").getAbsolutePath();

    /** Returns the index just past s, found in out after from. */
    private static int after(String out, int from, String s) {
        // The search starts at from, and the index returned lies past the match, so chained calls
        // force the fragments to appear in the order they are asked for; for example out "abXcd",
        // from 0, s "X" finds i = 2 and returns 3.
        int i = out.indexOf(s, from);
        // On failure the message carries the whole output, so the log shows what was printed
        // instead.
        assertTrue(i >= 0, "missing after " + from + ": " + s + "\n" + out);
        return i + s.length();
    }

    @Test
    public void serverRunsTheSiebelJobs(@TempDir Path dir) throws Exception {
        File home = ServerRun.home(dir, new String[] {"iwsiebel.jar"});
        // The service definition is copied into the home's repository before the server starts, so
        // the service requests below can find it.
        File conf = new File(home, "config/base/afrepository/Siebel");
        conf.mkdirs();
        Files.copy(new File("home/config/base/afrepository/Siebel/service_siebel.xml").toPath(),
            new File(conf, "service_siebel.xml").toPath());
        // The null entry becomes the explore script run, placed after the first query so the
        // design-tree output follows that query's results.
        String[] steps = {"insert", "update", "query", null, "queryex", "updaterpc", "queryrpc", "insertrpc",
            "deleterpc", "service", "delete", "query"};
        StringBuffer in = new StringBuffer();
        // Each step becomes one command line: a PROCESS line for a sample file, or a PYTHON line
        // for the null entry.
        for (int i = 0; i < steps.length; i++)
            in.append(steps[i] == null ? "PYTHON " + SAMPLES + "/explore\n"
                : "ADAPTER Siebel PROCESS siebel " + SAMPLES + "/" + steps[i] + ".xml\n");
        // STOP is appended last, after which the run is expected to have ended (r.ended).
        ServerRun r = ServerRun.run(home, in.append("STOP\n").toString(), 90, new String[] {"-loglevel", "WARN"});
        String out = r.output;
        assertTrue(r.ended, out);
        assertFalse(out.contains("Problem process file"), out);
        assertFalse(out.contains("Traceback"), out);
        // From here each search starts where the last match ended, so the fragments below must
        // appear in exactly this order.
        int at = after(out, 0, "<Type>OEM</Type>");
        at = after(out, at, "<Account_spcStatus>Active</Account_spcStatus>");
        // design tree, search and schemas
        at = after(out, at, "location=\"S/BO/Account\"");
        at = after(out, at, "location=\"S/BO/Account/Account/queryRPC\"");
        at = after(out, at, "name=\"PGMAVV Calculator\"");
        at = after(out, at, "<requestroot>Siebel</requestroot>");
        at = after(out, at, "<requestroot>AdapterParams</requestroot>");
        // Refine Query, then Add Event
        at = after(out, at, "<status code=\"CONTINUE\"/>");
        at = after(out, at, "<status code=\"UPDATE\"/>");
        at = after(out, at, "location=\"S/BO/Account/Account/queryEx/ByCity\"");
        at = after(out, at, "<status code=\"UPDATE\"/>");
        at = after(out, at, "location=\"S/IO/Sample Account/AccountEvent\"");
        at = after(out, at, "<eventroot>Siebel</eventroot>");
        at = after(out, at, "<City>Boston</City>");
        at = after(out, at, "<City>Cambridge</City>");
        at = after(out, at, "<Result>12</Result>");
        // Only the text after the next prompt following the calculator's result is checked, so the
        // success reply must come from the final query step.
        String last = out.substring(after(out, at, "ready:>"));
        assertTrue(last.contains("<SiebelResponse status=\"success\"/>"), last);
        // The OR accumulates across the loop, so it is enough for any one file named
        // AccountEvent_event... to reference the City element.
        File[] schemas = new File(home, "config/base/schemas/Siebel/siebel").listFiles();
        boolean event = false;
        for (int i = 0; i < schemas.length; i++)
            event |= schemas[i].getName().startsWith("AccountEvent_event")
                && new String(Files.readAllBytes(schemas[i].toPath()), "UTF-8").contains("<xsd:element ref=\"City\"");
        assertTrue(event);
    }

    /**
     * Only the password varies between callers, so a test can make login fail while every other
     * connection setting stays the same.
     */
    private static Map params(String password) {
        Map p = new HashMap();
        p.put("jdb.gServer", "localhost");
        p.put("jdb.eName", "AdapterErrors");
        p.put("jdb.sServer", "Srv");
        p.put("user", "SADMIN");
        p.put("password", password);
        return p;
    }

    /**
     * Builds an input document from xml and requires process to throw AdapterException; it returns
     * the exception's message for the caller to check.
     */
    private static String failure(SiebelAdapter a, String xml) throws Exception {
        IWAFFactory f = IWAFFactory.INSTANCE;
        IDocument in = f.buildDocument();
        in.setRootXML(xml);
        return assertThrows(AdapterException.class,
            () -> a.process(in, f.buildDocument(), f.buildContext(new HashMap()))).getMessage();
    }

    @Test
    public void refusesBadLoginAndUnknownNames() throws Exception {
        IWAFFactory f = IWAFFactory.INSTANCE;
        SiebelAdapter a = new SiebelAdapter();
        a.init(f.buildConfig(Locale.US, null, f.buildPersistence(new HashMap()), null));
        // The wrong password is refused at activation with IllegalStateException, and the same
        // adapter object is then activated with the right one.
        assertThrows(IllegalStateException.class, () -> a.activate(params("wrong")));
        a.activate(params("SADMIN"));
        // An unknown business object gives a message with this prefix; only the prefix is checked.
        assertTrue(failure(a, "<Siebel location=\"S/BO/Nowhere/Account/insert\"><insert><Name>x</Name></insert></Siebel>")
            .startsWith("Siebel Error with code ["));
        assertEquals("Method [Divide] for Service [PGMAVV Calculator] is not found",
            failure(a, "<Siebel location=\"S/BS/PGMAVV Calculator/Divide\"><Param1>1</Param1></Siebel>"));
        // Only the throw is required here; the message is not checked.
        failure(a, "<Siebel location=\"S/BO/Account/Account/insert\"><insert><City>x</City></insert></Siebel>");
        a.passivate();
    }

    @Test
    public void updateReportsAFieldItCannotSet() throws Exception {
        IWAFFactory f = IWAFFactory.INSTANCE;
        SiebelAdapter a = new SiebelAdapter();
        a.init(f.buildConfig(Locale.US, null, f.buildPersistence(new HashMap()), null));
        Map p = params("SADMIN");
        // A jdb.eName different from the one params sets by default.
        p.put("jdb.eName", "AdapterUpdate");
        a.activate(p);
        IDocument in = f.buildDocument();
        in.setRootXML("<Siebel location=\"S/BO/Account/Account/insert\"><insert><Name>Acme</Name></insert></Siebel>");
        // The insert of Acme must succeed first, so the update's select finds a row; setting Id on
        // that row must then fail with a message containing read-only.
        a.process(in, f.buildDocument(), f.buildContext(new HashMap()));
        assertTrue(failure(a, "<Siebel location=\"S/BO/Account/Account/update\"><select><Name>Acme</Name></select>"
            + "<update><Id>1</Id></update></Siebel>").contains("read-only"));
        a.passivate();
    }

    @Test
    public void activateAfterPassivateKeepsNoEarlierParameter() throws Exception {
        IWAFFactory f = IWAFFactory.INSTANCE;
        SiebelAdapter a = new SiebelAdapter();
        a.init(f.buildConfig(Locale.US, null, f.buildPersistence(new HashMap()), null));
        Map p = params("SADMIN");
        // With jdb.repository set, S/BS has no children. After passivate, a plain activation shows
        // children again, so the earlier value was not kept.
        p.put("jdb.repository", "Other Repository");
        a.activate(p);
        assertEquals(0, a.lookup("S/BS").children().length);
        a.passivate();
        a.activate(params("SADMIN"));
        assertTrue(a.lookup("S/BS").children().length > 0);
        a.passivate();
    }

    @Test
    public void fieldNamesHoldingACodeAfterAnUnderscoreComeBack() {
        // Each name holds an underscore and must come back unchanged after encoding and decoding;
        // Account_Id must also encode to itself.
        String[] names = {"Order_nbr", "Rate_per_Hour", "Sales Rep_und"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], SiebBCQueryExQuery.decodeFldName(SiebBCQueryExQuery.encodeFldName(names[i])));
        assertEquals("Account_Id", SiebBCQueryExQuery.encodeFldName("Account_Id"));
    }
}
