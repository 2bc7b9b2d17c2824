/*
 * Connects one inbound adapter to one or more subscribers, with an optional preparser and
 * preemitter around delivery. The constructor registers the channel as the adapter's event
 * listener. start activates the preparser, preemitter and listener, stop passivates them, and
 * destroy stops the channel for good once no subscriber remains. Each event reaching onMessage is
 * preparsed into its message document, handed to every subscriber in order, and for sync types 0
 * and 1 its reply goes through the preemitter. Counters and timings gathered along the way are
 * read through the long accessors.
 */
package com.melnero.af.container.channel;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.common.IChannel;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.af.container.adapter.IManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Channel implements IInboundEventListener, IManager, IChannel {
    private String name;
    private ILogger logger;
    /**
     * Receivers of each inbound event, in subscription order; holds at most one entry unless
     * multicast is on.
     */
    private List subscribers;
    /**
     * The inbound adapter feeding this channel; the constructor registers the channel with it as
     * its event listener.
     */
    private IInboundAdapter listener;
    private String parmsOption;
    private Map listenerParams;
    private IAdapter preparser;
    private Map preparserParams;
    private IAdapter preemitter;
    private Map preemitterParams;
    private boolean active;
    private boolean invalid; // True when this channel has been logically destroyed
    /**
     * Set by the constructor only when the listener parameters' synctype equals
     * InboundEvent.SYNC_TYPE[2].
     */
    private boolean multicast;
    private long activateTime;
    /**
     * Statistics read through the accessors below; stop zeroes eventCount, while the others
     * accumulate for the life of the channel.
     */
    private long errorCount;
    private long eventCount;
    private long initTime;
    private long lastServiceTime;
    private long serviceCount;
    private long totalServiceTime;

    /**
     * Optional adapter run on each event before the subscribers; start passes its map to activate.
     * A second call replaces the earlier adapter and map.
     */
    public void addPreParser(IAdapter parser, Map parms) {
	this.preparser = parser;
	this.preparserParams = parms;
    }

    public void addPreEmitter(IAdapter emitter, Map parms) {
	this.preemitter = emitter;
	this.preemitterParams = parms;
    }


    String getName() {
	return this.name;
    }

    IInboundAdapter getListener() {
	return this.listener;
    }

    String getListenerOption() {
	return parmsOption;
    }

    Map getListenerMap() {
	return this.listenerParams;
    }

    IAdapter getPreparser() {
	return this.preparser;
    }

    Map getPreparserMap() {
	return this.preparserParams;
    }

    IAdapter getPreemitter() {
	return this.preemitter;
    }

    Map getPreemitterMap() {
	return this.preemitterParams;
    }

    int getSubscriberCount() {
	return subscribers.size();
    }

    public boolean isActive() {
	return this.active;
    }

    /**
     * Refuses while any subscriber remains, then passivates all adapters and marks the channel
     * invalid, so later start or subscribe calls throw.
     */
    void destroy() {
	if (subscribers.size() > 0)
	    throw new IllegalStateException("Channel has a subscriber. Remove it before destroying.");
	stop();
	this.invalid = true;
    }

    /**
     * Removing a subscriber that is not present leaves the list unchanged.
     */
    public void unsubscribe(IInboundEventListener subscriber) {
	subscribers.remove(subscriber);
    }

    public void subscribe(IInboundEventListener subscriber) {
	if (this.invalid)
	    throw new IllegalStateException("subscribe(): This channel has been invalidaded.");
	// Without multicast a second subscriber is dropped with a warning rather than an exception, so
	// the first subscriber keeps the channel.
	if (subscribers.size() > 0 && multicast == false) {
	    logger.warn("Subscriber skipped. Channel already has a subscriber and doesnt support multicast.");
	    return;
	}
	subscribers.add(subscriber);
    }

    public void start() {
	if (this.invalid)
	    throw new IllegalStateException("start(): This channel has been invalidaded.");

	// The preparser and preemitter are activated ahead of the listener and outside the try, so an
	// exception from them leaves active false without calling stop.
	if (preparser != null)
	    preparser.activate(preparserParams);

	if (preemitter != null)
	    preemitter.activate(preemitterParams);

	try {
	    listener.activate(listenerParams);
	    activateTime = System.currentTimeMillis();
	    active = true;
	} finally {
	    // If listener.activate throws, active is still false, so stop passivates the listener and
	    // both adapters before the exception propagates.
	    if (!active)
		stop();
	}
    }

    /**
     * Passivates the listener first, then the optional adapters. It does not check invalid, which
     * lets destroy call it.
     */
    public void stop() {
	this.eventCount = 0;
	listener.passivate();

	if (preparser != null)
	    preparser.passivate();

	if (preemitter != null)
	    preemitter.passivate();
	active = false;
    }

    /**
     * Forwards the listener's activation notice to each subscriber in order.
     */
    public void onActivate() {
	if (subscribers.size() > 0) {
	    Iterator i = subscribers.iterator();
	    while(i.hasNext()) {
		IInboundEventListener l = (IInboundEventListener) i.next();
		l.onActivate();
	    }
	}
    }

    public void onPassivate( ) {
	if (subscribers.size() > 0) {
	    Iterator i = subscribers.iterator();
	    while(i.hasNext()) {
		IInboundEventListener l = (IInboundEventListener) i.next();
		l.onPassivate();
	    }
	}
    }

    public void onMessage(InboundEvent event) {
	// Counted before the subscriber check, so events thrown away for lack of subscribers still
	// raise eventCount.
	this.eventCount++;

	// Missing subscribers -- return!!
	if (subscribers.size() <= 0) {
	    logger.warn("No subscribers for this channel. Event thrown away.");
	    return;
	}

	// Document reference for pre-parser/emitter.
	IDocument eventDoc = event.getMessage();
	int syncType = event.getSyncType();

	// Pre-parse...
	if (preparser != null) {
	    // The event's reply document serves as the preparser's output; its tree, bytes and chars
	    // then replace the message's, so subscribers see the preparsed form. A preparser failure
	    // drops the event without touching errorCount.
	    IDocument out = event.getReply();
	    try {
		preparser.process(eventDoc, out, event.getContext());
		eventDoc.setRootTree(out.getRootTree());
		eventDoc.setBytes(out.getBytes());
		eventDoc.setChars(out.getChars());
		out.setRootTree(null); // Help gc.
	    } catch (AdapterException e) {
		logger.error("Preparser error", e);
		return;
	    }
	}

	try {
	    long started = System.currentTimeMillis();
	    if (subscribers.size() > 1)
		logger.info("Broadcasting message to the subscribers.");
	    // Send the message to the subscribers.
	    Iterator i = subscribers.iterator();
	    while(i.hasNext()) {
		IInboundEventListener l = (IInboundEventListener) i.next();
		l.onMessage(event);
		// Counted per subscriber, so one event delivered to three subscribers adds 3.
		serviceCount++;
	    }
	    // Covers all subscribers of this event together; e.g. two subscribers taking 40 ms and 60
	    // ms give lastServiceTime 100.
	    lastServiceTime = System.currentTimeMillis() - started;
	    totalServiceTime += lastServiceTime;
	} catch (Throwable t) { // Just logging the error.
	    logger.error("Subscriber error", t);
	    errorCount++;
	    return;
	}

	// Pre-emitter
	switch (syncType) {
	    case 0:
	    case 1:
		if (preemitter != null) { // Only these sync types get their reply pre-emitted.
		    IDocument in = event.getReply();
		    try {
			// The reply is both input and output, so the preemitter rewrites it in place.
			preemitter.process(in, in, event.getContext());
		    } catch (AdapterException e) {
			logger.error("Preemitter error", e);
			return;
		    }
		}
	}
    }

    public long activateTime() { return this.activateTime; }
    /**
     * Integer division of the total time by serviceCount, 0 before any service; e.g. 250 ms over 2
     * services gives 125. With several subscribers serviceCount grows faster than the number of
     * timed events.
     */
    public long avgServiceTime() { return (serviceCount == 0 ? 0 : totalServiceTime / serviceCount); }
    public long errorCount() { return this.errorCount; }
    public long eventCount() { return this.eventCount; }
    public long initTime() { return this.initTime; }
    public long lastServiceTime() { return this.lastServiceTime; }
    public long serviceCount() { return this.serviceCount; }
    // +--------------------------------------------------------------+
    // | Constructor - Helper functions
    // +--------------------------------------------------------------+
    private final void initDefaults() {
	this.invalid = false;
	multicast = false;
    }
    // +--------------------------------------------------------------+
    // | Constructors
    // +--------------------------------------------------------------+
    public  Channel(ILogger logger, String name, IInboundAdapter listener, Map listenerParams, String parmsOption) {
	// listenerParams must be non-null, since its synctype entry is read below.
	initDefaults();
	this.logger = logger;
	this.name = name;
	this.parmsOption = parmsOption;
	this.listener = listener;
	this.listenerParams = listenerParams;
	listener.addInboundEventListener(this);
	subscribers = new ArrayList();
	String synctype = (String) listenerParams.get("synctype");
	// Only a synctype equal to InboundEvent.SYNC_TYPE[2] enables multicast; a missing entry keeps
	// the single-subscriber default from initDefaults.
	if (synctype != null && synctype.equals(InboundEvent.SYNC_TYPE[2])) {
	    logger.info(new StringBuffer("Channel '").append(name).append("' support multicast").toString());
	    multicast = true;
	}
	this.initTime = System.currentTimeMillis();
    }
}
