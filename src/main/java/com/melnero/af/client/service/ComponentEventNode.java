/*
 * Represents a component that handles events: it reads event and reply schema names from a cached
 * schema response and puts an "Add Port" entry in front of the inherited interaction list. Index 0
 * goes to an AddPortInteraction2 obtained from iwafNode; every other index is shifted down by one
 * for the superclass or for startInteractionHelper. When that interaction reports a disposition,
 * this node asks iwafNode to add the port.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.util.interaction.IWInteractionCompiler;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.AddPortInteraction2;
import com.melnero.af.client.interactions.InteractionEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ComponentEventNode extends ComponentNode 
    implements IEventNode, AddPortInteraction2.Listener
  {
    public String eventRoot() {
        checkSchemas();
        // Returns null when the schema response has no "eventroot" child; the three accessors
        // below behave the same way for their own child names.
        INode n = getSchemaResponseNode.findChildByName("eventroot");
        return n != null ? n.getValue() : null;
    }

    public String eventSchema() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("event");
        return n != null ? n.getValue() : null;
    }

    public String replyRoot() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("eventreplyroot");
        return n != null ? n.getValue() : null;
    }

    public String replySchema() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("eventreply");
        return n != null ? n.getValue() : null;
    }

    public ComponentEventNode(IWAFNode iwafNode, String SID, IDesignNode parent, INode componentNode) {
        super(iwafNode, SID, parent, componentNode);
        interaction = iwafNode.getAddPortInteraction2(this);
    }

    //-----
    //  These method overrides support the addition of a special ports
    //  to the drop down list of operations.
    //-----
    public String[] getInteractionList() {
        // Rebuilt on every call; inserting at position 0 moves each inherited entry i to i + 1.
        originalIList = super.getInteractionList();
        List newList = new ArrayList();

        // create a special node for adding ports
        newList.add(0,"Add Port");
        newList.addAll(Arrays.asList(originalIList));

        return (String[])newList.toArray(new String[0]);
    }

    public String getInteractionParameters(int index) {
        if (index == 0) {
            return interaction.getInteractionParameters(index);
        }
        // For index 3 the superclass receives 2.
        return super.getInteractionParameters(index - 1);
    }

    public void setInteractionParameters(int index, Map parameters)
        throws IllegalArgumentException 
    {
        if (index == 0) {
            interaction.setInteractionParameters(index, parameters);
            return;
        }
        super.setInteractionParameters(index - 1, parameters);
    }

    public void startInteraction(int index, String command, IInteractionListener listener) {
        if (index == 0) {
            // The add-port interaction keeps its own numbering, so it receives index 0 unchanged.
            interaction.startInteraction(index, command, listener);
            return;
        }
        index--;

        IDocument runInteractionResponse = startInteractionHelper(index, command);
        // The response's first child is flattened and compiled only to read its status code.
        INode interactionNode = runInteractionResponse.getRootTree().getFirstChildNode();
        String interactionStr = IWAFNode.flat(interactionNode);
        IWInteractionCompiler ic = new IWInteractionCompiler(interactionStr);

        String status = ic.getStatusCode();

        if (status.equalsIgnoreCase("CONTINUE")) {
            // CONTINUE hands the server's interaction text back so the dialog goes on.
            listener.InteractionDone(InteractionEvents.buildContinue(this, interactionStr));
        }
        else {
            if (status.equalsIgnoreCase("UPDATE")) {
                // UPDATE drops the cached schema and the child list so both are fetched again on
                // next use.
                getSchemaResponseNode = null;
                childrenList.clear();
            }
            else if (status.equalsIgnoreCase("DELETE")) {
                // DELETE detaches this node from a ComponentNode or TargetNode parent; any other
                // parent is left unchanged.
                if (parent instanceof ComponentNode) {
                    ((ComponentNode)parent).delete(this);
                }
                else if (parent instanceof TargetNode) {
                    ((TargetNode)parent).delete(this);
                }
            }
            // Every status other than CONTINUE, including unknown ones, ends in a generic event
            // carrying that status.
            listener.InteractionDone(InteractionEvents.buildGeneric(status, this));
        }
    }
    
    // AddPortInteraction2.Listener
    public void disposition(String name, String description, String disposition) {
        IDocument doc = IWAFNode.buildDocument();
        INode componentNode = doc.createNode("component");
        // The component node carries this node's data plus its location, and addPort gets an empty
        // String array as its last argument.
        IWAFNode.assign(componentNode, this);
        componentNode.setAttribute("location", getLocation());
        iwafNode.addPort(SID, componentNode, name, description, disposition, new String[0]);
    }

    private final void checkSchemas() {
        // Fetched once by SID, location and name; later calls reuse the tree until an UPDATE
        // clears it.
        if (getSchemaResponseNode == null) {
            getSchemaResponseNode = iwafNode.getSchema(
                SID, componentNode.getAttribute("location"), name()).getRootTree();
        }
    }

    //
    //  These variables are only used to implement the Add Port interaction.
    //
    private String[] originalIList;
    private AddPortInteraction2 interaction;

    private INode getSchemaResponseNode;
}
