/*
 * Offers one "Refresh" action: startInteraction calls the Listener's refresh, if one is bound,
 * then reports an UPDATE event. The page it returns is a START interaction with no fields or
 * actions, serialised once in the constructor. Submitted maps are ignored.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;

import java.util.Map;

public class RefreshInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger logger;
    private Listener listener;

    /*
        Interaction states
     */
    private String activationInteraction;

    private boolean active;

    /*
        Possible actions.
     */
    private static final String[] iList = {"Refresh"};

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Assertion failure");
        }
    }

    /**
     * Only one listener can be bound; removeListener must run before another can be added.
     */
    public void addListener(Listener l) {
        if (listener != null) {
            throw new IllegalStateException("DispositionInteraction already bound to a listener");
        }
        listener = l;
    }

    public void removeListener() {
        listener = null;
    }

    public String[] getInteractionList() {
        return iList;
    }

    public String getInteractionParameters(int index) {
        return activationInteraction;
    }

    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
    }

    /**
     * No command is checked, so a cancel still triggers the refresh and the UPDATE event.
     */
    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        if (listener != null) {
            listener.refresh();
        }

        ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }

    /******************************************************************
     * Constructors
     */

    public RefreshInteraction(ILogger logger) {
        this.logger = logger;
        buildStatus();
    }

    private final void buildStatus() {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        activationInteraction = interaction.toString();
    }

    public interface Listener {
        public void refresh();
    }
}
