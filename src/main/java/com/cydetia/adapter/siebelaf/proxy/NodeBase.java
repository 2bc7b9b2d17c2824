package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

/** ***************************************************************************************************** */
/** Base class for all nodes in the design tree.                                                        */
/** ***************************************************************************************************** */
public abstract class NodeBase implements IDesignNode {
    /** Proxy for this <code>NodeBase</code>. */
    protected SiebelProxyBase proxy;
    /** Parent <code>NodeBase</code>.*/
    protected NodeBase parent;
    /** array of child nodes. */
    protected IDesignNode[] children;

    /** Returns the slash separated path that identifies this node. */
    public String location() {
        // Builds the path recursively from the root, for example "root/Folder/Name". Every node
        // without a location() override must have a non-null parent.
        return new StringBuffer().append(parent.location()).append('/').append(name()).toString();
    }

    /** Gets this nodes descendants. */
    public IDesignNode[] children() {
        // The child array is built once and then cached. A null result from getContents() is not
        // cached, so it is requested again on every call and null is returned.
        if (children != null) {
            return children;
        }

        try {
            ArrayList list = getContents();
            if (list != null) {
                int SIZE = list.size();
                children = new IDesignNode[SIZE];
                for (int i=0; i<SIZE; i++) {
                    children[i] = (IDesignNode)list.get(i);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // On failure an empty array is returned without being cached, so the next call tries
            // getContents() again.
            return new IDesignNode[0];
        }

        return children;
    }

    /** Returns an array list of nodes that are immediate children of this node (actual and
        template nodes). */
    protected ArrayList getContents() throws Exception {
        return null;
    }

    /** Returns FOLDER by default (<code>NodeBase</code> default to a kind of folder since they
        are impls only for folders). */
    public NodeKind kind() {
        return NodeKind.FOLDER;
    }

    /** Returns the nodes properties in XML format */
    public String properties() {
        return null;
    }

    /** Returns the name of this node. */
    public abstract String name();

    /** Initializes variables. */
    private final void initFields() {
        proxy = null;
        parent = null;
        children = null;
    }

    /********************************************************************************************************/
    /** Initializes the object with the required arguments.                                                 */
    /** @param proxy proxy for the <code>NodeBase</code>.                                                   */
    /** @param parent parent <code>NodeBase</code>.                                                         */
    /********************************************************************************************************/
    public NodeBase(SiebelProxyBase proxy, NodeBase parent) {
        initFields();

        this.proxy = proxy;
        this.parent = parent;
    }
}
