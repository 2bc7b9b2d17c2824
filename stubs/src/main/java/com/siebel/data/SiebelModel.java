/*
 * Stand-in for the Siebel server behind the Java Data Bean (com.siebel.data): one in-memory
 * enterprise per enterprise name of the connect string siebel://gateway/enterprise/objmgr/server,
 * kept for the life of the process.
 */
package com.siebel.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Each enterprise holds the business objects, components
 * (fields and records), business services and integration objects declared below, and answers
 * the Repository business objects from those declarations. Accounts come from the system
 * property stubs.siebel.users, "user:password[,user:password...]" (default SADMIN:SADMIN).
 */
final class SiebelModel {
    static final int ERR_LOGIN = 1;
    static final int ERR_NOT_FOUND = 2;
    static final int ERR_FIELD = 3;
    static final int ERR_NOT_ACTIVE = 4;
    static final int ERR_SEARCH_SPEC = 5;
    static final int ERR_NO_RECORD = 6;
    static final int ERR_READ_ONLY = 7;
    static final int ERR_REQUIRED = 8;
    static final int ERR_SERVICE = 9;

    static final String REPOSITORY = "Siebel Repository";

    /** Business objects: name, then its components. */
    private static final String[][] BUS_OBJECTS = {
        {"Account", "Account", "Contact", "Account/Note"},
        {"Contact", "Contact"},
    };

    /**
     * Components: name, then fields "name|type|flags"; flags R required, O read-only, H hidden,
     * I inactive, M multi-valued. Every component also has the read-only Id.
     */
    private static final String[][] BUS_COMPS = {
        {"Account", "Name|DTYPE_TEXT|R", "Location|DTYPE_TEXT|", "Street Address|DTYPE_TEXT|", "City|DTYPE_TEXT|",
            "Currency Code|DTYPE_TEXT|", "Type|DTYPE_TEXT|", "Account Status|DTYPE_TEXT|", "Main Phone Number|DTYPE_TEXT|",
            "Revenue|DTYPE_NUMBER|", "Created|DTYPE_DATETIME|O", "Integration Id|DTYPE_TEXT|H"},
        {"Contact", "First Name|DTYPE_TEXT|R", "Last Name|DTYPE_TEXT|R", "Email Address|DTYPE_TEXT|",
            "Work Phone #|DTYPE_TEXT|", "Account|DTYPE_TEXT|", "Birth Date|DTYPE_DATE|"},
        {"Account/Note", "Note|DTYPE_TEXT|R", "Note Type|DTYPE_TEXT|", "Account|DTYPE_TEXT|"},
    };

    /** Business service methods: service, method, then arguments "name|data type|storage type|direction". */
    private static final String[][] SERVICE_METHODS = {
        {"PGMAVV Calculator", "Add", "Param1|Number|Property|Input", "Param2|Number|Property|Input",
            "Result|Number|Property|Output"},
        {"PGMAVV Calculator", "Subtract", "Param1|Number|Property|Input", "Param2|Number|Property|Input",
            "Result|Number|Property|Output"},
        {"Text Utilities", "Upper Case", "Text|String|Value|Input/Output"},
    };

    private static final String[] INTEGRATION_OBJECTS = {"Sample Account", "Sample Contact"};

    /** The Repository business objects and their components, all read-only. */
    private static final String[][] REPOSITORY_OBJECTS = {
        {"Repository Business Object", "Repository Business Object", "Repository Business Object Component"},
        {"Repository Business Component", "Repository Business Component", "Repository Field"},
        {"Repository Business Service", "Repository Business Service", "Repository Business Service Method",
            "Repository Business Service Method Arg"},
        {"Repository Integration Object", "Repository Integration Object"},
    };

