/*
 * Forwards the whole input document as the body of one HTTP exchange to a host, port, URI and
 * method fixed at activation, and turns a 200 reply into the output document. It exposes no design
 * nodes: lookup returns null and explore an empty array, both only after activate. process opens
 * the socket, fills an HTTPClient, sends and then receives, and hands the client to
 * processResponse. processResponse stores the body either as parsed XML or as plain characters.
 */
package com.cydetia.http.adapter;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.xa.XAResource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public class HTTPEmitterAdapter implements IAdapter {

    private static String NEWLINE = System.getProperty("line.separator");

    private static final String DEFAULT_PORT = "8080";
    private static final String DEFAULT_HOST = "localhost";
    private static final String DEFAULT_URI = "/";

    private static final String DEFAULT_METHOD = "POST";

    public static final String LOC_SEPARATOR = "/";
    public static final char LOC_SEPARATOR_CHAR = '/';

    /**  Logger object representing the logging system. */
    private ILogger logger;

    /**
     * Set by activate and cleared by passivate; lookup and explore check it.
     */
    boolean active;
    private String DESCRIPTOR;

    /**
     * Only initDefaults assigns it, to null, and activate never sets it, so getRoot returns null.
     */
    private File wwwRoot;
    private String host;
    private int port;
    private String uri;
    private String method;

    File getRoot() {
        return wwwRoot;
    }

    int getPort() {
        return port;
    }

    private final void mustBeActive() {
        if (!active) {
            throw new IllegalStateException("Adapter must be activated first.");
        }
    }

    /**
     * Declares host, port, method (limited to POST or GET) and uri, each with the same default
     * that initDefaults uses.
     */
    private final void lazyDescriptor() {
        if (DESCRIPTOR == null) {
            Descriptor descriptor = new Descriptor();

            Option option = descriptor.addOption("Basic");
            Group group = option.addGroup("");

            Parameter parm = group.addParameter("host", "Host", "string");
            parm.setDefault(DEFAULT_HOST);

            parm = group.addParameter("port", "Port", "int");
            parm.setDefault(DEFAULT_PORT);
            
            parm = group.addParameter("method", "Method", "enum");
            parm.setEnum("POST,GET");
            parm.setDefault(DEFAULT_METHOD);

            parm = group.addParameter("uri", "URI", "string");
            parm.setDefault(DEFAULT_URI);

            DESCRIPTOR = descriptor.toXML();
        }
    }

    public IAdapterMetaData getMetaData() {
        return new AdapterMetaData();
    }

    public String parametersDescription() {
        lazyDescriptor();
        return DESCRIPTOR;
    }

    public void init(IConfig config) throws IllegalArgumentException {
        logger = config.getContainerServices().getLogger();
    }

    public void destroy() {
        if (active) {
            logger.warn("Destroy called while adapter is active. Calling passivate.");
            passivate();
        }
    }

    /**
     * Port and host keep their previous values when their parameters are absent, while uri and
     * method are reset to their defaults whenever theirs are missing. A port that does not parse
     * falls back to 8080 with a warning.
     */
    public void activate(Map parameters) throws IllegalStateException {

        /*  Get/set the port number. */
        String strPort = (String) parameters.get("port");

        if (strPort != null) {
            try {
                port = Integer.valueOf(strPort).intValue();
            }
            catch (NumberFormatException nfe) {
                port = Integer.valueOf(DEFAULT_PORT).intValue();
                logger.warn("Invalid port number '" + strPort + "'. Using default.");
            }
        }

        /*  Get/set the host name. */
        String strHost = (String) parameters.get("host");

        if (strHost != null) {
            host = strHost;
        }
        
        /*  Get/set the URI. */
        uri = (String) parameters.get("uri");
        
        if (uri == null) {
            uri = DEFAULT_URI;
        }
        
        /*  Get/set the method. */
        method = (String) parameters.get("method");
        
        if (method == null) {
            method = DEFAULT_METHOD;
        }

        active = true;
    }

    public IDesignNode lookup(String location) {

        this.mustBeActive();

        return null;
    }

    public void passivate() {
        active = false;
    }

    public IDesignNode[] explore() {
        this.mustBeActive();

        return new IDesignNode[0];
    }

    public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("non-transactional");
    }

    public XAResource getXAResource() {
        throw new UnsupportedOperationException("non-transactional");
    }

    /**
     * The input's root name is not checked here, since the whole document becomes the request
     * body.
     */
    public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {

        INode rootNode = in.getRootTree();

        if (rootNode == null) {
            throw new AdapterException(
                "Doc in rootNode is null.",
                AdapterException.CLIENT);
        }

        HTTPClient client = new HTTPClient(logger);

        Socket s = null;

        try {
            // The socket opens before the request is built, so an unreachable host or port fails
            // first.
            s = new Socket(host, port);

            client.setMethod(method);
            client.setURI(uri);
            
            int methodCode = Methods.getMethodCode(method);
            
            //  POST
            if (methodCode == 1) {

                // For method code 1 the serialized input document is the request body; for any
                // other code no body is set, so neither Content-Length nor Content-Type is sent.
                client.setBody(in.getRootXML());
            }
            else {
                logger.info("Not using 'in' document for method GET");
            }
            
            client.send(s.getOutputStream());
            client.receive(s.getInputStream());
            s.close();

            this.processResponse(client, out);
        }
        catch (Throwable t) {
            // Every failure, including a non-200 status or a body that does not parse from
            // processResponse, is logged and rethrown as a SERVER AdapterException without the
            // original cause attached.
            logger.fatal("Problem processing HTTP request", t);
            throw new AdapterException("Problem sending HTTP request.",
                                        AdapterException.SERVER);
        }
        finally {
            // On both paths the socket is closed here; closing a Socket that is already closed has
            // no effect, so the earlier close on the normal path does no harm.
            if (s != null) {
                try {
                    s.close();
                }
                catch (IOException e) {
                    logger.warn("Problem closing socket.");
                }
            }
        }
    }

    /**
     * Only status 200 is accepted, so 201 or 204 raise an error even when a body is present. An
     * exact text/xml Content-Type replaces out's root with the parsed body; anything else,
     * including text/xml; charset=UTF-8 or no header at all, stores the body as characters.
     */
    private final void processResponse(
        HTTPClient client,
        IDocument out) throws AdapterException {

        /*  Get the status code. */
        int statusCode = client.getStatusCode();

        if (statusCode != 200) {
            throw new AdapterException(
                "HTTP status code '" + statusCode + "' not 200(SC_OK).",
                AdapterException.SERVER);
        }
        
        String body = client.getResponseBody();

        if (body == null) {
            throw new AdapterException(
                "RESPONSE BODY is null.",
                AdapterException.SERVER);
        }


        String contentType = client.getResponseHeader("Content-Type");

        if (contentType == null || !contentType.equals("text/xml")) {
            out.setChars(body.toCharArray());
            logger.debug("Set chars body response.");
        }
        else {
            try {
                out.setRootXML(body);
                logger.debug("Set XML body response.");
            }
            catch (Throwable t) {
                logger.debug("response body:" + body + ':');
                throw new AdapterException(
                    "RESPONSE BODY is not XML.",
                    AdapterException.SERVER,
                    t);
            }
        }
    }

    /**
     * Sets the same defaults the descriptor advertises; process can use them even before activate,
     * since it does not check the active flag.
     */
    private final void initDefaults() {
        active = false;
        wwwRoot = null;
        host = DEFAULT_HOST;
        port = Integer.valueOf(DEFAULT_PORT);
        uri = DEFAULT_URI;
        method = DEFAULT_METHOD;
    }

    public HTTPEmitterAdapter() {
        initDefaults();
    }
}
