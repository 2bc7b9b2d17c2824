package com.melnero.af.client.event;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.INode;
import com.melnero.af.client.AdapterManagerNode;
import com.melnero.af.client.IWAFNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an adapter. For the Event Adapter we'll use the "target" name as
 * the adapter name.
 */
public class EventAdapterNode implements IDesignNode
{
   private String NAME;

   /**
    * Location string
    */
   private String LOCATION;

   /**
    * Our properties in XML
    */
   private String PROPERTIES;

   /**
    * The event adapter node
    */
   private INode adapterNode;

   private String description;

   /**
    * Parent design node
    */
   private IDesignNode parent;

   /**
    * Children Subfolders
    */
   private IDesignNode[] children;

   /**
    * The design node
    */
   private IWAFNode iwafNode;

   private List portList;
   private List channelList;
   
   @Override
   public IDesignNode[] children()
   {
      // The two folders are created once and reused, so their cached wizard state stays across
      // calls.
      if (children == null)
      {
         children = new IDesignNode[2];
         children[0] = new PortsNode(iwafNode, this, adapterNode);
         children[1] = new ChannelsNode(iwafNode, this, adapterNode);
      }
      
      return children;
   }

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

   public String properties()
   {
      return PROPERTIES;
   }
   

   /**
    * Duplicates are ignored, so each port appears only once.
    */
   void addPort(Object port)
   {
      if (!portList.contains(port))
         portList.add(port);
   }

   void removePort(Object port)
   {
      // Only a known port is propagated, so each channel is told only about ports this adapter
      // tracked.
      if (portList.contains(port))
      {
         portList.remove(port);

         // Propagate the removal to channels
         ChannelNode c;
         for (int i = 0; i < channelList.size(); i++)
         {
            c = (ChannelNode) channelList.get(i);
            // Each channel updates the server only when it holds that port.
            c.removePort(port);
         }
      }
   }

   void addChannel(Object channel)
   {
      if (!channelList.contains(channel))
         channelList.add(channel);
   }

   void removeChannel(Object channel)
   {
      channelList.remove(channel);
   }

   /**
    * Init the portList and channelList. These are used to propagate the removal
    * of a port to the channels.
    */
   private final void initLists()
   {
      portList = new ArrayList();
      channelList = new ArrayList();
   }
     
   public EventAdapterNode(IWAFNode iwafNode, IDesignNode parent, INode adapterNode)
   {
      initLists();
      
      this.iwafNode = iwafNode;
      this.parent = parent;
      this.adapterNode = adapterNode;

      // The adapter node must have a "target" node, or construction throws; its value is used as
      // the adapter name.
      NAME = adapterNode.findNodeByName("target").getValue(); // Event target
      LOCATION = new StringBuffer().append(parent.location()).append('/').append(NAME).toString();
      INode descNode = adapterNode.findNodeByName("description");
      description = (descNode == null) ? "Not available" : descNode.getValue();

      PROPERTIES = AdapterManagerNode.buildProperties(adapterNode, description);
      
      // Registers this node with the iWAF node under its location once construction finishes.
      iwafNode.addLocation(this);
   }
}
