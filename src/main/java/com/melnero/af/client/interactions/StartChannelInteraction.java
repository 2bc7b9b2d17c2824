/*
 * Toggles a channel between running and stopped. getInteractionList names the opposite of the
 * current state, and each startInteraction call, whatever its index or command, calls the
 * listener's stop or start, flips active, and sends an update so the caller reloads the list. The
 * description is a bare START interaction built once in the constructor.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;

import java.util.Map;

public class StartChannelInteraction implements IInteraction, Cloneable {
    private static final String[] passiveList = new String[] {
        "Start"
    };

    private static final String[] activeList = new String[] {
        "Stop"
    };

    public interface Listener {
        void start();
        void stop();
    }

    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException e) {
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
        // While active the single entry is "Stop", otherwise it is "Start".
        return active ? activeList : passiveList;
    }

    public String getInteractionParameters(int index) {
        return activationInteraction;
    }
    
    public void setInteractionParameters(int index, Map parameters)
        throws IllegalArgumentException 
    {
        //
        //  Nothing to do for these interactions.
        //
    }

    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        // The command is not examined, so even CANCEL or null flips the state.
        if (active) {
            if (listener != null) {
                listener.stop();
            }
            // The flag flips even when no listener is bound.
            active = false;
        }
        else {
            if (listener != null) {
                listener.start();
            }
            active = true;
        }

        ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }

    /**
     * The description does not depend on active, so it needs no rebuild after a toggle.
     */
    private final void buildActivation() {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");
        activationInteraction = interaction.toString();
    }

    public StartChannelInteraction(ILogger logger, boolean active) {
        this.logger = logger;
        this.active = active;
        buildActivation();
    }

    private Listener listener;
    private boolean active;
    private ILogger logger;
    private String activationInteraction;
}
