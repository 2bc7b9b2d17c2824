package com.cydetia.adapters;

/**
	This interface identifies the methods that may be used to perform
  transactions with a resource manager. An implementation of this
  interface may provide transactionality of a resource, for example,
  an SQL driver may support data base transactions through
  connection.setTransactionIsolation() method.
*/
public interface ILocalTransaction
{
  /**
    Begin a transactionality of the resource manager
  */
	void begin() throws Exception;

  /**
    Commit a transaction of the resource manager
  */
	void commit() throws Exception;

  /**
    Rollback a local transaction of the resource manager
  */
	void rollback() throws Exception;
}
