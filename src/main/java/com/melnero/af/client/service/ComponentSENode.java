/*
 * Extends a component that is both a service and an event with lazily cached request, response,
 * event and reply schema lookups, plus an extra "Add Port" interaction at index 0 ahead of the
 * server's own interactions. Index 0 is routed to an AddPortInteraction2 obtained from iwafNode
 * with this node as its listener. Every other index is shifted down by one before reaching the
 * inherited logic. disposition sends the add-port request for this component.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.IServiceNode;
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

public class ComponentSENode extends ComponentNode implements IServiceNode,
        IEventNode, AddPortInteraction2.Listener
{
    /**
     * Each schema accessor loads the schema response on first use and returns the text of the
     * named child, or null when the response lacks that element.
     */
    public String requestRoot() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("requestroot");
        return (n != null) ? n.getValue() : null;
    }

    public String requestSchema() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("request");
        return (n != null) ? n.getValue() : null;
    }

    public String responseRoot() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("responseroot");
        return (n != null) ? n.getValue() : null;
    }

    public String responseSchema() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("response");
        return (n != null) ? n.getValue() : null;
    }

    public String eventRoot() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("eventroot");
        return (n != null) ? n.getValue() : null;
    }

    public String eventSchema() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("event");
        return (n != null) ? n.getValue() : null;
    }

    /**
     * The reply accessors read the eventreplyroot and eventreply elements of the same cached
     * response.
     */
    public String replyRoot() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("eventreplyroot");
        return (n != null) ? n.getValue() : null;
    }

    public String replySchema() {
        checkSchemas();
        INode n = getSchemaResponseNode.findChildByName("eventreply");
        return (n != null) ? n.getValue() : null;
    }

    /**
     * Caches the server's schema response; setting getSchemaResponseNode back to null, as an
     * UPDATE does, makes the next accessor fetch it again.
     */
    private final void checkSchemas() {
        if (getSchemaResponseNode == null) {
            getSchemaResponseNode =
                    iwafNode.getSchema(SID, componentNode.getAttribute("location"),
                    name()).getRootTree();
        }
    }
    private INode getSchemaResponseNode;

    public ComponentSENode(IWAFNode iwafNode, String SID, IDesignNode parent, INode componentNode)
    {
      super(iwafNode, SID, parent, componentNode);
      // Obtained after the super constructor, so this node already has its name, location and kind
      // when it is handed over.
      this.interaction = iwafNode.getAddPortInteraction2(this);
    }

    private AddPortInteraction2 interaction;
    private String originalIList[];

    /**
     * Builds a new list on each call, with "Add Port" first and then the inherited names, so
     * server interaction i appears at position i+1; for example {"Edit","Remove"} becomes {"Add
     * Port","Edit","Remove"}.
     */
    public String[] getInteractionList()
    {
      originalIList = super.getInteractionList();
      List newList = new ArrayList();
      newList.add(0,"Add Port");
      newList.addAll(Arrays.asList(originalIList));
      return (String[])newList.toArray(new String[0]);
    }

    /**
     * index-1 undoes the shift added by getInteractionList.
     */
    public String getInteractionParameters(int index)
    {
      if(index==0)
        return interaction.getInteractionParameters(index);
      return super.getInteractionParameters(index-1);
    }

    public void setInteractionParameters(int index, Map parameters)
            throws IllegalArgumentException
    {
      if(index==0)
        interaction.setInteractionParameters(index, parameters);
      else
      super.setInteractionParameters(index-1, parameters);
    }

    public void startInteraction(int index, String command,
                                 IInteractionListener listener)
    {
      if(index==0) //AddPort interaction
      {
        interaction.startInteraction(index, command, listener);
      } else
      {
        // After the decrement, index is a position in the inherited iList, which is what
        // startInteractionHelper expects.
        index--;

        IDocument runInteractionResponse = startInteractionHelper(index,
                                                                  command);

        INode interactionNode =
            runInteractionResponse.getRootTree().getFirstChildNode();
        // The response is held in a local variable rather than written to getInter, so getInter
        // still holds the XML that was sent.
        String interactionStr = IWAFNode.flat(interactionNode);
    
        IWInteractionCompiler ic = new IWInteractionCompiler(interactionStr);
        String status = ic.getStatusCode();
        if (status.equalsIgnoreCase("CONTINUE"))
        {
           listener.InteractionDone(InteractionEvents.buildContinue(this, interactionStr));
        }
        else
        {
           // UPDATE also drops the cached schema response, so the schema accessors fetch it again.
           if (status.equalsIgnoreCase("UPDATE"))
           {
              getSchemaResponseNode = null;
              childrenList.clear();
           }
           else
           if (status.equalsIgnoreCase("DELETE"))
           {
             if (parent instanceof ComponentNode)
                ((ComponentNode)parent).delete(this);
             else
             if (parent instanceof TargetNode)
                 ((TargetNode)parent).delete(this);
           }
           listener.InteractionDone(InteractionEvents.buildGeneric(status, this));
        }
      }
    }

    /**
     * Builds a one-element component document describing this node, sets its location attribute to
     * the server location, and passes it to iwafNode.addPort with the given name, description and
     * disposition and an empty array.
     */
    public void disposition(String name, String description,
                              String disposition)
    {
      IDocument doc = IWAFNode.buildDocument();
      INode componentNode = doc.createNode("component");
      IWAFNode.assign(componentNode, this);
      componentNode.setAttribute("location", this.getLocation());

      iwafNode.addPort(SID, componentNode, name, description,
                       disposition, new String[0]);

    }
}
