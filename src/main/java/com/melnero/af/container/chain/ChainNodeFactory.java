package com.melnero.af.container.chain;

import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

/**
 * Create a chain node.
 */
public class ChainNodeFactory {
    private static final String packageName = "com.melnero.af.container.chain.";
    private static final String suffixName = "Node";

    private ChainNodeFactory() {
    }

    /**
     * Create a chain node by loading its class by name. The class name is
     * the package name, the node name with its first letter uppercased,
     * and the suffix 'Node'.
     */
    static IChainNode create(ILogger logger, IWAFContainer iwaf, INode node) {
        String nodeName = node.getName();
        // This array is never used; the class name is built in the StringBuffer below.
        char[] className =
            new char[packageName.length() + nodeName.length() + suffixName.length()];
        // An empty node name makes index 0 throw here, outside the try, so it is not wrapped as
        // IllegalArgumentException.
        char c = Character.toUpperCase(nodeName.toCharArray()[0]);
        // For a child named "adapter" this gives
        // "com.melnero.af.container.chain.AdapterNode"; the rest of the name keeps its case,
        // so "aE" would give "AENode".
        String nodeClass = new StringBuffer(packageName).append(String.valueOf(c)).
            append(nodeName.substring(1)).append(suffixName).toString();

        IChainNode chainNode = null;
        try {
            // Needs a public or package-visible no-argument constructor; any load, cast or build
            // failure is wrapped as IllegalArgumentException with the cause only in the log.
            chainNode = (IChainNode)Class.forName(nodeClass).newInstance();
            chainNode.build(logger, iwaf, node);
            // A nested chain is a composite whose build reads only its name.
            if (chainNode instanceof ChainNode) {
                parseChainNode(logger, iwaf, node, chainNode);
            }
            logger.debug(new StringBuffer("Created node ").append(chainNode).toString());
        } catch(Throwable t) {
            IllegalArgumentException e =
                new IllegalArgumentException(new StringBuffer("Problem loading chain node '").
                    append(nodeClass).append("'.").toString());
            logger.error(e.getMessage(), t);
            throw e;
        }
        return chainNode;
    }

    /**
     * Parse child nodes adding to cnode.
     */
    static void parseChainNode(ILogger logger, IWAFContainer iwaf, INode docNode,
        IChainNode cNode) {
        for(INode child=docNode.getFirstChildNode();
            child!=null; child=child.getRightNode()) {

            IChainNode chainNode = create(logger, iwaf, child);
            cNode.add(chainNode);
            logger.debug(new StringBuffer("Added node '").append(chainNode).
                append("' to ").append(cNode).append("' .").toString());
        }
    }
}
