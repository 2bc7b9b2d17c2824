/*
 * Runs the two example programs and the adapters end to end. run swaps System.out for a UTF-8
 * buffer, calls the chosen example's main and returns what it printed, so the tests assert on
 * printed XML. The library test also checks the XSD that the example writes into a temporary
 * directory from an XDR file and an XSLT. The SOAP test starts a Siebel6Bridge on a free port,
 * points both the example and XDSiebel6Adapter at it and stops it in finally, before checking a
 * login against a closed port. The last test drives XDSiebelAdapter directly through a failed
 * login, field listing and process calls whose failures come back as text.
 */
package examples;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cydetia.adapter.siebel.SiebBusinessComp;
import com.cydetia.adapter.siebel.XDSiebelAdapter;
import com.cydetia.adapter.siebel6.S6BusCompImpl;
import com.cydetia.adapter.siebel6.S6Exception;
import com.cydetia.adapter.siebel6.XDSiebel6Adapter;

import stubs.siebel6.Siebel6Bridge;

public class SiebelExamplesTest {

    private static String run(String[] args, boolean soap) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on and the same charset is used when the buffer is decoded below, so
        // characters outside ASCII survive the round trip.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            if (soap)
                Siebel6SoapExample.main(args);
            else
                SiebelLibraryExample.main(args);
        } finally {
            // Restoring in finally puts the original stream back even when main throws, so later
            // tests still print normally.
            System.setOut(saved);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void libraryRunsRequestsAndConvertsXdr(@TempDir Path dir) throws Exception {
        // The arguments are a connection string, a user and password, the XDR sample, the
        // converter stylesheet and the temporary output directory, where the XSD named after the
        // XDR file is expected.
        String out = run(new String[] {"siebel://localhost/LibraryExample/EAIObjMgr/Srv#Siebel Repository#enu", "SADMIN",
            "SADMIN", "home/samples/siebel/ListOfSampleAccount.xdr",
            "src/main/resources/com/cydetia/adapter/siebelaf/xdr-xsd-converter.xslt", dir.toString()}, false);
        assertTrue(out.contains("<Record><Field name=\"Name\" value=\"Acme\"/><Field name=\"City\" value=\"Boston\"/></Record>"), out);
        assertTrue(out.contains("<Result name=\"Result\" value=\"12\"/>"), out);
        String xsd = new String(Files.readAllBytes(dir.resolve("ListOfSampleAccount.xsd")), "UTF-8");
        assertTrue(xsd.startsWith("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">"), xsd);
        assertTrue(xsd.contains("<xsd:element ref=\"Account\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"), xsd);
        assertTrue(xsd.contains("<xsd:attribute name=\"operation\" type=\"xsd:string\"/>"), xsd);
        // The XSD must end with a CRLF line break, so the converter's line ending is part of what
        // is checked.
        assertTrue(xsd.endsWith("</xsd:schema>\r\n"), xsd);
    }

    @Test
    public void siebel6RunsOverSoap() throws Exception {
        // Port 0 lets the bridge take a free port, which is read back through getPort for every
        // URL below.
        Siebel6Bridge bridge = new Siebel6Bridge(0, "siebel://localhost/SoapExample/EAIObjMgr/Srv");
        try {
            String out = run(new String[] {"http://localhost:" + bridge.getPort() + "/", "SADMIN", "SADMIN"}, true);
            assertTrue(out.contains("<Record><Field name=\"First Name\" value=\"Ada\"/>"
                + "<Field name=\"Email Address\" value=\"ada@example.org\"/></Record>"), out);
            assertTrue(out.contains("<Result name=\"Result\" value=\"6\"/>"), out);
            XDSiebel6Adapter s6 = new XDSiebel6Adapter("http://localhost:" + bridge.getPort() + "/", "SADMIN", "SADMIN");
            S6BusCompImpl c = s6.getBusinessComponent("Contact", "Contact");
            s6.getBCFieldList(c);
            // After getBCFieldList the Contact component reports 2 fields of the required kind and
            // 6 of the full kind.
            assertEquals(2, c.getReqFields(S6BusCompImpl.BUSINESS_COMPONENT_REQ_FIELD).size());
            assertEquals(6, c.getReqFields(S6BusCompImpl.BUSINESS_COMPONENT_FULL_FIELD).size());
            // A wrong password must raise an exception whose message is exactly this error text.
            assertEquals("Error 4122: Unable to logon with the username and password provided", assertThrows(Exception.class,
                () -> new XDSiebel6Adapter("http://localhost:" + bridge.getPort() + "/", "SADMIN", "wrong")).getMessage());
        } finally {
            bridge.stop();
        }
        // Opening and at once closing a server socket yields a port number with nothing listening
        // on it.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // nothing listens there: the login must fail instead of seeming to succeed
        assertThrows(S6Exception.class,
            () -> new XDSiebel6Adapter("http://localhost:" + closed.getLocalPort() + "/", "SADMIN", "SADMIN"));
    }

    @Test
    public void libraryRefusesBadLoginAndUnknownObjects() throws Exception {
        String conn = "siebel://localhost/LibraryErrors/EAIObjMgr/Srv";
        // A wrong password on the library adapter raises an exception whose message begins with a
        // bracketed error code.
        assertTrue(assertThrows(Exception.class, () -> new XDSiebelAdapter(conn, "SADMIN", "wrong")).getMessage()
            .startsWith("Siebel Error code ["));
        XDSiebelAdapter a = new XDSiebelAdapter(conn, "SADMIN", "SADMIN");
        SiebBusinessComp bc = a.getBusinessComponent("Account", "Account");
        a.getBCFieldList(bc);
        assertEquals(1, bc.getReqFields(SiebBusinessComp.BUSINESS_COMPONENT_REQ_FIELD).size());
        // The Account component reports 1 required field out of 9 in its full list.
        assertEquals(9, bc.getReqFields(SiebBusinessComp.BUSINESS_COMPONENT_FULL_FIELD).size());
        // process returns its outcome as text, so a query on an unknown business object is checked
        // through the reason attribute of that text rather than through an exception.
        assertTrue(a.process("<BusinessComponent boname=\"Nowhere\" bcname=\"Account\" operation=\"query\">"
            + "<Select name=\"Name\" value=\"A*\"/></BusinessComponent>").contains("reason=\"com.siebel.data.SiebelException: "));
        // a business object the Repository does not list
        String repository = "boname=\"Repository Business Object\" bcname=\"Repository Business Object\"";
        assertTrue(a.process("<BusinessComponent " + repository + " operation=\"query\"><Select name=\"Name\" value=\"A*\"/>"
            + "</BusinessComponent>").contains("reason=\"can not find Business Component [Repository Business Object]"));
        // An unknown method on a business service is likewise reported in the returned text.
        assertTrue(a.process("<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Divide\"/>")
            .contains("Method [Divide] for Service [PGMAVV Calculator] is not found"));
        // an update of a field that cannot be set (the read-only Id) is reported, not written
        String account = "<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=";
        // The insert creates a record named Acme so that the update's Select has a record to
        // match; its own result is not checked.
        a.process(account + "\"insert\"><Field name=\"Name\" value=\"Acme\"/></BusinessComponent>");
        // The expected text has reason followed directly by status="failure", so the attribute
        // order matters to this check.
        assertTrue(a.process(account + "\"update\"><Select name=\"Name\" value=\"Acme\"/><Field name=\"Id\" value=\"99\"/>"
            + "</BusinessComponent>").contains("reason=\"Field [Id] is read-only\" status=\"failure\""));
    }
}
