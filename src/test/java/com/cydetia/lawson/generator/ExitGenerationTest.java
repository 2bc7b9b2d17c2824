/*
 * Starts one server and a logan connected to it for the whole class, then builds ExitGeneration
 * for a screen form and checks the generated file names and fragments of the generated source.
 * Other tests check that a form which is not online is refused. The parser and template tests need
 * the server only for logan's logger, or not at all. The server is stopped after all tests.
 */
package com.cydetia.lawson.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.lawson.LawsonRun;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.LawsonXMLParser;

import lawson.cgi.LawsonServer;

/** Exit generation for one form, as the browser's "Generate Exit" runs it. */
public class ExitGenerationTest {
    /**
     * Shared by every test; set once in start and stopped in stop.
     */
    static LawsonServer server;
    static ILogan logan;

    @BeforeAll
    static void start() throws Exception {
        server = LawsonRun.server();
        logan = LawsonRun.logan(server.getPort(), "lawson1");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    public void generatesTheExitsOfOneForm() {
        ExitGeneration g = new ExitGeneration(logan, logan.getScreenForm("PROD", "AP10.1"));
        // Each name is built from the screen AP10, a letter for the exit kind, and a part suffix:
        // WS for the middle exit, PD for the end exit, and the .sh script name for the middle
        // exit.
        assertEquals("AP10MWS", g.getWSName(ExitGeneration.EXIT_MIDDLE));
        assertEquals("AP10EPD", g.getPDName(ExitGeneration.EXIT_END));
        assertEquals("AP10iwaycM.sh", g.getSHName(ExitGeneration.EXIT_MIDDLE));
        String ws = g.getWSSource(ExitGeneration.EXIT_END);
        // Matched with the exact line break and column spacing of the generated text.
        assertTrue(ws.contains("05 AP101EWS-HDR-FLD7 PIC X(15) VALUE\n              \"PHONE,_f7,A10,$\"."), ws);
        assertTrue(ws.contains("\"SEGMENT,GR0,A3,$\"."), ws);
        // The buffer length 156 matches the MOVE 156 TO AP101EWS-LENGTH checked below.
        assertTrue(ws.contains("05  AP101EWS-TMP-BUFFER    PIC X(156)."), ws);
        String pd = g.getPDSource(ExitGeneration.EXIT_END);
        // the other forms of screen AP10 (not AP100) get empty transactions
        assertTrue(pd.contains("       AP10ES2-TRANSACTION              SECTION."), pd);
        assertFalse(pd.contains("AP10ES3"), pd);
        // The start paragraph of the form's own transaction performs the exit write.
        assertTrue(pd.contains("       AP10ES1-START.\n           PERFORM AP101EWS-WRITE-EXIT."), pd);
        // Two different lengths, 156 and 108, must both be moved into AP101EWS-LENGTH.
        assertTrue(pd.contains("MOVE 156 TO AP101EWS-LENGTH.") && pd.contains("MOVE 108 TO AP101EWS-LENGTH."), pd);
        assertTrue(pd.contains("STRING AP10F1-FC                   DELIMITED BY SIZE"), pd);
        assertTrue(pd.contains("DISPLAY \"LAWSON_EXIT_DIR\" UPON ENVIRONMENT-NAME."), pd);
        // The middle exit's procedure source names a file ending in _MIDDLE.lawson.
        assertTrue(g.getPDSource(ExitGeneration.EXIT_MIDDLE).contains("\"_MIDDLE.lawson\""));
        assertTrue(g.getSHSource(ExitGeneration.EXIT_END).contains("qcompile \"$1\" AP AP10"));
    }

    @Test
    public void decimalFieldsLeaveOutTheirPointInGroupsToo() {
        String pd = new ExitGeneration(logan, logan.getScreenForm("PROD", "AP20.1")).getPDSource(ExitGeneration.EXIT_END);
        // A decimal field is taken by substring (1:10) with no decimal point. The same applies
        // inside a repeated group, which is indexed by AP201EWS-IDX.
        assertTrue(pd.contains("AP20F1-INV-AMT(1:10)"), pd);
        assertTrue(pd.contains("AP20F1-LINE-AMT(AP201EWS-IDX)(1:9) DELIMITED BY SIZE"), pd);
    }

    @Test
    public void refusesAFormThatIsNotOnline() {
        // Refused at construction with IllegalStateException.
        assertThrows(IllegalStateException.class,
            () -> new ExitGeneration(logan, logan.getScreenForm("PROD", "GL00.1")));
    }

    @Test
    public void keepsTheFieldsAfterARepeatedGroup() {
        // Two GR0 groups come before CITY, and CITY must still be parsed after the repeated group.
        Map fields = (Map) new LawsonXMLParser(logan.getLogger(), "<iwaylawson><productLine name=\"PROD\"><token name=\"AP10.1\"><FC/>"
            + "<GR0><PHONE/></GR0><GR0><PHONE/></GR0><CITY/></token></productLine></iwaylawson>").getForms().get("AP10.1");
        assertTrue(fields.containsKey("PHONE") && fields.containsKey("CITY"), fields.toString());
    }

    @Test
    public void refusesATruncatedRequest() {
        // A request cut off before its closing tags is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new LawsonXMLParser(logan.getLogger(),
            "<iwaylawson><productLine name=\"PROD\"><token name=\"AP10.1\"><FC>A</FC>"));
    }

    @Test
    public void nestedConditionsFollowTheirBlock() {
        // The evaluator keeps its state in a map: a condition holds when the name is defined, a
        // value is the mapped string, and set stores into the map.
        final Map define = new HashMap();
        Evaluator ev = new Evaluator() {
            public boolean getCondition(String s) { return define.containsKey(s); }
            public String getValue(String s) { return (String) define.get(s); }
            public void set(String s, String v) { define.put(s, v); }
        };
        // Trace: #define A stores "1". #ifdef B is false, so its whole block is skipped, including
        // the nested #ifdef A and both of its branches. The outer #else is taken, #ifndef B is
        // true, and "yes ${A}" becomes "yes 1".
        TemplateProcessor tp = new TemplateProcessor(new LoggerImpl(), "#define A 1\n#ifdef B\n#ifdef A\nno\n#else\nno\n#endif\n"
            + "#else\n#ifndef B\nyes ${A}\n#endif\n#endif\n", ev);
        tp.generate();
        // The only output line ends with the platform line separator.
        assertEquals("yes 1" + System.lineSeparator(), tp.getSource());
    }
}
