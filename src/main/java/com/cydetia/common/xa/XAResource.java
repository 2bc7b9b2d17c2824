package com.cydetia.common.xa;

/**
 * Resource an adapter may offer to a transaction manager
 * (see IAdapter.getXAResource()).
 */
public interface XAResource extends javax.transaction.xa.XAResource
{
}
