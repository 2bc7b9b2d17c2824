/*
 * Read-only timing and counter statistics for a managed adapter, implemented by ProxyAdapter.
 */
package com.melnero.af.container.adapter;

public interface IManager {
    long initTime();
    long activateTime();

    long serviceCount();
    long errorCount();
    long eventCount();

    long avgServiceTime();
    long lastServiceTime();
}
