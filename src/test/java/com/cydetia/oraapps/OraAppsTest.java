/*
 * Helpers build a server home with two adapter jars and copy the sample repository with its output
 * URL pointed into out/. They then load an H2 database in Oracle mode from ebs.sql. Each test runs
 * the server on a command script, or a container inside the test's JVM, and then queries that
 * database to check the rows and requests written. query() turns a result set into text, so
 * expected rows can be compared as one string.
 */
package com.cydetia.oraapps;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.melnero.af.container.IFactory;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.server.HostedContainer;
import com.melnero.af.server.ServerRun;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Oracle Applications adapter in the server, on the Oracle stand-in driver over H2. */
public class OraAppsTest {
    static final String SAMPLES = "home/samples/OracleApps/";

    /** A home with the sample OracleApps configurations, its port writing into out/, and the VIS database. */
    static File home(Path dir) throws Exception {
        // The home gets two adapter jars; the file-writing one serves the out/ directory set up
        // below.
        File home = ServerRun.home(dir, new String[] {"iworaapps.jar", "iwfile.jar"});
        File out = new File(home, "out");
        out.mkdirs();
        // Rewrites the configured output URL so event files land in this home's out/ directory.
        HostedContainer.copy(new File("home/config/base/afrepository/OracleApps"), new File(home, "config/base/afrepository/OracleApps"),
            new String[][] {{"file:///tmp/iwaf/OracleApps/", "file://" + out.getAbsolutePath() + "/"}});
        // Creates the database under home/h2/VIS and loads the sample schema and data; the
        // connection is closed before the home is returned.
        Connection c = db(home);
        RunScript.execute(c, new FileReader(SAMPLES + "ebs.sql"));
        c.close();
        return home;
    }

    static Connection db(File home) throws Exception {
        // Every caller opens the same file database as user apps, in H2's Oracle mode.
        return DriverManager.getConnection("jdbc:h2:" + new File(home, "h2/VIS").getAbsolutePath() + ";MODE=Oracle", "apps", "apps");
    }

    static ServerRun server(File home, String stdin) throws Exception {
        // Also passes system property stubs.h2.dir pointing at home/h2, the same directory db()
        // uses.
        return ServerRun.run(home, stdin, 60, new String[] {"-loglevel", "INFO"},
            new String[] {"-Dstubs.h2.dir=" + new File(home, "h2").getAbsolutePath()});
    }

    /**
     * Columns are joined with "|", and each row ends with a newline. A SQL null prints as "null",
     * and an empty result gives "". For example, rows (1000, 1001) and (1001, 1318) give
     * "1000|1001\n1001|1318\n".
     */
    static String query(Connection c, String sql) throws Exception {
        ResultSet r = c.createStatement().executeQuery(sql);
        StringBuffer sb = new StringBuffer();
        while (r.next())
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
                sb.append(r.getString(i)).append(i < r.getMetaData().getColumnCount() ? "|" : "\n");
        return sb.toString();
    }

    @Test
    public void loadsTwoTablesThenSubmitsTwoRequests(@TempDir Path dir) throws Exception {
        File home = home(dir);
        String load = HostedContainer.read(new File(SAMPLES + "load.xml"));
        File first = new File(home, "first.xml");
        // SYSADMIN has no earlier request of the first program
        // and the second program's parameter holds a space
        HostedContainer.write(first, load.replaceFirst("OPERATIONS", "SYSADMIN").replace(">EDI<", ">INVOICE GATEWAY<"));
        // A single PROCESS line for the rewritten file, then STOP.
        ServerRun r = server(home, "ADAPTER OracleApps process vis " + first + "\nSTOP\n");
        assertTrue(r.ended, r.output);
        assertTrue(r.output.contains("<Processed_table>GL_INTERFACE</Processed_table>"), r.output);
        assertTrue(r.output.contains("<Processed_table>AP_INVOICES_INTERFACE</Processed_table>"), r.output);
        // The two submitted requests get ids 1000 and 1001, in that order.
        assertTrue(r.output.contains("<submit_response_id>1000</submit_response_id>"), r.output);
        assertTrue(r.output.contains("<submit_response_id>1001</submit_response_id>"), r.output);
        Connection c = db(home);
        // Two GL rows, one with only the debit and one with only the credit filled, ordered by
        // SEGMENT2 descending.
        assertEquals("2004-03-07 00:00:00|125.50|null\n2004-03-07 00:00:00|null|125.50\n",
            query(c, "select ACCOUNTING_DATE, ENTERED_DR, ENTERED_CR from GL_INTERFACE order by SEGMENT2 desc"));
        assertEquals("INV-5001|980.00\n", query(c, "select INVOICE_NUM, INVOICE_AMOUNT from AP_INVOICES_INTERFACE"));
        // Only pending requests are listed; the second request's argument keeps its space, as
        // INVOICE GATEWAY.
        assertEquals("1000|1001|31|1, 101, 77\n1001|1318|20025|INVOICE GATEWAY\n", query(c,
            "select REQUEST_ID, REQUESTED_BY, CONCURRENT_PROGRAM_ID, ARGUMENT_TEXT from APPLSYS.FND_CONCURRENT_REQUESTS where PHASE_CODE = 'P' order by 1"));
        c.close();
    }

