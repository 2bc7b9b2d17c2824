/*
 * Stand-in for the IBM MQ client class of the same name (no queue manager can run here): a
 * connection to an in-memory queue manager in this JVM. Every queue manager and queue named by
 * a program exists (a queue is defined when first opened) and holds its messages in memory until
 * they are got. Puts under syncpoint become visible at commit().
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MQQueueManager {

	/** "qmgr/queue" to the LinkedList of its messages; each list is its own lock. */
	private static final Map queues = new HashMap();
	private static int lastId;

	private String name;
	/** Puts of the open unit of work: list, message, list, message... */
	private List pending = new ArrayList();

	public MQQueueManager(String queueManagerName) throws MQException {
		name = queueManagerName == null ? "" : queueManagerName.trim();
	}

	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
			String dynamicQueueName, String alternateUserId) throws MQException {
		if (queueName == null || queueName.trim().length() == 0)
			throw new MQException(2, 2085, this);
		String qmgr = queueManagerName == null || queueManagerName.trim().length() == 0 ? name : queueManagerName.trim();
		String key = qmgr + "/" + queueName.trim();
		synchronized (queues) {
			LinkedList messages = (LinkedList) queues.get(key);
			// Any queue name is defined here when first opened, unlike IBM MQ, which fails with
			// reason 2085 for a queue that is not defined.
			if (messages == null) {
				messages = new LinkedList();
				queues.put(key, messages);
			}
			return new MQQueue(this, messages);
		}
	}

	/** Ends this connection, committing its open unit of work as a normal disconnect does; the
	 * queues stay in memory for the other connections. */
	public void disconnect() throws MQException {
		commit();
	}

	public synchronized void commit() throws MQException {
		for (int i = 0; i < pending.size(); i += 2)
			add((LinkedList) pending.get(i), (MQMessage) pending.get(i + 1));
		pending.clear();
	}

	synchronized void put(LinkedList messages, MQMessage message, boolean syncpoint) {
		if (syncpoint) {
			pending.add(messages);
			pending.add(message);
		} else {
			add(messages, message);
		}
	}

	private static void add(LinkedList messages, MQMessage message) {
		synchronized (messages) {
			messages.addLast(message);
			messages.notifyAll();
		}
	}

	/** A new message id: a counter in the last bytes, never all zeros. */
	static synchronized byte[] newMessageId() {
		byte[] id = new byte[24];
		int n = ++lastId;
		for (int i = 23; i >= 20; i--, n >>>= 8)
			id[i] = (byte) n;
		id[0] = 'S';
		return id;
	}
}
