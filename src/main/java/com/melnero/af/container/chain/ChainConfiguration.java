/*
 * Builds a runnable chain from a document whose root is chain. The constructor makes a ChainNode
 * from the root, hands channel and error children to their own parsers, and turns every other
 * child into a chain node through ChainNodeFactory. Messages reach onMessage either from the
 * chain's own channel, to which activate subscribes this object, or from an outside caller. The
 * active flag and a counter of external activations decide whether activate and passivate act. A
 * static helper writes a dynamic-adapter configuration document from a URL string.
 */
package com.melnero.af.container.chain;

import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.common.IChannel;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;

import java.util.StringTokenizer;

/**
 * Loads and initializes a chain with associated channel.
 * <p/>
 * ChainConfiguration mantains the 'chain' root node as ChainNode
 * object instance.
 */
public class ChainConfiguration implements IInboundEventListener {
    private ILogger logger;
    private IWAFContainer iwaf;
    private IDocument doc;
    private ChainNode chainNode;
    /**
     * Optional. When present it receives every Throwable thrown by the main chain.
     */
    private ErrorNode errorNode;
    /**
     * Null when the document has no channel child; the chain is then driven only through
     * onActivate and onPassivate.
     */
    private IChannel chainChannel;
    private boolean active;
    /**
     * Number of outstanding external activations. It is changed under this object's lock but read
     * without it.
     */
    private int counter;

    private static final String getClassName(String URL) {
        int idxHost = URL.indexOf("://");
        int idxPort = URL.indexOf(':', idxHost+3);
        return URL.substring(idxHost+3, idxPort);
    }

    /**
     * Returns the text between that colon and the first ? after it, which is 3 in the example
     * above.
     */
    private static final String getOptionNumber(String URL) {
        int idxHost = URL.indexOf("://");
        int idxPort = URL.indexOf(':', idxHost+3);
        int idxQuery = URL.indexOf('?', idxPort+1);
        return URL.substring(idxPort+1, idxQuery);
    }

    /**
     * Returns everything after the ?, which is a=b in the example. All three helpers expect the
     * URL to contain ://, a colon and a ?.
     */
    private static final String getQuery(String URL) {
        int idxHost = URL.indexOf("://");
        int idxPort = URL.indexOf(':', idxHost+3);
        int idxQuery = URL.indexOf('?', idxPort+1);
        return URL.substring(idxQuery+1);
    }

