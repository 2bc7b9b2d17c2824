/*
 * Runs the IBILawson command-line program in a child JVM against one LawsonServer shared by the
 * whole class. Each test writes iwaylawson.properties into its own temporary folder and reads back
 * what the program wrote to out.txt. The parameterized test checks each listing option against a
 * fragment of the expected text. The other tests feed the program request or exit files and check
 * its reply, validate a schema it printed, or check the exit source files it generated.
 */
package com.cydetia.lawson;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import lawson.cgi.LawsonServer;

/** P1: the IBILawson command line against the stand-in, each option in its own JVM. */
public class IBILawsonTest {
    /**
     * Shared by every test in the class; its port is known only after start, so run asks for it on
     * each call.
     */
    static LawsonServer server;

    /**
     * With JUnit's default per-method lifecycle each test gets a new empty folder, so one test's
     * properties and out.txt never reach another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // server() starts on port 0, so the operating system picks a free port.
        server = LawsonRun.server();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Writes the properties with the server's port and password lawson1, appends "-out out.txt"
     * after the caller's arguments, runs IBILawson in the folder and returns out.txt; for
     * run("-sys", "PROD") the command line ends "-sys PROD -out out.txt". A non-zero exit fails
     * the test with the child's output as the message.
     */
    private String run(String... args) throws Exception {
        LawsonRun.properties(dir.toFile(), server.getPort(), "lawson1");
        // Two extra slots hold -out and its file name after the caller's arguments.
        String[] all = new String[args.length + 2];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "-out";
        all[args.length + 1] = "out.txt";
        LawsonRun r = LawsonRun.run(dir.toFile(), null, "IBILawson", all);
        assertEquals(0, r.exitCode, r.output);
        return Files.readString(dir.resolve("out.txt"));
    }

    /**
     * Each row holds the option, its value or null when the option takes none, and a fragment the
     * output must contain.
     */
    static Object[][] listings() {
        return new Object[][] {
            {"-prd", null, "PROD\nTEST\n"},
            {"-sys", "PROD", "AP  Accounts Payable\nGL  General Ledger\n"},
            {"-tok", "PROD:AP", "AP10.1 Vendor\nAP10.2 Vendor Remit To\nAP20.1 Invoice\nAP100.1 Vendor Notes\n"},
            {"-def", "PROD:AP10.1", "1,_f7,6,10,N=PHONE,Y=8,X=2,e=a,P=ADDR,O=1\n"},
            {"-xml", "PROD:AP10.1", "<token name=\"AP10.1\">"},
            {"-xsd", "PROD:AP20.1", "<xsd:element name=\"DT0\" minOccurs=\"0\" maxOccurs=\"3\" >"},
            {"-fld", "TEST:HR11.1", "</xsd:schema>\n----------------------------------------------------------\n<iwaylawson>"},
        };
    }

    @ParameterizedTest
    @MethodSource("listings")
    public void listsWhatTheServerHolds(String option, String value, String expected) throws Exception {
        // A null value means the option is passed alone.
        String out = value == null ? run(option) : run(option, value);
        assertTrue(out.contains(expected), out);
    }

    @Test
    public void theSchemaTakesAnEightDigitDate() throws Exception {
        // The schema printed by -xsd is saved so that SchemaFactory can load it as a file.
        Files.writeString(dir.resolve("ap20.xsd"), run("-xsd", "PROD:AP20.1"));
        // validate throws on an invalid document, so the test passes by returning; INV-DATE here
        // carries eight digits.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(dir.resolve("ap20.xsd").toFile()).newValidator()
            .validate(new StreamSource(new StringReader("<iwaylawson><productLine name=\"PROD\"><token name=\"AP20.1\">"
                + "<FC>A</FC><COMPANY>7</COMPANY><INVOICE>INV9</INVOICE><INV-DATE>20261212</INV-DATE></token></productLine></iwaylawson>")));
    }

