// Stand-in for a Lawson server (its CGI programs over HTTP), written for this project: not the real product.
package lawson.cgi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Stand-in for a Lawson server: not the real product. It serves the CGI programs the
 * adapter calls (dme.exe, gettokens.exe, formdef.exe, ags.exe) over HTTP with Basic
 * authentication, computing every reply from a model file of users, product lines,
 * systems, tokens and form definitions (see stubs/lawson/model.txt). AGS records are
 * kept in memory per product line and token: add, change, inquire and delete by the
 * form's key fields.
 *
 * Start: java -cp target/classes lawson.cgi.LawsonServer stubs/lawson/model.txt [port] [cgiroot]
 */
public class LawsonServer implements HttpHandler {

    public static final String CGIROOT = "/ibilawson/cgi-lawson";

    private HttpServer server;
    private String cgiroot;
    private Map users = new HashMap();
    private List products = new ArrayList();   // Product
    private Map tokens = new HashMap();        // "PL/TOKEN" -> Token
    private Map records = new HashMap();       // "PL/TOKEN" -> Map key -> Map field -> value

    static class Product {
        String name;
        List systems = new ArrayList();
    }

    static class SystemCode {
        String code;
        String name;
        List tokens = new ArrayList();
    }

    static class Token {
        String name;
        String title;
        String exe;
        String system;
        List elements = new ArrayList();   // Field, Folder, Detail
        List fields = new ArrayList();     // every Field
    }

    static class Folder {
        String name;
        String parent;
        String label;
    }

    static class Detail {
        String name;
        String parent;
        int lines;
        List fields = new ArrayList();
    }

    static class Field {
        String name;
        String kind;     // fc, in, out
        int size;
        boolean key;
        boolean required;
        char edit = 'a';
        int dec;
        int occurs;      // 0: not repeated
        String parent;
        Detail detail;
        List items = new ArrayList();   // String[] {value, translation}
        String id;

        /** The names AGS uses: NAME, or NAME:1..n for repeated and detail fields. */
        String[] agsNames() {
            int n = detail != null ? detail.lines : occurs;
            if (n <= 0)
                return new String[] {name};
            String[] names = new String[n];
            for (int i = 0; i < n; i++)
                names[i] = name + ':' + (i + 1);
            return names;
        }
    }

    public LawsonServer(File model) throws IOException {
        load(model);
    }

