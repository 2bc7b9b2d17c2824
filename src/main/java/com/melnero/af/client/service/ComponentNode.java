/*
 * Represents one component of a server-side design tree reached through iwafNode, and loads its
 * child nodes lazily the first time children() runs. The concrete class of each child is picked
 * from its XML type and isSearchable attributes. Each child's server location is also registered
 * against its tree location in the enclosing TargetNode's location map, which find() later uses to
 * resolve search hits. Interactions work as a sequence over the shared getInter field:
 * getInteractionParameters loads a template, setInteractionParameters fills it in, and
 * startInteraction sends it and acts on the returned status.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.interaction.IWInteractionCompiler;
import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adapters.util.interaction.Table;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.IiBseIntegration;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.InteractionEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ComponentNode
    implements 
        IDesignNode,
        IiBseIntegration,
        IInteraction
{
    /**
     * Maps the XML type attribute onto a NodeKind; Event and EventOp both become OPERATION, and a
     * missing or unrecognised type leaves kind at the FOLDER default set by initFields.
     */
    private final void convertType()
    {
        type = componentNode.getAttribute("type");

        if(type==null) return;

        if(type.equals("Folder")) kind = NodeKind.FOLDER;
        else
        if(type.equals("Service")) kind = NodeKind.SERVICE;
        else
        if(type.equals("Message")) kind = NodeKind.MESSAGE;
        else
        if(type.equals("Operation")) kind = NodeKind.OPERATION;
        else
        if(type.equals("In")) kind = NodeKind.IN;
        else
        if(type.equals("Out")) kind = NodeKind.OUT;
        else
        if(type.equals("InOut")) kind = NodeKind.INOUT;
        else
        if(type.equals("Type")) kind = NodeKind.TYPE;
        else
        if(type.equals("Exception")) kind = NodeKind.EXCEPTION;
        else
        if(type.equals("Event")) kind = NodeKind.OPERATION;
        else
        if(type.equals("EventOp")) kind = NodeKind.OPERATION;
    }

    /**
     * Keeps at most the first three slash-separated segments of the tree location, each with a
     * leading slash, which is the key used to find the owning TargetNode; for example "/a/b/c/d/e"
     * yields "/a/b/c". StringTokenizer skips empty segments, so "//a" yields "/a".
     */
    String getTargetLocation()
    {
        String location = LOCATION;

        String targetLocation = "";
        StringTokenizer st = new StringTokenizer(location, "/");
        for(int i =1; st.hasMoreTokens(); i++)
        {
            String token = st.nextToken();
            targetLocation = targetLocation + '/'+token;
            // i counts tokens from 1, so this stops after the third segment; a shorter location
            // returns all of its segments.
            if(i==3) break;
        }

        return targetLocation;
    }

    /**
     * Removes a child from the cached list and returns false when it is not a current child, so a
     * repeated call changes nothing.
     */
    protected boolean delete(ComponentNode component)
    {
        if(childrenList.contains(component))
           return childrenList.remove(component);
        else
          return false;
    }

    /**
     * Asks the server for components under this node that match pattern, and returns the matching
     * design nodes in the server's order. An empty result gives an empty array rather than null.
     * Each hit's server location is turned into a tree location through the TargetNode's location
     * map before lookup.
     */
    protected IDesignNode[] find(String pattern)
    {
        IDocument componentResponse = iwafNode.getComponent(SID, getLocation(),
                        name(), pattern);
        INode rootNode = componentResponse.getRootTree();
        List components = rootNode.getAllChildren("component");

        if(components.size() == 0) return new IDesignNode[0];

        IDesignNode[] found = new IDesignNode[components.size()];
        int c = 0;

        // Fetched once, because every hit resolves through the same TargetNode map.
        TargetNode targetNode = getTargetNode();

        Map locationMap = targetNode.getLocationMap();
        for(Iterator i = components.iterator(); i.hasNext();)
        {
            INode componentNode = (INode)i.next();
            String eisLocation = componentNode.getAttribute("location");

            if(locationMap.containsKey(eisLocation))
            {
               found[c] = targetNode.lookup((String)locationMap.get(eisLocation));
            }
            else
            {
               // A hit not yet in the map is reached by descending from this node: expandNode
               // calls children() on each ancestor on the path, and children() registers every
               // child it creates, which adds the entry this lookup reads.
               this.expandNode(this, eisLocation);
               found[c] = targetNode.lookup((String)locationMap.get(eisLocation));
            }
            // c advances once per hit, so found[c] lines up with the order of components.
            c++;
        }

        iwafNode.logger.debug("ComponentSearchableNode::getTargetLocation()="+
                getTargetLocation());
        iwafNode.logger.debug("ComponentSearchableNode::getLocation()="+
                getLocation());
        iwafNode.logger.debug("ComponentSearchableNode::location()="+
                location());

        return found;
    }

    /**
     * Depth-first search from node for the child whose server location equals path, following only
     * children whose location is a prefix of path; returns true on a match and false when no
     * branch leads there. Loading each visited level through children() is the side effect that
     * callers rely on. The cast holds for children built by children(), which creates only
     * ComponentNode subclasses.
     */
    private final boolean expandNode(ComponentNode node, String path)
    {
        IDesignNode[] children = node.children();

        if(children==null) return false;

        for (int i=0; i<children.length ;++i)
        {
             ComponentNode dnode = (ComponentNode)children[i];
             String currentLocation = dnode.getLocation();
             if(path.equals(currentLocation))
             {
               iwafNode.logger.debug("Matching node found.");
               return true;
             }
             else
             if(path.startsWith(currentLocation))
             {
                // A prefix branch that does not lead to the path falls through, so the remaining
                // siblings are still tried.
                if(expandNode(dnode, path))
                  return true;
                else
                  continue;
             }

        }
        return false;
    }

    /**
     * Fetches and caches the children only while the cached list is empty, then returns a new
     * array copied from that list. The same server response supplies properties and the
     * interaction names in iList, so both stay unset until this has run once. A node whose
     * response has no components keeps an empty list, so every call asks the server again.
     */
    public IDesignNode[] children()
    {
      if(childrenList.size()==0)
      {
        IDocument componentResponse = iwafNode.getComponent(SID, getLocation(),
                                NAME);
        INode rootNode = componentResponse.getRootTree();
        List components = rootNode.getAllChildren("component");

        IDesignNode child = null;
        int c = 0;

        for(Iterator i = components.iterator(); i.hasNext();c++)
        {
          INode componentNode = (INode)i.next();

          // Checks the most specific combination first. EventOp counts as both service and event,
          // so it gets an SE node. Operation and Message give service nodes, and Event gives event
          // nodes. A true isSearchable attribute selects the Searchable variant, so type "Event"
          // with isSearchable "TRUE" becomes a ComponentSearchableEventNode.
          if(isComponentService(componentNode) &&
             isComponentEvent(componentNode) &&
             isSearchable(componentNode))
              child = new ComponentSearchableSENode(iwafNode, SID, this,
                                                    componentNode);
          else
          if(isComponentService(componentNode) &&
             isSearchable(componentNode))
                  child = new ComponentSearchableServiceNode(iwafNode, SID, this,
                                                        componentNode);
          else
          if(isComponentEvent(componentNode) &&
             isSearchable(componentNode))
                  child = new ComponentSearchableEventNode(iwafNode, SID, this,
                                                        componentNode);
          else
          if(isComponentService(componentNode) &&
             isComponentEvent(componentNode))
                  child = new ComponentSENode(iwafNode, SID, this,
                                              componentNode);
          else
          if(isComponentService(componentNode))
                  child = new ComponentServiceNode(iwafNode, SID, this,
                                                   componentNode);
           else
          if(isComponentEvent(componentNode))
                  child = new ComponentEventNode(iwafNode, SID, this,
                                                 componentNode);

          else
          if(isSearchable(componentNode))
                  child = new ComponentSearchableNode(iwafNode, SID, this,
                                              componentNode);
          else
                  child = new ComponentNode(iwafNode, SID, this, componentNode);

          // This mapping from server location to tree location is what find() and expandNode use
          // to resolve search hits later.
          TargetNode targetNode = getTargetNode();
          targetNode.putToLocationMap(componentNode.getAttribute("location"),
                                      child.location());

          childrenList.add(child);
        }

        // The properties subtree is snipped from the response and then flattened into the
        // properties string; without it, properties stays null.
        INode propertiesNode = rootNode.findChildByName("properties");

        if(propertiesNode!=null)
        {
           propertiesNode.snipNode();
           if(propertiesNode!=null)
              properties = IWAFNode.flat(propertiesNode);
        }

        // Each interactionstr element becomes one entry of iList, in document order; the int index
        // taken by the interaction methods is a position in this array.
        List interactions = rootNode.getAllChildren("interactionstr");
        iList = new String[interactions.size()];
        c = 0;
        for(Iterator i = interactions.iterator(); i.hasNext();c++)
        {
          INode interactionNode = (INode)i.next();
          iList[c] = interactionNode.getValue();
        }
      }

      IDesignNode[] children = new IDesignNode[childrenList.size()];
      children = (IDesignNode[])childrenList.toArray(children);
      return children;
    }

    public String location()
    {
      return LOCATION;
    }

    public NodeKind kind()
    {
      return kind;
    }

    public String name()
    {
      return NAME;
    }

    /**
     * Calls children() only for its side effect of loading properties on first use.
     */
    public String properties()
    {
      children();

      iwafNode.logger.debug("ComponentNode: properties called.");
      return properties;
    }

    /**
     * Operation, Message and EventOp count as services; a missing type gives false.
     */
    static boolean isComponentService(INode componentNode)
    {
      String type = componentNode.getAttribute("type");

      if(type!=null && type.equals("Operation")) return true;
      else
      if(type!=null && type.equals("Message")) return true;
      else
      if(type!=null && type.equals("EventOp")) return true;

      return false;
    }

    /**
     * Event and EventOp count as events, so EventOp is both a service and an event.
     */
    static boolean isComponentEvent(INode componentNode)
    {
      String type = componentNode.getAttribute("type");

      if(type!=null && type.equals("Event")) return true;
      else
      if(type!=null && type.equals("EventOp")) return true;

      return false;
    }

   /**
    * The comparison ignores case, so "TRUE" and "True" both count; a missing attribute gives
    * false.
    */
   static boolean isSearchable(INode componentNode)
    {
      String isSearchable = componentNode.getAttribute("isSearchable");

      if(isSearchable!=null && isSearchable.equalsIgnoreCase("true"))
        return true;

      return false;
    }

    IWAFNode iwafNode;
    protected IDesignNode parent;
    INode componentNode;
    /**
     * NAME comes from the name attribute, while LOCATION is the tree path built from the parent's
     * location plus NAME.
     */
    private String NAME;
    private String LOCATION;
    private String properties;
    /**
     * Interaction names filled by children(); null until that first load.
     */
    private String[] iList;
    private String type;
    String SID;
    /**
     * Cache of child nodes: an empty list means not yet loaded, and clearing it makes the next
     * children() call fetch again.
     */
    protected List childrenList;
    private NodeKind kind;

    /**
     * Server location from the XML attribute, as opposed to location(), which is the tree path
     * built from parent locations and names.
     */
    public String getLocation()
    {
      return componentNode.getAttribute("location");
    }

    public String getClassname()
    {
      INode ibseNode = iwafNode.getIbseIntegration(SID);
      iwafNode.logger.debug("ComponentNode#getClassname(): "+
                            IWAFNode.flatINode(ibseNode));
      return ibseNode.findChildByName("classname").getValue();
    }

    /**
     * Resolves the owning TargetNode by the first three segments of the tree location and returns
     * its descriptor; throws IllegalStateException when iwafNode has nothing registered at that
     * location.
     */
    public INode getDescriptorNode()
    {
      String targetLocation = getTargetLocation();
      TargetNode targetNode = (TargetNode)(iwafNode.getLocation(targetLocation));
      if(targetNode==null)
         throw new IllegalStateException("TargetNode '"+targetLocation+
                                         "' not found.");
      else
         return targetNode.getDescriptor();
    }

    /**
     * Wraps the descriptor subtree in a new document so that it can be serialized as XML text.
     */
    public String getDescriptor()
    {
      INode descriptorNode = getDescriptorNode();
      IDocument doc = IWAFNode.buildDocument();
      doc.setRootTree(descriptorNode);
      return doc.getRootXML();
    }

    public Map getPersistenceMap()
    {
      INode ibseNode = iwafNode.getIbseIntegration(SID);
      return IWAFNode.parseKeys(ibseNode.findChildByName("keys"));
    }


    public String[] getInteractionList()
    {
      return iList;
    }

    /**
     * Current interaction XML shared by getInteractionParameters, setInteractionParameters and
     * startInteraction. It is kept per node, not per index, so an interaction should be fetched,
     * filled in and started with the same index without another interaction in between.
     */
    String getInter;

    /**
     * Needs iList, which is filled by children(); fetches the definition of interaction
     * iList[index], then stores the flattened XML in getInter and returns it.
     */
    public String getInteractionParameters(int index)
    {
      IDocument interactionResponse =
          iwafNode.getInteraction(SID, componentNode.getAttribute("location"),
                                  iList[index]);

      INode interactionNode =
          interactionResponse.getRootTree().findChildByName("interaction");
      interactionNode.snipNode();
      getInter = IWAFNode.flat(interactionNode);

      return getInter;
    }

    /**
     * Rebuilds getInter from the template currently held in getInter, taking values from
     * parameters keyed by parameter name. Table parameters get the template's column names and
     * expect a String[][] of rows, and all others expect a String. Because the template is read
     * from getInter, getInteractionParameters must run first.
     */
    public void setInteractionParameters(int index, Map parameters)
            throws IllegalArgumentException
    {
      Interaction interaction = new Interaction();
      IWInteractionCompiler ic = new IWInteractionCompiler(getInter);
      String[] pn = ic.getParameterNames();
      for (int i=0; i<pn.length;++i)
      {
         String pt = ic.getParameterType(pn[i]);
         Parameter p = interaction.addParameter(pn[i],
                                                ic.getParameterLabel(pn[i]), pt);
         if (pt.equals("table"))
         {
            Table t = p.addTable();
            String[] cols = ic.getParameterColumnNames(pn[i]);
            for (int j=0; j<cols.length;++j)
               t.addColumn(cols[j]);

            // If the map has no entry for a table parameter, the table keeps its columns but gets
            // no rows.
            String[][] rows = (String[][])parameters.get(pn[i]);
            if(rows!=null)
              for (int r=0; r<rows.length;++r)
                 t.addRow(rows[r]);
         } else
            p.setValue((String)parameters.get(pn[i]));
      }

      getInter = interaction.toString();
    }

    /**
     * Parses getInter and sends it with the interaction name at index and the command. Any parse
     * failure is logged and rethrown as IllegalStateException carrying the XML text.
     */
    IDocument startInteractionHelper(int index, String command)
    {
     IDocument doc = IWAFNode.buildDocument();
     try
     {
       doc.setRootXML(getInter);
     } catch (Throwable t)
     {
       iwafNode.logger.error("Failed to parse set interaction.",t);
       throw new IllegalStateException("Failed to parse set interaction."+
                                       getInter);
     }

     IDocument runInteractionResponse = iwafNode.runInteraction(SID,
                                        componentNode.getAttribute("location"),
                                       iList[index], command,
                                       doc.getRootTree());

      return runInteractionResponse;
    }

    /**
     * Sends the prepared interaction and writes the flattened first child of the response back
     * into getInter, so a CONTINUE can be followed by another round using the server's updated
     * form. Statuses are compared ignoring case. UPDATE clears the child cache so that children()
     * reloads. DELETE removes this node from a ComponentNode or TargetNode parent. Each
     * non-CONTINUE status is reported as a generic event.
     */
    public void startInteraction(int index, String command,
                                 IInteractionListener listener)
    {
      IDocument runInteractionResponse = startInteractionHelper(index, command);

      INode interactionNode =
          runInteractionResponse.getRootTree().getFirstChildNode();
      getInter = IWAFNode.flat(interactionNode);

      IWInteractionCompiler ic = new IWInteractionCompiler(getInter);
      String status = ic.getStatusCode();
      if (status.equalsIgnoreCase("CONTINUE"))
      {
         listener.InteractionDone(InteractionEvents.buildContinue(this, getInter));
      }
      else
      {
         if (status.equalsIgnoreCase("UPDATE"))
            childrenList.clear();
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

    IDesignNode getParentNode()
    {
      return parent;
    }

    /**
     * Walks up the parents until it reaches a TargetNode; every ancestor in between must be a
     * ComponentNode for the cast to hold, and the chain must end in a TargetNode.
     */
    protected TargetNode getTargetNode()
    {
      IDesignNode pNode = parent;
      while (!(pNode instanceof TargetNode))
      {
        pNode = ((ComponentNode)pNode).getParentNode();
      }
      return (TargetNode)pNode;
    }

    private final void initFields()
    {
      childrenList = new ArrayList();
      kind = NodeKind.FOLDER;
    }

    /**
     * NAME is set before LOCATION, which appends it to the parent's tree location; for example, a
     * parent at "/t/a" and a name "b" give "/t/a/b". Both are set before the node is passed to
     * addLocation. convertType runs last, after initFields has set the FOLDER default that it may
     * override.
     */
    public ComponentNode(IWAFNode iwafNode, String SID, IDesignNode parent, INode componentNode)
    {
      initFields();
      this.iwafNode = iwafNode;
      this.SID = SID;
      this.parent = parent;
      this.componentNode = componentNode;
      this.NAME = componentNode.getAttribute("name");
      this.LOCATION = parent.location()+'/'+NAME;
      iwafNode.addLocation(this);
      convertType();
    }
}
