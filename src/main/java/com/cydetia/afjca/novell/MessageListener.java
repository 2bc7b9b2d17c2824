package com.cydetia.afjca.novell;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

/**
 * MessageListener Interface.
 *
 * When an endpoint application wants to receive Messages asynchronously, that
 * is, through MessageListener interface, then the MessageEndpoint should
 * implement this interface. This is provided to just let you know what the
 * MessageListener in the API looks like.
 */
public interface MessageListener {

        /** Deliver a inbound message to a message endpoint.
         *  In the application server, the message delivery is done by a
         *  Message Endpoint Subsystem which intercepts the delivery of the
         *  Message to the target message endpoint and enlists the corresponding
         *  transaction resource with the transaction context associated with
         *  the message delivery.
         *
         * @param mr    MessageRecord received from the message provider
         * @throws ResourceException  Exception caused by the message.
         */
        public Record onMessage(Record mr) throws ResourceException;
}
