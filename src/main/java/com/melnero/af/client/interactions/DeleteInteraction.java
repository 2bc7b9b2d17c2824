/*
 * Shows a read-only confirmation page and, unless cancelled, tells its Listener to delete and
 * reports a DELETE event. The page is built once in the constructor with one non-editable message
 * field and two actions. Nothing from the submitted map is used.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;

import java.util.Map;

public class DeleteInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger logger;
    private Listener listener;

    /*
        Interaction states
     */
    private String deleteInteraction;

    /*
        Possible actions.
     */
    private static final String[] iList = {"Delete"};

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
        return iList;
    }

    public String getInteractionParameters(int index) {
        return deleteInteraction;
    }

    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
    }

    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        // Cancel is matched ignoring case, so the page's lowercase "cancel" action stops here with
        // no event; a null command is treated as confirmation.
        if (command != null && command.equalsIgnoreCase("CANCEL")) {
            return;
        }

        if (listener != null) {
            listener.delete();
        }

        // Reports a DELETE status instead of the UPDATE status the edit, connect and refresh
        // interactions send.
        ilistener.InteractionDone(InteractionEvents.buildDelete(this));
    }

    /******************************************************************
     * Constructors
     */

    public DeleteInteraction(ILogger logger) {
        this.logger = logger;
        buildDelete();
    }

    private final void buildDelete() {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        Parameter parm = interaction.addParameter("message", "Message", "string");
        parm.setValue("Are you really sure?");
        parm.setEditable(false);

        // Action values here are lowercase; startInteraction compares only the cancel one, and
        // ignores case when it does.
        interaction.addAction("OK", "ok");

        interaction.addAction("CANCEL", "cancel");

        deleteInteraction = interaction.toString();
    }

    public interface Listener {
        public void delete();
    }
}
