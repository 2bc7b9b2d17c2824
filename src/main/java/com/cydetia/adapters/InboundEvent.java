package com.cydetia.adapters;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;

import java.util.EventObject;

public abstract class InboundEvent extends EventObject
{
	/** Property listing the synchronous invocation parameters */ 

  public static final String SYNC_TYPE[] = {"REQUEST_RESPONSE", "REQUEST_ACK", "REQUEST"};

	/**
	 * These values are indexes into SYNC_TYPE and must stay in the range 0 to 2.
	 */
	public static final int SYNCTYPE_REQUEST_RESPONSE = 0;
	public static final int SYNCTYPE_REQUEST_ACK = 1;
	public static final int SYNCTYPE_REQUEST = 2;


  /**
	  Return the synchronous invocation type of this event.

		@return <em>int</em>
      One of the SYNCTYPE_ values, an index into SYNC_TYPE.
  */
	public abstract int getSyncType();


  /**
    Return the <code>IDocument</code> representing the inbound message.

	  @return <em>IDocument</em>
      IDocument representing the inbound message.
  */
  public abstract IDocument getMessage();


	/** 
    Return inbound message reply. This property is applicable to request reply
    call dispatching only.

	  @return <em>IDocument</em>
      Container implementation may return an empty IDocument.
      A null value may also be returned.
  */
  public abstract IDocument getReply();


  /**
    Return <code>IContext</code> for holding proprietary data maintained during
    the execution of a service call.

		@return <em>IContext</em>
      Returned context object must not be null.
      Throws RuntimeException if the object cannot be returned. (Typically from
      context initialization.)
  */
  public abstract IContext getContext();
  
  /**
   * The source is the object that issued the event; EventObject rejects a null source.
   */
  public InboundEvent(Object source) 
  {
    super(source);    
  }  
}
