/*
 * Runs the adapter inside the server on a home built in a temporary folder, sends it commands on
 * standard input, and checks the text replies, the schemas written and the error reports. home()
 * adds the adapter jar and copies the hcm service configuration into the repository. server()
 * sends one ADAPTER command per sample and then STOP, waits up to 60 seconds, and requires the run
 * to have ended. reply() cuts the n-th reply for a given root out of the output, with all
 * whitespace removed. The last test uses an in-process container instead and compares the output
 * documents directly.
 */
package com.cydetia.adapter.psoft;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.common.IDocument;
import com.melnero.af.container.IFactory;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.server.AeScript;
import com.melnero.af.server.ServerRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PeopleSoft adapter in the server, on the stand-in application server. */
public class DrariRexAdapterTest {
    /**
     * This path is relative to the working directory, so the sample files must exist under
     * home/samples there.
     */
    static final String SAMPLES = "home/samples/DrariRex/";

    static File home(Path dir) throws Exception {
        File home = ServerRun.home(dir, new String[] {"iwpsoft.jar"});
        File repo = new File(home, "config/base/afrepository/DrariRex");
        repo.mkdirs();
        // The source path is relative too, so the tests have to run from the project folder that
        // holds home/config.
        Files.copy(new File("home/config/base/afrepository/DrariRex/service_hcm.xml").toPath(),
            new File(repo, "service_hcm.xml").toPath());
        return home;
    }

    static ServerRun server(File home, String[] samples) throws Exception {
        // For example, {"update", "browse"} produces the command lines "ADAPTER DrariRex process
        // hcm home/samples/DrariRex/update.xml" and then the same for browse.xml.
        StringBuffer stdin = new StringBuffer();
        for (int i = 0; i < samples.length; i++)
            stdin.append("ADAPTER DrariRex process hcm " + SAMPLES + samples[i] + ".xml\n");
        ServerRun r = ServerRun.run(home, stdin + "STOP\n", 60, new String[] {"-loglevel", "INFO"});
        // If the server did not end within the limit, the failure message shows everything it
        // printed.
        assertTrue(r.ended, r.output);
        return r;
    }

    /** The text of the output from the n-th reply with the root given on. */
    static String reply(ServerRun r, String root, int n) {
        // The root must be followed by "/" or ">". With root PS this matches "<PS>" and "<PS/>",
        // but not "<PS8>" or "<PS_ROOT.CUST_ID>".
        Matcher m = Pattern.compile("<" + root + "[/>]").matcher(r.output);
        // find is called n+1 times, so n counts from 0, and too few replies fail the test with the
        // full output shown.
        for (int i = 0; i <= n; i++)
            assertTrue(m.find(), r.output);
        // A reply runs up to the next "ready:>" prompt. Removing the whitespace is why the
        // expected values read "AcmeSupply" and not "Acme Supply".
        return r.output.substring(m.start(), r.output.indexOf("ready:>", m.start())).replaceAll("\\s+", "");
    }

    @Test
    public void browsesUpdatesInsertsAndFindsComponents(@TempDir Path dir) throws Exception {
        ServerRun r = server(home(dir), new String[] {"update", "browse", "insert", "find"});
        // Reply indexes follow the order of the samples: update, browse, insert, find.
        assertEquals("<PS8><done/></PS8>", reply(r, "PS8", 0));
        assertEquals("<PS8><result><CUST_ID>C100</CUST_ID><NAME1>AcmeSupply</NAME1><CITY>Cambridge</CITY>"
            + "<CREDIT_LIMIT>5000.00</CREDIT_LIMIT>"
            + "<CUST_PHONErow=\"1\"><PHONE_TYPE>MAIN</PHONE_TYPE><PHONE>617-555-0100</PHONE></CUST_PHONE>"
            + "<CUST_PHONErow=\"2\"><PHONE_TYPE>FAX</PHONE_TYPE><PHONE>617-555-0111</PHONE></CUST_PHONE>"
            + "<CUST_PHONErow=\"3\"><PHONE_TYPE>CELL</PHONE_TYPE><PHONE>617-555-0199</PHONE></CUST_PHONE>"
            + "</result></PS8>", reply(r, "PS8", 1));
        assertEquals("<PS8><done/></PS8>", reply(r, "PS8", 2));
        // The find reply is checked with contains rather than equality, so the order of records
        // and any other content do not matter.
        String found = reply(r, "PS8", 3);
        assertTrue(found.contains("<record><CUST_ID>C300</CUST_ID><NAME1>AtlasFreight</NAME1></record>"), found);
        assertTrue(found.contains("<record><CUST_ID>C200</CUST_ID><NAME1>ApexTools</NAME1></record>"), found);
        assertTrue(found.contains("<CUST_ID>C100</CUST_ID>"), found);
    }

    @Test
    public void queriesInsertsUpdatesDeletesAndFindsRows(@TempDir Path dir) throws Exception {
        // rpc_query runs twice, as reply 2 before the delete and as reply 4 after it.
        ServerRun r = server(home(dir), new String[] {"rpc_insert", "rpc_update", "rpc_query", "rpc_delete",
            "rpc_query", "rpc_find"});
        assertEquals("<PS/>", reply(r, "PS", 0));
        assertEquals("<PS/>", reply(r, "PS", 1));
        // The common beginning of both query replies, including the MAIN phone row. Reply 2 also
        // has the FAX row, while reply 4 ends right after this text, so the FAX row is gone after
        // rpc_delete.
        String root = "<PS><PS_ROOT.CUST_ID>C200</PS_ROOT.CUST_ID><PS_ROOT.NAME1>ApexTools</PS_ROOT.NAME1>"
            + "<PS_ROOT.CITY>Denver</PS_ROOT.CITY><PS_ROOT.CREDIT_LIMIT>2500.00</PS_ROOT.CREDIT_LIMIT>"
            + "<record><CUST_PHONE.PHONE_TYPE>MAIN</CUST_PHONE.PHONE_TYPE><CUST_PHONE.PHONE>303-555-0100</CUST_PHONE.PHONE></record>";
        assertEquals(root + "<record><CUST_PHONE.PHONE_TYPE>FAX</CUST_PHONE.PHONE_TYPE>"
            + "<CUST_PHONE.PHONE>303-555-0198</CUST_PHONE.PHONE></record></PS>", reply(r, "PS", 2));
        assertEquals("<PS/>", reply(r, "PS", 3));
        assertEquals(root + "</PS>", reply(r, "PS", 4));
        assertEquals("<PS><record><CUST_ID>C200</CUST_ID><NAME1>ApexTools</NAME1></record></PS>", reply(r, "PS", 5));
    }

