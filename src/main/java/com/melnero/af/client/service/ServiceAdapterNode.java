/*
 * Models one adapter entry in a design tree. Its children are TargetNode objects, fetched lazily
 * from iwafNode by this adapter's name and cached in childrenList. It is its own add-target
 * interaction: every IInteraction call is passed to an AddTargetInteraction, and this node is that
 * interaction's listener, so a finished interaction comes back through addTarget. addTarget stores
 * the new target and merges it into the cached children. Each TargetNode calls delete on this node
 * to remove itself from the list.
 */
package com.melnero.af.client.service;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.INode;
import com.melnero.af.client.AdapterManagerNode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.AddTargetInteraction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceAdapterNode implements IDesignNode,
                                                 IInteraction,
                                                 AddTargetInteraction.Listener
{
   private String                   NAME;
   private String                   LOCATION;
   private String                   PROPERTIES;
   private String                   description;

   private IWAFNode              iwafNode;
   private IDesignNode           parent;
   private INode                 adapterNode;
   private AddTargetInteraction  interaction;
   private IAdapter              afadapter;

   /**
    * Holds TargetNode instances only. An empty list is treated as "not loaded", so children()
    * queries iwafNode again.
    */
   private List  childrenList;

   @Override
   public NodeKind kind()
   {
      return NodeKind.MESSAGE;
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
      return PROPERTIES;
   }

   @Override
   public IDesignNode[] children()
   {
      // The cache is filled only when it is empty. If every target has been deleted, the next call
      // fetches the list again.
      if (childrenList.size() == 0)
      {
         iwafNode.logger.debug(new StringBuffer("AdapterNode '").append(NAME).append("' getting children.").toString());
         List targets = iwafNode.getTargetInfo(NAME);
         int c=0;
         for (Iterator i = targets.iterator(); i.hasNext();)
         {
            INode targetNode = (INode)i.next();
            childrenList.add(new TargetNode(iwafNode, this, targetNode, afadapter));
            c += 1;
         }
      }
      IDesignNode[] children = new IDesignNode[childrenList.size()];
      // Given an array of exactly the right size, toArray fills and returns that same array with
      // its IDesignNode type.
      children = (IDesignNode[])childrenList.toArray(children);
      return children;
   }

   @Override
   public String[] getInteractionList()
   {
      return interaction.getInteractionList();
   }

   @Override
   public String getInteractionParameters(int index)
   {
      return interaction.getInteractionParameters(index);
   }

   @Override
   public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException
   {
      interaction.setInteractionParameters(index, parameters);
   }

   @Override
   public void startInteraction(int index, String command, IInteractionListener listener)
   {
      interaction.startInteraction(index, command, listener);
   }

   @Override
   public void addTarget(String name, String description, INode optionNode, Map parameters)
   {
      iwafNode.logger.debug(new StringBuffer("Creating target '").append(name)
                                                          .append("' description '").append(description).append("'.").toString());
      // The duplicate check covers only the children currently held in childrenList, and it
      // matches by name.
      for (int i=0; i<childrenList.size(); i++)
      {
         if (name.equals(((TargetNode)childrenList.get(i)).name()))
            throw new IllegalStateException("Target name already exists.");
      }

      // Stores the new target under this adapter's name, with a descriptor built from the option
      // node and the entered parameters.
      iwafNode.newTargetInfo(NAME, name, description, IWAFNode.getInteractionDescriptor(iwafNode.logger, optionNode, parameters));
      List targets = iwafNode.getTargetInfo(NAME);
      int c=0;
      // Re-reads every target, and contains uses TargetNode.equals, which compares names. With
      // children A and B, adding C returns A, B and C, but only C is appended.
      for (Iterator i = targets.iterator(); i.hasNext();)
      {
         INode targetNode = (INode)i.next();
         TargetNode tNode = new TargetNode(iwafNode, this, targetNode, afadapter);
         if (!childrenList.contains(tNode))
            childrenList.add(tNode);
         c += 1;
      }
   }

   public IInteraction getInteraction()
   {
      return interaction;
   }

   /**
    * Called from TargetNode.delete after that node's stored info has been removed; the match is by
    * name equality.
    */
   boolean delete(TargetNode target)
   {
   	if (childrenList.contains(target))
   	{
   		return childrenList.remove(target);
   	}
		return false;
   }

   private final void initFields()
   {
      childrenList = new ArrayList();
   }

   public ServiceAdapterNode(IWAFNode iwafNode, IDesignNode parent, INode adapterNode, IAdapter adapter)
   {
      initFields();
      this.iwafNode = iwafNode;
      this.parent = parent;
      this.adapterNode = adapterNode;
      this.afadapter = adapter;

      // The name comes from the "target" node's value, with no null check. A missing description
      // falls back to "Not available".
      NAME = adapterNode.findNodeByName("target").getValue();
      // With a parent location "/root" and name "svc", the location is "/root/svc"; child targets
      // append their own names to it.
      LOCATION = new StringBuffer().append(parent.location()).append('/').append(NAME).toString();

      INode descNode = adapterNode.findNodeByName("description");
      description = descNode == null ? "Not available" : descNode.getValue();

      interaction = new AddTargetInteraction(iwafNode.logger, adapterNode);
      interaction.addListener(this);

      // properties
      PROPERTIES = AdapterManagerNode.buildProperties(adapterNode, description);

      // Runs last, so the node is registered only once its name, location and properties are set.
      this.iwafNode.addLocation(this);
   }
}
