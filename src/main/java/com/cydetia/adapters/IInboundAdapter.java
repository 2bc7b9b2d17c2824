package com.cydetia.adapters;

/**
	This interface defines the contract for the adapter that listens for, and
	issues an inbound event.
*/
public interface IInboundAdapter extends IAdapterBase
{
  /**
    Class to listen for the inbound events.

    @param inboundEventListener
           Inbound event listener.
  */
  void addInboundEventListener(IInboundEventListener inboundEventListener) throws IllegalStateException;

  /**
   * Reverses addInboundEventListener; may throw IllegalStateException when the adapter's state
   * does not allow the change.
   */
  void removeInboundEventListener(IInboundEventListener inboundEventListener) throws IllegalStateException;
}