    @Test
    public void exploresDesignTreeAndSchemas(@TempDir Path dir) throws Exception {
        File home = home(dir);
        ServerRun r = server(home, "PYTHON " + SAMPLES + "explore\nSTOP\n");
        assertTrue(r.ended, r.output);
        assertTrue(r.output.contains("location=\"Services/GeneralLedger/GL_INTERFACE\""), r.output);
        assertTrue(r.output.contains("<field>ACCOUNTING_DATE</field>"), r.output);
        assertTrue(r.output.contains("location=\"/Inbound/Master Scheduling and Oracle Supply Chain Planning/MRP_RECOMMENDATIONS\""), r.output);
        File schemas = new File(home, "config/base/schemas/OracleApps/vis");
        String[] names = schemas.list();
        // Exactly five schema files must be written. Files are checked by name prefix, and any
        // file matching none of the four prefixes is covered only by this count.
        assertEquals(5, names.length, r.output);
        for (int i = 0; i < names.length; i++) {
            String xsd = HostedContainer.read(new File(schemas, names[i]));
            if (names[i].startsWith("submit_request_response"))
                assertTrue(xsd.contains("name=\"submit_response_id\""), xsd);
            else if (names[i].startsWith("GL_INTERFACE_request"))
                assertTrue(xsd.contains("minOccurs=\"1\" name=\"ACCOUNTING_DATE\""), xsd);
            else if (names[i].startsWith("GL_INTERFACE_response"))
                assertTrue(xsd.contains("minOccurs=\"0\" name=\"Return_Code\""), xsd);
            else if (names[i].startsWith("MRP_RECOMMENDATIONS_event"))
                assertTrue(xsd.contains("name=\"row\""), xsd);
        }
    }

    @Test
    public void tableListenerPublishesInQueryModeThenDeleteMode(@TempDir Path dir) throws Exception {
        File home = home(dir);
        File out = new File(home, "out");
        // wait polls every 0.2 seconds until out holds n files or 30 seconds pass. The script
        // starts the query-mode channel, waits for the first file and stops it, then does the same
        // in delete mode until a second file exists.
        String script = "import os, time\n"
            + "def wait(n):\n"
            + "    end = time.time() + 30\n"
            + "    while len(os.listdir('" + out.getAbsolutePath() + "')) < n and time.time() < end:\n"
            + "        time.sleep(0.2)\n"
            + "def ae(name):\n"
            + "    __iwaf__.processAE('" + SAMPLES + "' + name + '.xml', None)\n"
            + "ae('start_query')\nwait(1)\nae('stop_query')\nae('start_delete')\nwait(2)\nae('stop_delete')\n";
        HostedContainer.write(new File(home, "channels.py"), script);
        ServerRun r = server(home, "PYTHON " + new File(home, "channels").getAbsolutePath() + "\nSTOP\n");
        assertTrue(r.ended, r.output);
        String[] files = out.list();
        // One file comes from each mode.
        assertEquals(2, files.length, r.output);
        String events = "";
        for (int i = 0; i < files.length; i++)
            events += HostedContainer.read(new File(out, files[i]));
        assertTrue(events.contains("<TRANSACTION_ID>7002</TRANSACTION_ID>"), events);
        assertTrue(events.contains("<STATUS>NEW</STATUS>"), events);
        assertTrue(events.contains("<STATUS>SENT</STATUS>"), events);
        Connection c = db(home);
        // After delete mode has published, the source table is empty.
        assertEquals("", query(c, "select * from MRP_RECOMMENDATIONS"));
        c.close();
    }

    @Test
    public void rejectsBadDatesAndUnknownPrograms(@TempDir Path dir) throws Exception {
        File home = home(dir);
        String load = HostedContainer.read(new File(SAMPLES + "load.xml"));
        File badDate = new File(home, "baddate.xml");
        // replaceFirst changes only the first date that is followed by "<".
        HostedContainer.write(badDate, load.replaceFirst("2004-03-07<", "07/03/2004<"));
        File badProgram = new File(home, "badprogram.xml");
        HostedContainer.write(badProgram, load.replace("APXIIMPT", "APXNOSUCH"));
        // Needed because the container runs inside this JVM and not as a separate server; it is
        // cleared in finally.
        System.setProperty("stubs.h2.dir", new File(home, "h2").getAbsolutePath());
        IWAFContainer iwaf = ServerRun.container(home);
        IFactory f = IWAFFactory.INSTANCE;
        IAdapter a = iwaf.getActivatedAdapter("OracleApps", "vis");
        try {
            AdapterException e = assertThrows(AdapterException.class,
                () -> a.process(f.buildDocument(badDate), f.buildDocument(), f.buildContext(new HashMap())));
            // A bad date is a client error, and an unknown program is a server error; each message
            // names the offending field or program.
            assertEquals(AdapterException.CLIENT.getCode(), e.getError().getCode());
            assertTrue(e.getMessage().contains("ACCOUNTING_DATE"), e.getMessage());
            e = assertThrows(AdapterException.class,
                () -> a.process(f.buildDocument(badProgram), f.buildDocument(), f.buildContext(new HashMap())));
            assertEquals(AdapterException.SERVER.getCode(), e.getError().getCode());
            assertTrue(e.getMessage().contains("APXNOSUCH"), e.getMessage());
        } finally {
            // Cleanup runs even if an assertion fails, so later tests do not see the property or a
            // running container.
            System.clearProperty("stubs.h2.dir");
            a.destroy();
            iwaf.stop();
        }
        Connection c = db(home);
        // the first document stopped before its insert; the second loaded its rows and ran its first request
        assertEquals("2\n", query(c, "select count(*) from GL_INTERFACE"));
        assertEquals("1000\n", query(c, "select REQUEST_ID from APPLSYS.FND_CONCURRENT_REQUESTS where PHASE_CODE = 'P'"));
        c.close();
    }
}