    private static final String[][] REPOSITORY_COMPS = {
        {"Repository Business Object", "Name", "Inactive", "Repository Name"},
        {"Repository Business Object Component", "Name", "Inactive", "Parent Id"},
        {"Repository Business Component", "Name", "Inactive", "Repository Name"},
        {"Repository Field", "Name", "Type", "Required", "Read Only", "Inactive", "Hidden", "Multi Valued", "Parent Id"},
        {"Repository Business Service", "Name", "Hidden", "Inactive", "Repository Name"},
        {"Repository Business Service Method", "Name", "Hidden", "Inactive", "Parent Id"},
        {"Repository Business Service Method Arg", "Name", "Data Type", "Storage Type", "Type", "Optional", "Hidden",
            "Inactive", "Parent Id"},
        {"Repository Integration Object", "Name", "Inactive", "Repository Name"},
    };

    private static final Map enterprises = new HashMap();

    /** The enterprise named in a connect string siebel://gateway[:port]/enterprise/objmgr/server. */
    static String enterpriseName(String conn) throws SiebelException {
        String[] parts = conn == null || !conn.startsWith("siebel://") ? new String[0] : conn.substring(9).split("/", -1);
        if (parts.length != 4 || parts[0].length() == 0 || parts[1].length() == 0 || parts[2].length() == 0
                || parts[3].length() == 0)
            throw new SiebelException(1, ERR_LOGIN, "Invalid connect string [" + conn + "]");
        return parts[1];
    }

    static void checkAccount(String user, String password) throws SiebelException {
        String[] users = System.getProperty("stubs.siebel.users", "SADMIN:SADMIN").split(",");
        for (int i = 0; i < users.length; i++)
            if (users[i].equals(user + ":" + password))
                return;
        throw new SiebelException(1, ERR_LOGIN, "Login failed for user [" + user + "]");
    }

    static synchronized Enterprise enterprise(String name) {
        Enterprise e = (Enterprise) enterprises.get(name);
        if (e == null) {
            e = new Enterprise();
            enterprises.put(name, e);
        }
        return e;
    }

    static boolean flag(String[] field, char c) {
        return field[1].indexOf(c) >= 0;
    }

    /** The argument rows of a service method, or null when the service has no such method. */
    static String[] method(String service, String method) {
        for (int i = 0; i < SERVICE_METHODS.length; i++)
            if (SERVICE_METHODS[i][0].equals(service) && (method == null || SERVICE_METHODS[i][1].equals(method)))
                return SERVICE_METHODS[i];
        return null;
    }

    /** Runs a business service method: its outputs are computed from its inputs. */
    static void invoke(String service, String method, SiebelPropertySet in, SiebelPropertySet out)
            throws SiebelException {
        if (method(service, method) == null)
            throw new SiebelException(1, ERR_SERVICE, "Method [" + method + "] is not defined for business service ["
                    + service + "]");
        if (service.equals("PGMAVV Calculator")) {
            double a = number(in, "Param1");
            double b = number(in, "Param2");
            double r = method.equals("Add") ? a + b : a - b;
            out.setProperty("Result", r == Math.floor(r) && !Double.isInfinite(r) ? Long.toString((long) r) : Double.toString(r));
        } else {
            out.setValue(in.getValue().toUpperCase());
        }
    }

