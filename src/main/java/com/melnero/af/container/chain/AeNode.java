/*
 * Leaf node that passes the whole request to the container's AE dispatch. It keeps nothing but the
 * logger and container, and its activate and passivate do nothing.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.IWAFContainer;

/**
 * Dispatches the message as an AE request.
 * Does not check that the document is an AE message.
 */
class AeNode implements IChainNode {
    private final static String NAME = "AE";
    private ILogger logger;
    private IWAFContainer iwaf;

    public String toString() {
        return NAME;
    }

    public String name() {
        return NAME;
    }

    /**
     * Does not have parameters.
     */
    public void build(ILogger logger, IWAFContainer iwaf, INode node) {
        if (!NAME.equalsIgnoreCase(node.getName()))  {
            throw new IllegalArgumentException(NAME + " node receive " +
                "wrong INode representation.");
        }
        this.logger = logger;
        this.iwaf = iwaf;
    }

    public void activate() {
    }

    public void passivate() {
    }

    /**
     * Dispatch the request to the container.
     */
    public void handle(IDocument in, IDocument out, IContext ctx) {
        // getAPICode is called on the in document's root tree before dispatch; its return value is
        // not kept.
        AEManager.getAPICode(in.getRootTree());
        // Only the in and out documents go to the container; the context is not passed on.
        iwaf.dispatchAERequest(in, out);
    }

    public void add(IChainNode node) {
        throw new IllegalStateException("Can't add nodes. This is a leaf object.");
    }

    public IChainNode getChild(int index) {
        throw new IllegalStateException("Can't get child node. This is a leaf object.");
    }

    public void remove(IChainNode node) {
        throw new IllegalStateException("Can't remove nodes. This is a leaf object.");
    }

    /**
     * Any two AeNode instances are equal because the node has no state of its own. hashCode uses
     * only the constant name to match.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AeNode)) return false;
        return true;
    }

    public int hashCode() {
        int result = 17;
        result = 37*result + NAME.hashCode();
        return result;
    }
}
