/*
 * Runs the adapter once in a shared server for every test. The @BeforeAll method builds a home
 * whose data source maps to an H2 database created by a DDL script, copies the repository, and
 * writes extra request files and a design-time script. It then runs one command script of PROCESS
 * lines in a fixed order, followed by STOP. Each test afterwards only searches the captured
 * output, and reply() finds a single reply block in it. The last test works directly on an
 * in-memory H2 table to check the update SQL built for each row.
 */
package com.cydetia.baan;

import static org.junit.jupiter.api.Assertions.*;

import com.melnero.af.server.AeScript;
import com.melnero.af.server.HostedContainer;
import com.melnero.af.server.ServerRun;
import com.melnero.idom.XmlDocument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Baan adapter hosted by the server, on H2 in MSSQLServer mode reached through the
 * JDBC-ODBC bridge stand-in and the sample's DDL script.
 */
public class BaanAdapterTest {

    /**
     * Static, because the server runs only once for the class and every test reads the same
     * output.
     */
    @TempDir
    static Path dir;
    static ServerRun run;

    @BeforeAll
    static void runServer() throws Exception {
        File home = ServerRun.home(dir, new String[] {"iwbaan.jar"});
        // Maps data source BAAN to a file database under the home. H2 runs the INIT script each
        // time a connection is opened, and MODE=MSSQLServer makes H2 accept that dialect.
        HostedContainer.write(new File(home, "odbc.properties"), "BAAN=jdbc:h2:" + new File(home, "baan").getAbsolutePath()
            + ";MODE=MSSQLServer;INIT=RUNSCRIPT FROM '" + new File("home/baan/baan.sql").getAbsolutePath() + "'\n");
        HostedContainer.copy(new File("home/config/base/afrepository/Baan"),
            new File(home, "config/base/afrepository/Baan"), new String[0][]);
        String d = dir.toString();
        // Each request call writes dir/name.xml, which the script below refers to as d +
        // "/name.xml".
        request("line_sync", "SALESLINE", "SYNC",
            "<SALESLINE><SALESORDID>10001</SALESORDID><LINENUM>10</LINENUM><QUANTITY>14</QUANTITY></SALESLINE>");
        request("line_get", "SALESLINE", "GET",
            "<SALESLINE><SALESORDID>10001</SALESORDID><LINENUM>10</LINENUM></SALESLINE>");
        request("edi", "EDIRECIEVEDMSGS", "CREATE",
            "<EDIMESSAGE><REFERENCE>REF-1</REFERENCE><BATCH>B1</BATCH><ORDERNUMBER>10001</ORDERNUMBER></EDIMESSAGE>");
        request("service", "SERVICEORDER", "GET", "<SERVICEORDER><ORDERNUMBER>7001</ORDERNUMBER></SERVICEORDER>");
        request("verb", "CUSTOMER", "UPSERT", "<PARTNER><PARTNRID>4242</PARTNRID></PARTNER>");
        // Every element, and the NOUN's id attribute, carries a namespace prefix. keepsCustomers
        // checks that the null NOUN/VERB message never appears in the output.
        HostedContainer.write(new File(d, "prefixed.xml"), "<b:BAAN xmlns:b=\"urn:baan\"><b:NOUN b:id=\"1\" value=\"CUSTOMER\"/>"
            + "<b:VERB value=\"GET\"/><b:DATAAREA><b:PARTNER><b:PARTNRID>4242</b:PARTNRID></b:PARTNER></b:DATAAREA></b:BAAN>");
        // Writes a script with the two design-time requests and returns its path for the PYTHON
        // line; the design-tree and schema test reads the output of these two requests.
        String ae = AeScript.write(dir.toFile(), "Baan", "baan", new String[] {
            "<GETCOMPONENT><sid>SID</sid><component location=\"/Sales and Distribution/SALESORDER/Operations\"/></GETCOMPONENT>",
            "<GETSCHEMA><sid>SID</sid><component location=\"/Finance/CREDITHISTORY/Operations/SELECT\"/></GETSCHEMA>"});
        String p = "ADAPTER Baan PROCESS baan ";
        // Order matters. The customer is created and read before it is deleted, the customer
        // create is run a second time after the design-time script, and the final customer get
        // follows the deletes, which gives the zero-row select that keepsCustomers checks.
        run = ServerRun.run(home,
            p + "home/samples/baan_customer_create.xml\n"
            + p + "home/samples/baan_customer_sync.xml\n"
            + p + "home/samples/baan_customer_get.xml\n"
            + p + "home/samples/baan_salesorder_create.xml\n"
            + p + "home/samples/baan_salesline_create.xml\n"
            + p + d + "/prefixed.xml\n"
            + p + d + "/line_sync.xml\n"
            + p + d + "/line_get.xml\n"
            + p + "home/samples/baan_salesorder_sync.xml\n"
            + p + "home/samples/baan_salesorder_get.xml\n"
            + p + "home/samples/baan_credithistory.xml\n"
            + p + "home/samples/baan_customerdetails.xml\n"
            + p + d + "/edi.xml\n"
            + p + d + "/service.xml\n"
            + "PYTHON " + ae + "\n"
            + p + "home/samples/baan_customer_create.xml\n"
            + p + d + "/verb.xml\n"
            + p + "home/samples/baan_salesorder_delete.xml\n"
            + p + "home/samples/baan_customer_delete.xml\n"
            + p + "home/samples/baan_customer_get.xml\n"
            + "STOP\n", 90, new String[0]);
    }

