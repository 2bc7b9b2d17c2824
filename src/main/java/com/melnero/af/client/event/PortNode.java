/*
 * Represents one port as a leaf in the design tree, exposing its name, its location and an XML
 * property set built from values read out of the port's INode at construction. It offers two
 * interactions, edit and delete, by delegating to an EditPortInteraction and a DeleteInteraction
 * that have this node as their listener. Those delegates call back update() and delete(). Before
 * handing out the delete dialog, it scans the adapter's channels and returns a warning instead if
 * an active channel references this port by name. The constructor fills the name, the disposition
 * and both delegates, and it registers the node with the IWAFNode.
 */
package com.melnero.af.client.event;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.DeleteInteraction;
import com.melnero.af.client.interactions.EditPortInteraction;
import com.melnero.util.INodeTools;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortNode implements IDesignNode, IInteraction, EditPortInteraction.Listener, DeleteInteraction.Listener {
    /**
     * Slot positions in iList and the switch labels of the interaction methods, so the list order
     * and the index a caller sends back must match.
     */
    private static final int EDIT = 0;
    private static final int DELETE = 1;

    /**
     * Read from the port's "name" child; also the value matched against channel port children and
     * the key passed to deletePortInfo and removePort.
     */
    private String NAME;
    private String PROPERTIES;
    private IDesignNode parent;
    /**
     * The adapter node: its name selects the channels to scan before a delete, and delete() casts
     * it to EventAdapterNode.
     */
    private IDesignNode great;
    private IWAFNode iwafNode;
    /**
     * Backing record that update() mutates in place before handing it to updatePortInfo.
     */
    private INode portNode;
    private String disposition;
    private String description;
    private String schemalink;
    private INode descriptor;

    private EditPortInteraction editInteraction;
    private DeleteInteraction deleteInteraction;
    /**
     * Allocated once by this_() and refilled on each getInteractionList call, so every caller gets
     * the same array instance.
     */
    private String[] iList;
    
// IDesignNode
    public IDesignNode[] children() {
        // A port has no children in the tree, so this always returns an empty array.
        return new IDesignNode[0];
    }

    /**
     * @see com.cydetia.adapters.IDesignNode#kind()
     */
    public NodeKind kind() {
        return NodeKind.SERVICE;
    }

    public String location() {
        // Recomputed from the parent on each call; for example, a parent location ending in
        // "/Ports" and a name of "orders" give ".../Ports/orders".
        return new StringBuffer().append(parent.location()).append('/').append(NAME).toString();
    }

    public String name() {
        return NAME;
    }

    public String properties() {
        return buildProperties();
    }

    /**
     * Rebuilt on each call so it reflects description and disposition as changed by update();
     * schemalink is fixed at construction. Description sits at the top level, while disposition
     * and schema go under the complex "Port" property.
     */
    private final String buildProperties() {
        Properties p = new Properties();
        p.addSimpleProperty("iwaf.description", "string", description);
        ComplexProperty complex = p.addComplexProperty("Port");
        complex.addSimpleProperty("disposition", "string", disposition);
        complex.addSimpleProperty("schema", "string", schemalink);
        return p.toXML();
    }

// IInteraction
    public String[] getInteractionList() {
        // The "default" port that PortsNode synthesizes offers no interactions at all, so callers
        // get null rather than an edit or delete entry.
        if (NAME.equals("default")) {
            return null;
        }
        // Each delegate offers a single interaction, so its first entry fills the slot that
        // matches the EDIT or DELETE index used by the other methods.
        iList[EDIT] = editInteraction.getInteractionList()[0];
        iList[DELETE] = deleteInteraction.getInteractionList()[0]; 
        return iList;
    }

    

    public String getInteractionParameters(int index) {

        // The delegates are always called with index 0, because each of them holds only its own
        // one interaction.
        switch (index) {
	        case EDIT:
	            return editInteraction.getInteractionParameters(0);
	        case DELETE:
	        {
	        	// check if port disposition used by active channel
	        		String adapterName = great.name();
	        		// The adapter name selects the channels to scan; each channel node carries
	        		// name, description and descriptor children, which together identify it to
	        		// getChannelStatus.
	        		List channels = iwafNode.getChannelInfo(adapterName);
	    	        Iterator i = channels.iterator();
	    	        while (i.hasNext()) {        	 
	    	            INode channelNode = (INode) i.next();
	    	            String config = channelNode.findNodeByName("name").getValue();
	    	            String description = channelNode.findNodeByName("description").getValue();
	    	            INode descriptor = channelNode.findNodeByName("descriptor");
	    	            // Only this channel's own port children, not those of the channels after it.
	    	            List portList = channelNode.getAllChildren("port");
	    	            // A channel without port children is skipped rather than dereferenced.
	    	            if (portList != null) {
		    	            for (int k = 0; k < portList.size(); k++) {
		    	            	INode node = (INode) portList.get(k);
		    	            	if (NAME.equals(node.getValue())) {
		    	            		// Status is fetched only for channels that list this port, so
		    	            		// unrelated channels cost no status call.
		    	            		IDocument channelStatus = iwafNode.getChannelStatus(adapterName, config, description, descriptor);
		    	            		String status = channelStatus.getRootTree().findNodeByName("isactive").getValue();
		    	            		// Only the exact string "true" counts as active; any other
		    	            		// value lets the scan go on to the next port or channel.
		    	            		if ("true".equals(status)) {
		    	            			// The first active match ends the scan with a FINISH
		    	            			// dialog that has only a Cancel action, so the user cannot
		    	            			// reach the delete confirmation.
		    	            			Interaction interaction = new Interaction();
		    	    	            	interaction.setStatusCode("FINISH");
		    	    	            	Parameter parm = null;
		    	    	            	parm = interaction.addParameter("DESCRIPTION", "Message", "text");
		    	    	            	parm.setEditable(false);
		    	    	            	String warning = new StringBuffer("Port can NOT be deleted. It is currenly used by active channel '").append(config).append("'.").toString();
		    	    	            	parm.setValue(warning);
		    	    	                interaction.addAction("Cancel", "CANCEL");		    	            			
		    	            			return interaction.toString();
		    	            		}        	
		    	            	}
		    	            }
	    	            }
	    	        }
		            // No active channel uses this port, so the normal delete confirmation is
		            // returned.
		            return deleteInteraction.getInteractionParameters(0);
	        }
	        default:
	            throw new IllegalArgumentException("Invalid interaction index: " + index);
        }    
    }




    /**
     * Routes submitted values to the matching delegate at its index 0; any other index throws.
     */
    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
        switch (index) {
		        case EDIT:
		            editInteraction.setInteractionParameters(0, parameters);
	                break;
		        case DELETE:
		            deleteInteraction.setInteractionParameters(0, parameters);
	            	break;
		        default:
                throw new IllegalArgumentException("Invalid interaction index: " + index);
        }
    }



    /**
     * Same routing as the other interaction methods; the delegate reports completion to the given
     * listener.
     */
    public void startInteraction(int index, String command, IInteractionListener listener) {
        
        switch (index) {
        case EDIT:
            editInteraction.startInteraction(0, command, listener);     		
        	break;
        case DELETE:
            deleteInteraction.startInteraction(0, command, listener);
        	break;
        default:
            throw new IllegalArgumentException("Invalid interaction index: " + index);
        }

    }    
  
