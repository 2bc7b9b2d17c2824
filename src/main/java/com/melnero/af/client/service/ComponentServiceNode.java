/*
 * A component that the server treats as a service, adding lazily cached request and response
 * schema lookups. startInteraction is overridden so that an UPDATE status discards both the cached
 * schema and the child list. The schema is fetched through iwafNode.getSchema once per node and
 * fetched again only after that reset.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.util.interaction.IWInteractionCompiler;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.InteractionEvents;

public class ComponentServiceNode extends ComponentNode
  implements IServiceNode { 

  /**
   * Each accessor loads the schema response on first use and returns the text of the named child,
   * or null when the response lacks it.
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
  
  /**
   * Fetches the schema response only while the cache is null.
   */
  private final void checkSchemas() {
    if (getSchemaResponseNode == null) {
      getSchemaResponseNode =
          iwafNode.getSchema(SID, componentNode.getAttribute("location"),
              name()).getRootTree();
    }
  }

  private INode getSchemaResponseNode;

  public ComponentServiceNode(IWAFNode iwafNode, String SID, IDesignNode parent,
      INode componentNode) {
    super(iwafNode, SID, parent, componentNode);
  }

  public void startInteraction(int index, String command,
                               IInteractionListener listener)
  {
    IDocument runInteractionResponse = startInteractionHelper(index, command);

    INode interactionNode =
        runInteractionResponse.getRootTree().getFirstChildNode();
    // Storing the response in getInter lets a CONTINUE round reuse the server's updated form.
    getInter = IWAFNode.flat(interactionNode);
     
    IWInteractionCompiler ic = new IWInteractionCompiler(getInter);
    String status = ic.getStatusCode();
    if (status.equalsIgnoreCase("CONTINUE"))
    {
       listener.InteractionDone(InteractionEvents.buildContinue(this, getInter));
    }
    else
    {
      // Clearing both caches makes the next schema accessor and the next children() call fetch
      // fresh data from the server.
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
