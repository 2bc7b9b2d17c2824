/*
 * Wraps one XSLT stylesheet as a leaf node of a processing chain. The stylesheet is loaded once
 * into a Transformer, either by the public constructor or by build from an INode with a 'uri' and
 * an optional 'key' attribute. Every handle call reuses that Transformer. handle parses the input
 * document's XML with dom4j, passes the context's String attributes as stylesheet parameters and
 * transforms. It then either replaces the output document or stores the result text in the context
 * under the key.
 */
package com.melnero.af.container.chain;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.IWAFContainer;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Implements a 'portal' to the <a
 * href=http://www.w3.org/Style/XSL/>XSL Transformations (XSLT)</a>.
 */
public class StyleNode implements IChainNode {
    /**
     * Node name that build requires of its INode, compared ignoring case; name() also reports it.
     */
    private static final String NAME = "STYLE";
    private static final String FILE_PROTOCOL = "file://";
    private static final int LEN_FILE_PROTOCOL = FILE_PROTOCOL.length();
    private ILogger logger;
    /**
     * Stylesheet location, handed to StreamSource as a system id; it is also the only field equals
     * and hashCode look at.
     */
    private String xslURI;
    /**
     * When null, the styled XML becomes the output document; otherwise it names the context
     * attribute that receives the styled XML, while the input tree passes through unchanged.
     */
    private String key;
    /**
     * Built by loadTransformer and reused across calls; handle needs it set, so build or the
     * public constructor must run first.
     */
    private Transformer transformer;

    // +--------------------------------------------------------------+
    // | Methods implementing IChainNode
    // +--------------------------------------------------------------+
    public String toString() {
	return new StringBuffer("STYLE:URI:").append(xslURI).toString();
    }

    public String name() {
        return NAME;
    }

    /**
     * Stores the logger first so that loadTransformer can log a stylesheet that fails to load. The
     * node must be named STYLE and carry a uri attribute, otherwise IllegalArgumentException is
     * thrown; a missing key attribute leaves key null and selects the replace-output mode of
     * handle.
     */
    public void build(ILogger logger, IWAFContainer iwaf, INode node) {
        this.logger = logger;
        if (! NAME.equalsIgnoreCase(node.getName()))
            throw new IllegalArgumentException("STYLE node receive wrong INode representation.");
        xslURI = node.getAttribute("uri");
        key = node.getAttribute("key");

        if (xslURI == null)
            throw new IllegalArgumentException("URI cannot be null.");

        loadTransformer();
    }

    /**
     * Leaf node: add, getChild and remove all throw IllegalStateException.
     */
    public void add(IChainNode node) {
        throw new IllegalStateException("Can't add nodes. This is a leaf object.");
    }

    public IChainNode getChild(int index) {
        throw new IllegalStateException("Can't get child node. This is a leaf object.");
    }

    public void remove(IChainNode node) {
        throw new IllegalStateException("Can't remove nodes. This is a leaf object.");
    }

    public void activate() {
        // Nothing to activate.
    }

    public void passivate() {
        // Nothing to passivate.
    }

    /**
     * Every failure is logged and rethrown as an IllegalArgumentException: a null root XML, XML
     * that dom4j cannot parse, or any exception while transforming. The input tree is cleared only
     * after a successful run.
     */
    public void handle(IDocument in, IDocument out, IContext ctx) {
        String xml = in.getRootXML();
        logger.debug(new StringBuffer("Receive '").append(xml).append("'.").toString());
        if (xml == null) {
            RuntimeException e = new IllegalArgumentException("Input document cannot be null.");
            logger.error(e.getMessage());
            throw e;
        }
        Document document = null;
        Document styledDoc = null;
        try {
            document = parseXML(xml);
        } catch (DocumentException de) {
            RuntimeException e = new IllegalArgumentException("Input XML document is invalid.");
            logger.error(new StringBuffer().append(e.getMessage()).append(de.getMessage()).toString(), de);
            throw e;
        }

        try {
            styledDoc = styleDocument(document, ctx);
        } catch (Exception de) {
            RuntimeException e = new IllegalArgumentException(new StringBuffer("Problem styling document. ").append(de.getMessage()).toString());
            logger.error(e.getMessage(), de);
            throw e;
        }

        // Text form used for the result log line and as the context value in the keyed branch.
        String styledDocXML = styledDoc.asXML();
        logger.debug(new StringBuffer("Applied style ").append(toString()).toString());
        logger.debug(new StringBuffer("Result '").append(styledDocXML).append("'.").toString());

        if (key == null) {
            try {
                out.setRootXML(styledDoc.asXML());
            } catch (Exception de) {
                RuntimeException e = new IllegalArgumentException(new StringBuffer("Problem setting out document. ").append(de.getMessage()).toString());
                logger.error(e.getMessage(), de);
                throw e;
            }
        } else {
            // In keyed mode the output keeps the input's tree, so later nodes see the unstyled
            // document and read the styled XML from the context. out takes the tree reference
            // here, before in is cleared below.
            ctx.setAttribute(key, styledDocXML);
            out.setRootTree(in.getRootTree());
            logger.debug(new StringBuffer("Added result to context key '").append(key).append("'.").toString());
        }

        // Help gc.
        in.setRootTree(null);
    }
    // +--------------------------------------------------------------+
    // | END OF: Methods implementing IChainNode
    // +--------------------------------------------------------------+

