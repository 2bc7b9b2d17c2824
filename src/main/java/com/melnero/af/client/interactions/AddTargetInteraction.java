/*
 * Drives a two-page wizard that collects a new target's name, description, chosen option and that
 * option's parameters, then passes them to a Listener. The constructor turns the children of the
 * adapter node's "descriptor" child into an option enum on the first page. Submitting that page
 * builds a second page from the chosen option's groups and parameter nodes. The state field
 * decides how setInteractionParameters reads its map, so the calls must run in order: get, set
 * (page one), start "OK", set (page two), then start with the create command.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddTargetInteraction implements IInteraction, Cloneable {
    /*
        Fields
     */
    private ILogger  logger;
    /**
     * Single listener slot; addListener refuses a second one until removeListener clears it.
     */
    private Listener listener;

    /*
        Interaction states
     */
    private String targetOptionInteraction;
    private String targetParamInteraction;

    /**
     * Maps an option title to a serialised second page; buildTargetParam returns an entry from
     * here instead of building when one exists.
     */
    private Map     optionInteractionMap;
    /**
     * Maps each option title shown in the first page's enum to its descriptor child node, filled
     * once by buildTargetOption.
     */
    private Map     optionNodeMap;

    private InteractionEvent updateInteractionEvent;
    private InteractionEvent continueInteractionEvent;

    /*
        State machine
     */
    private static final int ST_PAGE1 = 0;
    private static final int ST_PAGE2 = 1;
    /**
     * ST_PAGE1 until the first page is submitted, then ST_PAGE2; setInteractionParameters uses it
     * to tell the two pages' maps apart.
     */
    private int              state;
    /**
     * Title picked on page one; getOptionNode depends on it, and it stays null until the first
     * page has been submitted.
     */
    private String           currentOption;

    /*
        Captured parameters
     */
    private String iName;
    private String iDesc;
    /**
     * Option node resolved by buildTargetParam; together with parameters it is what the listener
     * receives.
     */
    private INode  optionNode;
    private Map    parameters;

    /*
        Possible actions.
     */
    private static final String[] iList = {"Add target"};

    /**
     * Object.clone is shallow, so a copy shares the maps, listener and captured values with the
     * original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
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
        // Asking for the parameters restarts the wizard at page one for any index; the captured
        // name, description and option stay as they were until the next submit.
        state = ST_PAGE1;
        return targetOptionInteraction;
    }

    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
        // Second-page maps hold the option's own parameters, so they are kept whole rather than
        // read by key.
        if (state == ST_PAGE2) {
            this.parameters = parameters;
            return;
        }

        iName = (String) parameters.get("NAME");
        iDesc = (String) parameters.get("DESCRIPTION");
        // Building the second page also switches state to ST_PAGE2, so the next
        // setInteractionParameters call stores its map as the option parameters.
        targetParamInteraction = buildTargetParam((String) parameters.get("option"));
    }

    public void startInteraction(int index, String command, IInteractionListener ilistener) {
        // Cancel ends without notifying ilistener; command must not be null, since
        // equalsIgnoreCase is called on it.
        if (command.equalsIgnoreCase("CANCEL")) {
            return;
        }

        // The name check runs on both pages, so an empty NAME stops "OK" as well as the final
        // create.
        if (iName == null || iName.length() <= 0) {
            throw new IllegalArgumentException("Name cannot be empty.");
        }

        // "OK" is page one's action and answers with a continue event carrying the second page.
        // Any other command, such as "CREATE" from page two, falls through to creation.
        if (command.equalsIgnoreCase("OK")) {
            ilistener.InteractionDone(InteractionEvents.buildContinue(this, targetParamInteraction));
        } else {
            logger.debug("Creating target '" + iName + "' description '" + iDesc + "'.");
            if (listener != null) {
                listener.addTarget(iName, iDesc, optionNode, parameters);
            }
            ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
        }
    }

    /******************************************************************
     * Constructors
     */

    public AddTargetInteraction(ILogger logger, INode adapterNode) {
        // init must run before buildTargetOption, which writes into optionNodeMap.
        init();

        this.logger = logger;
        buildTargetOption(adapterNode);
    }

    private final void buildTargetOption(INode adapterNode) {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("START");

        Parameter parm = null;
        parm = interaction.addParameter("NAME", "Name", "string");
        parm = interaction.addParameter("DESCRIPTION", "Description", "string");

        String   s            = null;
        INode    firstDescriptor  = adapterNode.findChildByName("descriptor");
        List list      = firstDescriptor.getAllChildren();

        // With several descriptor children each becomes an option. With exactly one, it is offered
        // as the single option "Basic". With none, list.get(0) throws IndexOutOfBoundsException.
        if (list.size() > 1) {
            // Has options
            int index = 0;
            for (Iterator i = list.iterator(); i.hasNext();) {
                INode         optionNode = (INode) i.next();
                String title = optionNode.getAttribute("title");

                // An untitled child takes its position as its title, so children "HTTP", untitled,
                // "FTP" give the enum "HTTP,1,FTP". A repeated title appears twice in the enum,
                // but the map keeps only the later node.
                if (title == null) {
                    title = String.valueOf(index);
                }

                if (index == 0) {
                    s = title;
                } else {
                    s = new StringBuffer().append(s).append(',').append(title).toString();
                }

                optionNodeMap.put(title, optionNode);
                index++;
            }

            parm = interaction.addParameter("option", "Options", "enum");
            parm.setEnum(s);
        } else {
            optionNodeMap.put("Basic", list.get(0));
            parm = interaction.addParameter("option", "Options", "enum");
            parm.setEnum("Basic");
        }

        interaction.addAction("OK", "OK");
        interaction.addAction("Cancel", "CANCEL");
        targetOptionInteraction = interaction.toString();
    }

    private final String buildTargetParam(String option) {
        // Save option name
        state         = ST_PAGE2;
        currentOption = option;

        if (!optionInteractionMap.containsKey(option)) {
            Interaction interaction = new Interaction();
            interaction.setStatusCode("CONTINUE");

            Parameter parm = null;

            // optionNode is assigned only on this build path.
            optionNode = (INode) optionNodeMap.get(option);

            // Get all groups
            List groups = optionNode.getAllChildren();
            // Each child of the option is a group, and each grandchild a parameter whose name,
            // label, type, description, enum and default attributes become one page field.
            for (Iterator i = groups.iterator(); i.hasNext();) {
                INode groupNode = (INode) i.next();

                // Get all parameters in the group
                List params = groupNode.getAllChildren();
                for (Iterator j = params.iterator(); j.hasNext();) {
                    INode p = (INode) j.next();

                    parm = interaction.addParameter(p.getAttribute("name"), p.getAttribute("label"), p.getAttribute("type"));
                    parm.setDescription(p.getAttribute("description"));
                    parm.setEnum(p.getAttribute("enum"));
                    parm.setDefault(p.getAttribute("default"));
                }

                // A group without parameters gets a read-only MMB_IGNORE message field in its
                // place.
                if (params.size() <= 0) {
                    parm = interaction.addParameter("MMB_IGNORE", "Message", "string");
                    parm.setEditable(false);
                    parm.setValue("Option has no parameters");
                }
            }

            interaction.addAction("Create", "CREATE");
            interaction.addAction("Cancel", "CANCEL");
            return interaction.toString();
        } else {
            return (String) optionInteractionMap.get(option);
        }
    }

    /******************************************************************
     * Getters
     */

    public int getState() {
        return state;
    }

    /**
     * Needs currentOption set by a page-one submit; otherwise the map lookup yields null and
     * cloneTree cannot be called.
     */
    public String getOptionNode() {
        IDocument doc = IWAFNode.buildDocument();
        doc.setRootTree(((INode) optionNodeMap.get(currentOption)).cloneTree());

        return doc.getRootXML();
    }

    public interface Listener {
        public void addTarget(String name, String description, INode descriptor, Map parameters);
    }

    private final void init() {
        optionInteractionMap = new HashMap();
        optionNodeMap        = new HashMap();
        state                = ST_PAGE1;
        currentOption        = null;
    }
}
