package com.cydetia.common;

import com.cydetia.adapters.IInboundEventListener;

/**
 * Interface implemented by protocol layer. The term <i>protocol layer</i> is used in
 * a general sense to simply indicate that this interface is used to
 * integrate a new trigger type into the iWay foundation.
 */

public interface IChannel {

	/**
	 * Listeners registered here receive the inbound events this channel produces; unsubscribe
	 * takes a listener previously passed to subscribe.
	 */
	void subscribe(IInboundEventListener l);
	void unsubscribe(IInboundEventListener l);

	/**
	 * start and stop bracket the period during which the channel delivers events.
	 */
	void start();
	void stop();
}
