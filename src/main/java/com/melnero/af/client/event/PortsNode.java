package com.melnero.af.client.event;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.client.IWAFNode;
import com.melnero.af.client.interactions.AddPortInteraction2;
import com.melnero.af.client.interactions.RefreshInteraction;
import com.melnero.util.INodeTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortsNode implements IDesignNode, IInteraction, RefreshInteraction.Listener, AddPortInteraction2.Listener {
    /**
     * Slot positions in the interaction list; getInteractionParameters and the other routing
     * methods treat only 0 specially.
     */
    private static final int REFRESH = 0;
    private static final int ADDPORT = 1;

    private String NAME;
    private String PROPERTIES;
    private String LOCATION;
    private IDesignNode parent;
    private IWAFNode iwafNode;
    private INode portsNode;
    
    private IDesignNode children[];

    private AddPortInteraction2 addPortInteraction;
    private RefreshInteraction refreshInteraction;
    private String[] iList;
    
// IDesignNode
    public IDesignNode[] children() {
        // Port records are fetched by the adapter's name on each call, so the children always
        // reflect the current stored state.
        iwafNode.logger.debug(new StringBuffer("PortsNode '").append(NAME).append("' getting children.").toString());
        List ports = iwafNode.getPortInfo(parent.name());
        List childrenList = new ArrayList();
        //add default(devnull) port
        IDocument doc = IWAFNode.buildDocument();
		INode devnull = doc.createNode("port");
		INodeTools.attachNewNode(devnull, "name", "default");
		INodeTools.attachNewNode(devnull, "description", "Events are thrown way");
		INodeTools.attachNewNode(devnull, "disposition", "default://devnull");

        // The adapter is passed as the port's "great" node and this node as its parent, which is
        // how a port builds its location and finds its channels.
        childrenList.add(new PortNode(iwafNode, parent, this, devnull));

        //add any other ports
        Iterator i = ports.iterator();
        while (i.hasNext()) {
            INode portNode = (INode) i.next();
            ((EventAdapterNode)parent).addPort(portNode.findChildByName("name").getValue());
            childrenList.add(new PortNode(iwafNode, parent, this, portNode));
        }
        // toArray fills the sized array in list order, so the default port is always first.
        IDesignNode[] children = new IDesignNode[childrenList.size()];
        children = (IDesignNode[]) childrenList.toArray(children);
        return children;
    }

    /**
     * @see com.cydetia.adapters.IDesignNode#kind()
     */
    public NodeKind kind() {
        return NodeKind.INTERFACE;
    }

    public String location() {
        return new StringBuffer().append(parent.location()).append('/').append(NAME).toString();
    }

    public String name() {
        return NAME;
    }

    public String properties() {
        // This grouping node has no properties of its own.
        return null;
    }

// IInteraction
    public String[] getInteractionList() {
        // A new array is built on each call, with refresh at slot 0 and add port at slot 1.
        iList = new String[2];
        iList[REFRESH] = refreshInteraction.getInteractionList()[0];
        iList[ADDPORT] = addPortInteraction.getInteractionList()[0];
        return iList;
    }

    public String getInteractionParameters(int index) {
        // Any index other than 0 goes to the add-port delegate; the index is passed through
        // unchanged, and AddPortInteraction2 ignores it.
        if (index == REFRESH) {
            return refreshInteraction.getInteractionParameters(index);
        } else {
            return addPortInteraction.getInteractionParameters(index);
        }
    }

    public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
        if (index == REFRESH) {
            refreshInteraction.setInteractionParameters(index, parameters);
        } else {
            addPortInteraction.setInteractionParameters(index, parameters);
        }
    }

    public void startInteraction(int index, String command, IInteractionListener listener) {
        if (index == REFRESH) {
            refreshInteraction.startInteraction(index, command, listener);      		
        } else {
            addPortInteraction.startInteraction(index, command, listener);      		
        }           
    }    
  
    /**
     * Nothing to do here, because children() rereads the port records on every call.
     */
    public void refresh() {
    }

// addPort Interface
    public void disposition(String name, String description, String disposition) {
        // The record carries the name, an optional description, the adapter name as target and the
        // chosen disposition URL; it is stored through newPortInfo, and then the name is added to
        // the adapter.
        IDocument doc = IWAFNode.buildDocument();
		INode portNode = doc.createNode("port");
		INodeTools.attachNewNode(portNode, "name", name);
		if (description != null) {
		INodeTools.attachNewNode(portNode, "description", description);
		}
		INodeTools.attachNewNode(portNode, "target", parent.name());
		INodeTools.attachNewNode(portNode, "disposition", disposition);
        iwafNode.newPortInfo(portNode);
        ((EventAdapterNode)parent).addPort(name);
    }

    private final void this_() {
        // Interactions
        iList = null;
    }

    /**
     * NAME is fixed to "Ports". The add-port delegate comes from IWAFNode, which receives this
     * node, while the refresh delegate is built here and bound to this node.
     */
    public PortsNode(IWAFNode iwafNode, IDesignNode parent, INode portsNode) {
        this_();
        this.parent = parent;
        this.iwafNode = iwafNode;
        this.portsNode = portsNode;
        NAME = "Ports";
        LOCATION = new StringBuffer().append(parent.location()).append('/').append(NAME).toString();
        iwafNode.addLocation(this);
        // initialize the interactions
        addPortInteraction = iwafNode.getAddPortInteraction2(this);
        refreshInteraction = new RefreshInteraction(iwafNode.logger);
        refreshInteraction.addListener(this);

    }
}