    @Test
    public void agsAddsARecord() throws Exception {
        // Two GR0 groups each carry one PHONE; the reply must echo the second one too.
        Files.writeString(dir.resolve("add.xml"), "<iwaylawson><productLine name=\"PROD\"><token name=\"AP10.1\">"
            + "<FC>A</FC><COMPANY>1</COMPANY><VENDOR>V7</VENDOR><VENDOR-NAME>Acme</VENDOR-NAME>"
            + "<GR0><PHONE>5550001</PHONE></GR0><GR0><PHONE>5550002</PHONE></GR0></token></productLine></iwaylawson>");
        String out = run("-ags", "add.xml");
        assertTrue(out.contains("<text>Add Complete</text>"), out);
        assertTrue(out.contains("<VENDOR-NAME>Acme</VENDOR-NAME>"), out);
        assertTrue(out.contains("<PHONE>5550002</PHONE>"), out);
        assertTrue(out.contains("<status>000</status>"), out);
    }

    @Test
    public void xteTurnsExitFilesIntoXml() throws Exception {
        // The source path is relative to the folder the tests run in, so this test depends on
        // home/lawson being there.
        Files.copy(new File("home/lawson/AP20.1_MIDDLE.lawson").toPath(), dir.resolve("pp.lawson"));
        String out = run("-xte", "pp.lawson");
        assertTrue(out.contains("<token phase=\"MIDDLE\" name=\"AP20.1\" fc=\"A\">"), out);
        assertTrue(out.contains("<INV-AMT>00000125.00</INV-AMT>"), out);
        assertTrue(out.replaceAll("\\s+", "").contains("<LINE-DESC>Nuts</LINE-DESC><LINE-AMT>000000.750</LINE-AMT>"), out);
        // A header row of quoted column names with H_ and R_ prefixes, then one data row; the
        // assertion expects the R_ columns under record with the prefix dropped, so R_Vendor
        // becomes Vendor.
        Files.writeString(dir.resolve("papp.lawson"), "\"H_ExtractDateTime\",\"H_ProductLine\",\"H_ProgramCode\",\"R_Vendor\"\n"
            + "\"20261212120000\",\"PROD\",\"AP10\",\"V7\"\n");
        out = run("-xte", "papp.lawson");
        assertTrue(out.replaceAll("\\s+", "").contains("<timestamp>20261212120000</timestamp><record><Vendor>V7</Vendor></record></token>"), out);
    }

    @Test
    public void generatesExitsFromXmlAndForScreen() throws Exception {
        // The -xml output for AP10.2 becomes the input of -gen, which writes its files into the
        // working folder.
        Files.writeString(dir.resolve("ap102.xml"), run("-xml", "PROD:AP10.2"));
        run("-gen", "ap102.xml");
        String pd = Files.readString(dir.resolve("AP10EPD"));
        // The expected text includes the exact spacing and the newlines between lines, so any
        // change in the generated layout fails it.
        assertTrue(pd.contains("AP10ES1-TRANSACTION              SECTION.\n       AP10ES1-START.\n       AP10ES1-TRANSACTION-END."), pd);
        assertTrue(pd.contains("AP10F2-REMIT-CITY"), pd);
        assertTrue(Files.readString(dir.resolve("AP10MWS")).contains("\"REMIT-CITY,_f4,A18,$\"."));
        Files.writeString(dir.resolve("ap100.xml"), run("-xml", "PROD:AP100.1"));
        run("-gen", "ap100.xml");
        assertTrue(Files.readString(dir.resolve("AP100EWS")).contains("\"NOTE,_f3,A40,$\"."));
        // -glg takes a product line and program code instead of a file; AP10MPD must hold sections
        // 1 and 2 and no section 3.
        run("-glg", "PROD:AP10");
        pd = Files.readString(dir.resolve("AP10MPD"));
        assertTrue(pd.contains("AP10MS1-TRANSACTION") && pd.contains("AP10MS2-TRANSACTION"), pd);
        assertFalse(pd.contains("AP10MS3"), pd);
        assertTrue(pd.contains("AP10F1-PHONE(AP101MWS-IDX) DELIMITED BY SIZE"), pd);
        assertTrue(Files.readString(dir.resolve("AP10iwayc.sh")).contains("cp AP10EWS AP10EPD \"$SRC\""));
    }
}
