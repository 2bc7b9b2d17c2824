/*
 * Wraps one adapter as a leaf of a chain. build reads the node's attributes and chooses one of two
 * lookups: STATIC by name and config, or DYNAMIC by classname with parameters taken from child
 * nodes. activate then fetches the matching activated adapter from the container, and handle
 * forwards the in and out documents to it. passivate passivates and then destroys that adapter, so
 * handle only works between activate and passivate. On an AdapterException the details go into the
 * context under iwaf.exception.* keys, so error handling further up can read them.
 */
package com.melnero.af.container.chain;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;
import com.melnero.util.XDCrypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter node, either static (name and config) or dynamic
 * (classname, option and parameters).
 */
class AdapterNode implements IChainNode {
    /**
     * DYNAMIC is 0, the int default, so a node whose build has not run reads as dynamic.
     */
    private final static int DYNAMIC = 0;
    private final static int STATIC = 1;
    private final static String NAME = "ADAPTER";
    private ILogger logger;
    private String name;
    private String config;
    private String classname;
    private String option;
    /**
     * Maps child-node name to value, using a raw type. It is filled only for dynamic nodes by
     * parseParms and is handed to the container on activate.
     */
    private Map parameters;
    private int type;

    private IWAFContainer iwaf;
    private IAdapter adapter;

    /**
     * Static gives ADAPTER:name.config and dynamic gives ADAPTER:classname:option; for example,
     * classname x.Y with option 2 prints ADAPTER:x.Y:2.
     */
    public String toString() {
        if (type == STATIC) {
            return new StringBuffer(NAME).append(':').append(name).
            append('.').append(config).toString();
        } else {
            return new StringBuffer(NAME).append(':').append(classname).
            append(':').append(option).toString();
        }
    }

    public String name() {
        return NAME;
    }

    /**
     * Configure an adapter node.
     */
    public void build(ILogger logger, IWAFContainer iwaf, INode node) {
        // The node name is matched case-insensitively, so adapter, Adapter and ADAPTER are all
        // accepted.
        if (!NAME.equalsIgnoreCase(node.getName()))  {
            throw new IllegalArgumentException(NAME + " node receive " +
            "wrong INode representation.");
        }
        this.logger = logger;
        this.iwaf = iwaf;
        name = node.getAttribute("name");
        config = node.getAttribute("config");

        // Both attributes must be present for a static adapter. If either is missing the node
        // becomes dynamic, and whichever of name or config was read stays stored but is not used.
        if ( (name != null) && (config != null)) {
            type = STATIC;
        } else {
            classname = node.getAttribute("classname");
            option = node.getAttribute("option");

            logger.debug(new StringBuffer("AdapterNode using DYNAMIC " +
                "adapter '").append(classname).append('.').toString());

            // Parameters are parsed before type is set. A failure while decrypting leaves type at
            // its previous value.
            parseParms(node);
            type = DYNAMIC;
        }
    }

    /**
     * Obtain the activated adapter from the container.
     */
    public void activate() {
        if (type == STATIC) {
            // The container has two lookups: by name and config for static nodes, and by classname
            // and parameter map for dynamic nodes. The option attribute is not passed.
            adapter = iwaf.getActivatedAdapter(name, config);
        } else {
            adapter = iwaf.getActivatedAdapter(classname, parameters);
        }
    }

    /**
     * Relies on activate having set adapter. Because the adapter is also destroyed, handle needs a
     * fresh activate before it can run again.
     */
    public void passivate() {
        adapter.passivate();
        adapter.destroy();
    }

    /**
     * Invoke the adapter processing. On adapter failure the error
     * details are stored in the context, the failure is logged and an
     * IllegalStateException is thrown.
     */
    public void handle(IDocument in, IDocument out, IContext ctx) {
        try {
            adapter.process(in, out, ctx);
            logger.debug(new StringBuffer("AdapterNode '").append(this).
            append("' processed in and out documents.").toString());
        } catch(AdapterException ae) {
            // The four attributes are stored before logging and rethrowing. A caller that catches
            // the runtime exception can then still read the adapter's message, error, adapter code
            // and vendor throwable from the context.
            ctx.setAttribute("iwaf.exception.message", ae.getMessage());
            ctx.setAttribute("iwaf.exception.error", ae.getError());
            ctx.setAttribute("iwaf.exception.adaptercode", ae.getAdapterCode());
            ctx.setAttribute("iwaf.exception.vendorthrowable", ae.getVendorThrowable());
            logger.error("Adapter process failed. Rethrowing runtime exception", ae);
            // Only the message text is carried into the new exception; the stack trace of the
            // AdapterException goes to the logger.
            throw new IllegalStateException("Problem running adapter, callstack " +
                "in logger." + ae.getMessage());
        }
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
     * Parse the child nodes as adapter parameters, decrypting
     * values that start with "ENCR(".
     */
    private final void parseParms(INode node) {
        // A new map is built on each call, so rebuilding replaces the parameters rather than
        // merging them. A repeated child name keeps its last value.
        parameters = new HashMap();

        for(INode childNode = node.getFirstChildNode();
            childNode != null; childNode = childNode.getRightNode()) {

            String key = childNode.getName();
            String value = childNode.getValue();
            if (value != null) {
                // Only values starting with ENCR( are passed through XDCrypto.crypto with false.
                // Other values, and null values, are stored as read.
                if (value.startsWith("ENCR(")) {
                    value = XDCrypto.crypto(false,value);
                    logger.debug("Decrypted password value.");
                }
            }
            parameters.put(key, value);
        }
    }

    /**
     * Equality follows this node's type. Static nodes compare name and config; dynamic nodes
     * compare classname and option and ignore the parameter map.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AdapterNode)) return false;
        AdapterNode adapterNode = (AdapterNode)o;
        if (type == STATIC) {
            return (adapterNode.name.equals(name) &&
                adapterNode.config.equals(config));
        } else {
            return (adapterNode.classname.equals(classname) &&
                adapterNode.option.equals(option));
        }
    }

    /**
     * Uses the same fields as equals, chosen by this node's type, so equal nodes get equal hashes.
     */
    public int hashCode() {
        int result = 17;
        if (type == STATIC) {
            result = 37*result + name.hashCode();
            result = 37*result + config.hashCode();
        } else {
            result = 37*result + classname.hashCode();
            result = 37*result + option.hashCode();
        }
        return result;
    }
}