    /** Starts serving on the port (0: any free one) under the CGI root. */
    public void start(int port, String root) throws IOException {
        cgiroot = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Syntax: LawsonServer <model file> [port] [cgiroot]");
            System.exit(1);
        }
        LawsonServer s = new LawsonServer(new File(args[0]));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? args[2] : CGIROOT);
        System.out.println("Lawson stand-in listening on http://localhost:" + s.getPort() + s.cgiroot + "/");
    }

    // ------------------------------------------------------------ model

    private void load(File file) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(file));
        Product product = null;
        SystemCode system = null;
        Token token = null;
        Detail detail = null;
        String line;
        int lineNr = 0;
        while ((line = br.readLine()) != null) {
            lineNr++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] w = line.split("\\s+");
            String rest = line.substring(w[0].length()).trim();
            if (w[0].equals("user")) {
                users.put(w[1], w[2]);
            } else if (w[0].equals("product")) {
                product = new Product();
                product.name = w[1];
                products.add(product);
            } else if (w[0].equals("system")) {
                system = new SystemCode();
                system.code = w[1];
                system.name = rest.substring(w[1].length()).trim();
                product.systems.add(system);
            } else if (w[0].equals("token")) {
                token = new Token();
                token.name = w[1];
                token.exe = w[2];
                token.title = rest.substring(rest.indexOf(w[2]) + w[2].length()).trim();
                token.system = system.code;
                system.tokens.add(token);
                tokens.put(product.name + '/' + token.name, token);
            } else if (w[0].equals("folder")) {
                Folder f = new Folder();
                f.name = w[1];
                f.parent = w[2].equals("-") ? "" : w[2];
                f.label = rest.substring(rest.indexOf(w[2], w[1].length()) + w[2].length()).trim();
                token.elements.add(f);
            } else if (w[0].equals("detail")) {
                detail = new Detail();
                detail.name = w[1];
                detail.lines = Integer.parseInt(w[2]);
                detail.parent = w.length > 3 ? w[3] : "";
                token.elements.add(detail);
            } else if (w[0].equals("enddetail")) {
                detail = null;
            } else if (w[0].equals("field")) {
                Field f = new Field();
                f.name = w[1];
                f.kind = w[2];
                f.size = Integer.parseInt(w[3]);
                for (int i = 4; i < w.length; i++) {
                    String a = w[i];
                    String v = a.indexOf('=') > 0 ? a.substring(a.indexOf('=') + 1) : "";
                    if (a.equals("key")) f.key = true;
                    else if (a.equals("required")) f.required = true;
                    else if (a.startsWith("edit=")) f.edit = v.charAt(0);
                    else if (a.startsWith("dec=")) f.dec = Integer.parseInt(v);
                    else if (a.startsWith("occurs=")) f.occurs = Integer.parseInt(v);
                    else if (a.startsWith("parent=")) f.parent = v;
                    else if (a.startsWith("items=")) {
                        String[] items = v.split(";");
                        for (int j = 0; j < items.length; j++) {
                            int c = items[j].indexOf(':');
                            f.items.add(new String[] {items[j].substring(0, c), items[j].substring(c + 1).replace('_', ' ')});
                        }
                    } else throw new IOException("Model line " + lineNr + ": unknown attribute " + a);
                }
                f.id = "_f" + (token.fields.size() + 1);
                token.fields.add(f);
                if (detail != null) {
                    f.detail = detail;
                    detail.fields.add(f);
                } else {
                    token.elements.add(f);
                }
            } else {
                throw new IOException("Model line " + lineNr + ": unknown entry " + w[0]);
            }
        }
        br.close();
    }

    // ------------------------------------------------------------ HTTP

    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Lawson\"");
                reply(ex, 401, "Authorization required\n");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = readBody(ex.getRequestBody());
            StringBuffer out = new StringBuffer();
            if (path.equals("/") || path.equals(cgiroot) || path.equals(cgiroot + "/")) {
                out.append("Lawson stand-in\n");
            } else if (path.equals(cgiroot + "/dme.exe")) {
                dme(params(body.length() > 0 ? body : query), out);
            } else if (path.equals(cgiroot + "/gettokens.exe")) {
                gettokens(query != null ? query : body, out);
            } else if (path.equals(cgiroot + "/formdef.exe")) {
                formdef(params(body.length() > 0 ? body : query), out);
            } else if (path.equals(cgiroot + "/ags.exe")) {
                ags(params(body.length() > 0 ? body : query), out);
            } else {
                reply(ex, 404, "Not found: " + path + "\n");
                return;
            }
            reply(ex, 200, out.toString());
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e) + "\n");
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic "))
            return false;
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()));
        int c = pair.indexOf(':');
        if (c < 0)
            return false;
        String password = (String) users.get(pair.substring(0, c));
        return password != null && password.equals(pair.substring(c + 1));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** Form parameters in order; names are kept as sent, values are URL-decoded. */
    private static Map params(String s) throws IOException {
        Map map = new LinkedHashMap();
        if (s == null)
            return map;
        StringTokenizer st = new StringTokenizer(s, "&");
        while (st.hasMoreTokens()) {
            String p = st.nextToken();
            int eq = p.indexOf('=');
            if (eq < 0)
                map.put(p, "");
            else
                map.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String param(Map params, String name) {
        Iterator i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            if (((String) e.getKey()).equalsIgnoreCase(name))
                return (String) e.getValue();
        }
        return null;
    }

    private Product product(String name) {
        for (int i = 0; i < products.size(); i++) {
            Product p = (Product) products.get(i);
            if (p.name.equalsIgnoreCase(name))
                return p;
        }
        return null;
    }

    // ------------------------------------------------------------ dme.exe

    /**
     * Queries the two files of product line "gen": prodline (productline) and system
     * (productline key; systemcode, sysname). OUT=text gives C<n>=<value> lines, OUT=csv
     * quoted comma-separated lines (the client asks for no header).
     */
    private void dme(Map params, StringBuffer out) {
        String file = param(params, "file");
        String[] fields = String.valueOf(param(params, "field")).split(";");
        String max = param(params, "max");
        int limit = max != null ? Integer.parseInt(max) : Integer.MAX_VALUE;
        List rows = new ArrayList();   // Map column -> value
        if ("prodline".equalsIgnoreCase(file)) {
            for (int i = 0; i < products.size(); i++) {
                Map row = new HashMap();
                row.put("productline", ((Product) products.get(i)).name);
                rows.add(row);
            }
        } else if ("system".equalsIgnoreCase(file)) {
            String key = param(params, "key");
            for (int i = 0; i < products.size(); i++) {
                Product p = (Product) products.get(i);
                if (key != null && !p.name.equalsIgnoreCase(key))
                    continue;
                for (int j = 0; j < p.systems.size(); j++) {
                    SystemCode s = (SystemCode) p.systems.get(j);
                    Map row = new HashMap();
                    row.put("productline", p.name);
                    row.put("systemcode", s.code);
                    row.put("sysname", s.name);
                    rows.add(row);
                }
            }
        } else {
            out.append("Error: file '").append(file).append("' not found\n");
            return;
        }
        boolean csv = "csv".equalsIgnoreCase(param(params, "out"));
        for (int i = 0; i < rows.size() && i < limit; i++) {
            Map row = (Map) rows.get(i);
            for (int j = 0; j < fields.length; j++) {
                Object v = row.get(fields[j].toLowerCase());
                if (csv)
                    out.append(j > 0 ? "," : "").append('"').append(v == null ? "" : v).append('"');
                else
                    out.append("C").append(i + 1).append('=').append(v == null ? "" : v).append('\n');
            }
            if (csv)
                out.append('\n');
        }
    }

    // ------------------------------------------------------------ gettokens.exe

    /** Query "PL&SYS&out=text[&all]": one "O <token> <title>" line per token of the system. */
    private void gettokens(String query, StringBuffer out) {
        String[] parts = String.valueOf(query).split("&");
        Product p = product(parts[0]);
        if (p == null || parts.length < 2) {
            out.append("Error: product line '").append(parts[0]).append("' not found\n");
            return;
        }
        for (int i = 0; i < p.systems.size(); i++) {
            SystemCode s = (SystemCode) p.systems.get(i);
            if (!s.code.equalsIgnoreCase(parts[1]))
                continue;
            for (int j = 0; j < s.tokens.size(); j++) {
                Token t = (Token) s.tokens.get(j);
                out.append("O ").append(t.name).append(' ').append(t.title).append('\n');
            }
        }
    }

    // ------------------------------------------------------------ formdef.exe

    /** The form definition lines of _PDL/_TKN; a single error line for an unknown token. */
    private void formdef(Map params, StringBuffer out) {
        String pl = param(params, "_PDL");
        String tkn = param(params, "_TKN");
        Token t = (Token) tokens.get(String.valueOf(pl).toUpperCase() + '/' + tkn);
        if (t == null) {
            out.append("\"").append(tkn).append("\",\"Token not found\"\n");
            return;
        }
        out.append("2,").append(t.name).append(",\"").append(t.title).append("\",W,s=")
            .append(t.system).append(",exe=").append(t.exe).append('\n');
        int row = 1;
        for (int i = 0; i < t.elements.size(); i++) {
            Object e = t.elements.get(i);
            if (e instanceof Folder) {
                Folder f = (Folder) e;
                out.append("4,").append(f.name).append(",\"").append(f.label).append("\",")
                    .append(f.parent).append(',').append(f.name).append(",\n");
            } else if (e instanceof Detail) {
                Detail d = (Detail) e;
                out.append("b,").append(d.name).append(",parent=").append(d.parent)
                    .append(",lines=").append(d.lines).append('\n');
                for (int j = 0; j < d.fields.size(); j++)
                    fieldLine((Field) d.fields.get(j), row++, -1, out);
                out.append("c,").append(d.name).append('\n');
            } else {
                Field f = (Field) e;
                if (f.occurs <= 0) {
                    fieldLine(f, row++, -1, out);
                    continue;
                }
                // consecutive repeated fields form one group, written row by row
                int end = i;
                while (end + 1 < t.elements.size() && t.elements.get(end + 1) instanceof Field
                    && ((Field) t.elements.get(end + 1)).occurs == f.occurs)
                    end++;
                for (int o = 0; o < f.occurs; o++) {
                    for (int j = i; j <= end; j++)
                        fieldLine((Field) t.elements.get(j), row, o, out);
                    row++;
                }
                i = end;
            }
        }
    }

    private static void fieldLine(Field f, int row, int occurrence, StringBuffer out) {
        char type = f.kind.equals("fc") ? '1' : f.kind.equals("out") ? '7' : f.items.isEmpty() ? '6' : '9';
        out.append("1,").append(f.id).append(',').append(type).append(',').append(f.size)
            .append(",N=").append(f.name).append(",Y=").append(row).append(",X=").append(2)
            .append(",e=").append(f.edit);
        if (f.dec > 0)
            out.append(",d=").append(f.dec);
        if (f.key)
            out.append(",j=1");
        if (f.required)
            out.append(",q=1");
        if (f.parent != null)
            out.append(",P=").append(f.parent);
        if (occurrence >= 0)
            out.append(",O=").append(occurrence);
        out.append('\n');
        for (int i = 0; i < f.items.size(); i++) {
            String[] item = (String[]) f.items.get(i);
            out.append("a,").append(f.id).append(",\"").append(item[0]).append("\",\"")
                .append(item[1]).append("\"\n");
        }
    }

    // ------------------------------------------------------------ ags.exe

    /**
     * One transaction on a form: the function code is the FC field (A add, C change,
     * I inquire, D delete), else _EVT (ADD or CHG). The reply has a "v,NAME,"value""
     * line for every field of the record and one "e,FIELD,STATUS,"text"" message line;
     * status 000 is success.
     */
    private synchronized void ags(Map params, StringBuffer out) {
        String pl = String.valueOf(param(params, "_PDL")).toUpperCase();
        String tkn = param(params, "_TKN");
        Token t = (Token) tokens.get(pl + '/' + tkn);
        if (t == null) {
            message(out, "", "100", "Token " + tkn + " not found");
            return;
        }
        Map fields = new HashMap();   // AGS name -> Field
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = (Field) t.fields.get(i);
            String[] names = f.agsNames();
            for (int j = 0; j < names.length; j++)
                fields.put(names[j], f);
        }
        Map values = new LinkedHashMap();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey();
            if (name.startsWith("_"))
                continue;
            Field f = (Field) fields.get(name);
            String value = (String) e.getValue();
            if (f == null) {
                message(out, name, "101", "Field " + name + " is not on form " + tkn);
                return;
            }
            String error = check(f, value);
            if (error != null) {
                message(out, name, "102", error);
                return;
            }
            values.put(name, value);
        }
        String fc = (String) values.get("FC");
        if (fc == null)
            fc = "ADD".equalsIgnoreCase(param(params, "_EVT")) ? "A" : "C";
        StringBuffer key = new StringBuffer();
        String firstKey = "";
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = (Field) t.fields.get(i);
            if (!f.key)
                continue;
            String v = (String) values.get(f.name);
            if (firstKey.length() == 0)
                firstKey = f.name;
            if (v == null || v.length() == 0) {
                message(out, f.name, "103", "Key field " + f.name + " is required");
                return;
            }
            key.append(v).append('\u0000');
        }
        Map store = (Map) records.get(pl + '/' + t.name);
        if (store == null) {
            store = new HashMap();
            records.put(pl + '/' + t.name, store);
        }
        Map record = (Map) store.get(key.toString());
        String text;
        if (fc.equals("A")) {
            if (record != null) {
                message(out, firstKey, "110", "Record already exists");
                return;
            }
            record = new HashMap(values);
            store.put(key.toString(), record);
            text = "Add Complete";
        } else if (fc.equals("C") || fc.equals("I") || fc.equals("D")) {
            if (record == null) {
                message(out, firstKey, "111", "Record does not exist");
                return;
            }
            if (fc.equals("C")) {
                record.putAll(values);
                text = "Change Complete";
            } else if (fc.equals("I")) {
                text = "Inquiry Complete";
            } else {
                store.remove(key.toString());
                text = "Delete Complete";
            }
        } else {
            message(out, "FC", "105", "Function code " + fc + " is not valid");
            return;
        }
        record.put("FC", fc);
        for (int i = 0; i < t.fields.size(); i++) {
            String[] names = ((Field) t.fields.get(i)).agsNames();
            for (int j = 0; j < names.length; j++) {
                Object v = record.get(names[j]);
                out.append("v,").append(names[j]).append(",\"")
                    .append(v == null ? "" : ((String) v).replace('"', '\'')).append("\"\n");
            }
        }
        message(out, "", "000", text);
    }

    /** A value that the field's size, edit and items allow, else the error text. */
    private static String check(Field f, String value) {
        int size = f.size;
        if (value.length() > size)
            return "Field " + f.name + " is longer than " + size;
        if (f.edit == 'c' || f.edit == 'd' || f.edit == 'e') {
            String digits = f.edit == 'd' && value.startsWith("-") ? value.substring(1) : value;
            int point = digits.indexOf('.');
            if ((f.edit == 'e' || f.dec == 0) && point >= 0)
                return "Field " + f.name + " must be a whole number";
            if (point >= 0 && digits.length() - point - 1 > f.dec)
                return "Field " + f.name + " has more than " + f.dec + " decimals";
            String s = point >= 0 ? digits.substring(0, point) + digits.substring(point + 1) : digits;
            for (int i = 0; i < s.length(); i++)
                if (!Character.isDigit(s.charAt(i)))
                    return "Field " + f.name + " must be numeric";
        }
        if (!f.items.isEmpty()) {
            for (int i = 0; i < f.items.size(); i++)
                if (((String[]) f.items.get(i))[0].equals(value))
                    return null;
            return "Field " + f.name + " has no value " + value;
        }
        return null;
    }

    private static void message(StringBuffer out, String field, String status, String text) {
        out.append("e,").append(field).append(',').append(status).append(",\"")
            .append(text.replace('"', '\'')).append("\"\n");
    }
}
