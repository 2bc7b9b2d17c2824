/*
 * Stand-in for the IBM MQ client class of the same name (no queue manager can run here): the
 * constants the MQ adapter (com.cydetia.mq) uses. MQQueueManager stands in for the queue manager.
 */
package com.ibm.mq;

public interface MQC {
	String TRANSPORT_PROPERTY = "transport";
	String TRANSPORT_MQSERIES_CLIENT = "MQSeries Client";

	int MQCO_NONE = 0;
	int MQOO_INPUT_SHARED = 2;
	int MQOO_OUTPUT = 16;
	int MQOO_INQUIRE = 32;
	int MQOO_FAIL_IF_QUIESCING = 8192;

	int MQMD_VERSION_2 = 2;
	byte[] MQMI_NONE = new byte[24];
	String MQFMT_STRING = "MQSTR   ";
	int MQMT_DATAGRAM = 8;

	int MQGMO_WAIT = 1;
	int MQGMO_SYNCPOINT = 2;
	int MQGMO_FAIL_IF_QUIESCING = 8192;
	int MQGMO_CONVERT = 16384;

	int MQPMO_SYNCPOINT = 2;
}
