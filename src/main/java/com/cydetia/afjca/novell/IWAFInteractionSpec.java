/*
 * Serializable bean that carries the function name read by IWAFInteraction, matched
 * case-insensitively against PROCESS or IWAE, and an interaction verb that starts as
 * SYNC_SEND_RECEIVE. Verb changes are reported to registered listeners, but function name changes
 * are not.
 */
package com.cydetia.afjca.novell;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

public class IWAFInteractionSpec implements InteractionSpec, Serializable {

	public static final String PROCESS = "PROCESS";

	public static final String IWAE = "IWAE";

	private int interactionVerb;
        private String FunctionName;
        private PropertyChangeSupport changes;

        public void setFunctionName(String functionName) {
		FunctionName = functionName;
        }

        public String getFunctionName() {
		return FunctionName;
        }

        public void setInteractionVerb(int verb) {
		int old = interactionVerb;
		interactionVerb = verb;
		// PropertyChangeSupport fires nothing when the old and new verb are equal, so setting the
		// same value twice notifies listeners only once.
		changes.firePropertyChange("interactionVerb", old, verb);
        }

        public int getInteractionVerb() {
		return interactionVerb;
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
        }

        public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
        }

	private final void init() {
		interactionVerb = InteractionSpec.SYNC_SEND_RECEIVE;
		changes = new PropertyChangeSupport(this);
	}

	public IWAFInteractionSpec() {
		init();
	}
}
