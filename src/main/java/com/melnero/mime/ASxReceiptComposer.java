/*
 * Builds a message disposition notification (receipt) for a received AS1 or AS2 message and
 * delivers it by SMTP mail, as a synchronous HTTP response, or as an asynchronous HTTP POST over a
 * socket. One of the two factory methods fills the private fields, and every send path then calls
 * createMimeMessage. That method joins the human-readable text from buildReceiptMessage with a
 * machine-readable disposition block into a multipart report, and signs it through SMIMEHelper
 * when requested. The HTTP paths go through createReciept, which puts a status or request line and
 * AS2 headers in front of the serialized body; postHTTP then drains the peer's reply with
 * readResponse and readLine. Diagnostics go to the logger given to setLogger, or to standard
 * output when none is set.
 */
package com.melnero.mime;

import com.cydetia.common.ILogger;
import com.melnero.security.DigestAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Composes AS1/AS2 receipts (MDNs) and sends them by SMTP or HTTP.
 */

public class ASxReceiptComposer {
	
    
	/**
	 * readLine compares each byte read against these two values: carriage returns are dropped and
	 * a line feed ends the line.
	 */
	private static final int    CR = 13;  
	private static final int    LF = 10;

    
	/**
	 * Address type written before both recipient values in the disposition part, giving lines of
	 * the form "Final-Recipient: rfc822, <recipient>".
	 */
	private static final String ORIGINAL_RECEIPT_FORMAT = "rfc822";

	private String finalRecipient;
	private String as2From;
	private String as2To;
	/**
	 * Written as the Received-content-MIC line exactly as given; when null, that line is left out
	 * of the disposition part.
	 */
	private String MIC;
	private String originalRecipient;
	private String originalMessageID;
	/**
	 * Null means the message was processed; any other value switches the text part to error status
	 * and is appended to the Disposition line after a slash.
	 */
	private String err;
	private String customErr;
	private boolean shouldSign;
	private DigestAlgorithm digAlg;
	private String subject;
	private String date;
	private KeyStore keyStore;
	private String publicKeyAlias;
	private String privateKeyAlias;
	private String privateKeyPasswd;
	/**
	 * Both factories derive this from digAlg: "sha1" for SHA1, "md5" for anything else.
	 */
	private String micalg;
	/**
	 * Selects the AS1 or AS2 wording in the SMTP subject, the Reporting-UA line and the From/To
	 * lines of the text part.
	 */
	private boolean isAS2;
	private ILogger logger;
	
	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	/**
	 * Creates a composer for an AS1 receipt.
	 */
	public static ASxReceiptComposer createAS1RC(String finalRecipient,
			String MIC, String originalRecipient, String originalMessageID,
			String err, String customErr, boolean shouldSign,
			DigestAlgorithm digAlg, String subject, String date,
			KeyStore keyStore, String publicKeyAlias, String privateKeyAlias,
			String privateKeyPasswd) {
		
		// The AS1 composer keeps finalRecipient as given and leaves as2From and as2To null.
		ASxReceiptComposer rc = new ASxReceiptComposer();
		rc.isAS2 = false;
		rc.finalRecipient = finalRecipient;
		rc.MIC = MIC;
		rc.originalRecipient = originalRecipient;
		rc.originalMessageID = originalMessageID;
		rc.err = err;
		rc.customErr = customErr;
		rc.shouldSign = shouldSign;
		rc.digAlg = digAlg;
		rc.subject = subject;
		rc.date = date;
		rc.keyStore = keyStore;
		rc.publicKeyAlias = publicKeyAlias;
		rc.privateKeyAlias = privateKeyAlias;
		rc.privateKeyPasswd = privateKeyPasswd;
		// The digest is compared by identity with the enum constant, so a null digAlg does not
		// throw and also yields "md5".
		if (digAlg == DigestAlgorithm.SHA1) {
			rc.micalg = "sha1";
		} else { // assume MD5
			rc.micalg = "md5";
		}
		return rc;
	}
	
