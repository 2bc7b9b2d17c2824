/*
 * Represents one adapter session: a random decimal ID, the adapter, its target and a start time.
 * shouldRelease is true once duration milliseconds have passed, and a duration of zero means
 * never. release passivates and destroys the adapter and returns the elapsed milliseconds.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.IAdapter;

import java.security.SecureRandom;
import java.util.Random;

public class SessionID {
	private static Random sessionIDGenerator = new SecureRandom();
	public final String ID;
	public final IAdapter adapter;
	public final TargetInfo target;
	private long duration, started;
	
	public String toString() {
		return ID;
	}
	
	public long release() {
		adapter.passivate();
		adapter.destroy();
		return System.currentTimeMillis() - started;
	}
	
	public boolean shouldRelease() {
		if (duration == 0)
			return false;
		else
			return (started + duration < System.currentTimeMillis());
	}
	
	private synchronized final static String generateSessionId() {
		long sessionID = sessionIDGenerator.nextLong();
		// Negating Long.MIN_VALUE leaves it negative, so in that single case the ID starts with
		// '-'.
		if (sessionID < 0)
			sessionID = -sessionID;
		return Long.toString(sessionID, 10);
	}
	
	public SessionID(IAdapter adapter, TargetInfo target, long duration) {
		this.adapter = adapter;
		this.target = target;
		this.duration = duration;
		this.ID = generateSessionId();	
		started = System.currentTimeMillis();
	}
}
