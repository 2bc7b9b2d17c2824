/*
 * Wraps an adapter's local transaction as both the CCI and SPI LocalTransaction for one managed
 * connection. The constructor takes the logger and adapter from the connection and asks the
 * adapter for its ILocalTransaction; with no adapter, or when the adapter throws
 * UnsupportedOperationException, begin, commit and rollback only track the inTransaction flag.
 * Each call forwards to the adapter transaction when there is one, then, if sendEvents was set,
 * reports the matching ConnectionEvent through the connection. Backend failures are logged and
 * rethrown as ResourceException with the cause linked.
 */
package com.cydetia.afjca.novell;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.common.ILogger;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.EISSystemException;

public class TransactionImpl implements LocalTransaction, javax.resource.spi.LocalTransaction
{
  private IWAFManagedConnection mc;
  private boolean sendEvents;
  ILogger logger;
  IAdapter adapter;
  ILocalTransaction trans;
  boolean inTransaction;

  public boolean isInTransaction()
  {
    return inTransaction;
  }

  /**
   * Begins a local transaction.
   *
   * @throws ResourceException
   *     generic exception if operation fails
   */
  public void begin() throws ResourceException
  {
    try
    {
      logger.debug("LocalTransaction.begin() is called.");
      // The flag is set before the backend begin, so it stays true even if trans.begin() throws.
      inTransaction = true;
      if (trans != null)
        trans.begin();
      if (sendEvents)
        mc.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, null);
    }
    catch (Exception ex)
    {
      logger.error(null, ex);
      ResourceException re = new EISSystemException(ex.getMessage());
      re.setLinkedException(ex);
      throw re;
    }
  }

  /**
   * Commits the local transaction.
   *
   * @throws ResourceException
   *     Failed to commit the backend.
   */
  public void commit() throws ResourceException
  {
    logger.debug("LocalTransaction.commit() is called.");
    // The flag is cleared before the backend commit, so a failed commit still leaves
    // isInTransaction() false, and the thrown exception skips the COMMITTED event.
    inTransaction = false;
    try
    {
      if (this.trans != null)
        trans.commit();
    }
    catch (Exception e)
    {
      String error = new StringBuffer("Failed to commit on ManagedConnection:").append(mc).toString();
      logger.error(error, e);
      ResourceException re = new ResourceException(error);
      re.setLinkedException(e);
      throw re;
    }

    // Notify the connection listener for commit
    if (this.sendEvents)
    {
      mc.sendEvent(ConnectionEvent.
          LOCAL_TRANSACTION_COMMITTED, null);
    }
  }

  /**
   * Rolls back the local transaction.
   *
   * @throws ResourceException
   *     Failed to roll back the backend.
   */
  public void rollback() throws ResourceException
  {
    logger.debug("LocalTransaction.rollback() is called.");
    inTransaction = false;
    try
    {
      if (trans != null)
        trans.rollback();
    }
    catch (Exception e)
    {
      String error = new StringBuffer("Failed to rollback on ManagedConnection:").append(mc).toString();
      logger.error(error, e);
      ResourceException re = new ResourceException(error);
      re.setLinkedException(e);
      throw re;
    }

    if (this.sendEvents)
    {
      mc.sendEvent(ConnectionEvent.
          LOCAL_TRANSACTION_ROLLEDBACK, null);
    }
  }

  private final void initFields()
  {
    inTransaction = false;
  }

  public TransactionImpl(IWAFManagedConnection tmc, boolean tsendEvents)
  {
    initFields();
    mc = tmc;
    sendEvents = tsendEvents;
    // tmc must not be null, since getLogger and getAdapter are called on it without a check.
    logger = mc.getLogger();

    adapter = mc.getAdapter();

    try
    {
      if (adapter != null)
        trans = adapter.getLocalTransaction();
      else
        trans = null;
    }
    catch (UnsupportedOperationException ue)
    {
      // An unsupported transaction is handled like a missing adapter: later calls touch no backend
      // but still send events.
      trans = null;
      logger.info("Local transaction not supported by underlying adapter.");
    }

    logger.debug( new StringBuffer("JCA TransactionImpl created for ManagedConnection object:").append(mc).toString());
  }
}