	/**
	 * Fills the same fields as createAS1RC, but takes the partner identifiers as2From and as2To
	 * and copies finalRecipient from originalRecipient.
	 */
	public static ASxReceiptComposer createAS2RC(String as2From,
			String as2To, String MIC, String originalRecipient, String originalMessageID,
			String err, String customErr, boolean shouldSign,
			DigestAlgorithm digAlg, String subject, String date,
			KeyStore keyStore, String publicKeyAlias, String privateKeyAlias,
			String privateKeyPasswd) {
		ASxReceiptComposer rc = new ASxReceiptComposer();
		rc.isAS2 = true;
		rc.as2From = as2From;
		rc.as2To = as2To;
		rc.MIC = MIC;
		rc.originalRecipient = originalRecipient;
		rc.finalRecipient = originalRecipient; // should be the same for AS2

		rc.originalMessageID = originalMessageID;
		rc.err = err;
		rc.customErr = customErr;
		rc.shouldSign = shouldSign;
		rc.digAlg = digAlg;
		rc.subject = subject;
		rc.date = date;
		rc.keyStore = keyStore;
		rc.publicKeyAlias = publicKeyAlias;
		rc.privateKeyAlias = privateKeyAlias;
		rc.privateKeyPasswd = privateKeyPasswd;
		if (digAlg == DigestAlgorithm.SHA1) {
			rc.micalg = "sha1";
		} else { // assume MD5
			rc.micalg = "md5";
		}
		return rc;
	}

    public void replySMTP(String mailHost, String mailFrom, String mailUser, 
		   String mailPass ) {

		// True asks the signer for base64 output; a null result means composing or signing failed
		// and has already been traced.
		Message msg = createMimeMessage(true);
		if (msg == null) {
			traceDebug("Problem while composing the MDN; nothing sent");
			return;
		}

		// The session is given only the host; the user name and password are passed to connect
		// further down.
		Properties props = new Properties();
		props.put("mail.smtp.host", mailHost);
		Session session = Session.getInstance(props);

		traceDebug("Attempting to send MDN to mailto:" + finalRecipient);

		// Prepare and send the message
		MimeMessage body = null;
		try {
			body = new MimeMessage(session);
			InternetAddress addr = new InternetAddress(finalRecipient);
			Address addr_arr[] = new Address[1];
			addr_arr[0] = addr;
			body.addRecipients(Message.RecipientType.TO, addr_arr);
			addr = new InternetAddress(mailFrom);
			addr_arr = new Address[1];
			addr_arr[0] = addr;
			body.addFrom(addr_arr);
			// Gives "AS2Receipt" or "AS1Receipt".
			body.setSubject("AS" + (isAS2 ? "2" : "1") + "Receipt");
			try {
				// Copies the composed (possibly signed) content and its Content-Type into a
				// message bound to the session and carrying the envelope addresses; if reading
				// that content fails, the failure is traced and the method goes on.
				body.setContent(msg.getContent(), msg.getContentType());
			} catch (IOException ioe) {
				traceDebug(ioe.toString());
			}

			// saveChanges updates headers such as Message-ID from the content before the message
			// is sent.
			body.saveChanges();
		} catch (MessagingException e) {
			traceDebug("Problem while composing e-mail message for the MDN: " + e);
		}
		
		Transport transport = null;
		try {
			// If no SMTP provider is available, the method returns without sending.
			transport = session.getTransport("smtp");
		} catch (NoSuchProviderException nsp) {
			traceDebug("Problem sending MDN: no SMTP provider available");
			return;
		}

		try {
			transport.connect(mailHost, mailUser, mailPass);
			// sent over the connection just opened, with its login
			transport.sendMessage(body, body.getAllRecipients());
			transport.close();
		} catch (MessagingException me) {
			traceDebug("Problem sending MDN: " + me);
		}
	}
    
