/*
 * Composite that holds an ordered list of child chain nodes. It activates them from last to first,
 * passivates them from first to last, and runs handle on each in list order. Between children, the
 * previous output tree becomes the next input and the output is cleared, so the last child's
 * result ends up in out. handle refuses to run until activate has been called.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The 'composite' node of a chain. Runs its child nodes in order,
 * passing each node's output as the next node's input.
 */
public class ChainNode implements IChainNode {
    private static final String NAME = "CHAIN";
    private String name;
    private ILogger logger;
    private List nodes;
    /**
     * Set by activate and cleared by passivate; handle checks it before running any child.
     */
    private boolean activate;

    public String toString() {
        return new StringBuffer(NAME).append(':').append(name).toString();
    }

    public String getName() {
        return name;
    }

    public String name() {
        return NAME;
    }

    public void build(ILogger logger, IWAFContainer iwaf, INode node) {
        if (!NAME.equalsIgnoreCase(node.getName()))  {
            throw new IllegalArgumentException(NAME + " node receive " +
                "wrong INode representation.");
        }
        name = node.getAttribute("name");
        // Unnamed chains are called inline. Since equals and hashCode use only this name, two
        // unnamed chains compare equal.
        name = (name == null) ?   "inline" : name;
        this.logger = logger;
    }

    public void activate() {
        // Children start from the end of the list; with children A, B, C the order is C, B, A.
        for(int i=nodes.size(); i>0; i--) {
            IChainNode node = (IChainNode)nodes.get(i-1);
            node.activate();
        }
        activate = true;
    }

    public void passivate() {
        int size = nodes.size();
        for(int i=0; i<size; i++) {
            IChainNode node = (IChainNode)nodes.get(i);
            node.passivate();
        }
        activate = false;
    }

    /**
     * Invoke children processing.
     */
    public void handle(IDocument in, IDocument out, IContext ctx) {
        if (!activate) {
            throw new IllegalStateException("ChainNode not active.");
        }

        int size = nodes.size();
        for(int i=0; i<size; i++) {
            if (i>0) {
                logger.debug("ChainNode swapped in and out documents.");
                // For every child after the first, in takes the tree out holds and out is emptied.
                // With three children, the second reads the first's output and the third reads the
                // second's. The caller's in document is overwritten in place.
                in.setRootTree(out.getRootTree()); // swap documents
                out.setRootTree(null);
            }
            IChainNode node = (IChainNode)nodes.get(i);
            node.handle(in, out, ctx);
        }
        logger.debug(new StringBuffer("ChainNode '").append(name).
            append("' finish processing.").toString());
    }

    public void add(IChainNode node) {
        nodes.add(node);
    }

    public IChainNode getChild(int index) {
        // Any index outside 0 to size minus one is logged at info level and then thrown.
        if (index < 0 || index >= nodes.size()) {
            RuntimeException e =
            new ArrayIndexOutOfBoundsException(new StringBuffer("Invalid index '")
                .append(index).append("'. Size: ").append(nodes.size()).toString());
            logger.info(e.getMessage());
            throw e;
        }
        return (IChainNode)nodes.get(index);
    }

    public void remove(IChainNode node) {
        // List removal uses equals, so it removes the first child equal to the argument, which
        // need not be the same instance.
        boolean found = nodes.remove(node);
        if (!found) {
            logger.info("Remove did not find the passed node.");
        }
    }

    /**
     * Two chains are equal when their names match; their children are not compared.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ChainNode)) return false;
        ChainNode chainNode = (ChainNode)o;
        return (chainNode.name.equals(name));
    }

    public int hashCode() {
        int result = 17;
        result = 37*result + name.hashCode();
        return result;
    }

    /**
     * The list exists from construction, so add can be called right after build.
     */
    ChainNode() {
        nodes = new ArrayList();
    }
}
