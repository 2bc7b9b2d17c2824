/*
 * Turns lists of port names into a serialized interaction holding one "member" parameter with an
 * assigned column and an available column, then passes the user's final selection to one bound
 * listener. buildPortList must be called before getInteractionParameters returns a description,
 * since the constructor leaves it null. Any command except CANCEL ends the interaction: the
 * listener, if bound, receives the first row of the "ports" entry from the map given to
 * setInteractionParameters, and an update event follows.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Member;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.ILogger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

//
//  This interaction will add a port to a channel.  It works by finding
//  a list of available ports and a list of channel ports and generation
//  an IW Interaction parameter that has this information.  When the interaction
//  is acted upon the caller must pick a port and then press FINISH
//

public class SetPortInteraction2 implements IInteraction, Cloneable {
    private static final String[] iList = new String[] {
        "Set Port"
    };

    public interface Listener {
    
        void setPort(String[] ports);
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the lists and listener with this
     * instance.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new Error("Assertion failure");
        }
    }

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

        if (listener != null) {
            // Once a listener is bound, the stored map must hold a String[][] under "ports"; only
            // its first row is forwarded.
            String[][] ports2 = (String[][]) parameters.get("ports");
            String ports[] = ports2[0];
            listener.setPort(ports);
        }

        // The update is sent whether or not a listener was bound.
        ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }

    private final void initDefaults() {
        multicast = false;
    }

    /**
     * Only the defaults and the logger are set here; the description stays null until
     * buildPortList runs.
     */
    public SetPortInteraction2(ILogger logger) {
        initDefaults();
        this.logger = logger;
    }

    public void buildPortList(List aports, List cports, boolean multicast) {
        this.aports = aports;
        this.cports = cports;
        this.multicast = multicast;

        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        // With no available ports the description holds just a message and CANCEL.
        if (aports.size() <= 0) {
            Parameter parm;

            parm = interaction.addParameter("message", "Message", "string");
            parm.setValue("You must define a port first?");
            parm.setEditable(false);

            interaction.addAction("CANCEL", "cancel");
            addInteraction = interaction.toString();
            return;
        }

        //
        //  Build two columns, one column contains the channel ports, the
        //  other the remaining ports.
        //
        Parameter parm = interaction.addParameter("ports", "Ports", "member");
        // A single member carries both columns, which are added after the two comma lists are
        // built.
        Member member = parm.addMember();

        //
        //  Create a list of the channel ports.
        //
        String assignedEnum = "";
        // Channel names are collected so the available column can skip them; assignedEnum stays
        // empty when the channel has no ports.
        Set channelPorts = new TreeSet();

        if (cports.size() > 0) {
            StringBuffer sb = new StringBuffer();
            Iterator i = cports.iterator();

            while(i.hasNext()) {
                String name = (String)i.next();
                sb.append(name);
                sb.append(",");
                channelPorts.add(name);
            }

            // The trailing comma is trimmed, so cports [p1, p2] give "p1,p2".
            sb.setLength(sb.length() - 1);
            assignedEnum = sb.toString();
        }

        //
        //  Construct a list of available ports.
        //
        String availEnum = "";
        // For aports [a, b, c] and cports [b] this runs and the available column becomes "a,c".
        if (channelPorts.size() < aports.size()) {
            StringBuffer sb = new StringBuffer();
            Iterator i = aports.iterator();

            while(i.hasNext()) {
                String name = (String)i.next();
                if (!channelPorts.contains(name)) {
                    sb.append(name);
                    sb.append(",");
                }
            }

            // If every available name is already assigned, availEnum stays empty instead of being
            // trimmed.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                availEnum = sb.toString();
            }
        }

        member.addColumn("assigned", assignedEnum, true);
        member.addColumn("available", availEnum, true);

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
    private boolean multicast;
}
