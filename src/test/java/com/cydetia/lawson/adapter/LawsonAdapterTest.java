/*
 * Hosts the adapter in a server started from a generated home folder and pointed at a LawsonServer
 * on a free port. Service and channel definitions are copied from
 * home/config/base/afrepository/Lawson with the port and exit folder replaced. A command script
 * sends add, change and inquiry requests, then runs a Python flow that walks the design tree, asks
 * for a schema and starts the exits channel. The test then checks the reply files and printed
 * replies, validates the add request against the returned schema, and reads what the channel
 * wrote. A second test calls lookup directly, with proxies for the container interfaces.
 */
package com.cydetia.lawson.adapter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.lawson.LawsonRun;
import com.melnero.af.server.ServerRun;

import lawson.cgi.LawsonServer;

/**
 * A7: the Lawson adapter hosted by the server against the stand-in: AGS requests through a stored
 * service, the design tree and schemas through AE, and a channel turning exit files into XML.
 */
public class LawsonAdapterTest {

    /**
     * Builds an AP10.1 request for a fixed company and vendor with the given function code; body
     * goes before the token's closing tag.
     */
    private static String request(String fc, String body) {
        return "<iwaylawson><productLine name=\"PROD\"><token name=\"AP10.1\"><FC>" + fc
            + "</FC><COMPANY>7</COMPANY><VENDOR>ACME</VENDOR>" + body + "</token></productLine></iwaylawson>";
    }

