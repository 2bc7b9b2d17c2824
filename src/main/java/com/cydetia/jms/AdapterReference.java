package com.cydetia.jms;

/**
 * Holds a fixed reference to one JMSListenerAdapter.
 */
final class AdapterReference {

    /**
     * The reference to the adapter.
     */
    final JMSListenerAdapter adapter;

    AdapterReference(JMSListenerAdapter adapter) {
        this.adapter = adapter;
    }
}
