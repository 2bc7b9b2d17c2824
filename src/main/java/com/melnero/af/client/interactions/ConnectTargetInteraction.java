/*
 * Offers a single toggle action that connects or disconnects a target through its Listener.
 * getInteractionList shows "Connect" while inactive and "Disconnect" while active. Each
 * startInteraction call performs the opposite of the current state. The page it hands out is a
 * bare START interaction with no parameters, so nothing is read from the submitted map.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;

import java.util.Map;

public class ConnectTargetInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger  logger;
    private Listener listener;

    /*
        Interaction states
     */
    private String activationInteraction;

    /**
     * Starts false, so a new instance offers "Connect" first.
     */
    private boolean active;

    /*
        Possible actions.
     */
    private static final String[] passiveList = {"Connect"};
    private static final String[] activeList  = {"Disconnect"};

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Assertion failure");
        }
    }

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
        return active ? activeList : passiveList;
    }

    public String getInteractionParameters(int index) {
        return activationInteraction;
    }

    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
    }

    /**
     * The command and index are ignored, so even a cancel toggles. The flag flips whether or not a
     * listener is bound, so it counts toggles, not listener outcomes.
     */
    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        if (active) {
            if (listener != null) {
                listener.disconnect();
            }
            active = false;
        } else {
            if (listener != null) {
                listener.connect();
            }
            active = true;
        }

        // The UPDATE event follows every toggle, after which getInteractionList returns the other
        // action name.
        ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }

    /******************************************************************
     * Constructors
     */

    public ConnectTargetInteraction(ILogger logger) {
        this.logger = logger;
        buildActivation();
    }

    private final void buildActivation() {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        activationInteraction = interaction.toString();
    }

    public interface Listener {
        public void connect();
        public void disconnect();
    }
}