    @Test
    public void keepsCustomers() {
        assertTrue(run.output.contains("<VERB value=\"SYNC\"/>"), run.output);
        // The GET reply for partner 4242, not any earlier GET.
        String get = reply("<VERB value=\"GET\"/>", "<PARTNRID>4242</PARTNRID>");
        assertTrue(get.contains("<NAME>Acme Supplies</NAME>"), get);
        assertTrue(get.contains("<TELEPHONE>555-0142</TELEPHONE>"), get);
        assertTrue(run.output.contains("<VERB value=\"DELETE\"/>"), run.output);
        assertTrue(run.output.contains("Select returned 0 rows"), run.output);
        assertFalse(run.output.contains("NOUN and VERB values should not be null"), run.output);
    }

    @Test
    public void keepsSalesOrdersWithLines() {
        // Matched with the exact newlines and indentation of the printed reply, so a change in
        // output formatting breaks this check.
        assertTrue(run.output.contains("<SALESORDID>10001</SALESORDID>\n           <CUSTOMERID>4242</CUSTOMERID>\n"
            + "           <CUSTOMERPO>PO-77</CUSTOMERPO>"), run.output);
        // The mark includes the newline and indentation between NOUN and VERB, so it picks the
        // SALESLINE GET reply rather than the SYNC one.
        String line = reply("<NOUN value=\"SALESLINE\"/>\n     <VERB value=\"GET\"/>", "</BAAN>");
        // The quantity 14 sent by line_sync comes back printed as 14.0.
        assertTrue(line.contains("<QUANTITY>14.0</QUANTITY>"), line);
        assertTrue(line.contains("<DELIVERYDATE>2026-12-24</DELIVERYDATE>"), line);
        String order = reply("<NOUN value=\"SALESORDER\"/>\n     <VERB value=\"GET\"/>", "</BAAN>");
        assertTrue(order.contains("<CUSTOMERPO>PO-78</CUSTOMERPO>"), order);
        assertTrue(order.contains("<ORDERTYPE>SN4</ORDERTYPE>"), order);
    }

    @Test
    public void readsCreditHistoryAndCustomerDetails() {
        assertTrue(run.output.contains("<CUSTOMER_BALANCE>300.0</CUSTOMER_BALANCE>"), run.output);
        assertTrue(run.output.contains("<DOCUMENTNUMBER>4001</DOCUMENTNUMBER>"), run.output);
        assertTrue(run.output.contains("<ASSIGNED_EMPLOYEE>John Smith</ASSIGNED_EMPLOYEE>"), run.output);
        assertTrue(run.output.contains("<PLANNED_DELIVERY_DATE>2026-12-24</PLANNED_DELIVERY_DATE>"), run.output);
    }