    /**
     * Sends a synchronous receipt over the given stream.
     */
    public void replyHTTP(OutputStream out) {
        try {
        	traceDebug("Attempting to send synchronous MDN");
            // The synchronous receipt is the HTTP response itself: "HTTP/1.0 200 OK" followed by
            // the headers and body from createReciept. Composition failures arrive as IOException
            // and are only traced. The stream is neither flushed nor closed here, so the caller
            // keeps ownership of it.
            byte[] receipt = createReciept("HTTP/1.0 200 OK\r\n",false);	
            out.write(receipt);
        } catch (IOException ioe) {
        	traceDebug("Error : I/O Exception occurred:" + ioe);
        }
    }
    
    /**
     * Posts an asynchronous receipt to the host provided
     */
	public void postHTTP(String hostName, int port, String path, SocketFactory fact) {

		String protocol = "http";
		// The protocol only affects the trace text; the connection uses fact, or a plain Socket
		// when fact is null.
		if (fact instanceof SSLSocketFactory) {
			protocol = "https";
		}
        traceDebug("Attempting to send MDN to " + protocol + "://" + hostName + ':' + port + path);
		
		Socket socket = null;	
		try {
			// The receipt is composed before any socket is opened, so a composition failure ends
			// the method without connecting. For example, path "/mdn", host "h" and port 4080 give
			// "POST /mdn HTTP/1.0\r\nHost: h:4080\r\n".
			byte[] post = createReciept("POST " + path 
					+ " HTTP/1.0\r\nHost: " + hostName + ':' + port + "\r\n", false);
			if(fact != null) {
				socket = fact.createSocket(hostName, port);
			} else {
				socket = new Socket(hostName, port);
			}
			InputStream inStream = socket.getInputStream();
			OutputStream outStream = socket.getOutputStream();
			outStream.write(post);
			outStream.flush();
			traceDebug("Reading response for MDN");
			// The reply is read and discarded so the peer's answer is consumed before the finally
			// block closes the socket; its status is not checked.
			readResponse( inStream );
		} catch (UnknownHostException e) {
            traceDebug("Problem sending MDN: Host unknown ");
		} catch (IOException e) {
            traceDebug("Problem sending MDN: " + e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioe) {;}
			}
		}
	}

	/**
	 * For AS2, the From line names as2To, the party sending this receipt, and the To line names
	 * as2From. For AS1, only From is written, from originalRecipient. Date and subject lines
	 * appear only when they are non-null.
	 */
	private final String buildReceiptMessage() {
    
		StringWriter buff = new StringWriter();
    
		buff.write( "MDN for -\r\n" );
		buff.write( "  MessageID: " );
		buff.write( originalMessageID );
		buff.write( "\r\n" );
    
		buff.write( "  From: " );
		if (isAS2) {
			buff.write( as2To );
			buff.write( "\r\n" );
			buff.write( "  To: " );
			buff.write( as2From );
			buff.write( "\r\n" );
		} else {
			buff.write( originalRecipient );
			buff.write( "\r\n" );
		}   
		if( date != null ) {
			buff.write( "  Sent on: " );
			buff.write( date );
			buff.write( "\r\n" );
		}
		if( subject != null ) {
			buff.write( "  Subject : " );
			buff.write( subject );
			buff.write( "\r\n" );
		}
		buff.write( "  Status: " );
		if( err == null ) {
		   buff.write( "processed\r\n" );
		}
		else {
			buff.write( "error\r\n" );
			buff.write( "  Error: " );
			buff.write( err );
			buff.write( "\r\n" );
			buff.write( "  Detailed Error: " );
			buff.write( customErr );
			buff.write( "\r\n" );
		}
		buff.write( "  Comment: This is not a guarantee that the message has been completely \r\n" );
		buff.write( "           processed and understood by the receiving translator\r\n" );
		return buff.toString();
	}

	private final Message createMimeMessage(boolean useBase64) {
    
		String receiptMessage = buildReceiptMessage();
		Message msg = null;
		// The outer multipart is a report of type disposition-notification; the text part is added
		// first and the disposition part second.
		MimeMultipart mp = new MimeMultipart("report; report-type=disposition-notification");
		try {
          
			// Human readable text
			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent( receiptMessage, "text/plain" );
			mp.addBodyPart( bp );
          
			// Construct message disposition notification
			bp = new MimeBodyPart();
			StringWriter buff = new StringWriter();
			buff.write( "Reporting-UA: " );
			buff.write( (isAS2 ? "AS2" : "AS1") );
			buff.write( " Server\r\n" );
			buff.write( "Original-Recipient: " );
			buff.write( ORIGINAL_RECEIPT_FORMAT );
			buff.write( ", " );
			buff.write( originalRecipient );
			buff.write( "\r\n" );
			buff.write( "Final-Recipient: " );
			buff.write( ORIGINAL_RECEIPT_FORMAT );
			buff.write( ", " );
			buff.write( finalRecipient );
			buff.write( "\r\n" );
			buff.write( "Original-Message-ID: " );
			buff.write( originalMessageID );
			buff.write( "\r\n" );
			if (MIC != null) {
				buff.write("Received-content-MIC: ");
				buff.write(MIC);
				buff.write("\r\n");
			}
			buff.write( "Disposition: " );
			buff.write( "automatic-action/MDN-sent-automatically; processed" );
			if( err != null ) {
				buff.write( "/" );
				buff.write( err );
			}
			buff.write( "\r\n\r\n" );
			// The disposition block is stored as ISO-8859-1 bytes. With err "x", the line reads
			// "Disposition: automatic-action/MDN-sent-automatically; processed/x", and the
			// trailing blank line ends the field block.
			bp.setContent( buff.toString().getBytes("8859_1"), "message/disposition-notification" );
			mp.addBodyPart(bp);
            
			// The message is built without a session; saveChanges sets the multipart Content-Type
			// with its generated boundary and a Message-ID.
			MimeMessage mimeMsg = new MimeMessage((Session)null);
			mimeMsg.setContent( mp );
			mimeMsg.saveChanges();
			
			if( shouldSign == false ) {
				msg = mimeMsg;
			} else {
				
				// These two headers are removed from the message before it is handed to the
				// signer.
				mimeMsg.removeHeader("Message-Id");
				mimeMsg.removeHeader("Mime-Version");

				try {
					SMIMEHelper util = new SMIMEHelper();
					util.init(keyStore, publicKeyAlias,
						privateKeyAlias, privateKeyPasswd );
					msg = util.buildSMIMEMessage( mimeMsg, 
							2, digAlg, null,
							useBase64);
				} catch( Exception xde ) {
					// When signing fails, msg stays null and callers stop without sending.
					traceException(xde);
				}
			}
		} catch( Exception e ) {
			// Any failure while building the parts is traced and msg stays null, which every
			// caller treats as "nothing to send".
			traceException(e);
		}
		return( msg );
	}

	/**
	 * The body is serialized into buff first, so its size is known before the Content-Length
	 * header is written. The headers are then written to headerBuff as ASCII, and the body is
	 * appended after them. isSMTP decides whether the signer is asked for base64.
	 */
	public byte[] createReciept(String firstLine, boolean isSMTP) throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		ByteArrayOutputStream headerBuff = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(headerBuff, "ASCII"));
		pw.print( firstLine );

        pw.print("AS2-From: "+ as2From +"\r\n");
        pw.print("AS2-To: "+ as2To +"\r\n");
        pw.print("AS2-Version: 1.1\r\n");
        
        Message msg = createMimeMessage(isSMTP);
        if (msg == null) {
        	throw new IOException("Could not compose the MDN message");
        }
        
        String msgid = null, boundary = null;
        try {
        	// The Message-ID header is taken from the composed message; when the message has none,
        	// the line reads "Message-ID: null".
        	String[] msgarr = msg.getHeader("Message-Id");
        	if (msgarr != null) {
        		msgid = msgarr[0];
        	} else {
        		traceDebug("ERROR: Message did not contain Message-ID");
        	}
			// The Content-Type value carries the multipart boundary parameter; CR and LF are
			// replaced with spaces so a folded value stays on one HTTP header line.
			boundary = msg.getContentType();
		} catch (MessagingException me) {
			traceException(me);
		}
        pw.print("Message-ID: "+ msgid +"\r\n");
        boundary = boundary.replace('\r',' ');
        boundary = boundary.replace('\n',' ');
        pw.print("Content-Type: "+ boundary);
        pw.print("\r\nConnection: Close\r\nContent-Length: ");
        try {
			msg.getDataHandler().writeTo(buff);
		} catch (MessagingException e) {
			traceException(e);
		}
        // A 1234-byte body gives "Content-Length: 1234" followed by a blank line. The flush must
        // come before buff.writeTo so the header bytes are placed ahead of the body in headerBuff.
        pw.print(buff.size() + "\r\n\r\n");
		pw.flush();
		buff.writeTo(headerBuff);
        return headerBuff.toByteArray();
	}

    /**
     * Reads and discards the response headers and body.
     */
    
	private final void readResponse(InputStream in) throws IOException {
		// A header line longer than 4096 bytes is split across successive readLine calls.
		byte[] lineBytes = new byte[4096];
           
		int contLen = 0;
		       
		// read headers and content length
		boolean foundEndOfHeaders = false;
		while (true) {
			int len  = readLine(in, lineBytes, 0, lineBytes.length);
			// readLine returns -1 both for an empty line and at end of stream, so the blank line
			// after the headers ends this loop.
			if (len == -1 || len == 0) {
				break;
			}
                
			String line = new String(lineBytes, 0, len, "ASCII");
			String temp = line.toLowerCase();
			traceDebug("header line: '" + temp + '\'');
			// The prefix is matched case-insensitively and the value is parsed from the original
			// line; a non-numeric value throws NumberFormatException, which propagates out of
			// postHTTP.
			if( temp.startsWith("content-length:") ) {
				String contLenStr = line.substring(line.indexOf(":")+1).trim();
				contLen = Integer.parseInt(contLenStr);
			}
		}
		traceDebug("end of headers hit");
		foundEndOfHeaders = true;
        
		if (!foundEndOfHeaders) {
			return;
		}
          
		// now read the body; if contLen == 0, then just read till the end
		int len;
		// With a length, at most that many bytes are read, in chunks of up to 4096, stopping early
		// at end of stream; with no length or a length of zero, reading continues until the peer
		// closes.
		if (contLen != 0) {
			// read exactly contLen bytes
			int totLen = 0;
			while (totLen != contLen) {
				int readLen = Math.min(contLen - totLen, lineBytes.length);
				len = in.read(lineBytes, 0, readLen);
				if (len == -1) {
					break;
				}
				totLen += len;
			}
		} else {
			// read till the end
			while ((len = in.read(lineBytes, 0, lineBytes.length)) != -1) {
				;
			}
		}
	}

	/**
	 * Reads one byte at a time, dropping CR and stopping at LF, at end of stream or after len
	 * stored bytes. It returns -1 when nothing was stored. For example, "Content-Length: 5\r\n"
	 * stores 17 bytes and returns 17.
	 */
	private static final int readLine(InputStream in, byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return 0;
		}
		int count = 0, c = 0;
		while ((c = in.read()) != -1) {
			if (c == CR) {
				continue;
			}
			if (c == LF) {
				break;
			}
			b[off++] = (byte)c;
			if (++count == len) {
				break;
			}
		}
		return count > 0 ? count : -1;
	}
    
	/**
	 * Debug text goes to the logger when one is set, otherwise to standard output.
	 */
	private final void traceDebug(String s) {
		if (logger == null) {
			System.out.println(s);
		} else {
			logger.debug(s);
		}
	}
	
	/**
	 * Exceptions go to the logger's error method, or their toString to standard output when no
	 * logger is set.
	 */
	private final void traceException(Exception e) {
		if (logger == null) {
			System.out.println(e.toString());
		} else {
			logger.error(e);
		}
	}
	
	private ASxReceiptComposer() {
	}
}
