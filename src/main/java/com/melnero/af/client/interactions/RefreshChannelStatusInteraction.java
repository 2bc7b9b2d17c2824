/*
 * Offers a single "Refresh" action that calls its Listener's refresh and then reports an UPDATE
 * event. The page handed out is a bare START interaction with no parameters or actions, built once
 * in the constructor. Nothing from submitted maps is kept.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;

import java.util.Map;

public class RefreshChannelStatusInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger  logger;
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
     * One listener at a time; a second addListener throws until removeListener clears the slot.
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
     * Each call refreshes whatever the command is, with no cancel check, and the UPDATE event is
     * sent even when no listener is bound.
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

    public RefreshChannelStatusInteraction(ILogger logger) {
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