    @Test
    public void createsEdiMessagesAndReadsServiceOrders() {
        // Only requires that a CREATE reply holding REF-1 exists and is not empty.
        assertTrue(reply("<VERB value=\"CREATE\"/>", "<REFERENCE>REF-1</REFERENCE>").length() > 0, run.output);
        String service = reply("<NOUN value=\"SERVICEORDER\"/>", "</BAAN>");
        assertTrue(service.contains("<PRIORITY>1</PRIORITY>"), service);
        assertTrue(service.contains("<DESCRIPTION>Printer jammed</DESCRIPTION>"), service);
    }

    @Test
    public void browsesDesignTreeAndSchemas() throws Exception {
        assertTrue(run.output.contains("location=\"/Sales and Distribution\""), run.output);
        assertTrue(run.output.contains("location=\"/Sales and Distribution/SALESORDER/Operations/INSERT\""), run.output);
        // at + 10 skips the ten characters of "<response>", so link starts at "file:" and can be
        // parsed as a URI to read the written schema.
        int at = run.output.indexOf("<response>file:");
        assertTrue(at > 0, run.output);
        String link = run.output.substring(at + 10, run.output.indexOf("</response>", at));
        String xsd = new String(Files.readAllBytes(new File(new java.net.URI(link)).toPath()), "UTF-8");
        assertTrue(xsd.contains("<xsd:element name=\"SYNC_CREDITHISTORY\">"), xsd);
    }

    @Test
    public void refusesDuplicateKeyAndUnknownVerb() {
        // These two error texts must both appear somewhere in the output; which request caused
        // each one is not checked.
        assertTrue(run.output.contains("Error:  Failed to execute query, "), run.output);
        assertTrue(run.output.contains("Error: No rows affected"), run.output);
    }

    @Test
    public void hashesItemUpdateValuesOncePerRow() throws Exception {
        // A named in-memory database holding two item rows; the try block closes the connection.
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:items")) {
            db.createStatement().execute("CREATE TABLE items (t_item VARCHAR(35)); INSERT INTO items VALUES ('W1'), ('W2')");
            Vector<String> updates = new Vector<String>();
            updates.add("t_seak = 'KEY'");
            // The dictionary maps ITEM.ITEMID to column t_item. The returned SQL holds one
            // statement per row, each setting hash4 to 0x followed by the hex of KEY and then the
            // hex of that row's item id.
            String sql = new UpdatImpact(null, new FormatQry(null), db, new XmlDocument("<DICTIONARY><ITEM>"
                + "<ITEM.ITEMID column=\"t_item\" type=\"string\"/></ITEM></DICTIONARY>")).checkItemUpdateImpact("items", updates, new Vector<String>());
            // For W1 the expected text is hash4 = 0x + hex("KEY") + hex("W1") followed by WHERE
            // t_item = 'W1', and the same holds for W2.
            String key = HexConverter.stringToHex("KEY");
            assertTrue(sql.contains("hash4 = 0x" + key + HexConverter.stringToHex("W1") + " WHERE t_item = 'W1'"), sql);
            assertTrue(sql.contains("hash4 = 0x" + key + HexConverter.stringToHex("W2") + " WHERE t_item = 'W2'"), sql);
        }
    }

    /** The reply printed after the first place holding both marks, up to its end. */
    private static String reply(String mark, String mark2) {
        // Starts at the first mark; a block runs from the mark to the next </BAAN>.
        int at = run.output.indexOf(mark);
        // Moves to the next mark while mark2's next occurrence lies past the end of the current
        // block. For example, if the first GET block lacks 4242 but the second has it, the loop
        // stops at the second.
        while (at >= 0 && run.output.indexOf(mark2, at) > run.output.indexOf("</BAAN>", at))
            at = run.output.indexOf(mark, at + 1);
        assertTrue(at >= 0, mark + " " + mark2 + "\n" + run.output);
        // Returns the block up to, but not including, its closing </BAAN>.
        return run.output.substring(at, run.output.indexOf("</BAAN>", at));
    }

    private static void request(String name, String noun, String verb, String data) throws Exception {
        // Wraps the data area in a BAAN document with the given noun and verb as value attributes.
        HostedContainer.write(new File(dir.toFile(), name + ".xml"), "<BAAN><NOUN value=\"" + noun + "\"/><VERB value=\"" + verb
            + "\"/><DATAAREA>" + data + "</DATAAREA></BAAN>");
    }
}
