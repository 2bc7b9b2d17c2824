/*
 * Leaf chain node that gets a channel from the container during build, using the node's name and
 * config attributes and null as the third argument. ChainConfiguration takes the channel through
 * getChannel and subscribes, starts and stops it itself. Equality and hashing use the two
 * attribute values.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IChannel;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

/**
 * Holds the channel of a chain, obtained from the container by name and
 * config. Activate and passivate start and stop the channel; the node
 * does no processing itself.
 */
class ChannelNode implements IChainNode {
    private static final String NAME = "CHANNEL";
    private ILogger logger;
    private String name;
    private String config;
    private IChannel channel;

    public String toString() {
        return new StringBuffer(NAME).append(':').append(name).
            append('.').append(config).toString();
    }

    public IChannel getChannel() {
        return channel;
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
        config = node.getAttribute("config");
        this.logger = logger;
        // The lookup happens at build time, so the channel exists before any activate call;
        // activate and passivate only start and stop it.
        channel = iwaf.getChannel(name, config, null);
    }

    public void activate() {
        channel.start();
    }

    public void passivate() {
        channel.stop();
    }

    /**
     * Messages are processed by the chain this channel feeds, never by this node.
     */
    public void handle(IDocument in, IDocument out, IContext ctx) {
        throw new IllegalStateException("This node doesn't do processing");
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

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ChannelNode)) return false;
        ChannelNode channelNode = (ChannelNode)o;
        return (channelNode.name.equals(name) && channelNode.config.equals(config));
    }

    /**
     * Uses the same two fields as equals, so equal nodes get equal hashes.
     */
    public int hashCode() {
        int result = 17;
        result = 37*result + name.hashCode();
        result = 37*result + config.hashCode();
        return result;
    }
}