// editPort Interface
    public void update(String name, String description, String disposition) {
    	// Cached fields change first so properties() reflects the edit. The description child is
    	// created if missing, because the constructor tolerated its absence; the disposition child
    	// is assumed present because the constructor read it. The name argument is only logged,
    	// and NAME stays unchanged.
    	this.description = description;
    	this.disposition = disposition;
    	INode descriptionNode = portNode.findChildByName("description");
    	if (descriptionNode == null) {
    		descriptionNode = INodeTools.attachNewNode(portNode, "description");
    	}
    	descriptionNode.setValue(description);
    	portNode.findChildByName("disposition").setValue(disposition);
        iwafNode.logger.debug(new StringBuffer("Update port '").append(name).append("' description '").append(description).append("'.").toString());
        //rebuild editInteraction
        iwafNode.updatePortInfo(portNode);
        // A fresh delegate is built so the next edit dialog shows the new values; it must be
        // re-bound to this node as its listener.
        editInteraction = new EditPortInteraction(iwafNode.logger, NAME, description, disposition);
        editInteraction.addListener(this);
    }

    
// deletePort Interface
    public void delete() {
    	// Removes the stored port record by name, then drops the name from the adapter's port
    	// list.
    	iwafNode.logger.debug(new StringBuffer("Deleting port '").append(NAME).append("' description '").append(description).append("'.").toString());
    	iwafNode.deletePortInfo(NAME);
    	// Only a confirmed delete takes the port off the channels.
    	((EventAdapterNode)great).removePort(NAME);
    }

    /**
     * Must run before anything else in the constructor so iList exists before getInteractionList
     * fills it.
     */
    private final void this_() {
        // Interactions
    	iList = new String[2];

    }


    public PortNode(IWAFNode iwafNode, IDesignNode great, IDesignNode parent, INode portNode) {
        this_();
        this.parent = parent;
        this.great = great;
        this.iwafNode = iwafNode;
        this.portNode = portNode;
        // Name and disposition children are required here; a missing description becomes "not
        // available" and a missing schemalink becomes the literal string "null".
        NAME = portNode.findChildByName("name").getValue();
        disposition = portNode.findChildByName("disposition").getValue();

        INode node = portNode.findChildByName("description");
        description = (node != null) ? node.getValue() : "not available";
        node = portNode.findChildByName("schemalink");
        schemalink = (node != null) ? node.getValue() : "null";
        
        // Both delegates are built with the initial values and bound to this node before it is
        // registered as a location.
        editInteraction = new EditPortInteraction(iwafNode.logger, NAME, description, disposition);
        editInteraction.addListener(this);
        deleteInteraction = new DeleteInteraction(iwafNode.logger);
        deleteInteraction.addListener(this);
        iwafNode.addLocation(this);    
    }
}
