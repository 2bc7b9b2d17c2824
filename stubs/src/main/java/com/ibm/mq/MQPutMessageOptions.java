/*
 * Stand-in for the IBM MQ client class of the same name: options of a put (MQC.MQPMO_*).
 */
package com.ibm.mq;

public class MQPutMessageOptions {
	public int options;
}
