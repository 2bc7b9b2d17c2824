/*
 * Exposes a directory as browsable design nodes under the location /www, and separately turns an
 * input document with an HTTP root and a REQUEST child into one HTTP/1.0 exchange whose reply is
 * written back as an HTTP/RESPONSE tree. The constructor sets host and port defaults, init
 * supplies the logger, and activate must run before lookup or explore, which both check the active
 * flag. process hands the request tree to processHTTPRequest, which fills an HTTPClient and opens
 * the socket. The client then sends and receives on that socket, and processHTTPResponse turns the
 * client's parsed reply into the output document.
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
import com.melnero.net.SSLService;
import com.melnero.util.INodeTools;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HTTPAdapter implements IAdapter {

    private static String NEWLINE = System.getProperty("line.separator");

    private static final String DEFAULT_PORT = "8080";
    private static final String DEFAULT_HOST = "localhost";

    private static final String DEFAULT_METHOD = "POST";

    public static final String LOC_SEPARATOR = "/";
    public static final char LOC_SEPARATOR_CHAR = '/';

    /**  Logger object representing the logging system. */
    private ILogger logger;

    /**
     * Set by activate and cleared by passivate; lookup and explore refuse to run while it is
     * false.
     */
    boolean active;
    /**
     * XML of the parameter descriptor, built on the first call to parametersDescription and reused
     * after that.
     */
    private String DESCRIPTOR;

    private File wwwRoot;
    private String host;
    private int port;
    /**
     * Starts false and activate can only turn it on; when on, processHTTPRequest opens its socket
     * through SSLService instead of a plain Socket.
     */
    private boolean isHttps;

    private Server server;

    /**
     * Holds the single repository root node that explore returns and that lookup returns for /www;
     * each activate creates it anew.
     */
    private IDesignNode[] contents;

    File getRoot() {
        return wwwRoot;
    }

    int getPort() {
        return port;
    }
    
    boolean isHttps() {
        return isHttps;
    }

    private final void mustBeActive() {
        if (!active) {
            throw new IllegalStateException("Adapter must be activated first.");
        }
    }

    /**
     * Declares four parameters in one unnamed group: the repository directory with no default, and
     * host, port and https with defaults that match initDefaults and the initial false value of
     * isHttps.
     */
    private final void lazyDescriptor() {
        if (DESCRIPTOR == null) {
            Descriptor descriptor = new Descriptor();

            Option option = descriptor.addOption("Basic");
            Group group = option.addGroup("");
            Parameter parm = group.addParameter("repository", "WWW root", "dir");
            parm = group.addParameter("host", "Host", "string");
            parm.setDefault(DEFAULT_HOST);
            parm = group.addParameter("port", "Port", "int");
            parm.setDefault(DEFAULT_PORT);
            parm = group.addParameter("https", "Https", "boolean");
            parm.setDefault("false");
            
            DESCRIPTOR = descriptor.toXML();
        }
    }

    /**
     * Returns null both for a null name and for a path that is missing or not a directory, so
     * activate needs only one check for both cases.
     */
    private final File checkDirectory(String strDirectory) {
    
        if (strDirectory == null) {
            return null;
        }

        File directory = new File(strDirectory);

        if (!directory.isDirectory()) {
            return null;
        }

        return directory;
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

    /**
     * Passivates first if still active, so the active flag is false after destroy.
     */
    public void destroy() {
        if (active) {
            logger.warn("Destroy called while adapter is active. Calling passivate.");
            passivate();
        }
    }

    /**
     * Each activation replaces the root directory, root node and server, but only overwrites host,
     * port and the https flag when their parameters are present, so missing ones keep the values
     * from the constructor or an earlier activation.
     */
    public void activate(Map parameters) throws IllegalStateException {

        /*  Get/check the wwwRoot directory. */ 
        String strRepository = (String) parameters.get("repository");
        wwwRoot = checkDirectory(strRepository);

        // A missing or non-directory repository stops activation before active is set, so the
        // adapter stays inactive.
        if (wwwRoot == null) {
            throw new IllegalArgumentException("WWW root not a valid directory: " + strRepository);
        }
        
        contents = new IDesignNode[1];
        contents[0] = new RepositoryRoot(logger, wwwRoot);

        /*  Get/set the port number. */
        String strPort = (String) parameters.get("port");

        // A port such as abc falls back to 8080 and logs a warning.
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
        
        /*  Get/set the https flag. */
        String strHttps = (String) parameters.get("https");
        // The comparison ignores case, so TRUE also turns https on; any other value leaves the
        // flag unchanged.
        if (strHttps != null) {
            if (strHttps.equalsIgnoreCase("true")) {
                isHttps = true;
            }
        }

        server = new Server(logger, wwwRoot);

        active = true;
    }
    
    /**
     * Maps a slash-separated location to a node: /www is the root node, and /www/<path> becomes a
     * RepositoryNode for an existing file under the root, labelled with the previous prefix as its
     * parent location. Anything else returns null.
     */
    public IDesignNode lookup(String location) {
    
        this.mustBeActive();
        
        if (location == null) {
            throw new IllegalArgumentException("Location cannot be null");
        }
        
        // Searching from index 1 skips the leading slash, so /www gives -1 and /www/a gives 4.
        int separatorIndex = location.indexOf(LOC_SEPARATOR, 1);

        if (separatorIndex == -1) {
        
            logger.debug("Location has only one part: " + location);
            
            if (location.equals("/www")) {
                return contents[0];
            }
        }
        
        // Collects each prefix ending just before a slash, plus the full location; for
        // /www/a/b.xml that is /www, /www/a and /www/a/b.xml, and the second to last entry,
        // /www/a, is passed as the node's parent location.
        List locationParts = new ArrayList();
        int length = location.length();
        
        for (int i = 1; i < length; i++) {
        
            char c = location.charAt(i);
            
            if (c == LOC_SEPARATOR_CHAR) {
                locationParts.add(location.substring(0, i));
                logger.debug("Added location part: " + location.substring(0, i));
            }
        }

        locationParts.add(location);
        logger.debug("Added final location part: " + location);

        if (location.startsWith("/www")) {

            String absLocation;

            // Drops /www and the slash after it, so /www/a/b.xml becomes a/b.xml, which is then
            // resolved relative to the root directory.
            location = location.substring("/www".length() + 1);
            logger.debug("location without repository: " + location);

            // convert the separators to the platform's
            if (LOC_SEPARATOR_CHAR != File.separatorChar) {
                location.replace(LOC_SEPARATOR_CHAR, File.separatorChar);
            }
            
            absLocation = wwwRoot.getAbsolutePath() + File.separator + location;
            logger.debug("Absolute path: " + absLocation);

            File file = new File(absLocation);

            // The file must exist and its canonical path must stay within the root, so a location
            // such as /www/../etc yields null.
            if (file.exists() && isInsideRoot(file)) {
                return new RepositoryNode(logger, (String) locationParts.get(locationParts.size() - 2), file);
            }
        }

        return null;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The prefix ends in a
     * separator, so a root of /srv/www accepts /srv/www/a but not /srv/www2, and the root itself
     * also matches. If either path cannot be resolved, the file counts as outside.
     */
    private final boolean isInsideRoot(File file) {
        try {
            String root = wwwRoot.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return path.equals(root) || path.startsWith(prefix);
        }
        catch (IOException ioe) {
            return false;
        }
    }

    public void passivate() {
        active = false;
    }

    /**
     * Returns the contents array itself, not a copy.
     */
    public IDesignNode[] explore() {
        this.mustBeActive();
        return contents;
    }

    public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("non-transactional");
    }

    public XAResource getXAResource() {
        throw new UnsupportedOperationException("non-transactional");
    }

    /**
     * Checks that the input root is named HTTP, then runs request building, send, receive and
     * response mapping in that order. Any failure inside the try block, including the CLIENT
     * errors raised while reading the REQUEST node, is logged and rethrown as a SERVER
     * AdapterException.
     */
    public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {

        INode rootNode = in.getRootTree();

        if (rootNode == null) {
            throw new AdapterException(
                "Doc in rootNode is null.",
                AdapterException.CLIENT);
        }

        HTTPClient client = new HTTPClient(logger);
        
        if (!rootNode.getName().equals("HTTP")) {
            throw new AdapterException(
                "Doc in rootNode must be HTTP.",
                AdapterException.CLIENT);
        }
        
        try {
            Socket s = null;

            s = this.processHTTPRequest(client, rootNode, out);

            // send must come before receive on the same socket; the socket is closed after the
            // reply is read and before the output document is built.
            client.send(s.getOutputStream());
            client.receive(s.getInputStream());
            s.close();
            
            this.processHTTPResponse(client, out);
        }
        catch (Throwable t) {
            logger.fatal("Problem processing HTTP request", t);
            throw new AdapterException("Problem sending HTTP request.",
                                        AdapterException.SERVER);
        }
    }
    
    /**
     * Reads the REQUEST node's attributes, its HEADER children and, for method code 1, its BODY
     * into the client, then returns a socket connected to the resolved host and port, which the
     * caller closes.
     */
    private final Socket processHTTPRequest(
        HTTPClient client, 
        INode rootNode, 
        IDocument out) 
        throws Exception {

        Socket s = null;
        
        logger.info("Processing HTTP adapter request document.");

        INode requestNode = rootNode.getFirstChildNode();

        if (requestNode == null) {
            throw new AdapterException(
                "Doc has not REQUEST node.",
                AdapterException.CLIENT);
        }

        if (!requestNode.getName().equals("REQUEST")) {
            throw new AdapterException(
                "Doc in requestNode must be REQUEST.",
                AdapterException.CLIENT);
        }

        String method = requestNode.getAttribute("method");
        // Computed before the null check below, so getMethodCode receives the raw attribute even
        // when it is null.
        int methodCode = Methods.getMethodCode(method);
        
        String uri = requestNode.getAttribute("uri");

        //  method and uri attributes
        if ((method == null) || (uri == null)) {
            throw new AdapterException(
                "REQUEST method or uri attribute cannot be null.", 
                AdapterException.CLIENT);
        }
        
        //  host and port
        String reqHost = requestNode.getAttribute("host");
        String strPort = requestNode.getAttribute("port");
        int reqPort = 0;

        // Request attributes override the configured host and port; a port attribute that does not
        // parse falls back to the configured port, not to 8080.
        if (reqHost == null) {
            reqHost = this.host;
        }

        if (strPort == null) {
            reqPort = this.port;
        }
        else {
            try {
                reqPort = Integer.valueOf(strPort);
            }
            catch (NumberFormatException nfe) {
                reqPort = this.port;
            }
        }
        
        client.setMethod(method);
        client.setURI(uri);
        
        //  Cycle through list of HEADER nodes.
        List headers = requestNode.getAllChildren("HEADER"); 
        Iterator i = headers.iterator();
        
        while (i.hasNext()) {
            INode headerNode = (INode) i.next();
            String name = headerNode.getAttribute("name");
            String value = headerNode.getAttribute("value");
            // HTTPClient ignores a header with a null name and removes the header when the value
            // is null.
            client.setHeader(name, value);
        }
        
        //  POST
        if (methodCode == 1) {
        
            INode bodyNode = requestNode.findChildByName("BODY"); 
            String body = null;
            
            if (bodyNode == null) {
                throw new AdapterException(
                    "REQUEST method POST must have BODY.", 
                    AdapterException.CLIENT);
            }
            
            // A CDATA body is sent as its text; otherwise the first child element is serialized to
            // XML and sent.
            boolean isCData = bodyNode.isCDATA();

            if (isCData) {
                body = bodyNode.getValue();
            }
            else {
                INode childBodyNode = bodyNode.getFirstChildNode();
                
                if (childBodyNode == null) {
                    throw new AdapterException(
                        "REQUEST BODY has no child.",
                        AdapterException.CLIENT);
                }
                
                //  Snip the childNodeBody
                childBodyNode.snipNode();
                
                // out serves only as a serializer here: the snipped child becomes its root just
                // long enough to read its XML, then the root is reset to null before the response
                // is later written into out.
                out.setRootTree(childBodyNode);
                body = out.getRootXML();
                out.setRootTree(null);
            }
            
            client.setBody(body);
        }
        
        //  Now open up the socket.
        if (this.isHttps) {
            // With https on, the socket comes from SSLService for the same host and port; the
            // remaining arguments are passed as null or false.
            s = SSLService.getSocket(null, null, null, reqHost, reqPort, false, null, null);
        }
        else {
            s = new Socket(reqHost, reqPort);
        }
        
        return s;
    }

    /**
     * Builds an HTTP root with a RESPONSE child carrying version, statuscode and reasonphrase
     * attributes, one HEADER child per response header and a BODY child, and sets that tree as
     * out's root as the last step. No status code is rejected here.
     */
    private final void processHTTPResponse(
        HTTPClient client,
        IDocument out) throws AdapterException {
        
        logger.info("Processing HTTP adapter response document.");

        INode rootNode = out.createNode("HTTP");

        INode resNode = INodeTools.attachNewNode(rootNode, "RESPONSE");
        
        resNode.setAttribute("version", client.getVersion());
        resNode.setAttribute("statuscode", String.valueOf(client.getStatusCode()));
        resNode.setAttribute("reasonphrase", client.getReasonPhrase());

        Map responseHeaders = client.getResponseHeaders();
        Iterator i = responseHeaders.entrySet().iterator();

        while (i.hasNext()) {
        
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            
            // Header names are written exactly as they are stored in the client's response map.
            INode headerNode = INodeTools.attachNewNode(resNode, "HEADER");
            headerNode.setAttribute("name", key);
            headerNode.setAttribute("value", value);
        }

        String body = client.getResponseBody();

        if (body == null) {
            throw new AdapterException(
                "HTTPResponse: RESPONSE BODY is null.", 
                AdapterException.SERVER);
        }

        INode bodyNode = INodeTools.attachNewNode(resNode, "BODY");

        String contentType = client.getResponseHeader("Content-Type");

        // Only an exact text/xml value is parsed as XML; text/xml; charset=UTF-8 or a missing
        // header stores the body as CDATA text.
        if (contentType == null || !contentType.equals("text/xml")) {
            bodyNode.setCDATA(true);
            bodyNode.setValue(body);
            logger.debug("Set CDATA body response.");
        }
        else {
        
            try {
                // setRootXML replaces out's root, so the current root is saved, the parsed tree is
                // moved under BODY, and the saved root is put back.
                INode outRoot = out.getRootTree();
                out.setRootXML(body);
                bodyNode.setFirstChildNode(out.getRootTree());
                out.setRootTree(outRoot);
                logger.debug("HTTPResponse: Set XML body response.");
            }
            catch (Throwable t) {
                // A parse failure logs the raw body and reports a SERVER error that carries the
                // cause.
                logger.debug("response body:" + body + ':');
                throw new AdapterException(
                    "RESPONSE BODY is not XML.", 
                    AdapterException.SERVER, 
                    t);
            }
        }
        
        // Replaces whatever out held with the new HTTP tree.
        out.setRootTree(rootNode);
    }

    /**
     * isHttps is left at its Java default of false.
     */
    private final void initDefaults()
    {
        active = false;
        wwwRoot = null;

        host = DEFAULT_HOST;
        port = Integer.valueOf(DEFAULT_PORT);
    }

    public HTTPAdapter()
    {
        initDefaults();
    }
}