    /**
     * Fills doc with a chain root holding a single adapter child. The child's classname and option
     * come from the URL, and its children come from the query pairs; a=b;c=d gives children a and
     * c with values b and d. The constructor below then reads it as a dynamic adapter.
     */
    public static void createConfigurationDocument(IDocument doc,
        String description, String URL) {

        INode rootNode = doc.createNode("chain");
        rootNode.setAttribute("description", description);
        INode adapterNode = ContainerUtils.attachNewNode(doc, rootNode, "adapter");
        adapterNode.setAttribute("classname", getClassName(URL));
        adapterNode.setAttribute("option", getOptionNumber(URL));

        String parameters = getQuery(URL);
        // Query parameters are ';'-separated name=value pairs; a token without '=' is skipped.
        final StringTokenizer st = new StringTokenizer(parameters, ";");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int idxEQ = token.indexOf('=');
            if (idxEQ == -1)
                continue;
            ContainerUtils.attachNewNode(doc, adapterNode,
                token.substring(0, idxEQ),
                token.substring(idxEQ + 1)
            );
        }
        // The root is set only after the whole tree is built.
        doc.setRootTree(rootNode);
    }

    public IDocument getDescriptor() {
        return doc;
    }

    // counts external activations when the chain has no channel of its own
    public void onActivate() {
        // A chain with its own channel is driven by activate and passivate directly, so external
        // calls are ignored.
        if (chainChannel == null)  {
            // activate runs before the counter is raised, because activate returns at once when
            // the counter is above zero. Only the first external caller starts the chain.
            activate();
            synchronized(this) {
                counter++;
            }
        }
    }

    // counts external passivations when the chain has no channel of its own
    public void onPassivate() {
        if (chainChannel == null) {
            // The counter drops before passivate is called, so the chain stops only when the last
            // external holder leaves. After two onActivate calls, the first onPassivate leaves the
            // counter at 1 and passivate only logs a warning.
            synchronized(this) {
                counter--;
            }
            passivate();
        }
    }

    public void onMessage(InboundEvent event) {
        IDocument inDoc = event.getMessage();
        IDocument outDoc = event.getReply();
        IContext context = event.getContext();

        // Without an error node, exceptions from the chain reach the caller. With one, every
        // Throwable is caught and stored under iwaf.throwable, and the error node handles the same
        // documents and context.
        if (errorNode == null) {
            chainNode.handle(inDoc, outDoc, context);
        } else {
            try {
                chainNode.handle(inDoc, outDoc, context);
            } catch(Throwable t) {
                logger.info("ChainNode processing error.");
                context.setAttribute("iwaf.throwable", t);
                errorNode.handle(inDoc, outDoc, context);
            }
        }
    }

    public void activate() {
        if (counter > 0 || active) {
            return;
        }

        // start chain.
        chainNode.activate();
        if (errorNode != null) {
            errorNode.activate();
        }
        logger.info("Chain activated.");
        active = true;

        // start channel.
        if (chainChannel != null)  {
            logger.info("Starting chain channel.");
            // The listener is subscribed before the channel starts. If start fails, the
            // subscription is removed but the chain nodes stay active.
            chainChannel.subscribe(this);

            try {
                chainChannel.start();
                logger.info("Chain channel started.");
            } catch(Throwable t) {
                chainChannel.unsubscribe(this);
                logger.fatal("Failed to start chain channel.", t);
            }
        }
    }

    public void passivate() {
        // External holders block passivation, and an inactive chain is left alone.
        if (counter > 0) {
            logger.warn(new StringBuffer("External counter is ").
                append(counter).append(". Can't passivate chain.").toString());
            return;
        } else if (!active) {
            return;
        }

        // stop channel.
        if (chainChannel != null)  {
            logger.info("Stopping chain channel.");
            // The channel is stopped, then unsubscribed, before the chain nodes are passivated,
            // which is the reverse of activate's order.
            chainChannel.stop();
            chainChannel.unsubscribe(this);
            logger.info("Chain channel stopped.");
        }
        // stop chain.
        chainNode.passivate();
        if (errorNode != null) {
            errorNode.passivate();
        }
        logger.info("Chain passivate.");
        active = false;
    }

    /**
     * Refuses while external activations remain; otherwise it is the same as passivate.
     */
    public void destroy() {
        if (counter > 0) {
            throw new IllegalStateException("There are active Chain instances " +
                "associated with channels.");
        } else {
            passivate();
        }
    }

    private final void parseChannelNode(INode node) {
        ChannelNode channelNode = new ChannelNode();
        channelNode.build(logger, iwaf, node);
        // Only the channel is kept and the ChannelNode is dropped. A second channel child replaces
        // the first.
        chainChannel = channelNode.getChannel();
        logger.debug(new StringBuffer("Created node ").append(channelNode).toString());
    }

    private final void parseErrorNode(INode node) {
        // A later error child replaces an earlier one.
        errorNode = new ErrorNode();
        errorNode.build(logger, iwaf, node);
        logger.debug(new StringBuffer("Created node ").append(errorNode).toString());
    }

    private final void resetActive() {
        active = false;
    }

    /**
     * Build chain and channel. Validates document is chain configuration file.
     */
    public ChainConfiguration(IWAFContainer iwaf, ILogger logger, IDocument doc) {
        resetActive();
        this.iwaf = iwaf;
        this.logger = logger;
        this.doc = doc;

        INode rootNode = doc.getRootTree();
        // The root name is compared case-sensitively here, while ChainNode.build accepts any case.
        if (!rootNode.getName().equals("chain")) {
            throw new IllegalArgumentException("Invalid chain file. Root tag is not chain.");
        } else {
            chainNode = new ChainNode();
            // build reads only the root's name attribute; the children are added by the loop below
            // in document order.
            chainNode.build(this.logger, iwaf, rootNode);
            for(INode child=rootNode.getFirstChildNode();
                child!=null; child=child.getRightNode()) {

                String nodeName = child.getName();
                if (nodeName.equalsIgnoreCase("channel")) {
                    parseChannelNode(child);
                } else if (nodeName.equalsIgnoreCase("error")) {
                    parseErrorNode(child);
                } else {
                    // The factory chooses the node class from the child's name and throws
                    // IllegalArgumentException if it cannot load or build it.
                    IChainNode cNode = ChainNodeFactory.create(this.logger, iwaf, child);
                    chainNode.add(cNode);
                }
            }

            if (chainChannel == null) {
                logger.warn("Chain doesn't have a channel node.");
            }
        }
    }
}