    @Test
    public void servesRequestsDesignTreeAndExitFiles(@TempDir Path dir) throws Exception {
        LawsonServer server = LawsonRun.server();
        try {
            File home = ServerRun.home(dir.resolve("home"), new String[] {"iwfile.jar", "iwlawson.jar"});
            // The service, channel and port files written below go under this folder of the new
            // home.
            File repo = new File(home, "config/base/afrepository/Lawson");
            repo.mkdirs();
            Path exits = Files.createDirectory(dir.resolve("exits"));
            Path xml = Files.createDirectory(dir.resolve("xml"));
            // The stored service names port 8080 in quotes; replacing that quoted text points it
            // at the test server.
            Files.writeString(repo.toPath().resolve("service_lawson.xml"),
                Files.readString(Path.of("home/config/base/afrepository/Lawson/service_lawson.xml"))
                    .replace("\"8080\"", "\"" + server.getPort() + "\""));
            // The channel's exit folder is swapped for the temporary exits folder filled below.
            Files.writeString(repo.toPath().resolve("channel_exits.xml"),
                Files.readString(Path.of("home/config/base/afrepository/Lawson/channel_exits.xml"))
                    .replace("/tmp/lawson/exits", exits.toString()));
            // The port sends the channel's output into the xml folder, where the flow waits for
            // two files.
            Files.writeString(repo.toPath().resolve("port_exitxml.xml"),
                "<port><disposition>file://" + xml + "/exit.xml</disposition></port>");
            // Two exit files: a copied MIDDLE-phase file and a generated one with a header, a
            // vendor and two detail rows.
            Files.copy(Path.of("home/lawson/AP20.1_MIDDLE.lawson"), exits.resolve("pp.lawson"));
            Files.writeString(exits.resolve("papp.lawson"), "\"H_ExtractDateTime\",\"H_ProductLine\",\"H_ProgramCode\","
                + "\"R_Vendor\",\"D_Line\",\"D_Amount\"\n\"20261212120000\",\"PROD\",\"AP20\",\"ACME\",\"1\",\"10.50\"\n"
                + "\"20261212120000\",\"PROD\",\"AP20\",\"ACME\",\"2\",\"7.25\"\n");
            // The add creates the vendor, the change sets CITY, and the inquiry sends empty
            // elements expecting them filled, so the ADAPTER lines below must stay in this order.
            Files.writeString(dir.resolve("add.xml"), request("A", "<VENDOR-NAME>Acme</VENDOR-NAME><GR0><PHONE>5550001</PHONE></GR0>"));
            Files.writeString(dir.resolve("chg.xml"), request("C", "<CITY>Leeds</CITY>"));
            Files.writeString(dir.resolve("inq.xml"), request("I", "<VENDOR-NAME/><CITY/><GR0><PHONE/></GR0>"));
            Files.writeString(dir.resolve("gt.xml"), Files.readString(Path.of("home/lawson/gettarget.xml"))
                .replace("\"8080\"", "\"" + server.getPort() + "\""));
            Files.writeString(dir.resolve("sc.xml"), "<STARTCHANNEL><channel>exits</channel></STARTCHANNEL>");
            // The flow (print statements in Python 2 form) runs gettarget first and takes the sid
            // from the first reply line containing <sid>: after strip, [5:-6] drops the five
            // characters of <sid> and the six of </sid>. Each ae call writes the request to
            // ae.xml, runs it and prints every reply line so the test can search the server
            // output. It then polls for up to 20 seconds until the xml folder holds two files.
            Files.writeString(dir.resolve("flow.py"), String.join("\n",
                "import time, os",
                "def ae(xml):",
                "    f = open('" + dir + "/ae.xml', 'w')",
                "    f.write(xml)",
                "    f.close()",
                "    for l in __iwaf__.processAE('" + dir + "/ae.xml', None): print l",
                "lines = __iwaf__.processAE('" + dir + "/gt.xml', None)",
                "for l in lines: print l",
                "sid = [l for l in lines if '<sid>' in l][0].strip()[5:-6]",
                "ae('<GETCOMPONENT><sid>%s</sid><component location=\"/PROD/AP\"/></GETCOMPONENT>' % sid)",
                "ae('<GETCOMPONENT><sid>%s</sid><component location=\"/PROD/AP/AP10.1\"/></GETCOMPONENT>' % sid)",
                "ae('<GETSCHEMA><sid>%s</sid><component location=\"/PROD/AP/AP10.1\"/></GETSCHEMA>' % sid)",
                "ae(open('" + dir + "/sc.xml').read())",
                "t = time.time()",
                "while len(os.listdir('" + xml + "')) < 2 and time.time() - t < 20: time.sleep(0.2)",
                ""));
            // The script lines run in turn and end with STOP; r.ended must be true before any file
            // below is read.
            ServerRun r = ServerRun.run(home,
                "ADAPTER Lawson PROCESS lawson " + dir + "/add.xml " + dir + "/add.out\n"
                + "ADAPTER Lawson PROCESS lawson " + dir + "/chg.xml " + dir + "/chg.out\n"
                + "ADAPTER Lawson PROCESS lawson " + dir + "/inq.xml " + dir + "/inq.out\n"
                + "PYTHON " + dir + "/flow\nSTOP\n", 90, new String[] {"-loglevel", "WARN"});
            assertTrue(r.ended, r.output);

            assertTrue(Files.readString(dir.resolve("add.out")).contains("<text>Add Complete</text>"));
            assertTrue(Files.readString(dir.resolve("chg.out")).contains("<text>Change Complete</text>"));
            String inq = Files.readString(dir.resolve("inq.out"));
            assertTrue(inq.contains("<CITY>Leeds</CITY>") && inq.contains("<VENDOR-NAME>Acme</VENDOR-NAME>")
                && inq.contains("<PHONE>5550001</PHONE>") && inq.contains("<status>000</status>"), inq);

            String out = r.output;
            assertTrue(out.contains("<component name=\"TEST\" isContainer=\"true\" location=\"/TEST\" isSearchable=\"false\" type=\"Folder\"/>"), out);
            assertTrue(out.contains("location=\"/PROD/AP/AP20.1\" isSearchable=\"false\" type=\"Message\"/>"), out);
            assertTrue(out.contains("<simpleProperty name=\"Type\" type=\"string\">ONLINE</simpleProperty>"), out);
            // The GETSCHEMA reply names the schema as a file URL inside request; the path after
            // "file:" is cut out, and only %20 is turned back into spaces before loading it.
            int i = out.indexOf("<request>file:") + "<request>file:".length();
            File schema = new File(out.substring(i, out.indexOf("</request>", i)).replace("%20", " "));
            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator()
                .validate(new StreamSource(dir.resolve("add.xml").toFile()));

            // Files are joined with all whitespace removed, so the assertions hold whichever file
            // carries which token; attribute spacing goes too, hence "tokenphase".
            String all = "";
            File[] made = xml.toFile().listFiles();
            for (int j = 0; j < made.length; j++)
                all += Files.readString(made[j].toPath()).replaceAll("\\s+", "");
            assertTrue(all.contains("<tokenphase=\"MIDDLE\"name=\"AP20.1\"fc=\"A\"><FC>A</FC><COMPANY>0001</COMPANY>"), all);
            assertTrue(all.contains("<DT0><LINE-DESC>Nuts</LINE-DESC><LINE-AMT>000000.750</LINE-AMT></DT0>"), all);
            assertTrue(all.contains("<record><Vendor>ACME</Vendor><detail><Line>2</Line><Amount>7.25</Amount></detail></record>"), all);
        } finally {
            server.stop();
        }
    }

    @Test
    public void looksUpNothingForATokenThatIsNotThere() throws Exception {
        LawsonServer server = LawsonRun.server();
        try {
            final LoggerImpl logger = new LoggerImpl();
            logger.setLevel(LoggerImpl.WARN);
            // Proxies answer getLogger with the WARN logger and getContainerServices with these
            // services; any other call on them returns null.
            final Object services = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IContainerServices.class}, (p, m, a) -> m.getName().equals("getLogger") ? logger : null);
            OutboundLawson adapter = new OutboundLawson();
            adapter.init((IConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IConfig.class},
                (p, m, a) -> m.getName().equals("getContainerServices") ? services : null));
            Map parameters = new HashMap();
            parameters.put("user", "lawson");
            parameters.put("password", "lawson1");
            parameters.put("host", "localhost");
            parameters.put("port", String.valueOf(server.getPort()));
            parameters.put("cgiroot", LawsonServer.CGIROOT);
            adapter.activate(parameters);
            // lookup returns a node for a token the server knows and null for an unknown token or
            // an unknown system.
            assertEquals("/PROD/AP/AP10.1", adapter.lookup("/PROD/AP/AP10.1").location());
            assertNull(adapter.lookup("/PROD/AP/AP99.1"));
            assertNull(adapter.lookup("/PROD/XX"));
        } finally {
            server.stop();
        }
    }
}
