/*
 * Edits an existing target's name, description and option parameters, starting from a descriptor
 * node passed to the constructor. Each getInteractionParameters call rebuilds the page from the
 * current name, description and descriptor, so values committed by an earlier update appear next
 * time. setInteractionParameters captures the submitted values. startInteraction then turns them
 * into a new descriptor via IWAFNode, hands a cloneTree copy to the Listener and adopts the new
 * name and description.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditDescriptorInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger  logger;
    private Listener listener;

    /*
        Target specification
     */
    private String name;
    private String  description;
    /**
     * Current descriptor; startInteraction replaces it with the one derived from submitted
     * parameters, and buildEdit reads the next page from it.
     */
    private INode descriptor;

    /*
        Captured parameters
     */
    private String iName;
    private String iDesc;
    private Map    parameters;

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
            throw new IllegalStateException("EditInteraction already bound to a listener");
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
        return buildEdit();
    }

    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
        // Get name and description
        iName = (String) parameters.remove("MMB_NAME");
        iDesc = (String) parameters.remove("MMB_DESCRIPTION");

        // A blank or missing field keeps the current value, so an empty name leaves the name
        // unchanged rather than failing.
        if (iName == null || iName.length() == 0) {
            iName = name;
        }
        if (iDesc == null || iDesc.length() == 0) {
            iDesc = description;
        }

        this.parameters = parameters;
    }

    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        if (command != null && command.equalsIgnoreCase("CANCEL")) {
            return;
        }
        
        // Needs setInteractionParameters first; the new descriptor is what
        // IWAFNode.getInteractionDescriptor returns for the current descriptor and the stored
        // parameters.
        descriptor = IWAFNode.getInteractionDescriptor(logger, descriptor, parameters);
        if (listener != null) {
            listener.update(iName, iDesc, descriptor.cloneTree(), parameters);
        }

        // Name and description are committed only after the listener has been called, and never on
        // cancel.
        name = iName;
        description = iDesc;

        ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }

    /******************************************************************
     * Constructors
     */

    public EditDescriptorInteraction(ILogger logger, String name, String description, INode descriptor) {
        this.logger = logger;
        this.name = name;
        this.description = description;
        this.descriptor = descriptor;
    }

    private final String buildEdit() {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        // Only the descriptor's first child is read, and from it only "group" children and their
        // "param" children.
        INode optionNode = descriptor.getFirstChildNode();

        Parameter parm = null;

        parm = interaction.addParameter("MMB_NAME", "Name", "string");
        parm.setValue(name);

        parm = interaction.addParameter("MMB_DESCRIPTION", "Description", "string");
        parm.setValue(description);

        // Build interaction for parameters
        List groups = optionNode.getAllChildren("group");

        for (Iterator i = groups.iterator(); i.hasNext();) {
            INode groupNode = (INode) i.next();

            // Get all parameters in the group
            List params = groupNode.getAllChildren("param");
            for (Iterator j = params.iterator(); j.hasNext();) {
                INode p = (INode) j.next();

                parm = interaction.addParameter(p.getAttribute("name"), p.getAttribute("label"), p.getAttribute("type"));
                parm.setDescription(p.getAttribute("description"));
                parm.setEnum(p.getAttribute("enum"));
                // Fields are prefilled from each param's "value" attribute, the stored setting,
                // rather than from a default.
                parm.setValue(p.getAttribute("value"));
            }

            // A group without parameters gets a read-only MMB_IGNORE message field in its place.
            if (params.size() <= 0) {
                parm = interaction.addParameter("MMB_IGNORE", "Message", "string");
                parm.setEditable(false);
                parm.setValue("Option has no parameters");
            }
        }

        interaction.addAction("Update", "UPDATE");
        interaction.addAction("Cancel", "CANCEL");

        return interaction.toString();
    }

    public interface Listener {
        public void update(String name, String description, INode descriptor, Map parameters);
    }
}
