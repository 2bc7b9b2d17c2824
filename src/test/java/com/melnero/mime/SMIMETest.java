/*
 * Round-trips S/MIME messages and ASx receipts through the helpers under test. Two self-signed RSA
 * keystores are made once by running the JDK keytool into the shared temporary folder. The Partner
 * store both signs and reads, and the Stranger store signs messages the reader must refuse.
 * Messages are turned into bytes with wire and parsed back as a MimeBodyPart, so each check reads
 * the same text a peer would get. The receipt tests run a one-connection socket server on a
 * background thread through serve; it records what the client sent and answers with minimal HTTP
 * or SMTP replies.
 */
package com.melnero.mime;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.ILogger;
import com.melnero.security.DigestAlgorithm;
import com.melnero.security.EncryptionAlgorithm;
import com.melnero.security.KeyStoreUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SMIMETest {
	/**
	 * An EDIFACT interchange with one ORDERS message; the tampering test relies on the text ORDERS
	 * appearing in the signed output.
	 */
	private static final String EDI = "UNB+UNOA:1+PARTNER:ZZ+US:ZZ+240101:1200+1'UNH+1+ORDERS:D:96A:UN'UNZ+1+1'";
	/**
	 * Numeric loopback address, so the client connects to the interface that the test servers bind
	 * to.
	 */
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
	/**
	 * Logger writing into an in-memory buffer that nothing reads, keeping helper output out of the
	 * test log.
	 */
	private static final ILogger LOG = new LoggerImpl(new PrintWriter(new StringWriter()));

	/**
	 * Static, so it is shared by every test; it holds both keystores and the reader's
	 * UNTRUSTED_CERTS folder.
	 */
	@TempDir
	static File dir;
	static KeyStore ks;
	static KeyStore stranger;

	/**
	 * Generates a 2048-bit RSA key pair under alias partner with subject CN=name into name.p12,
	 * using changeit for both passwords. It runs the keytool of the JDK that runs the tests, and
	 * inheritIO sends keytool's output to the test console.
	 */
	private static KeyStore keytool(String name) throws Exception {
		File store = new File(dir, name + ".p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "partner", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name,
				"-validity", "30", "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		// waitFor returns false on time-out, and the && then skips exitValue, which would throw on
		// a process still running.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		return KeyStoreUtil.getKeyStore(store.getPath(), "PKCS12", "changeit");
	}

	/**
	 * Runs once per class. The two stores share alias and passwords and differ only in the
	 * subject, so a reader holding only Partner does not know Stranger's signer.
	 */
	@BeforeAll
	static void keystores() throws Exception {
		ks = keytool("Partner");
		stranger = keytool("Stranger");
	}

	/**
	 * The message to protect: the EDI text as raw ASCII bytes under application/EDIFACT with a
	 * binary transfer encoding header. saveChanges fills in the derived headers before the helper
	 * processes it.
	 */
	private static MimeMessage payload() throws Exception {
		MimeMessage m = new MimeMessage((Session) null);
		m.setContent(EDI.getBytes("ASCII"), "application/EDIFACT");
		m.setHeader("Content-Transfer-Encoding", "binary");
		m.saveChanges();
		return m;
	}

	/**
	 * Each call gives a fresh reader over the Partner store with its alias and password; untrusted
	 * certificates land under the temporary folder.
	 */
	private static SMIMEReadHelper reader() throws Exception {
		SMIMEReadHelper r = new SMIMEReadHelper(LOG, dir.getPath());
		r.init(ks, "changeit", "partner", "partner", "changeit");
		return r;
	}

	/**
	 * Writes a part or message, headers included, as it would be sent; tests parse these bytes
	 * back instead of passing the object on.
	 */
	private static byte[] wire(javax.mail.Part m) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeTo(out);
		return out.toByteArray();
	}

	/**
	 * Applies compression, signing and encryption with SHA-1 and triple DES; the outer type must
	 * be application/pkcs7-mime. The reader must undo every layer to return the original bytes,
	 * and the MIC it records must equal one computed afresh from the returned part.
	 */
	@Test
	void compressedSignedEncryptedMessageReadsBackWithItsMic() throws Exception {
		SMIMEHelper helper = new SMIMEHelper();
		helper.init(ks, "partner", "partner", "changeit");
		Message out = helper.buildSMIMEMessage(payload(), SMIMEHelper.COMPRESS | SMIMEHelper.SIGN | SMIMEHelper.ENCRYPT,
				DigestAlgorithm.SHA1, EncryptionAlgorithm.DES_EDE3, true);
		assertTrue(out.getContentType().startsWith("application/pkcs7-mime"), out.getContentType());

		SMIMEReadHelper reader = reader();
		MimeBodyPart part = reader.process(new MimeBodyPart(new ByteArrayInputStream(wire(out))));
		assertEquals(EDI, new String((byte[]) part.getContent(), "ASCII"));
		assertEquals(new SMIMEHelper().generateMICHeader(part, DigestAlgorithm.SHA1), reader.getMIC());
	}

	/**
	 * Signs without encrypting, so the EDI text stays readable. ISO-8859-1 maps each byte to one
	 * char and back, so the change from ORDERS to ORDERZ alters one byte and nothing else, and the
	 * check must fail with INTEGRITY_CHECK_FAILED.
	 */
	@Test
	void tamperedSignedMessageFailsTheIntegrityCheck() throws Exception {
		SMIMEHelper helper = new SMIMEHelper();
		helper.init(ks, "partner", "partner", "changeit");
		String signed = new String(wire(helper.buildSMIMEMessage(payload(), SMIMEHelper.SIGN, DigestAlgorithm.SHA1, null, false)), "ISO-8859-1");
		// Guards the replace: without this check, a missing word would let an unaltered message
		// through the test.
		assertTrue(signed.contains("ORDERS"));
		byte[] tampered = signed.replace("ORDERS", "ORDERZ").getBytes("ISO-8859-1");
		SMIMEHelperException e = assertThrows(SMIMEHelperException.class,
				() -> reader().process(new MimeBodyPart(new ByteArrayInputStream(tampered))));
		assertEquals(SMIMEHelperException.INTEGRITY_CHECK_FAILED, e.getError());
	}

	/**
	 * A message signed with Stranger's key must fail with AUTHENTICATON_FAILED. The reader stores
	 * the unknown signer's certificate under UNTRUSTED_CERTS, named from its subject with = turned
	 * into _.
	 */
	@Test
	void signerOutsideTheKeystoreIsNotTrusted() throws Exception {
		SMIMEHelper helper = new SMIMEHelper();
		helper.init(stranger, "partner", "partner", "changeit");
		byte[] signed = wire(helper.buildSMIMEMessage(payload(), SMIMEHelper.SIGN, DigestAlgorithm.SHA1, null, true));
		SMIMEHelperException e = assertThrows(SMIMEHelperException.class,
				() -> reader().process(new MimeBodyPart(new ByteArrayInputStream(signed))));
		assertEquals(SMIMEHelperException.AUTHENTICATON_FAILED, e.getError());
		assertTrue(new File(dir, "UNTRUSTED_CERTS/CN_Stranger.cer").isFile());
	}

	/**
	 * Accepts one connection on a new thread, sets a 10-second read time-out so a stalled client
	 * ends the handler with an exception, and runs the handler on the socket's streams. The
	 * returned FutureTask lets the test wait, and get rethrows anything the handler threw, wrapped
	 * in ExecutionException.
	 */
	private static FutureTask serve(final ServerSocket server, final Handler handler) {
		FutureTask task = new FutureTask(() -> {
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				handler.handle(s.getInputStream(), s.getOutputStream());
			}
			return null;
		});
		new Thread(task).start();
		return task;
	}

	/**
	 * Server side of one conversation; an exception it throws fails the test through
	 * FutureTask.get.
	 */
	interface Handler {
		void handle(InputStream in, OutputStream out) throws Exception;
	}

	/**
	 * Reads one line byte by byte, drops every CR and stops at LF, which is consumed but not
	 * returned. At end of stream it returns what it has read so far. An empty result can therefore
	 * mean a blank line or a closed connection, and either one ends the header and command loops.
	 */
	private static String line(InputStream in) throws Exception {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	@Test
	void signedAs2ReceiptIsPostedOverHttp() throws Exception {
		final List head = new ArrayList();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Port 0 lets the system choose a free port; the backlog of 1 suits the single expected
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask done = serve(server, (in, out) -> {
				String l;
				int length = 0;
				while ((l = line(in)).length() > 0) {
					head.add(l);
					// The header name is matched in any case, and content-length: is 15
					// characters, so substring(15) starts at the value.
					if (l.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(l.substring(15).trim());
				}
				// Copies exactly Content-Length bytes; a -1 from an early end of stream is stored
				// as byte 0xFF by write.
				for (int i = 0; i < length; i++)
					body.write(in.read());
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ASCII"));
			});
			ASxReceiptComposer rc = ASxReceiptComposer.createAS2RC("PARTNER", "US", "abc=, SHA1", "orders@us.example",
					"<4711@partner.example>", null, null, true, DigestAlgorithm.SHA1, "PO 4711", null, ks,
					"partner", "partner", "changeit");
			rc.setLogger(LOG);
			rc.postHTTP(LOOPBACK, server.getLocalPort(), "/as2/mdn", null);
			// Waits up to 10 seconds for the server thread; get also makes its writes to head and
			// body visible here before the asserts.
			done.get(10, TimeUnit.SECONDS);
		}
		assertEquals("POST /as2/mdn HTTP/1.0", head.get(0));
		assertTrue(head.contains("AS2-From: PARTNER") && head.contains("AS2-To: US"), head.toString());
		String type = null;
		// The last Content-Type header wins, and the 14-character prefix is cut off to keep just
		// the value.
		for (int i = 0; i < head.size(); i++)
			if (((String) head.get(i)).startsWith("Content-Type: "))
				type = ((String) head.get(i)).substring(14);
		assertTrue(type.startsWith("multipart/signed"), type);

		// The HTTP headers alone are not a MIME part, so one is rebuilt from the received
		// Content-Type and raw body; ISO-8859-1 keeps every byte unchanged through the round trip.
		byte[] received = ("Content-Type: " + type + "\r\n\r\n" + body.toString("ISO-8859-1")).getBytes("ISO-8859-1");
		MimeBodyPart report = reader().process(new MimeBodyPart(new ByteArrayInputStream(received)));
		String text = new String(wire(report), "ISO-8859-1");
		assertTrue(text.contains("Original-Message-ID: <4711@partner.example>"), text);
		assertTrue(text.contains("Received-content-MIC: abc=, SHA1"), text);
		assertTrue(text.contains("Final-Recipient: rfc822, orders@us.example"), text);
	}

	/**
	 * With the wrong key password the receipt cannot be signed, and the test requires replyHTTP to
	 * leave the stream empty.
	 */
	@Test
	void receiptThatCannotBeSignedIsNotSent() throws Exception {
		ASxReceiptComposer rc = ASxReceiptComposer.createAS2RC("PARTNER", "US", "abc=, SHA1", "orders@us.example",
				"<4711@partner.example>", null, null, true, DigestAlgorithm.SHA1, "PO 4711", null, ks,
				"partner", "partner", "wrong");
		rc.setLogger(LOG);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		rc.replyHTTP(out);
		assertEquals(0, out.size());
	}

	/**
	 * Sends a reply with CRLF and flushes it, so the client gets it before the server blocks on
	 * its next read. A reply holding an embedded CRLF becomes a multi-line response, as with EHLO.
	 */
	private static void say(OutputStream out, String reply) throws Exception {
		out.write((reply + "\r\n").getBytes("ASCII"));
		out.flush();
	}

	/**
	 * The fake SMTP server offers AUTH LOGIN, accepts only user mdn with password secret, and
	 * refuses MAIL FROM until login succeeds. Any mail it receives therefore came over the
	 * authenticated session. The port is stored for LoopbackSMTPTransport before replySMTP runs.
	 */
	@Test
	void as1ReceiptIsMailedOverTheLoggedInConnection() throws Exception {
		final List mails = new ArrayList();
		final List commands = new ArrayList();
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			LoopbackSMTPTransport.port = server.getLocalPort();
			FutureTask done = serve(server, (in, out) -> {
				boolean loggedIn = false;
				say(out, "220 localhost ESMTP");
				String l;
				while ((l = line(in)).length() > 0) {
					String cmd = l.toUpperCase();
					commands.add(l);
					if (cmd.startsWith("EHLO")) {
						say(out, "250-localhost\r\n250 AUTH LOGIN");
					} else if (cmd.equals("AUTH LOGIN")) {
						// Both 334 challenges are fixed prompts; each answer line is
						// base64-decoded as ASCII.
						say(out, "334 VXNlcm5hbWU6");
						String user = new String(Base64.getDecoder().decode(line(in)), "ASCII");
						say(out, "334 UGFzc3dvcmQ6");
						String password = new String(Base64.getDecoder().decode(line(in)), "ASCII");
						loggedIn = user.equals("mdn") && password.equals("secret");
						say(out, loggedIn ? "235 ok" : "535 refused");
					} else if (cmd.startsWith("MAIL FROM")) {
						say(out, loggedIn ? "250 ok" : "530 authentication required");
					} else if (cmd.equals("DATA")) {
						say(out, "354 go on");
						StringBuffer mail = new StringBuffer();
						// Collects lines up to the lone dot, joined with LF.
						while (!(l = line(in)).equals("."))
							mail.append(l).append('\n');
						mails.add(mail.toString());
						say(out, "250 queued");
					} else if (cmd.equals("QUIT")) {
						say(out, "221 bye");
						break;
					} else {
						say(out, "250 ok");
					}
				}
			});
			ASxReceiptComposer rc = ASxReceiptComposer.createAS1RC("mdn@partner.example", "abc=, SHA1",
					"orders@us.example", "<4711@partner.example>", null, null, false, DigestAlgorithm.SHA1,
					"PO 4711", null, null, null, null, null);
			rc.setLogger(LOG);
			rc.replySMTP(LOOPBACK, "edi@us.example", "mdn", "secret");
			// Returns once the handler ends, after QUIT or when the connection closes.
			done.get(10, TimeUnit.SECONDS);
		}
		assertTrue(commands.contains("RCPT TO:<mdn@partner.example>"), commands.toString());
		assertEquals(1, mails.size(), commands.toString());
		String mail = (String) mails.get(0);
		assertTrue(mail.contains("Subject: AS1Receipt"), mail);
		assertTrue(mail.contains("Original-Recipient: rfc822, orders@us.example"), mail);
		assertTrue(mail.contains("Final-Recipient: rfc822, mdn@partner.example"), mail);
	}
}
