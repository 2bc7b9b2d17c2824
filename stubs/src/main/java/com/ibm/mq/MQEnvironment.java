/*
 * Stand-in for the IBM MQ client class of the same name: the client connection settings. The
 * stand-in queue manager runs in this JVM, so they are kept but not used to connect.
 */
package com.ibm.mq;

import java.util.Hashtable;

public class MQEnvironment {
	public static String hostname;
	/**
	 * Defaults to 0 here; IBM MQ's defaults to 1414.
	 */
	public static int port;
	public static String channel;
	public static Hashtable properties = new Hashtable();
}