    // +--------------------------------------------------------------+
    // | Inner workings
    // +--------------------------------------------------------------+
    private static Document parseXML(String xml) throws DocumentException {
        // A new reader for each call, so the features set below apply to this parse only.
        SAXReader reader = new SAXReader();
        // Keep external entities and DTDs of the incoming document from being resolved.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // Parser doesn't support these features; go on with its defaults.
        }
        return reader.read(new StringReader(xml));
    }

    /**
     * Only String context attributes become parameters, under the attribute's name; e.g.
     * attributes lang="en" and count=Integer(3) give one parameter, lang, and a skip log entry for
     * count. Returns the new dom4j Document the transformation builds.
     */
    private final Document styleDocument(Document document, IContext ctx)
    throws Exception {
        // Drop parameters left from an earlier call, then add the context parameters.
        transformer.clearParameters();
        Iterator i = ctx.attributeNames();
        while (i.hasNext()) {
            String key = (String) i.next();
            Object o = ctx.getAttribute(key);
            if (o instanceof String) {
                logger.info(new StringBuffer("Adding context parameter '").append(key).append("' value '").append((String) o).append("'.").toString());
                // Parameters are set on the one transformer this node keeps, and are cleared at
                // the start of each call.
                transformer.setParameter(key, o);
            } else
                logger.info(new StringBuffer("Skipping context parameter '").append(key).append("' value '").append(o).append("'.").toString());
        }

        // Apply the style to document.
        DocumentSource source = new DocumentSource(document);
        DocumentResult result = new DocumentResult();
        transformer.transform(source, result);
        Document transformedDoc = result.getDocument();
        return transformedDoc;
    }

    /**
     * A stylesheet that cannot be read or compiled is logged with its cause and rethrown as
     * IllegalStateException, so neither build nor the public constructor completes with a bad URI.
     */
    private final void loadTransformer() {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            transformer = factory.newTransformer(new StreamSource(xslURI));
            logger.info(new StringBuffer("load the transformer using JAXP for ").append(toString()).toString());
        } catch (Exception tce) {
            RuntimeException e = new IllegalStateException(new StringBuffer("Style '").append(xslURI).append("' could no be loaded.").toString());
            logger.error(new StringBuffer().append(e.getMessage()).append(tce.getMessage()).toString(), tce);
            throw e;
        }
    }

    /**
     * To satisfy equals() and hashCode() contracts.
     */
    public boolean equals(Object o) {
	if (o == this)
	    return true;
	if (! (o instanceof StyleNode))
	    return false;
	StyleNode n = (StyleNode) o;
	// Two nodes are equal when their stylesheet URIs match, whatever their keys; xslURI must be
	// non-null here, as after build or the public constructor.
	return n.xslURI.equals(this.xslURI);
    }

    /**
     * To satisfy equals() and hashCode() contracts.
     */
    public int hashCode() {
	int result = 17;
	// Uses only xslURI to stay consistent with equals; for a URI hash h the result is 37*17+h,
	// that is 629+h.
	result = 37 * result + this.xslURI.hashCode();
	return result;
    }
    // +--------------------------------------------------------------+
    // | END OF: Inner workings
    // +--------------------------------------------------------------+

    // +--------------------------------------------------------------+
    // | Constructors and Instance Variables
    // +--------------------------------------------------------------+
    public StyleNode(ILogger logger, String xslURI, String key) {
        // logger must be non-null because loadTransformer logs; key may be null. Construction
        // fails with IllegalStateException if the stylesheet cannot be loaded.
        this.logger = logger;
        this.xslURI = xslURI;
        this.key = key;
        loadTransformer();
    }

    /**
     * Leaves every field null; build must be called before the node is used.
     */
    StyleNode() {
    }
    // +--------------------------------------------------------------+
    // | END OF: Constructors and Instance Variables
    // +--------------------------------------------------------------+
}
