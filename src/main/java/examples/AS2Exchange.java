/*
 * Builds an EDI message, requests compression, signing and encryption of it with one keystore
 * entry playing both partners, and writes the result to bytes. Those bytes are fed back through
 * the reading helper to recover the payload and its MIC. The MIC goes into a receipt composed with
 * the same entry. The receipt is posted over HTTP to a loopback listener, which counts the body
 * bytes, prints the AS2 headers and answers 200.
 */
package examples;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.melnero.mime.ASxReceiptComposer;
import com.melnero.mime.SMIMEHelper;
import com.melnero.mime.SMIMEReadHelper;
import com.melnero.security.DigestAlgorithm;
import com.melnero.security.EncryptionAlgorithm;
import com.melnero.security.KeyStoreUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

/**
 * An EDI payload compressed, signed and encrypted, then read back (decrypted, verified,
 * decompressed) with its MIC, and a signed AS2 receipt posted to a local listener that plays the
 * partner's AS2 server:
 * java examples.AS2Exchange keystore storetype password alias payload-file
 */
public class AS2Exchange {
	public static void main(String[] args) throws Exception {
		// args[2] is the keystore password here, and it is passed again to each helper's init and
		// to the receipt composer.
		KeyStore ks = KeyStoreUtil.getKeyStore(args[0], args[1], args[2]);
		String alias = args[3];
		LoggerImpl log = new LoggerImpl();
		log.setLevel(LoggerImpl.INT_WARN);

		// A message without a mail session is enough, because it is only written to a stream and
		// never sent by mail.
		MimeMessage payload = new MimeMessage((Session) null);
		payload.setContent(Files.readAllBytes(Paths.get(args[4])), "application/EDIFACT");
		payload.setHeader("Content-Transfer-Encoding", "binary");
		// saveChanges updates the message headers, such as Content-Type, from the content just
		// set, before the helper reads the message.
		payload.saveChanges();
		SMIMEHelper sender = new SMIMEHelper();
		// The same alias fills both alias slots, and the same keystore is given to the receiver
		// below, so one entry acts as sender and as recipient.
		sender.init(ks, alias, alias, args[2]);
		Message out = sender.buildSMIMEMessage(payload, SMIMEHelper.COMPRESS | SMIMEHelper.SIGN | SMIMEHelper.ENCRYPT,
				DigestAlgorithm.SHA1, EncryptionAlgorithm.DES_EDE3, true);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// The receiver parses exactly these serialized bytes, as they would arrive over the wire.
		out.writeTo(wire);
		System.out.println("sent " + wire.size() + " bytes, " + out.getContentType());

		SMIMEReadHelper receiver = new SMIMEReadHelper(log, System.getProperty("java.io.tmpdir"));
		receiver.init(ks, args[2], alias, alias, args[2]);
		MimeBodyPart in = receiver.process(new MimeBodyPart(new ByteArrayInputStream(wire.toByteArray())));
		// The cast assumes the processed part's content is a byte array; ISO-8859-1 maps each byte
		// to one char, so any payload prints without decoding errors.
		System.out.println("received " + in.getContentType() + ": " + new String((byte[]) in.getContent(), "ISO-8859-1"));
		System.out.println("MIC " + receiver.getMIC());

		// Port 0 lets the system choose a free port, which is read back through
		// getAddress().getPort() when the receipt is posted.
		HttpServer partner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		partner.createContext("/as2", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					InputStream body = exchange.getRequestBody();
					int n = 0;
					// The request body is drained and counted before the response headers are
					// sent.
					while (body.read() != -1)
						n++;
					System.out.println("partner got a receipt: AS2-From " + exchange.getRequestHeaders().getFirst("AS2-From")
							+ ", AS2-To " + exchange.getRequestHeaders().getFirst("AS2-To") + ", "
							+ exchange.getRequestHeaders().getFirst("Content-Type") + ", " + n + " bytes");
					// A length of -1 sends 200 with no response body.
					exchange.sendResponseHeaders(200, -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closing outside the try releases the exchange even when reading or responding
				// fails.
				exchange.close();
			}
		});
		partner.start();
		// The MIC computed while reading the message is passed in, so the receipt reports the
		// digest of what was received.
		ASxReceiptComposer receipt = ASxReceiptComposer.createAS2RC("US", "PARTNER", receiver.getMIC(),
				"orders@us.example", "<" + System.currentTimeMillis() + "@partner.example>", null, null, true,
				DigestAlgorithm.SHA1, "orders", null, ks, alias, alias, args[2]);
		receipt.setLogger(log);
		receipt.postHTTP(InetAddress.getLoopbackAddress().getHostAddress(), partner.getAddress().getPort(), "/as2", null);
		// stop(0) closes the listener at once, without a grace period for open exchanges.
		partner.stop(0);
	}
}
