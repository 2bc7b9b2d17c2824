/*
 * A test sets the static port before mail is sent. protocolConnect then writes both ten-second
 * time-out properties into the session. It uses that port only when the caller passed -1, and any
 * other port is kept.
 */
package com.melnero.mime;

import com.sun.mail.smtp.SMTPTransport;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;

/** JavaMail's SMTP transport, sent to the test's listener port instead of port 25, with time-outs. */
public class LoopbackSMTPTransport extends SMTPTransport {
	/**
	 * Volatile, so a value written by the test thread is visible to the thread that connects.
	 */
	static volatile int port;

	public LoopbackSMTPTransport(Session session, URLName url) {
		super(session, url);
	}

	protected synchronized boolean protocolConnect(String host, int p, String user, String password)
			throws MessagingException {
		session.getProperties().setProperty("mail.smtp.connectiontimeout", "10000");
		session.getProperties().setProperty("mail.smtp.timeout", "10000");
		return super.protocolConnect(host, p == -1 ? port : p, user, password);
	}
}
