package com.cydetia.adaptersx;

import java.util.EventListener;

/**
 * Told when an interaction started through IInteraction is done.
 */
public interface IInteractionListener extends EventListener
{
	/**
	 * Called when the interaction ends; the event holds the XML result.
	 */
	void InteractionDone(InteractionEvent event);
}
