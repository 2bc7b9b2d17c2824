/*
 * Stand-in for the IBM MQ client class of the same name: a message descriptor (the public
 * fields) and its data, written and then read back from the start.
 */
package com.ibm.mq;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class MQMessage {
	public String format = "        ";
	public int messageType = MQC.MQMT_DATAGRAM;
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public byte[] groupId = new byte[24];
	public String replyToQueueName = "";
	public String replyToQueueManagerName = "";

	private int version = 1;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	/**
	 * Reads keep their own offset from the start, apart from writes. In IBM MQ, reads and writes
	 * share one data offset.
	 */
	private int position;

	public void setVersion(int version) throws MQException {
		this.version = version;
	}

	public void write(byte[] b) throws IOException {
		data.write(b);
	}

	public int getMessageLength() throws IOException {
		return data.size();
	}

	public void readFully(byte[] b) throws IOException {
		if (position + b.length > data.size())
			throw new EOFException();
		System.arraycopy(data.toByteArray(), position, b, 0, b.length);
		position += b.length;
	}

	/** A copy of the descriptor and data of m, read from the start. */
	void copyFrom(MQMessage m) {
		format = m.format;
		messageType = m.messageType;
		messageId = (byte[]) m.messageId.clone();
		correlationId = (byte[]) m.correlationId.clone();
		groupId = (byte[]) m.groupId.clone();
		replyToQueueName = m.replyToQueueName;
		replyToQueueManagerName = m.replyToQueueManagerName;
		version = m.version;
		data = new ByteArrayOutputStream();
		data.write(m.data.toByteArray(), 0, m.data.size());
		position = 0;
	}
}
