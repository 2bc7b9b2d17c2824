/*
 * Builds a serialized interaction that lets a user move port nodes between an available list and a
 * channel list, and hands the final channel list to one bound listener. The constructor and
 * buildPortList turn both lists into the description string and index each node by the value of
 * its "name" child. startInteraction reads the chosen name from the map stored by
 * setInteractionParameters, edits cports, then rebuilds the description, so
 * setInteractionParameters must run before ADD or REMOVE. FINISH notifies the listener and sends
 * an update, while CANCEL returns without notifying anyone.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SetPortInteraction implements IInteraction, Cloneable {
    private static final String[] iList = new String[] {
        "Set Port"
    };

    public interface Listener {
    
        void setPort(List ports);
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the lists, maps, parameters and
     * listener with this instance.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new Error("Assertion failure");
        }
    }

    /**
     * Only one listener may be bound; a second call throws until removeListener clears the slot.
     */
    public void addListener(Listener l) {
        if (listener != null) {
            throw new IllegalStateException("DispositionInteraction already bound to a listener");
        }

        listener = l;
    }

    public void removeListener() {
        listener = null;
    }
    
    public String[] getInteractionList() {
        return iList;
    }
    
    /**
     * The index is ignored: every entry gets the same description, which is rebuilt after each ADD
     * or REMOVE.
     */
    public String getInteractionParameters(int index) {
        return addInteraction;
    }

    public void setInteractionParameters(int index, Map parameters)
        throws IllegalArgumentException 
    {
        this.parameters = parameters;
    }

    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        if (command != null && command.equalsIgnoreCase("CANCEL")) {
            return;
        }

        if (command != null && command.equalsIgnoreCase("FINISH")) {
            if (listener != null) {
                listener.setPort(cports);
            }
            ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
            return;
        }

        //
        //  get the command from the user
        //
        if (command != null && command.equalsIgnoreCase("REMOVE")) {
            // REMOVE looks up the node stored under the chosen name, so the list removal matches
            // the node object that came from cports.
            String name = (String)parameters.get("cport");
            cports.remove(cportNodes.get(name));
            cportNodes.remove(name);
        }
        if (command != null && command.equalsIgnoreCase("ADD")) {
            // Without multicast a channel holds at most one port; the check runs before any list
            // changes, so a rejected ADD leaves the state as it was.
            if (!multicast && cports.size() > 0) {
                throw new IllegalStateException("Can't add port. Channel doesn't suport multicast.");
            }

            String name = (String)parameters.get("aport");
            cports.add(aportNodes.get(name));
            cportNodes.put(name, aportNodes.get(name));
        }

        // Rebuilding with the edited cports moves the chosen name between the two enum lists and
        // refills both name maps from scratch.
        buildPortList(aports, cports, multicast);
        // The continue event carries the new description so the client shows the updated lists and
        // waits for the next command.
        ilistener.InteractionDone(InteractionEvents.buildContinue(this, addInteraction));
    }

    private final void initDefaults() {
        multicast = false;
    }

    public SetPortInteraction(ILogger logger, List aports, List cports) {
        // multicast starts false and buildPortList writes back the value it is given, so a new
        // instance refuses a second channel port.
        initDefaults();
        this.logger = logger;
        buildPortList(aports, cports, multicast);
    }

    public void buildPortList(List aports, List cports, boolean multicast) {
        this.aports = aports;
        this.cports = cports;
        this.multicast = multicast;
        // Both maps are replaced on every rebuild, so names from a previous list never linger.
        this.aportNodes = new HashMap();
        this.cportNodes = new HashMap();

        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        // With no available ports the description offers only a message and CANCEL.
        if (aports.size() <= 0) {
            Parameter parm;

            parm = interaction.addParameter("message", "Message", "string");
            parm.setValue("You must define a port first?");
            parm.setEditable(false);

            interaction.addAction("CANCEL", "cancel");
            addInteraction = interaction.toString();
            return;
        }

        Set channelPorts = new TreeSet();

        //
        //  Create a list of the channel ports.
        //
        if (cports.size() > 0) {
            Parameter parm;
            parm = interaction.addParameter("cport", "Channel Ports", "enum");
            parm.setEditable(false);

            StringBuffer sb = new StringBuffer();
            Iterator i = cports.iterator();
            while(i.hasNext()) {
                INode portNode = (INode)i.next();
                String name = portNode.findChildByName("name").getValue();
                sb.append(name);
                sb.append(",");
                channelPorts.add(name);
                cportNodes.put(name, portNode);
            }
            // The trailing comma is trimmed; ports named A and B give the enum "A,B".
            sb.setLength(sb.length() - 1);
            parm.setEnum(sb.toString());

            //
            //  Provide for REMOVE actions
            //
            interaction.addAction("REMOVE", "remove");
        }

        //
        //  Construct a list of available ports.
        //
        if (channelPorts.size() < aports.size()) {
            // Reached only when there are fewer distinct channel names than available entries, for
            // example three available ports and one channel port.
            StringBuffer sb = new StringBuffer();

            Iterator i = aports.iterator();
            while(i.hasNext()) {
                INode portNode = (INode)i.next();
                // snipNode is called on every available node, including those already on the
                // channel, before its name is read.
                portNode.snipNode();
                String name = portNode.findChildByName("name").getValue();
                if (!channelPorts.contains(name)) {
                    sb.append(name);
                    sb.append(",");
                    aportNodes.put(name, portNode);
                }
            }

            // If every available name is already on the channel, no aport parameter and no ADD
            // action are offered.
            if (sb.length() > 0) {
                Parameter parm;
                parm = interaction.addParameter("aport", "Available Ports", "enum");
                parm.setEditable(false);
                sb.setLength(sb.length() - 1);
                parm.setEnum(sb.toString());

                interaction.addAction("ADD", "add");
            }
        }

        interaction.addAction("FINISH", "finish");
        interaction.addAction("CANCEL", "cancel");

        addInteraction = interaction.toString();
    }

    //
    //  ------------------- variables -----------------------
    //

    private Listener listener;
    private ILogger logger;
    private Map parameters;
    private String addInteraction;
    private List aports;
    private List cports;
    private Map aportNodes;
    private Map cportNodes;
    private boolean multicast;
}