    private static double number(SiebelPropertySet in, String name) throws SiebelException {
        String v = in.getProperty(name);
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            throw new SiebelException(1, ERR_SERVICE, "Argument [" + name + "] is not a number [" + v + "]");
        }
    }

    /** A search spec: an optional comparison, then a plain value (with * and ? wildcards) or a quoted one. */
    static Condition condition(String spec) throws SiebelException {
        // A Siebel server also takes search specs that join comparisons with AND or OR; this one
        // takes a single optional comparison and one value.
        String s = spec == null ? "" : spec.trim();
        String[] ops = {"<>", ">=", "<=", "=", ">", "<"};
        String op = null;
        for (int i = 0; i < ops.length && op == null; i++)
            if (s.startsWith(ops[i])) {
                op = ops[i];
                s = s.substring(op.length()).trim();
            }
        boolean quoted = s.length() > 0 && (s.charAt(0) == '"' || s.charAt(0) == '\'');
        if (quoted) {
            if (s.length() < 2 || s.charAt(s.length() - 1) != s.charAt(0))
                throw new SiebelException(1, ERR_SEARCH_SPEC, "Unterminated quote in search spec [" + spec + "]");
            s = s.substring(1, s.length() - 1);
            if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'')
                s = s.substring(1, s.length() - 1);
            s = s.replaceAll("''", "'").replaceAll("\"\"", "\"");
        } else if (s.length() == 0)
            throw new SiebelException(1, ERR_SEARCH_SPEC, "Search spec [" + spec + "] has no value");
        Condition c = new Condition();
        c.op = op == null ? "=" : op;
        c.value = s;
        if (op == null && !quoted && (s.indexOf('*') >= 0 || s.indexOf('?') >= 0)) {
            StringBuffer re = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
            }
            c.pattern = Pattern.compile(re.toString(), Pattern.DOTALL);
        }
        return c;
    }

    static final class Condition {
        String op;
        String value;
        Pattern pattern;

        boolean matches(String v) {
            if (pattern != null)
                return pattern.matcher(v).matches();
            int cmp;
            try {
                cmp = Double.compare(Double.parseDouble(v), Double.parseDouble(value));
            } catch (NumberFormatException e) {
                cmp = v.compareTo(value);
            }
            if (op.equals("="))
                return v.equals(value);
            if (op.equals("<>"))
                return !v.equals(value);
            if (op.equals(">"))
                return cmp > 0;
            if (op.equals(">="))
                return cmp >= 0;
            if (op.equals("<"))
                return cmp < 0;
            return cmp <= 0;
        }
    }

    /** A business component: its fields (name to {type, flags}) and its records. */
    static final class Comp {
        final String name;
        final Map fields = new LinkedHashMap();
        final List rows = new ArrayList();
        boolean readOnly;

        Comp(String name) {
            this.name = name;
            fields.put("Id", new String[] {"DTYPE_ID", "O"});
        }

        String[] field(String field) throws SiebelException {
            String[] f = (String[]) fields.get(field);
            if (f == null)
                throw new SiebelException(1, ERR_FIELD, "Field [" + field + "] is not defined in business component ["
                        + name + "]");
            return f;
        }
    }

    /** One enterprise: objects, components with their records, and the Repository records. */
    static final class Enterprise {
        final Map objects = new HashMap();
        final Map comps = new HashMap();
        private int lastId;

        Enterprise() {
            for (int i = 0; i < REPOSITORY_OBJECTS.length; i++)
                objects.put(REPOSITORY_OBJECTS[i][0], Arrays.asList(REPOSITORY_OBJECTS[i]).subList(1, REPOSITORY_OBJECTS[i].length));
            for (int i = 0; i < REPOSITORY_COMPS.length; i++) {
                Comp c = new Comp(REPOSITORY_COMPS[i][0]);
                c.readOnly = true;
                for (int j = 1; j < REPOSITORY_COMPS[i].length; j++)
                    c.fields.put(REPOSITORY_COMPS[i][j], new String[] {"DTYPE_TEXT", "O"});
                comps.put(c.name, c);
            }
            for (int i = 0; i < BUS_OBJECTS.length; i++) {
                String[] bo = BUS_OBJECTS[i];
                objects.put(bo[0], Arrays.asList(bo).subList(1, bo.length));
                String id = add("Repository Business Object", new String[] {"Name", bo[0], "Inactive", "N",
                    "Repository Name", REPOSITORY});
                for (int j = 1; j < bo.length; j++)
                    add("Repository Business Object Component", new String[] {"Name", bo[j], "Inactive", "N", "Parent Id", id});
            }
            for (int i = 0; i < BUS_COMPS.length; i++) {
                Comp c = new Comp(BUS_COMPS[i][0]);
                comps.put(c.name, c);
                String id = add("Repository Business Component", new String[] {"Name", c.name, "Inactive", "N",
                    "Repository Name", REPOSITORY});
                for (int j = 1; j < BUS_COMPS[i].length; j++) {
                    String[] f = BUS_COMPS[i][j].split("\\|", -1);
                    c.fields.put(f[0], new String[] {f[1], f[2]});
                    add("Repository Field", new String[] {"Name", f[0], "Type", f[1], "Required", yn(f[2], 'R'),
                        "Read Only", yn(f[2], 'O'), "Inactive", yn(f[2], 'I'), "Hidden", yn(f[2], 'H'),
                        "Multi Valued", yn(f[2], 'M'), "Parent Id", id});
                }
            }
            Map serviceIds = new HashMap();
            for (int i = 0; i < SERVICE_METHODS.length; i++) {
                String[] m = SERVICE_METHODS[i];
                String id = (String) serviceIds.get(m[0]);
                if (id == null) {
                    id = add("Repository Business Service", new String[] {"Name", m[0], "Hidden", "N", "Inactive", "N",
                        "Repository Name", REPOSITORY});
                    serviceIds.put(m[0], id);
                }
                String mid = add("Repository Business Service Method", new String[] {"Name", m[1], "Hidden", "N",
                    "Inactive", "N", "Parent Id", id});
                for (int j = 2; j < m.length; j++) {
                    String[] a = m[j].split("\\|");
                    add("Repository Business Service Method Arg", new String[] {"Name", a[0], "Data Type", a[1],
                        "Storage Type", a[2], "Type", a[3], "Optional", "N", "Hidden", "N", "Inactive", "N", "Parent Id", mid});
                }
            }
            for (int i = 0; i < INTEGRATION_OBJECTS.length; i++)
                add("Repository Integration Object", new String[] {"Name", INTEGRATION_OBJECTS[i], "Inactive", "N",
                    "Repository Name", REPOSITORY});
        }

        private static String yn(String flags, char c) {
            return flags.indexOf(c) >= 0 ? "Y" : "N";
        }

        private String add(String comp, String[] pairs) {
            Map row = new HashMap();
            for (int i = 0; i < pairs.length; i += 2)
                row.put(pairs[i], pairs[i + 1]);
            String id = newId();
            row.put("Id", id);
            ((Comp) comps.get(comp)).rows.add(row);
            return id;
        }

        private synchronized String newId() {
            return "1-" + Integer.toString(++lastId, 36).toUpperCase();
        }

        List components(String bo) throws SiebelException {
            List l = (List) objects.get(bo);
            if (l == null)
                throw new SiebelException(1, ERR_NOT_FOUND, "Business object [" + bo + "] is not defined");
            return l;
        }

        /** The records whose fields match every search spec, in the order they were written. */
        synchronized List query(Comp c, Map specs) {
            List result = new ArrayList();
            for (int i = 0; i < c.rows.size(); i++) {
                Map row = (Map) c.rows.get(i);
                boolean match = true;
                for (Iterator it = specs.entrySet().iterator(); it.hasNext() && match;) {
                    Map.Entry e = (Map.Entry) it.next();
                    String v = (String) row.get(e.getKey());
                    match = ((Condition) e.getValue()).matches(v == null ? "" : v);
                }
                if (match)
                    result.add(row);
            }
            return result;
        }

        /** Writes a new record (values is null) or changes one; required fields must keep a value. */
        synchronized Map write(Comp c, Map row, Map values) throws SiebelException {
            for (Iterator it = c.fields.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (!flag((String[]) e.getValue(), 'R'))
                    continue;
                String v = values.containsKey(e.getKey()) ? (String) values.get(e.getKey()) : row == null ? null
                        : (String) row.get(e.getKey());
                if (v == null || v.length() == 0)
                    throw new SiebelException(1, ERR_REQUIRED, "Required field [" + e.getKey() + "] of business component ["
                            + c.name + "] has no value");
            }
            if (row == null) {
                row = new HashMap();
                row.put("Id", newId());
                if (c.fields.containsKey("Created"))
                    row.put("Created", new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new java.util.Date()));
                c.rows.add(row);
            }
            row.putAll(values);
            return row;
        }

        synchronized void delete(Comp c, Map row) {
            c.rows.remove(row);
        }
    }

    private SiebelModel() {
    }
}
