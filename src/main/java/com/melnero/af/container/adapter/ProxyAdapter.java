/*
 * Wraps one IAdapter and forwards the adapter calls to it. Along the way it records initialisation
 * and activation times, per-request durations, and request and error counts, all exposed through
 * IManager. init must run before process, because it sets the logger that process uses when a
 * request fails. destroy does not destroy the wrapped adapter itself; it hands this proxy back to
 * its AdapterConfiguration, which decides through realDestroy whether the real adapter is torn
 * down.
 */
package com.melnero.af.container.adapter;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;

import java.util.Map;

public final class ProxyAdapter implements IAdapter, IManager {
  private IAdapter adapter;
  private ILogger logger;
  private AdapterConfiguration aconf;

  // state
  private boolean active;

  // times
  private long initTime;
  /**
   * Times here are System.currentTimeMillis values. lastServiceTime and totalServiceTime are
   * durations in milliseconds of successful requests.
   */
  private long activateTime;
  private long lastServiceTime;
  private long totalServiceTime;

  // counters
  private long serviceCount;
  private long errorCount;
  private long eventCount;

  public final IAdapterMetaData getMetaData() {
    return adapter.getMetaData();
  }

  public final IDesignNode[] explore() {
    return adapter.explore();
  }

  public final IDesignNode lookup(String location) {
    return adapter.lookup(location);
  }

  public final ILocalTransaction getLocalTransaction() throws UnsupportedOperationException {
    return adapter.getLocalTransaction();
  }

  public final XAResource getXAResource() throws UnsupportedOperationException {
    return adapter.getXAResource();
  }

  public final String parametersDescription() {
    return adapter.parametersDescription();
  }

  public final void init(IConfig config) throws IllegalArgumentException {
    initTime = System.currentTimeMillis();
    logger = config.getContainerServices().getLogger();
    adapter.init(config);
  }

  public final void destroy() {
    aconf.deallocate(this); // calls realDestroy() and deallocates
  }

  /**
   * AdapterConfiguration.deallocate calls this in per-instance mode to tear down the wrapped
   * adapter.
   */
  final void realDestroy() {
    adapter.destroy();
  }

  /**
   * Works only when the wrapped adapter is an IInboundAdapter; any other adapter raises
   * ClassCastException.
   */
  public final void addInboundEventListener(IInboundEventListener l) throws IllegalStateException {
    ((IInboundAdapter) adapter).addInboundEventListener(l);
  }

  public final void removeInboundEventListener(IInboundEventListener l)
      throws IllegalStateException {
    ((IInboundAdapter) adapter).removeInboundEventListener(l);
  }

  public final void activate(Map parameters) throws IllegalStateException {
    // Activating again while active does nothing. active is set only after the wrapped call
    // returns, so a failed activation can be retried.
    if (active) {
      return;
    }

    activateTime = System.currentTimeMillis();
    adapter.activate(parameters);
    active = true;
  }

  public final void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {
    // Requests are counted before the call, so failed ones are included in serviceCount while only
    // successful ones add time; e.g. successes of 10 and 20 ms plus one failure give an average of
    // 30 / 3 = 10 ms.
    serviceCount += 1;

    long started = System.currentTimeMillis();

    try {
      adapter.process(in, out, ctx);
    } catch (AdapterException ae) { // rethrown as is
      errorCount += 1;

      logger.warn("ProxyAdapter: Rethrowing AdapterException (Losing callstack).");

      throw ae;
    } catch (Exception e) {
      errorCount += 1;
      logger.fatal(
          new StringBuffer("Failed to process proxed adapter '").append(
              getMetaData().adapterName()).append("' request.").toString(), e);
      throw new AdapterException(e.getMessage(), AdapterException.SERVER);
    }

    lastServiceTime = System.currentTimeMillis() - started;
    totalServiceTime += lastServiceTime;
  }

  public final void passivate() {
    // Passivation resets the request count and the active flag, so a later activate reaches the
    // wrapped adapter again.
    serviceCount = 0;
    adapter.passivate();
    active = false;
  }

  public final long initTime() {
    return initTime;
  }

  public final long activateTime() {
    return activateTime;
  }

  public final long avgServiceTime() {
    // Guards the division when no request has been counted since creation or the last passivate.
    if (serviceCount == 0) {
      return 0;
    }
    return totalServiceTime / serviceCount;
  }

  public final long lastServiceTime() {
    return lastServiceTime;
  }

  public final long errorCount() {
    return errorCount;
  }

  public final long eventCount() {
    return eventCount;
  }

  public final long serviceCount() {
    return serviceCount;
  }

  public ProxyAdapter(IAdapter adapter, AdapterConfiguration aconf) {
    super();

    this.aconf = aconf;
    this.adapter = adapter;
  }

}
