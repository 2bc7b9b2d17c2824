/*
 * Edits a port's description and disposition text on a single page whose name field is read-only.
 * The page is serialised once in the constructor from the values passed in, so later updates do
 * not change what getInteractionParameters returns. setInteractionParameters captures the three
 * fields. Unless cancelled, startInteraction hands them to the Listener and reports an UPDATE
 * event.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.cydetia.common.ILogger;

import java.util.HashMap;
import java.util.Map;

public class EditPortInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger logger;
    private Listener listener;

    /*
        Interaction states
     */
    private String dispositionInteraction;

    private InteractionEvent updateInteractionEvent;

    private Map typeMap;

    /*
        Captured parameters
     */
    private String iName;
    private String iDesc;
    private String disposition;

    /*
        Possible actions.
     */
    private static final String[] iList = {"Edit"};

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
        return dispositionInteraction;
    }

    /**
     * Reads by key only; a missing key leaves its field null, and only a null NAME is rejected
     * later.
     */
    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
        iName = (String) parameters.get("NAME");
        iDesc = (String) parameters.get("DESCRIPTION");
        disposition = (String) parameters.get("DISPOSITION");
    }

    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        // command must not be null; a cancel returns without any event to ilistener.
        if (command.equalsIgnoreCase("CANCEL")) {
            return;
        }
        
        // The name field is read-only but still submitted, so a map without it, or with it blank,
        // fails with IllegalArgumentException before the listener is called.
        if ( iName != null && iName.length() > 0 ) {
            if (listener != null) {
                listener.update(iName, iDesc, disposition);
            }
            ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
        } else {
            throw new IllegalArgumentException("Name cannot be empty.");
        }
    }

    /******************************************************************
     * Constructors
     */

    public EditPortInteraction(ILogger logger, String name, String description, String disposition) {
        init();

        this.logger = logger;
        buildDisposition(name, description, disposition);
    }

    private final void buildDisposition(String name, String description, String disposition) {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        Parameter parm = null;
        parm = interaction.addParameter("NAME", "Name", "string");
        parm.setEditable(false);
        parm.setValue(name);

        parm = interaction.addParameter("DESCRIPTION", "Description", "string");
        parm.setValue(description);

        // Disposition uses type "text" rather than "string", unlike the two fields above.
        parm = interaction.addParameter("DISPOSITION", "Disposition", "text");
        parm.setValue(disposition);

        interaction.addAction("Ok", "OK");

        interaction.addAction("Cancel", "CANCEL");

        dispositionInteraction = interaction.toString();
    }

    public interface Listener {
        public void update(String name, String description, String disposition);
    }

    private final void init() {
        typeMap = new HashMap();
    }
}
