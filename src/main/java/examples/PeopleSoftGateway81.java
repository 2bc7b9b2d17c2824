package examples;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;
import java.util.zip.Deflater;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import psft.pt8.gateway.BufferedPostData;
import psft.pt8.gateway.IPSPublicationHandler;
import psft.pt8.gateway.PSHtmlUtils;
import psft.pt8.gateway.PublicationMessage;
import psft.pt8.tcphandler.TCPIPHandler81;

/**
 * Plays the PeopleSoft 8.1 Application Messaging gateway for the handler TCPIPHandler81: loads it
 * with its node file, then hands it one publication for a node, or renders one of its admin pages.
 *
 * Usage: PeopleSoftGateway81 <node file> <node> <message.xml>
 *        PeopleSoftGateway81 <node file> admin [<posted form>]
 * The node file has a line a node: NODE,host,port,trace folder,Y|N (with header),Y|N (decoded).
 * A form such as fhaction=Add&save=Yes&node=N2&hostname=localhost&port=7482&trace=/tmp adds a node.
 */
public class PeopleSoftGateway81 {

	public static void main(String[] args) throws Exception {
		TCPIPHandler81 handler = load(args[0]);
		// "admin" selects an admin page, with empty post data when no form is given; any other
		// value is a node name, followed by the message file.
		if (args[1].equals("admin"))
			System.out.println(admin(handler, args.length > 2 ? args[2] : ""));
		else
			System.out.println(publish(handler, args[1], new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8")));
	}

	/** The handler on the node file, loaded as the gateway servlet loads it. */
	public static TCPIPHandler81 load(String nodeFile) {
		TCPIPHandler81 handler = new TCPIPHandler81();
		handler.initialize((ServletConfig) servlet(ServletConfig.class, nodeFile));
		handler.loadHandler();
		return handler;
	}

	/**
	 * Publishes the application message to the node, deflated and base64 encoded in the
	 * publication as the application server sends it; returns the handler's reply.
	 */
	public static String publish(TCPIPHandler81 handler, String node, String xml) throws Exception {
		byte[] raw = xml.getBytes("UTF-8");
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		// Deflate output can be larger than its input for incompressible data; the 64 spare bytes
		// leave room for that. length is the count actually written.
		byte[] deflated = new byte[raw.length + 64];
		int length = deflater.deflate(deflated);
		String data = Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(deflated, length));
		// encodedlength holds the base64 length followed by the deflated length in parentheses;
		// length is the UTF-8 byte count. A 1000-byte message deflated to 300 bytes gives
		// encodedlength="400(300)" length="1000".
		String publication = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><publication>"
			+ "<publishingnode>PSFT_HR</publishingnode><channel>CUSTOMER_CHNL</channel>"
			+ "<publicationid>" + System.currentTimeMillis() + "</publicationid><publishtimestamp>" + new Date()
			+ "</publishtimestamp><data encoding=\"base64(deflate)\" encodedlength=\"" + data.length() + "(" + length
			+ ")\" length=\"" + raw.length + "\">" + data + "</data></publication>";
		IPSPublicationHandler publisher = handler.getPublicationHandler(node);
		// A node missing from the node file gives no publication handler.
		if (publisher == null)
			throw new IllegalArgumentException("No node " + node + " in the node file");
		return publisher.invokeHandler(new PublicationMessage(publication), null);
	}

	/** The admin page the handler renders for the posted form, as HTML. */
	public static String admin(TCPIPHandler81 handler, String form) throws Exception {
		Document page = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		handler.setHtmlUtils(new PSHtmlUtils(page, (HttpServletRequest) servlet(HttpServletRequest.class, null)));
		handler.setBufferedPostData(new BufferedPostData(form));
		handler.renderHtml(page, false);
		StringWriter html = new StringWriter();
		// The default transformer copies the DOM unchanged into text.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(page), new StreamResult(html));
		return html.toString();
	}

	/** The servlet's configuration (init parameter tcpip81config) or the admin request (servlet path). */
	private static Object servlet(Class type, final String nodeFile) {
		// One proxy type serves both roles. Only getInitParameter and getServletPath give values;
		// every other method returns null.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) {
				if (m.getName().equals("getInitParameter"))
					return "tcpip81config".equals(a[0]) ? nodeFile : null;
				return m.getName().equals("getServletPath") ? "/PSIGW/Gateway81" : null;
			}
		});
	}
}
