/*
 * Stand-in for the Windows SOAP bridge (urn:iWaySiebel6Service) that the Siebel 6 library's SOAP
 * transport (com.cydetia.adapter.siebel6.*SOAP) calls: an HTTP endpoint on this machine that
 * reads each SOAP envelope with Apache SOAP, runs the call on the in-memory Siebel stand-in
 * (com.siebel.data) and answers with an errorcode element and the call's result element.
 */
package stubs.siebel6;

import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.soap.Envelope;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Objects (application, business objects and components, services, property sets) are known to
 * the client by the GUIDs this bridge hands out.
 *
 * Run: java stubs.siebel6.Siebel6Bridge port siebel://gateway/enterprise/objmgr/server
 */
public class Siebel6Bridge implements HttpHandler {
    private static final String URN = "urn:iWaySiebel6Service";
    /** The error code S6Exception reports as a failed logon. */
    private static final int LOGON_FAILED = 0x101A;
    private static final int FAILED = 1;

    private HttpServer server;
    private String connect;
    private Map objects = new HashMap();
    private int lastGuid;

    /** Serves on the given port of the loopback address (0 picks a free one). */
    public Siebel6Bridge(int port, String connect) throws IOException {
        this.connect = connect;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        StringBuffer reply = new StringBuffer();
        try {
            InputStream in = exchange.getRequestBody();
            Envelope envelope = Envelope.unmarshall(XMLParserUtils.getXMLDocBuilder().parse(in).getDocumentElement());
            Element call = (Element) envelope.getBody().getBodyEntries().get(0);
            Map params = new HashMap();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    params.put(name(n), n.getTextContent());
            String method = name(call);
            String[] result;
            int code = 0;
            try {
                result = call(method, params);
            } catch (SiebelException e) {
                code = method.equals("AppLogin") ? LOGON_FAILED : FAILED;
                result = null;
            }
            reply.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"")
                .append("http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><").append(method)
                .append("Response xmlns=\"").append(URN).append("\"><errorcode>").append(code).append("</errorcode>");
            if (result != null)
                reply.append('<').append(result[0]).append('>').append(escape(result[1])).append("</").append(result[0]).append('>');
            reply.append("</").append(method).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        } catch (Exception e) {
            byte[] b = ("Bad request: " + e).getBytes("UTF-8");
            exchange.sendResponseHeaders(400, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
            return;
        }
        byte[] b = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, b.length);
        OutputStream out = exchange.getResponseBody();
        out.write(b);
        out.close();
    }

    /** Runs one call; the result is {element name, value}, or null when the call has none. */
    private String[] call(String method, Map p) throws SiebelException {
        Object o = get((String) p.get("objguid"));
        if (method.endsWith("Destroy"))
            synchronized (this) {
                objects.remove(p.get("objguid"));
                return null;
            }
        if (method.equals("AppInit"))
            return guid(new SiebelDataBean());
        if (method.equals("AppLogin"))
            ((SiebelDataBean) o).login(connect, (String) p.get("username"), (String) p.get("password"));
        else if (method.equals("AppGetBusObject"))
            return guid(((SiebelDataBean) o).getBusObject((String) p.get("busobjectname")));
        else if (method.equals("AppGetService"))
            return guid(((SiebelDataBean) o).getService((String) p.get("servicename")));
        else if (method.equals("AppNewPropertySet"))
            return guid(new SiebelPropertySet());
        else if (method.equals("BoGetBusComponent"))
            return guid(((SiebelBusObject) o).getBusComp((String) p.get("buscompname")));
        else if (method.startsWith("Bc"))
            return busComp(method, (SiebelBusComp) o, p);
        else if (method.equals("SvcInvokeMethod"))
            ((SiebelService) o).invokeMethod((String) p.get("method"), (SiebelPropertySet) get((String) p.get("propin")),
                (SiebelPropertySet) get((String) p.get("propout")));
        else if (method.equals("PropGetType"))
            return new String[] {"type", ((SiebelPropertySet) o).getType()};
        else if (method.equals("PropSetType"))
            ((SiebelPropertySet) o).setType((String) p.get("type"));
        else if (method.equals("PropGetValue"))
            return new String[] {"value", ((SiebelPropertySet) o).getValue()};
        else if (method.equals("PropSetValue"))
            ((SiebelPropertySet) o).setValue((String) p.get("value"));
        else if (method.equals("PropGetProperty"))
            return new String[] {"propvalue", ((SiebelPropertySet) o).getProperty((String) p.get("propname"))};
        else if (method.equals("PropSetProperty"))
            ((SiebelPropertySet) o).setProperty((String) p.get("propname"), (String) p.get("propvalue"));
        else
            throw new SiebelException(1, FAILED, "Call [" + method + "] is not served");
        return null;
    }

    private String[] busComp(String method, SiebelBusComp bc, Map p) throws SiebelException {
        String field = (String) p.get("fieldname");
        if (method.equals("BcActivateField"))
            bc.activateField(field);
        else if (method.equals("BcClearToQuery"))
            bc.clearToQuery();
        else if (method.equals("BcSetSearchSpec"))
            bc.setSearchSpec(field, (String) p.get("searchspec"));
        else if (method.equals("BcExecuteQuery"))
            bc.executeQuery(Boolean.valueOf((String) p.get("cursormode")).booleanValue());
        else if (method.equals("BcFirstRecord"))
            return new String[] {"returnflag", String.valueOf(bc.firstRecord())};
        else if (method.equals("BcNextRecord"))
            return new String[] {"returnflag", String.valueOf(bc.nextRecord())};
        else if (method.equals("BcGetFieldValue"))
            return new String[] {"fieldvalue", bc.getFieldValue(field)};
        else if (method.equals("BcSetFieldValue"))
            bc.setFieldValue(field, (String) p.get("fieldvalue"));
        else if (method.equals("BcNewRecord"))
            bc.newRecord(!"1".equals(p.get("where")));
        else if (method.equals("BcWriteRecord"))
            bc.writeRecord();
        else if (method.equals("BcDeleteRecord"))
            bc.deleteRecord();
        else if (method.equals("BcGetMVGBusComp"))
            return guid(bc.getMVGBusComp(field));
        else
            throw new SiebelException(1, FAILED, "Call [" + method + "] is not served");
        return null;
    }

    private synchronized String[] guid(Object o) {
        String g = "G" + (++lastGuid);
        objects.put(g, o);
        return new String[] {"objguid", g};
    }

    private synchronized Object get(String guid) {
        return guid == null ? null : objects.get(guid);
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c == '<' ? "&lt;" : c == '&' ? "&amp;" : c == '>' ? "&gt;" : String.valueOf(c));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        Siebel6Bridge bridge = new Siebel6Bridge(Integer.parseInt(args[0]), args[1]);
        System.out.println("Siebel 6 SOAP bridge stand-in at http://localhost:" + bridge.getPort() + "/");
    }
}
