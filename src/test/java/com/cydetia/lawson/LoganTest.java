/*
 * Checks error paths of the ILogan client and the OutboundLawson adapter against a LawsonServer
 * shared by the class. The cases are a wrong password, a token or product line the server does not
 * know, and an AGS add repeated on the same key. Clients come from LawsonRun.logan with user
 * lawson and the password under test.
 */
package com.cydetia.lawson;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.lawson.adapter.OutboundLawson;
import com.cydetia.lawson.api.ILogan;
import com.melnero.idom.XmlDocument;

import lawson.cgi.LawsonServer;

/** Error paths of the client the adapter and IBILawson rest on. */
public class LoganTest {
    static LawsonServer server;

    @BeforeAll
    static void start() throws Exception {
        server = LawsonRun.server();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ILogan logan = LawsonRun.logan(server.getPort(), "wrong");
        // The refused login surfaces as an IOException whose message carries the HTTP status 401.
        IOException e = assertThrows(IOException.class, () -> logan.checkConnection());
        assertTrue(e.getMessage().contains("401"), e.getMessage());
        // With the refused login, getProducts returns an empty array instead of throwing.
        assertEquals(0, logan.getProducts().length);
        // The same server accepts the right password, so the refusal above comes from the password
        // alone.
        assertTrue(LawsonRun.logan(server.getPort(), "lawson1").checkConnection());

        // the adapter answers with a message, not a broken document
        OutboundLawson adapter = new OutboundLawson();
        adapter.init(new JUnitConfig("LoganTest"));
        Map params = new HashMap();
        params.put("host", "localhost");
        params.put("port", String.valueOf(server.getPort()));
        params.put("user", "lawson");
        params.put("password", "wrong");
        params.put("cgiroot", LawsonServer.CGIROOT);
        // activate takes the connection settings as a map of strings, so the port is passed as
        // text.
        adapter.activate(params);
        XmlDocument in = new XmlDocument();
        in.setRootXML("<iwaylawson><productLine name=\"PROD\"><token name=\"AP10.2\"><FC>I</FC></token></productLine></iwaylawson>");
        XmlDocument out = new XmlDocument();
        // The reply goes into out; the assertion expects the 401 text inside a text element rather
        // than an exception.
        adapter.process(in, out, null);
        String xml = out.getRootXML();
        assertTrue(xml.contains("<text>AGS call failed: Server returned HTTP response code: 401"), xml);
    }

    @Test
    public void unknownTokenGivesNoForm() {
        ILogan logan = LawsonRun.logan(server.getPort(), "lawson1");
        // An unknown token gives null, while an unknown product line gives an empty array.
        assertNull(logan.getScreenForm("PROD", "XX99.1"));
        assertEquals(0, logan.getTokens("NONE", "AP").length);
    }

    @Test
    public void agsErrorReplyNamesTheFieldAndStatus() throws Exception {
        ILogan logan = LawsonRun.logan(server.getPort(), "lawson1");
        Map fields = new HashMap();
        fields.put("FC", "A");
        fields.put("EMPLOYEE", "12");
        fields.put("LAST-NAME", "Smith");
        // The first add of employee 12 succeeds; the identical second call meets the record now
        // held by the server and gets status 110 naming EMPLOYEE. Since the server keeps records
        // for the whole class, this holds only once per server start.
        assertTrue(logan.callAGS("TEST", "HR11.1", fields).contains("<text>Add Complete</text>"));
        String xml = logan.callAGS("TEST", "HR11.1", fields);
        assertTrue(xml.contains("<field>EMPLOYEE</field>"), xml);
        assertTrue(xml.contains("<status>110</status>"), xml);
        assertTrue(xml.contains("<text>Record already exists</text>"), xml);
    }
}
