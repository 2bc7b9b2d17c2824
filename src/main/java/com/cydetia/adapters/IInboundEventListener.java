package com.cydetia.adapters;

import java.util.EventListener;

public interface IInboundEventListener extends EventListener
{
	/**
	 * Receives each inbound event that the adapter issues.
	 */
	void onMessage(InboundEvent inboundEvent);
  /** This method  will be called when adapter is activated */
	void onActivate();
  /** This method  will be called when adapter is passivated */
	void onPassivate();
}