    @Test
    public void exploresDesignTreeAndSchemas(@TempDir Path dir) throws Exception {
        File home = home(dir);
        String ae = AeScript.write(dir.toFile(), "DrariRex", "hcm", new String[] {
            "<GETCOMPONENT><sid>SID</sid><component location=\"DrariRex/Messages/CUSTOMER_SYNC.VERSION_1/CUSTOMER\"/></GETCOMPONENT>"});
        // The explore sample and the generated script are both run through PYTHON commands in one
        // server session.
        ServerRun r = ServerRun.run(home, "PYTHON " + SAMPLES + "explore\nPYTHON " + ae + "\nSTOP\n", 60, new String[0]);
        assertTrue(r.ended, r.output);
        assertTrue(r.output.contains("location=\"DrariRex/Component Interfaces/CUSTOMER_INFO/Find Keys\""), r.output);
        assertTrue(r.output.contains("location=\"DrariRex/Component Interfaces/CUSTOMER_INFO/Properties/CUST_PHONE\""), r.output);
        assertTrue(r.output.contains("location=\"DrariRex/Messages/CUSTOMER_SYNC.VERSION_1/CUSTOMER\""), r.output);
        assertTrue(r.output.contains("location=\"DrariRex/Component Interfaces(RPC)/CUSTOMER_INFO/insert\""), r.output);
        // The newline and the twelve spaces must match the printed indentation exactly, since this
        // text is not stripped of whitespace.
        assertTrue(r.output.contains("<field>Character</field>\n            <field>Unsigned Number</field>"), r.output);
        File schemas = new File(home, "config/base/schemas/DrariRex/hcm");
        String[] names = schemas.list();
        // Exactly five schema files must be written; only three name prefixes have their content
        // checked, and the rest are only counted.
        assertEquals(5, names.length, r.output);
        for (int i = 0; i < names.length; i++) {
            String xsd = new String(Files.readAllBytes(new File(schemas, names[i]).toPath()), "UTF-8");
            if (names[i].startsWith("CUSTOMER_INFO_request"))
                assertTrue(xsd.contains("<xsd:element name=\"CUST_PHONE\" minOccurs=\"0\" maxOccurs=\"unbounded\">"), xsd);
            else if (names[i].startsWith("CUSTOMER_SYNC"))
                assertTrue(xsd.contains("name=\"PHONE_NUMBER\""), xsd);
            else if (names[i].startsWith("query_request"))
                assertTrue(xsd.contains("<xsd:element name=\"key.CUST_ID\" type=\"xsd:string\"/>"), xsd);
        }
    }

    @Test
    public void reportsUnknownComponentsAndMissingKeys(@TempDir Path dir) throws Exception {
        // The container runs in this JVM, so the reply documents are compared directly and not
        // taken from console output.
        IWAFContainer iwaf = ServerRun.container(home(dir));
        IAdapter a = iwaf.getActivatedAdapter("DrariRex", "hcm");
        try {
            // The messages are compared with their whitespace removed by process(), which is why
            // the words run together.
            assertEquals("<PS8><error>[CUSTOMER_NONE]componentinterfacenotfound,generateitand/orsupplyitinclasspath</error></PS8>",
                process(a, "<PS8><component>CUSTOMER_NONE</component><key name=\"CUST_ID\">C100</key></PS8>"));
            assertEquals("<PS8><error>MustalsoprovidevaluesforkeysCustId</error></PS8>",
                process(a, "<PS8><component>CUSTOMER_INFO</component><key name=\"NAME1\">A</key></PS8>"));
            assertEquals("<PS8><error>Norowsexistforthespecifiedkeys.Nocomponentwasgotorcreatedtosave.</error></PS8>",
                process(a, "<PS8><component perform=\"update\">CUSTOMER_INFO</component><key name=\"CUST_ID\">C999</key><CITY>Nowhere</CITY></PS8>"));
            // In this request form a missing key throws AdapterException with the SERVER code,
            // instead of returning an error element.
            AdapterException e = assertThrows(AdapterException.class, () -> process(a, "<P>"
                + "<component.name>CUSTOMER_INFO</component.name><component.operation>query</component.operation></P>"));
            assertEquals(AdapterException.SERVER.getCode(), e.getError().getCode());
            assertTrue(e.getMessage().contains("Missing key [CustId] info"), e.getMessage());
        } finally {
            // The adapter is destroyed and the container stopped even when an assertion fails.
            a.destroy();
            iwaf.stop();
        }
    }

    static String process(IAdapter a, String xml) throws Exception {
        IFactory f = IWAFFactory.INSTANCE;
        IDocument in = f.buildDocument();
        in.setRootXML(xml);
        IDocument out = f.buildDocument();
        a.process(in, out, f.buildContext(new HashMap()));
        // Whitespace is stripped the same way as in reply().
        return out.getRootXML().replaceAll("\\s+", "");
    }
}
