/*
 * Stand-in for the IBM MQ client class of the same name: an open queue of the in-memory queue
 * manager (see MQQueueManager). A get takes the first message whose ids match the ids set in
 * the given message (all zeros match any), waiting up to waitInterval with MQC.MQGMO_WAIT, and
 * fails with reason 2033 when none came.
 */
package com.ibm.mq;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class MQQueue {
	private MQQueueManager qm;
	private LinkedList messages;

	MQQueue(MQQueueManager qm, LinkedList messages) {
		this.qm = qm;
		this.messages = messages;
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		checkOpen();
		if (Arrays.equals(message.messageId, MQC.MQMI_NONE))
			message.messageId = MQQueueManager.newMessageId();
		MQMessage copy = new MQMessage();
		copy.copyFrom(message);
		qm.put(messages, copy, (pmo.options & MQC.MQPMO_SYNCPOINT) != 0);
	}

	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
		checkOpen();
		// With waitInterval MQC.MQWI_UNLIMITED (-1) this get fails at once, unlike IBM MQ, which
		// waits without limit.
		long end = System.currentTimeMillis() + ((gmo.options & MQC.MQGMO_WAIT) != 0 ? gmo.waitInterval : 0);
		synchronized (messages) {
			while (true) {
				for (Iterator i = messages.iterator(); i.hasNext();) {
					MQMessage m = (MQMessage) i.next();
					if (matches(message.messageId, m.messageId) && matches(message.correlationId, m.correlationId)) {
						i.remove();
						message.copyFrom(m);
						return;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new MQException(2, 2033, this);
				try {
					messages.wait(left);
				} catch (InterruptedException e) {
					throw new MQException(2, 2033, this);
				}
			}
		}
	}

	public void close() throws MQException {
		messages = null;
	}

	private static boolean matches(byte[] wanted, byte[] id) {
		return wanted == null || Arrays.equals(wanted, MQC.MQMI_NONE) || Arrays.equals(wanted, id);
	}

	private void checkOpen() throws MQException {
		if (messages == null)
			throw new MQException(2, 2019, this);
	}
}
