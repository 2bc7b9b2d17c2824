/*
 * Stand-in for a JD Edwards enterprise server's XML interface (no such server can run here).
 */
package stubs.jde;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * It answers the jdeRequest documents that the stand-in XMLRequest sends (a 4-byte
 * length, then UTF-8): a callmethod request runs a business function of a small table,
 * whose outputs are computed from the inputs; a trans request (transactionInfo) reads the
 * transaction records loaded at start from a file and kept in memory.
 * Start: java stubs.jde.JdeServer port [records.xml] (port 0 takes a free port).
 */
public class JdeServer implements Runnable {

	private static final String[] KEY = {"EdiUserId", "EdiBatchNumber", "EdiTransactNumber"};

	private final ServerSocket socket;
	/** type and key values (see recordKey) to the transaction element of the records file */
	private final Map records = new HashMap();

	public JdeServer(int port, File recordsFile) throws Exception {
		if (recordsFile != null) {
			NodeList l = parse(new InputSource(recordsFile.toURI().toString()))
				.getDocumentElement().getElementsByTagName("transaction");
			for (int i = 0; i < l.getLength(); i++) {
				Element t = (Element) l.item(i);
				records.put(recordKey(t), t);
			}
		}
		socket = new ServerSocket(port);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "JdeServer");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}).start();
			} catch (IOException e) {
			}
		}
	}

	private final void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			b = answer(new String(b, "UTF-8")).getBytes("UTF-8");
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(b.length);
			out.write(b);
			out.flush();
		} catch (Exception e) {
			System.err.println("JdeServer: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The jdeResponse document for a jdeRequest document. */
	public String answer(String request) throws Exception {
		Element req = parse(new InputSource(new StringReader(request))).getDocumentElement();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element resp = doc.createElement("jdeResponse");
		doc.appendChild(resp);
		NamedNodeMap attrs = req.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			if (!"pwd".equals(attrs.item(i).getNodeName()) && !"sessionidle".equals(attrs.item(i).getNodeName()))
				resp.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		if ("callmethod".equals(req.getAttribute("type"))) {
			List l = children(req, "callMethod");
			for (int i = 0; i < l.size(); i++)
				resp.appendChild(callMethod(doc, (Element) l.get(i)));
		} else if ("trans".equals(req.getAttribute("type"))) {
			List l = children(req, "transaction");
			for (int i = 0; i < l.size(); i++)
				resp.appendChild(transaction(doc, (Element) l.get(i)));
		} else {
			resp.appendChild(errors(doc, "1", "unknown request type '" + req.getAttribute("type") + "'"));
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	private final Element callMethod(Document doc, Element call) {
		String name = call.getAttribute("name");
		Element out = doc.createElement("callMethod");
		out.setAttribute("name", name);
		Element params = doc.createElement("params");
		out.appendChild(params);
		Map values = new HashMap();
		List l = children(call, "params");
		l = l.isEmpty() ? l : children((Element) l.get(0), "param");
		for (int i = 0; i < l.size(); i++) {
			Element p = (Element) l.get(i);
			values.put(p.getAttribute("name"), p.getTextContent().trim());
		}
		Element rc = doc.createElement("returnCode");
		out.appendChild(rc);
		try {
			run(name, values);
			rc.setAttribute("code", "0");
		} catch (Exception e) {
			rc.setAttribute("code", "2");
			out.appendChild(errors(doc, "2", e.getMessage()));
		}
		String[] names = (String[]) values.keySet().toArray(new String[0]);
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			Element p = doc.createElement("param");
			p.setAttribute("name", names[i]);
			p.setTextContent((String) values.get(names[i]));
			params.appendChild(p);
		}
		return out;
	}

	/**
	 * The business functions: each reads its inputs from values and puts its outputs there.
	 */
	private static void run(String name, Map values) throws Exception {
		// Only these two business functions exist, computed here from the inputs, unlike a real
		// enterprise server, which runs the functions of its installed library; any other name
		// ends with return code 2 and an error element.
		if ("CalculateExtendedPrice".equals(name)) {
			BigDecimal qty = number(values, "Quantity");
			BigDecimal price = number(values, "UnitPrice");
			BigDecimal discount = values.get("DiscountPercent") == null ? new BigDecimal(0) : number(values, "DiscountPercent");
			BigDecimal amount = qty.multiply(price).multiply(new BigDecimal(100).subtract(discount))
				.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
			values.put("ExtendedPrice", amount.toString());
		} else if ("GetJulianDate".equals(name)) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			f.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(String.valueOf(values.get("Date"))));
			values.put("JulianDate", String.valueOf((c.get(Calendar.YEAR) - 1900) * 1000 + c.get(Calendar.DAY_OF_YEAR)));
		} else {
			throw new IllegalArgumentException("business function " + name + " not found");
		}
	}

	private static BigDecimal number(Map values, String name) {
		try {
			return new BigDecimal(String.valueOf(values.get(name)));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("parameter " + name + " is not a number: " + values.get(name));
		}
	}

	private final Element transaction(Document doc, Element trans) {
		Element out = doc.createElement("transaction");
		out.setAttribute("action", trans.getAttribute("action"));
		out.setAttribute("type", trans.getAttribute("type"));
		Element rc = doc.createElement("returnCode");
		out.appendChild(rc);
		// Only a transactionInfo action is answered, and only from the records loaded from the
		// file at start, not from a database as a real enterprise server would; other actions and
		// unknown keys give code false with no tables.
		Element record = "transactionInfo".equals(trans.getAttribute("action"))
			? (Element) records.get(recordKey(trans)) : null;
		rc.setAttribute("code", String.valueOf(record != null));
		NodeList keys = trans.getElementsByTagName("key");
		if (keys.getLength() > 0)
			out.appendChild(doc.importNode(keys.item(0), true));
		if (record != null) {
			NodeList tables = record.getElementsByTagName("table");
			for (int i = 0; i < tables.getLength(); i++)
				out.appendChild(doc.importNode(tables.item(i), true));
		}
		return out;
	}

	/** type|EdiUserId|EdiBatchNumber|EdiTransactNumber of a transaction element */
	private static String recordKey(Element trans) {
		StringBuffer sb = new StringBuffer(trans.getAttribute("type"));
		Map key = new HashMap();
		NodeList keys = trans.getElementsByTagName("key");
		NodeList l = keys.getLength() > 0 ? ((Element) keys.item(0)).getElementsByTagName("column") : null;
		for (int i = 0; l != null && i < l.getLength(); i++) {
			Element c = (Element) l.item(i);
			key.put(c.getAttribute("name"), c.getTextContent().trim());
		}
		for (int i = 0; i < KEY.length; i++)
			sb.append('|').append(key.get(KEY[i]));
		return sb.toString();
	}

	private static Element errors(Document doc, String code, String text) {
		Element errors = doc.createElement("errors");
		Element error = doc.createElement("error");
		error.setAttribute("code", code);
		error.setTextContent(text);
		errors.appendChild(error);
		return errors;
	}

	private static List children(Element e, String name) {
		List l = new ArrayList();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (name.equals(n.getNodeName()))
				l.add(n);
		return l;
	}

	private static Document parse(InputSource in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	public static void main(String[] args) throws Exception {
		JdeServer server = new JdeServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("JD Edwards stand-in server on port " + server.getPort());
		server.run();
	}
}
