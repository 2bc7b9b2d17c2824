/*
 * Represents one event channel of an event adapter as a leaf design node: it shows the channel's
 * settings, ports and live status as XML properties, and it offers the actions start, edit or
 * refresh, delete and set port. The constructor reads the name, description and descriptor from
 * the channel's node. buildProperties then fills parameters and ports, and through
 * addChannelStatusProperties it sets the active flag. That flag decides which actions
 * getInteractionList offers and where index 1 is routed. This node registers as listener on five
 * interaction helpers, and its update, delete, start, stop, setPort and refresh methods pass
 * changes on to the IWAF node.
 */
package com.melnero.af.client.event;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.DeleteInteraction;
import com.melnero.af.client.interactions.EditDescriptorInteraction;
import com.melnero.af.client.interactions.RefreshInteraction;
import com.melnero.af.client.interactions.SetPortInteraction2;
import com.melnero.af.client.interactions.StartChannelInteraction;
import com.melnero.util.XDCrypto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each Listener interface belongs to one of the five helpers created in the constructor, and this
 * node adds itself as listener to each of them.
 */
public class ChannelNode implements IDesignNode, IInteraction, RefreshInteraction.Listener, StartChannelInteraction.Listener, EditDescriptorInteraction.Listener, DeleteInteraction.Listener, SetPortInteraction2.Listener
{
   @Override
   public IDesignNode[] children()
   {
      // A channel has no child nodes in the design tree.
      return new IDesignNode[] {};
   }
   
   @Override
   public NodeKind kind()
   {
      return NodeKind.SERVICE;
   }

   @Override
   public String location()
   {
      // Built on every call from the parent's current location; e.g. a parent ending in /Channels
      // and a channel named orders give .../Channels/orders.
      return new StringBuffer().append(parent.location()).append('/').append(NAME).toString();
   }

   @Override
   public String name()
   {
      return NAME;
   }

   @Override
   public String properties()
   {      
      // Rebuilt on each call so the Status section reflects the channel's current state, and
      // active is refreshed as a side effect.
      buildProperties();
      return PROPERTIES;
   }

   public String getChannelInfo()
   {
      // Returns the descriptor, via cloneTree, as the root XML of a newly built document.
      IDocument doc = IWAFNode.buildDocument();
      doc.setRootTree( descriptor.cloneTree() );
      return doc.getRootXML();
   }
   
   /**
    * Interaction indexes used by getInteractionParameters, setInteractionParameters and
    * startInteraction; index 1 means refresh while the channel is active and edit otherwise.
    */
   private static final int START = 0;
   private static final int EDIT_REFRESH = 1;
   private static final int DELETE = 2;
   private static final int ADDPORT = 3;
   private static final int REFRESH = 4;

