/*
 * Stand-in for the IBM MQ client class of the same name: a failed MQ call with its completion
 * code (1 warning, 2 failed) and reason code (2033 no message, 2085 unknown queue, 2019 closed
 * queue).
 */
package com.ibm.mq;

import java.io.OutputStreamWriter;

public class MQException extends Exception {
	/**
	 * Never written to in this stub; IBM MQ writes each exception to it.
	 */
	public static OutputStreamWriter log;

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
