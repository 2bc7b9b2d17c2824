/*
 * Stand-in for the IBM MQ client class of the same name: options of a get (MQC.MQGMO_*) and
 * the longest wait in milliseconds.
 */
package com.ibm.mq;

public class MQGetMessageOptions {
	public int options;
	public int waitInterval;
}