   private final void buildProperties()
   {
      // Expects the descriptor to hold an option node whose group children hold param nodes; every
      // param's name and value go into parameters and are shown under Parameters by label and
      // type.
      INode optionNode = descriptor.findNodeByName("option");
      Properties p = new Properties();
      p.addSimpleProperty("iwaf.description", "string", description);

      ComplexProperty complex = p.addComplexProperty("Parameters");
      complex.setDescription("Parameters information");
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
            String name  = node.getAttribute("name");
            String value = node.getAttribute("value");
            String type  = node.getAttribute("type");
            // Encrypted passwords, marked by the ENCR prefix, are decrypted for parameters but
            // shown only as asterisks; other values appear as stored.
            if (type.equals("passwd") && value != null && value.startsWith("ENCR"))
            {
               value = XDCrypto.crypto(false, value);
               complex.addSimpleProperty(label, type, "******");
            }
            else
            {
               complex.addSimpleProperty(label, type, value);
            }
            
            // The synctype value is kept for the multicast check below.
            if (name.equals("synctype"))
               synctype = value;
            
            parameters.put(name, value);
         }
      }

      // Ports are read from the channel node only on the first build. Each port node is snipped
      // from the tree and replaced in the list by its value, so from then on ports holds port name
      // strings and later builds reuse it.
      if (ports == null)
      {
         ports = channelNode.getAllChildren("port");
         for (int i = 0; i < ports.size(); i++)
         {
            INode portNode = (INode)ports.get(i);
            portNode.snipNode();
            ports.set(i, portNode.getValue());
         }
      }
      int c = ports.size();
      for (int i = 0; i < c; i++)
      {
         // The Ports section is added only when there is at least one port; entries are keyed by
         // position, e.g. ports [a, b] give 0 = a and 1 = b.
         if (i <= 0)
            complex = p.addComplexProperty("Ports");
            
         String portName = (String)ports.get(i);
         complex.addSimpleProperty(new StringBuffer().append(i).toString(), "string", portName);
      }
      
      // A synctype equal to InboundEvent.SYNC_TYPE[2] sets multicast, which the set-port helper
      // receives through buildPortList.
      if (synctype != null && synctype.equals(InboundEvent.SYNC_TYPE[2]))
      {
         iwafNode.logger.info(new StringBuffer("Channel '").append(NAME).append("' supports multicast").toString());
         multicast = true;
      }
            
      // Get the current status of the channel
      addChannelStatusProperties(p.addComplexProperty("Status"));
      
      // Cached so that properties() returns the latest build.
      PROPERTIES = p.toXML();
   }

   private final void addChannelStatusProperties(ComplexProperty complex)
   {      
      // Asks the IWAF node for this channel's status, using the grandparent's name as the adapter
      // name. The first child of the result's root carries the fields read below, and active is
      // true only for the text true.
      IDocument statusDoc = iwafNode.getChannelStatus(great.name(), NAME, null, null);
     
      INode statusNode = statusDoc.getRootTree().getFirstChildNode();
      active = statusNode.findChildByName("isactive").getValue().equals("true");
      String initTime = statusNode.findChildByName("inittime").getValue();
      
      complex.addSimpleProperty("Active", "boolean", String.valueOf(active));
      // Time fields are millisecond strings; long2Date turns them into Date.toString text.
      complex.addSimpleProperty("Init. time", "int", long2Date(initTime));

      // Start time, uptime and counters are shown only for an active channel.
      if (active)
      {
         String actTime = statusNode.findChildByName("activatetime").getValue();
         complex.addSimpleProperty("Started time", "int", long2Date(actTime));
         complex.addSimpleProperty("Running for", "string", elapseString(actTime));
         complex.addSimpleProperty("service count", "int", statusNode.findChildByName("servicecount").getValue());
         complex.addSimpleProperty("Error count", "int", statusNode.findChildByName("errorcount").getValue());
         complex.addSimpleProperty("Event count", "int", statusNode.findChildByName("eventcount").getValue());
      
         complex.addSimpleProperty("Avg. Service time(msec.)", "int", statusNode.findChildByName("avgservicetime").getValue());
         complex.addSimpleProperty("Last Service time(msec.)", "int", statusNode.findChildByName("lastservicetime").getValue());
      }
   }
   
   private final String long2Date(String millis)
   {
      // Long.parseLong throws NumberFormatException on text that is not a whole number.
      Date date = new Date(Long.parseLong(millis));
      return date.toString();
   }
   
   private final String millis2second(String millis)
   {
      long lmillis = Long.parseLong(millis);
      return new StringBuffer().append(lmillis/60).toString();
   }
   
   private final String elapseString( String aMillis)
   {
      StringBuffer sb = new StringBuffer();
      
      // Whole seconds elapsed since aMillis are split into days, hours, minutes and seconds, and
      // units with a zero count are left out except seconds. For example, 90061 seconds give 1
      // days 1 hours 1 min(s) and 1 sec(s), and 45 seconds give 45 sec(s).
      long runningTime = (System.currentTimeMillis() - Long.parseLong(aMillis)) / 1000; //unit is sec now.
      
      long days = runningTime / 86400;
      if( days > 0)
      {
         sb.append(days);
         sb.append(" days ");
         runningTime -= 86400 * days;
      }
      
      long hours = runningTime / 3600;
      if ( hours > 0)
      {
         sb.append(hours);
         sb.append(" hours ");  
         runningTime -= 3600 * hours;
      }
      
      long minutes = runningTime / 60;
      if ( minutes > 0)
      {
         sb.append(minutes);
         sb.append(" min(s) and ");
         runningTime -= 60 * minutes;
      }

      long seconds = runningTime;
      sb.append(seconds);
      sb.append(" sec(s)");
      
      return sb.toString();
   }

   /**
    * Last array returned by getInteractionList; it is rebuilt on each call.
    */
   private String[] iList;
   
   @Override
   public String[] getInteractionList()
   {
      // The positions match the index constants. When active, 0 is start and 1 is refresh; when
      // inactive, 0 is start, 1 edit, 2 delete and 3 set port. Each helper contributes the first
      // label of its own list.
      if (active)
      {
         iList = new String[2];
         iList[0] = startInteraction.getInteractionList()[0];
         iList[1] = refreshInteraction.getInteractionList()[0];
      } else
      {
         iList = new String[4];
         iList[0] = startInteraction.getInteractionList()[0];
         iList[1] = editInteraction.getInteractionList()[0];
         iList[2] = deleteInteraction.getInteractionList()[0];
         iList[3] = addPortInteraction.getInteractionList()[0];
      }
      return iList;
   }

   @Override
   public String getInteractionParameters(int index)
   {
      // Each helper holds one interaction, so it is called with index 0; an index outside 0 to 3
      // ends in IllegalArgumentException.
      switch (index)
      {
         case START:
            return startInteraction.getInteractionParameters(0);
   
         case EDIT_REFRESH:
            // Routes by the active flag from the last buildProperties, the same flag that built
            // the list.
            if (active)
            {
               return refreshInteraction.getInteractionParameters(0);
            }
            else
            {
               return editInteraction.getInteractionParameters(0);
            }
         
         case DELETE:
            return deleteInteraction.getInteractionParameters(0);

         case ADDPORT:
            // Before the set-port form is built, it gets the adapter's current port names, the
            // channel's present ports and the multicast flag.
            List aports = portNodeNames(iwafNode.getPortInfo(great.name()));
            addPortInteraction.buildPortList(aports, ports, multicast);
            return addPortInteraction.getInteractionParameters(0);
      }

      throw new IllegalArgumentException(new StringBuffer("Invalid interaction index: ").append(index).toString());
   }

   @Override
   public void setInteractionParameters(int index, Map parameters)
      throws IllegalArgumentException
   {
      // Same routing as getInteractionParameters: the map goes to the helper chosen by index and
      // active.
      switch (index)
      {
         case START:
            startInteraction.setInteractionParameters(0, parameters);
            return;

         case EDIT_REFRESH:
            if (active)
            {
               refreshInteraction.setInteractionParameters(0, parameters);
            }
            else
            {
               editInteraction.setInteractionParameters(0, parameters);
            }
            return;
            
         case DELETE:
            deleteInteraction.setInteractionParameters(0, parameters);
            return;

         case ADDPORT:
            addPortInteraction.setInteractionParameters(0, parameters);
            return;
      }

      throw new IllegalArgumentException(new StringBuffer("Invalid interaction index: ").append(index).toString());
   }

   @Override
   public void startInteraction(int index, String command, IInteractionListener listener)
   {
      // Same routing again; the listener is handed to the chosen helper, which reports when its
      // action is done.
      switch (index)
      {
         case START:
            startInteraction.startInteraction(0, command, listener);
            return ;

         case EDIT_REFRESH:
            if (active)
            {
               refreshInteraction.startInteraction(0, command, listener);
            }
            else
            {
               editInteraction.startInteraction(0, command, listener);
            }
            return ;

         case DELETE:
            deleteInteraction.startInteraction(0, command, listener);
            return ;

         case ADDPORT:
            addPortInteraction.startInteraction(0, command, listener);
            return ;
      }

      throw new IllegalArgumentException(new StringBuffer("Invalid interaction index: ").append(index).toString());
   }

   /**
    * Collects the text of each port node's name child, in list order.
    */
   private final static List portNodeNames(List ports)
   {
      List portNames = new ArrayList();
      for (int i = 0; i < ports.size(); i++)
      {
         INode portNode = (INode) ports.get(i);
         portNames.add(portNode.findChildByName("name").getValue());
      }
      return portNames;
   }
   
   /**
    * Event Channel update
    * @param name
    * @param description
    * @param optionNode
    * @param parameters 
    */
   public void update(String name, String description, INode optionNode, Map parameters)
   {
      // With several ports set, the synctype may not be changed away from the multicast one.
      if (ports.size() > 1)
      {
         // Only a synctype actually present in the new parameters is checked.
         String newsynctype = (String) parameters.get("synctype");
         if (newsynctype != null && !newsynctype.equals(InboundEvent.SYNC_TYPE[2]))
         {
            // Before rejecting, the edit helper is rebuilt from the unchanged stored descriptor
            // and the incoming description and registered again, so its next form starts from that
            // descriptor.
            editInteraction = new EditDescriptorInteraction(iwafNode.logger, NAME, description, descriptor);
            editInteraction.addListener(this);
            throw new IllegalArgumentException("Can't change synctype from RECEIVE when multiple ports are set.");
         }
      }
      
      // Fields change only after the check passes, and the descriptor is rebuilt from the option
      // node and the new parameters. NAME is not reassigned; the name argument is what goes to
      // updateChannelInfo, together with the current ports.
      this.description = description;
      this.parameters = parameters;
      this.descriptor = IWAFNode.getInteractionDescriptor(iwafNode.logger, optionNode, parameters);
      iwafNode.logger.debug(new StringBuffer("Update channel '")
         .append(name).append("' description '").append(description).append("'.").toString());
      iwafNode.updateChannelInfo(great.name(), name, description, descriptor, ports);
   }

   public void delete()
   {
      // Removes the stored channel first, then drops this node from the adapter node's channel
      // list; great must be an EventAdapterNode for the cast.
      iwafNode.logger.debug(new StringBuffer("Deleting channel '")
         .append(NAME).append("' description '").append(description).append("'.").toString());
      iwafNode.deleteChannelInfo(great.name(), NAME);
      // A deleted channel takes no further port removals.
      ((EventAdapterNode) great).removeChannel(this);
   }

   public void start()
   {
      // Start and stop both pass the adapter name, channel name, description and a cloneTree of
      // the descriptor.
      iwafNode.startChannel(great.name(), NAME, description, descriptor.cloneTree());
   }

   public void stop()
   {
      iwafNode.stopChannel(great.name(), NAME, description, descriptor.cloneTree());
   }
   
   public void setPort(String[] portsArray)
   {
      // Replaces the list's contents in place, and a null array leaves the channel with no ports;
      // the new list is then stored through updateChannelInfo.
      ports.clear();
      if (portsArray != null)
      {
         for (int i = 0; i < portsArray.length; i++)
         {
            ports.add(portsArray[i]);
         }
      }
      iwafNode.logger.debug("Updating port list.");
      iwafNode.updateChannelInfo(great.name(), NAME, description, descriptor, ports);
   }

   @Override
   public void refresh()
   {
      // Rebuilding re-reads the status, so active, and with it the offered actions, may change
      // after a refresh.
      buildProperties();
   }
   
   /**
    * Called by the adapter node when a port is removed from it; channels without that port stay as
    * they are. The descriptor is snipped from its tree before the update is sent.
    */
   void removePort(Object port)
   {
      if (ports.contains(port))
      {
         ports.remove(port);
         iwafNode.logger.debug("Updating channel info.");
         descriptor.snipNode();
         iwafNode.updateChannelInfo(great.name(), NAME, description, descriptor, ports);
      }
   }
   /**
    * Our grandparent design node
    */
   private IDesignNode great;

   /**
    * Our parent design node
    */
   private IDesignNode parent;

   /**
    * The iWAF design node
    */
   private IWAFNode iwafNode;
   
   
   /**
    * Set from the isactive status field each time buildProperties runs; it chooses the action list
    * and the target of index 1.
    */
   private boolean active;

   /**
    * Name of the channel, which we represent
    */
   private String NAME;

   /**
    * The channel descriptor
    */
   private INode descriptor;

   /**
    * Our description
    */
   private String description;

   /**
    * Our properties in XML
    */
   private String PROPERTIES;

   /**
    * Our parameters map
    */
   private Map parameters;
   
   /**
    * The event channel's node
    */
   private INode channelNode;
   
   /**
    * Port names of this channel; null until the first buildProperties reads them from channelNode.
    */
   private List ports;   
   
   private EditDescriptorInteraction editInteraction;
   private DeleteInteraction deleteInteraction;
   private StartChannelInteraction startInteraction;
   private SetPortInteraction2 addPortInteraction;
   private RefreshInteraction refreshInteraction;
   /**
    * synctype and multicast are set by buildProperties; resetFields clears them before the first
    * build.
    */
   private String synctype;
   private boolean multicast;
   
   private final void resetFields()
   {
      synctype = null;
      multicast = false;
      iList = null;
   }
   
   public ChannelNode(IWAFNode iwafNode, IDesignNode great, IDesignNode parent, INode channelNode)
   {
      // resetFields runs before buildProperties so that synctype, multicast and iList start
      // cleared.
      resetFields();
      
      this.great = great;
      this.parent = parent;
      this.iwafNode = iwafNode;
      this.channelNode = channelNode;
      // The channel node must contain a name node; a missing description falls back to Not
      // available.
      NAME = channelNode.findNodeByName("name").getValue();

      INode descNode = channelNode.findNodeByName("description");
      description = descNode == null ? "Not available" : descNode.getValue();

      descriptor = channelNode.findNodeByName("descriptor");

      parameters = new HashMap();
      
      // buildProperties must run before the helpers are created, because it fills ports and sets
      // active, which the start helper receives.
      buildProperties();
      
      editInteraction = new EditDescriptorInteraction(iwafNode.logger, NAME, description, descriptor);
      editInteraction.addListener(this);

      deleteInteraction = new DeleteInteraction(iwafNode.logger);
      deleteInteraction.addListener(this);
      
      startInteraction = new StartChannelInteraction(iwafNode.logger, active);
      startInteraction.addListener(this);
      
      addPortInteraction = new SetPortInteraction2(iwafNode.logger);
      addPortInteraction.addListener(this);
      
      refreshInteraction = new RefreshInteraction(iwafNode.logger);
      refreshInteraction.addListener(this);
      
      // Registers this node with the IWAF node once it is fully set up.
      iwafNode.addLocation(this);
   }
}
