package com.cydetia.adaptersx;

import java.util.Map;

/**
 * Actions a design node offers to the explorer. Each interaction is known by
 * its index in getInteractionList().
 */
public interface IInteraction
{
	String[] getInteractionList();

	String getInteractionParameters(int index);

	void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException;

	/**
	 * The listener is told through InteractionDone once the interaction ends.
	 */
	void startInteraction(int index, String command, IInteractionListener listener);
}
