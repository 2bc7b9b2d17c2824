/*
 * Models one stored target under a ServiceAdapterNode, identified by the name and tid read from
 * its target INode. It offers connect, edit and delete interactions, each passed to its own
 * interaction object with this node as listener, so finished interactions come back through
 * connect, update and delete. connect fetches the target from iwafNode, keeps the returned sid and
 * builds component children, choosing a class by service, event and searchable flags. disconnect
 * releases that sid and clears the children. Properties are rebuilt from the descriptor's option
 * parameters on every properties() call, which also fills the parameters map.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.ConnectTargetInteraction;
import com.melnero.af.client.interactions.DeleteInteraction;
import com.melnero.af.client.interactions.EditDescriptorInteraction;
import com.melnero.util.XDCrypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TargetNode implements IDesignNode,
                                                 IInteraction,
                                                 ConnectTargetInteraction.Listener,
																								 EditDescriptorInteraction.Listener,
																								 DeleteInteraction.Listener
{
   /**
    * Indices of the interaction list. While active only CONNECT is listed, yet the switches below
    * still accept all three indices.
    */
   private static final int CONNECT           = 0;
   private static final int EDIT				      = 1;
   private static final int DELETE	            = 2;

   private String                         NAME;
   private String                         PROPERTIES;
   private String                         LOCATION;

   private IDesignNode                    parent;
   private IWAFNode                       iwafNode;
   private boolean                        active;
   private IAdapter                       adapter;
   private String                         TID;
   private String                         SID;
   private INode                          descriptor;
   private String                         description;
   private Map                            parameters;
   private INode                          targetNode;
   private EditDescriptorInteraction      editInteraction;
   private DeleteInteraction              deleteInteraction;
   private ConnectTargetInteraction       connectInteraction;

   /**
    * Filled only by connect and emptied by disconnect; children() hides it while inactive.
    */
   private List   childrenList;
   /**
    * Maps each component's "location" attribute to its child's design location. disconnect clears
    * childrenList but not this map.
    */
   private Map    locationMap;
   /**
    * Rebuilt on every getInteractionList call.
    */
   private String[]                       iList;

   /**
    * Returns a clone, so callers cannot alter this node's descriptor.
    */
   INode getDescriptor()
   {
   	return this.descriptor.cloneTree();
   }

   @Override
   public IDesignNode[] children()
   {
		 if (!active)
      {
         return new IDesignNode[0];
      }
      IDesignNode[] children = new IDesignNode[childrenList.size()];
      children = (IDesignNode[])childrenList.toArray(children);
      return children;
   }

   @Override
   public NodeKind kind()
   {
      return NodeKind.SERVICE;
   }

   @Override
   public String location()
   {
      return LOCATION;
   }

   @Override
   public String name()
   {
      return NAME;
   }

   @Override
   public String properties()
   {
      // Rebuilds on each call, so edits made through update show at once. It also refills the
      // parameters map as a side effect.
      buildProperties();
      return PROPERTIES;
   }

   /**
    * Passes the lookup to the adapter only while connected; otherwise it returns null.
    */
   IDesignNode lookup(String location)
   {
      if (active)
      return adapter.lookup(location);
      return null;
   }

   private final void buildChildren(IDocument getTargetResponse)
   {
      INode rootNode = getTargetResponse.getRootTree();
      // The sid from the response is kept so that disconnect can release the target.
      SID = rootNode.findChildByName("sid").getValue();
      List components = rootNode.getAllChildren("component");
      IDesignNode child = null;
      int c=0;
      for (Iterator i = components.iterator(); i.hasNext();)
      {
         INode componentNode = (INode)i.next();

         // Combined checks must come first. A component that is a service and searchable, but not
         // an event, fails the first test and gets ComponentSearchableServiceNode. Had the single
         // checks come first, it would have become a plain ComponentServiceNode.
         if (ComponentNode.isComponentService(componentNode) && ComponentNode.isComponentEvent(componentNode) && ComponentNode.isSearchable(componentNode)) {
         	child = new ComponentSearchableSENode(iwafNode, this.SID, this, componentNode);
         } else if (ComponentNode.isComponentService(componentNode) && ComponentNode.isSearchable(componentNode)) {
         	child = new ComponentSearchableServiceNode(iwafNode, this.SID, this, componentNode);
         } else if (ComponentNode.isComponentEvent(componentNode) && ComponentNode.isSearchable(componentNode)) {
         	child = new ComponentSearchableEventNode(iwafNode, this.SID, this, componentNode);
         } else if (ComponentNode.isComponentService(componentNode) && ComponentNode.isComponentEvent(componentNode)) {
         	child = new ComponentSENode(iwafNode, this.SID, this, componentNode);
         } else if (ComponentNode.isComponentService(componentNode)) {
         	child = new ComponentServiceNode(iwafNode, this.SID, this, componentNode);
         } else if (ComponentNode.isComponentEvent(componentNode)) {
         	child = new ComponentEventNode(iwafNode, this.SID, this, componentNode);
         } else if (ComponentNode.isSearchable(componentNode)) {
         	child = new ComponentSearchableNode(iwafNode, this.SID, this, componentNode);
         } else {
         	child = new ComponentNode(iwafNode, this.SID, this, componentNode);
         }

         // Links the component's own location to the location the new child derived from this
         // node.
         locationMap.put(componentNode.getAttribute("location"), child.location());
         childrenList.add(child);
         c += 1;
      }
   }

   //  Property:  "Description"   "Parameters"
   private final void buildProperties()
   {
      // Requires the descriptor to contain an "option" node; it is read without a null check.
      INode optionNode = descriptor.findNodeByName("option");
      iwafNode.logger.debug(new StringBuffer("targetNode: properties: ").append(IWAFNode.flatINode(optionNode)).toString());

      Properties p = new Properties();
      p.addSimpleProperty("iwaf.description", "string", this.description);
      p.addSimpleProperty("iwaf.tid", "string", this.TID);
      ComplexProperty complex = p.addComplexProperty("Parameters");
      complex.setDescription("Parameters information");

      // Walks each group and then each param. Every param adds one display property, labelled by
      // its label attribute, and one parameters entry keyed by its name attribute. A later
      // duplicate name overwrites the earlier entry.
      List children = optionNode.getAllChildren("group");
      int sz = children.size();
      for (int i = 0; i < sz; i++)
      {
         INode groupNode = (INode)children.get(i);
         List grandChildren = groupNode.getAllChildren("param");
         int sz2 = grandChildren.size();
         for (int j = 0; j < sz2; j++)
         {
            INode node = (INode)grandChildren.get(j);
            String label = node.getAttribute("label");
            String name = node.getAttribute("name");
            String value = node.getAttribute("value");
            String type = node.getAttribute("type");

            // Only a "passwd" param whose value carries the checked prefix is shown as a mask. Its
            // value is passed through XDCrypto.crypto with false, and the result goes only into
            // the parameters map.
            if (type.equals("passwd") && value != null && value.startsWith("ENCR"))
            {
               value = XDCrypto.crypto(false, value);
               complex.addSimpleProperty(label, type, "******");
            }
            else
               complex.addSimpleProperty(label, type, value);

            parameters.put(name, value);
         }
      }
      this.PROPERTIES = p.toXML();
   }
   
   /**
    * Serializes a copy of the descriptor as the root of a new document and returns its XML.
    */
   public String getTargetInfo()
   {
   	IDocument doc = IWAFNode.buildDocument();
		doc.setRootTree(descriptor.cloneTree());
		return doc.getRootXML();
   }

   @Override
   public String[] getInteractionList()
   {
      // Each entry is the first label of its interaction. When inactive, the order connect, edit,
      // delete matches the index constants.
      if (active)
      {
         this.iList = new String[1];
         this.iList[0] = this.connectInteraction.getInteractionList()[0];
      }
      else
      {
         this.iList = new String[3];
         this.iList[0] = this.connectInteraction.getInteractionList()[0];
         this.iList[1] = this.editInteraction.getInteractionList()[0];
         this.iList[2] = this.deleteInteraction.getInteractionList()[0];
      }
      return this.iList;
   }

   @Override
   public String getInteractionParameters(int index)
   {
      // Maps this node's index to the chosen interaction, which is always addressed at its own
      // index 0; any other index throws IllegalArgumentException.
      switch (index)
      {
         case CONNECT:
            return connectInteraction.getInteractionParameters(0);
         case EDIT:
            return editInteraction.getInteractionParameters(0);
         case DELETE:
            return deleteInteraction.getInteractionParameters(0);
         default:
            throw new IllegalArgumentException(new StringBuffer("Invalid interaction index: ").append(index).toString());
      }
   }

   @Override
   public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException
   {
      switch (index)
      {
         case CONNECT:
            this.connectInteraction.setInteractionParameters(0, parameters);
            break;
         case EDIT:
            this.editInteraction.setInteractionParameters(0, parameters);
            break;
         case DELETE:
            this.deleteInteraction.setInteractionParameters(0, parameters);
            break;
         default:
           throw new IllegalArgumentException(new StringBuffer("Invalid interaction index: ").append(index).toString());
      }
   }

   @Override
   public void startInteraction(int index, String command, IInteractionListener listener)
   {
      switch (index)
      {
         case CONNECT:
            this.connectInteraction.startInteraction(0,  command,  listener);
            break;
         case EDIT:
            this.editInteraction.startInteraction(0,  command,  listener);
            break;
         case DELETE:
            this.deleteInteraction.startInteraction(0,  command,  listener);
            break;
         default:
           throw new IllegalArgumentException(new StringBuffer("Invalid interaction index: ").append(index).toString());
      }
   }

   @Override
   public void update(String name, String description, INode optionNode, Map parameters)
   {
      // Callback from the edit interaction. NAME is not changed, so the name argument is used only
      // in the log and the stored update, which is keyed by tid and the parent's name.
      this.description = description;
      this.parameters = parameters;
      this.descriptor = IWAFNode.getInteractionDescriptor(iwafNode.logger, optionNode, parameters);
      
      iwafNode.logger.debug(new StringBuffer("Update target '").append(name)
      .append("' description '").append(description).append("'.").toString());
      
      iwafNode.updateTargetInfo(TID, parent.name(), name, description, descriptor);
   }
   
   @Override
   public void delete()
   {
   	// Removes the stored target info first, then drops this node from the parent's list. The cast
   	// relies on the parent always being a ServiceAdapterNode.
   	iwafNode.logger.debug(new StringBuffer("Deleting target '").append(NAME).append("' description '").append(this.description).append("'.").toString());
   	iwafNode.deleteTargetInfo(NAME, this.description, TID);
   	((ServiceAdapterNode)this.parent).delete(this);
   }
   
   @Override
   public void connect()
   {
   	IDocument getTargetResponse = iwafNode.getTarget(TID, this.descriptor, "10");
   	// active is set before the children are built, and each component is appended to childrenList.
   	this.active = true;
   	buildChildren(getTargetResponse);
   }
   
   @Override
   public void disconnect()
   {
   	// Uses the sid saved by the last connect.
   	iwafNode.releaseTarget(SID);
   	this.active = false;
   	this.childrenList.clear();
   }
   
   public Map getLocationMap()
   {
     return locationMap;
   }
   
   public void putToLocationMap(String eisLocation, String afLocation)
   {
     this.locationMap.put(eisLocation, afLocation);
   }
   
   /**
    * Equality is by name only; the parent's duplicate check, contains and remove all rely on this.
    */
   @Override
   public boolean equals(Object node)
   {
      if (node instanceof TargetNode)
         return NAME.equals(((TargetNode)node).name());
	  return false;
   }
   
   /**
    * Lets a component child remove itself from this node's list.
    */
   boolean delete(ComponentNode component)
   {
   	if (childrenList.contains(component))
   	{
   		return childrenList.remove(component);
   	}
		return false;
   }

   private final void initFields()
   {
      childrenList = new ArrayList();
      locationMap = new HashMap();
   }

   public TargetNode(IWAFNode iwafNode, IDesignNode parent, INode targetNode, IAdapter afadapter)
   {
      initFields();
      this.parent = parent;  // parent is ServiceAdapterNode
      this.iwafNode = iwafNode;
      this.targetNode = targetNode;
      this.adapter = afadapter;

      // name and tid are read without null checks; only the description has a fallback.
      NAME = targetNode.findNodeByName("name").getValue();
      this.TID = targetNode.findNodeByName("tid").getValue();
      LOCATION = new StringBuffer().append(parent.location()).append('/').append(NAME).toString();  

      INode descNode = targetNode.findNodeByName("description");
      this.description = descNode == null ? "Not available" : descNode.getValue();

      this.descriptor = targetNode.findNodeByName("descriptor");
      this.descriptor.snipNode();
      // Starts empty; buildProperties fills it and update replaces it.
      this.parameters = new HashMap();
      this.editInteraction = new EditDescriptorInteraction(iwafNode.logger, this.NAME, this.description, this.descriptor);
      this.editInteraction.addListener(this);
      this.deleteInteraction = new DeleteInteraction(iwafNode.logger);
      this.deleteInteraction.addListener(this);
      this.connectInteraction = new ConnectTargetInteraction(iwafNode.logger);
      this.connectInteraction.addListener(this);

      // Registers with iwafNode only after all fields and interactions are set.
      this.iwafNode.addLocation(this);
   }
}
