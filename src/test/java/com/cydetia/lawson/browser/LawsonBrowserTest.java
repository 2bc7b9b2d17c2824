/*
 * One test checks DecimalNumberField on its own. The other starts a virtual X display, runs
 * BrowserDriver in a child JVM with DISPLAY set to it, and checks both the lines the driver
 * printed and the XSD, XML and exit source files written into the temporary folder. That test is
 * skipped when /usr/bin/Xvfb is not executable.
 */
package com.cydetia.lawson.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cydetia.lawson.LawsonRun;
import com.cydetia.lawson.browser.forms.DecimalNumberField;

import lawson.cgi.LawsonServer;

/**
 * P2: "IBILawson -brw" opens the form browser on an Xvfb display; BrowserDriver works its tree,
 * properties, Data tab and pop-up menus.
 */
public class LawsonBrowserTest {

    @Test
    public void aDecimalFieldCanBeClearedAndTypedOver() {
        DecimalNumberField f = new DecimalNumberField(15, 10, 2);
        // Text 12.50 is replaced by 7; clearing then leaves empty text, not a zero.
        f.setText("12.50");
        f.setText("7");
        assertEquals("7", f.getText());
        f.setText("");
        assertEquals("", f.getText());
    }

    @Test
    public void browsesAFormAndWritesItsFiles(@TempDir Path dir) throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "Xvfb is not installed");
        // -displayfd 1 makes Xvfb write the display number it chose to its standard output, which
        // is read below.
        Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
        LawsonServer server = LawsonRun.server();
        try {
            // readLine blocks until Xvfb reports the display number.
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            LawsonRun.properties(dir.toFile(), server.getPort(), "lawson1");
            Map env = new HashMap();
            env.put("DISPLAY", ":" + display.trim());
            // The driver's first window shows PROD:AP20.1; its second window, on PROD:AP10.1,
            // writes AP10.1.xsd.
            LawsonRun r = LawsonRun.run(dir.toFile(), env, BrowserDriver.class.getName(), "-brw", "PROD:AP20.1");
            String out = r.output;
            assertEquals(0, r.exitCode, out);
            assertTrue(out.contains("root: AP20.1 - Invoice"), out);
            assertTrue(out.contains("form: Name=AP20.1 Title=Invoice Product Line=PROD System=AP Type=ONLINE"), out);
            assertTrue(out.contains("group: Name=DT0 Occurs=3"), out);
            assertTrue(out.contains("data INVOICE[0]: INV9") && out.contains("data LINE-DESC[2]: Nuts"), out);
            assertTrue(out.contains("menu: Generate Exit\n") && out.contains("done"), out);

            String xsd = Files.readString(dir.resolve("AP20.1.xsd"));
            assertTrue(xsd.contains("<xsd:element name=\"INV-DATE\"") && !xsd.contains("INV-AMT") && !xsd.contains("DT0"), xsd);
            // Whitespace is removed so that only the element order is compared.
            String xml = Files.readString(dir.resolve("AP20.1.xml")).replaceAll("\\s+", "");
            assertTrue(xml.contains("<COMPANY>7</COMPANY>") && xml.contains("<INVOICE>INV9</INVOICE><INV-DATE/><DT0><LINE-DESC>Bolts</LINE-DESC>"
                + "<LINE-AMT/></DT0><DT0><LINE-DESC>Nuts</LINE-DESC><LINE-AMT/></DT0><DT0><LINE-DESC/><LINE-AMT/></DT0>"), xml);
            assertFalse(xml.contains("INV-AMT"), xml);
            String ws = Files.readString(dir.resolve("AP20EWS"));
            assertTrue(ws.contains("\"INV-DATE,_f4,A8,$\".") && !ws.contains("INV-AMT"), ws);
            assertTrue(Files.readString(dir.resolve("AP20MPD")).contains("PERFORM AP201MWS-SEG1-BUFFER-RTN"));
            xsd = Files.readString(dir.resolve("AP10.1.xsd"));
            assertTrue(xsd.contains("\"CITY\"") && !xsd.contains("VENDOR-NAME"), xsd);
        } finally {
            server.stop();
            xvfb.destroy();
            xvfb.waitFor();
        }
    }
}
