/*
 * Folder node that lists an event adapter's channels and runs a two-page Add Channel wizard.
 * children asks the IWAF node for the adapter's channels and builds a new ChannelNode for each,
 * registering it with the adapter node. getInteractionParameters returns page one: name,
 * description and a choice among the adapter's descriptor nodes. setInteractionParameters on page
 * one stores those and builds page two from the chosen descriptor; on page two it stores the
 * parameters. startInteraction then moves on or creates the channel, and the shared state field
 * tells the pages apart.
 */
package com.melnero.af.client.event;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.InteractionEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelsNode implements IDesignNode, IInteraction
{
   @Override
   public IDesignNode[] children()
   {
      iwafNode.logger.debug(new StringBuffer("ChannelNode '").append(NAME).append("' getting children.").toString());
      // Channel nodes are rebuilt on every call from the IWAF node's current list for the parent
      // adapter's name; this folder is passed as each channel's parent and the adapter as its
      // grandparent.
      List targets = iwafNode.getChannelInfo(parent.name());
      List childrenList = new ArrayList();
      int c = 0;
      for (Iterator i = targets.iterator(); i.hasNext();)
      {
         INode targetNode = (INode) i.next();

         ChannelNode channelNode = new ChannelNode(iwafNode, parent, this, targetNode);
         childrenList.add(channelNode);
         ((EventAdapterNode) parent).addChannel(channelNode);
         c++;
      }
      IDesignNode[] children = new IDesignNode[childrenList.size()];
      children = (IDesignNode[]) childrenList.toArray(children);
      return children;
   }

   @Override
   public String location()
   {
      // LOCATION is fixed in the constructor from the parent's location at that time.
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
      // No properties
      return null;
   }

   @Override
   public NodeKind kind()
   {
      return NodeKind.INTERFACE;
   }

   /**
    * Wizard pages: page one asks for name, description and descriptor, and page two asks for the
    * descriptor's parameters.
    */
   private static final int ST_PAGE1 = 0;
   private static final int ST_PAGE2 = 1;

   /**
    * There is a single action, so the three interaction methods ignore index.
    */
   private static final String[] iList = { "Add Channel" };

   @Override
   public String[] getInteractionList()
   {
      return iList;
   }

   @Override
   public String getInteractionParameters(int index)
   {
      // Each start of the wizard goes back to page one.
      state = ST_PAGE1;
      return buildChannel();
   }

   /**
    * Page-one form, built once and reused.
    */
   private String channelOptionInteraction;
   private String channelParamInteraction;
   private Map descriptorInteractionMap;
   /**
    * Maps a descriptor title to its node in the adapter tree; filled by buildChannel.
    */
   private Map descriptorNodeMap;
   private int state;
   private String currentDescriptor;
   private String iName;
   private String iDesc;
   /**
    * Trimmed copy of the chosen descriptor, used when the channel is created.
    */
   private INode descriptorNode;
   private Map parameters;

   @Override
   public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException
   {
      // On page two the whole map is kept for creation, and the page-one fields stay as entered.
      if (state == ST_PAGE2)
      {
         // Save the parameters for creation process
         this.parameters = parameters;
         return;
      }

      // The keys NAME, DESCRIPTION and descriptor come from the form built by buildChannel;
      // building page two also switches state to page two.
      iName = (String) parameters.get("NAME");
      iDesc = (String) parameters.get("DESCRIPTION");

      channelParamInteraction = buildChannelParam((String) parameters.get("descriptor"));
   }

   @Override
   public void startInteraction(int index, String command, IInteractionListener listener)
   {
      // CANCEL, in any letter case, ends the wizard with no change and no listener call.
      if (command.equalsIgnoreCase("CANCEL"))
         return;

      // The page-one name must be non-empty both to move on and to create; otherwise
      // IllegalArgumentException is thrown.
      if (iName != null && iName.length() > 0)
      {
         // OK is the page-one action; any other command, such as CREATE from page two, creates the
         // channel.
         if (command.equalsIgnoreCase("OK") == true)
         {
            // Continue with next page for channel parameters
            listener.InteractionDone(InteractionEvents.buildContinue(this, channelParamInteraction));
         }
         else
         {
            // Create the channel with the collected parameters
            iwafNode.logger.debug(new StringBuffer("Creating channel '").append(iName)
               .append("' description '").append(iDesc).append("'.").toString());
            // The stored descriptor is built from the trimmed descriptor copy and the page-two
            // parameters, under the adapter's name.
            iwafNode.newChannelInfo(parent.name(), iName, iDesc, IWAFNode.getInteractionDescriptor(iwafNode.logger, descriptorNode, parameters));
            listener.InteractionDone(InteractionEvents.buildUpdate(this));
         }
      }
      else
      {
         throw new IllegalArgumentException("Name cannot be empty.");
      }
   }

   private final String buildChannel()
   {
      // Built only on the first call; later calls return the cached form, and descriptorNodeMap
      // stays as it was filled then.
      if (channelOptionInteraction == null)
      {
         Interaction interaction = new Interaction();

         interaction.setStatusCode("START");
         Parameter parm = null;
         parm = interaction.addParameter("NAME", "Name", "string");
         parm = interaction.addParameter("DESCRIPTION", "Description", "string");
         INode descriptorNode;
         String title;
         String s = null;
         // With several descriptors, each title is the channel attribute or, if that is absent,
         // the position, and titles are joined with commas into the enum. For example, channel A,
         // none and C give A,1,C. A repeated title replaces the earlier entry in
         // descriptorNodeMap.
         List descriptors = adapterNode.findAllByName("descriptor", null);
         if (descriptors.size() > 1)
         {            
            int index = 0;
            for (Iterator i = descriptors.iterator(); i.hasNext();)
            {
               descriptorNode = (INode) i.next();
               title = descriptorNode.getAttribute("channel");
               if (title == null)
                  title = String.valueOf(index);

               if (index == 0)
                  s = title;
               else
                  s = new StringBuffer().append(s).append(',').append(title).toString();

               descriptorNodeMap.put(title, descriptorNode);
               
               index++;
            }

            parm = interaction.addParameter("descriptor", "Channels", "enum");

            parm.setEnum(s);
         }
         else
         {
            // A single descriptor is offered alone under its channel attribute; with no descriptor
            // at all, get(0) throws IndexOutOfBoundsException.
            descriptorNode = (INode) descriptors.get(0);
            title = descriptorNode.getAttribute("channel");
            descriptorNodeMap.put(title, descriptorNode);

            parm = interaction.addParameter("descriptor", "Channels", "enum");

            parm.setEnum(title);
         }
         interaction.addAction("OK", "OK");
         interaction.addAction("Cancel", "CANCEL");
         channelOptionInteraction = interaction.toString();
      }
      return channelOptionInteraction;
   }

   private final String buildChannelParam(String descriptor)
   {
      // State moves to page two even when the form comes from descriptorInteractionMap;
      // currentDescriptor keeps the title for getOptionNode.
      state = ST_PAGE2;
      currentDescriptor = descriptor;
      if (!descriptorInteractionMap.containsKey(descriptor))
      {
         Interaction interaction = new Interaction();
         interaction.setStatusCode("CONTINUE");

         // A copy of the descriptor is trimmed, so the adapter tree keeps all of its options.
         descriptorNode = ((INode) descriptorNodeMap.get(descriptor)).cloneTree();
         // Keep only the first option
         List options = descriptorNode.getAllChildren("option");
         // Every option after the first is snipped from the copy, so only the first option's
         // groups become fields.
         int s1 = options.size();
         for (int i = 0; i < s1; i++)
         {
            if (i > 0)
               ((INode) options.get(i)).snipNode();
         }
         // Each child of each group becomes a field named, labelled and typed from its attributes,
         // with its description, enum and default copied.
         List groups = descriptorNode.findAllByName("group", null);
         for (Iterator i = groups.iterator(); i.hasNext();)
         {
            INode groupNode = (INode) i.next();
            List params = groupNode.getAllChildren();
            for (Iterator j = params.iterator(); j.hasNext();)
            {
               INode p = (INode) j.next();
               Parameter parm = interaction.addParameter(p.getAttribute("name"), p.getAttribute("label"), p.getAttribute("type"));
               parm.setDescription(p.getAttribute("description"));
               parm.setEnum(p.getAttribute("enum"));
               parm.setDefault(p.getAttribute("default"));
            }
            // An empty group yields one read-only message field instead.
            if (params.size() <= 0)
            {
               // No parameters in this group. Print out message.
               Parameter parm = interaction.addParameter("MMB_IGNORE", "Message", "string");
               parm.setEditable(false);
               parm.setValue("Descriptor has no parameters");
            }
         }
         interaction.addAction("Create", "CREATE");
         interaction.addAction("Cancel", "CANCEL");

         iwafNode.logger.debug(interaction.toString());
         return interaction.toString();
      }
      return (String) descriptorInteractionMap.get(descriptor);
   }

   /**
    * Lets callers see which wizard page is current.
    */
   public int getState()
   {
      return this.state;
   }
   
   public String getOptionNode()
   {
      // XML of the chosen descriptor as held in the adapter tree, all options included rather than
      // the trimmed copy; it needs a descriptor chosen on page one.
      IDocument doc = IWAFNode.buildDocument();
      doc.setRootTree( ((INode) descriptorNodeMap.get(currentDescriptor)).cloneTree());
      return doc.getRootXML();
   }

   private final void initMaps()
   {
      // Called first in the constructor so the maps exist before buildChannel fills them, and so
      // the wizard starts on page one.
      descriptorInteractionMap = new HashMap();
      descriptorNodeMap = new HashMap();
      state = ST_PAGE1;
      currentDescriptor = null;
   }

   /**
    * The iWAF design node
    */
   private IWAFNode iwafNode;

   /**
    * Parent event adapter node
    */
   private IDesignNode parent;

   /**
    * The event adapter node
    */
   private INode adapterNode;
   
   /**
    * Name of the folder, which we represent
    */
   private String NAME;

   /**
    * Our location string
    */
   private String LOCATION;

   /**
    * Our description
    */
   private String description;

   /**
    * Our properties in XML
    */
   private String PROPERTIES;

   public ChannelsNode(IWAFNode iwafNode, IDesignNode parent, INode adapterNode)
   {
      initMaps();

      this.iwafNode = iwafNode;
      this.parent = parent;
      this.adapterNode = adapterNode;

      NAME = "Channels";

      // For example, a parent at .../orders gives .../orders/Channels.
      LOCATION = new StringBuffer().append(parent.location()).append('/').append(NAME).toString();
   }
}
