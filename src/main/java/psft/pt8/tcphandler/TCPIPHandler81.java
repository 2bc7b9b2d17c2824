/*
 * Forwards publication messages to configured nodes over TCP sockets, and renders the HTML pages
 * that administer those nodes. HandlerEntry keeps the node list, reloading it from the config file
 * through ConfigCache whenever the file's timestamp moves, and rewriting the file on each add,
 * edit or delete. loadHandler builds one PublicationHandler per Entry into m_pubHandlers, which
 * the gateway looks up by node name; the admin pages rebuild that map after each successful
 * change. initialize must run before loadHandler, loadHandler before getPublicationHandler or
 * getNodeNameList, and setBufferedPostData and setHtmlUtils before renderHtml. Each
 * PublicationHandler opens a fresh socket per message and sends it whole with its XML header,
 * inflated, or still encoded, as its Entry's two flags choose.
 */
package psft.pt8.tcphandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.servlet.ServletConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import psft.pt8.gateway.BufferedPostData;
import psft.pt8.gateway.ConfigCache;
import psft.pt8.gateway.ConfigWriter;
import psft.pt8.gateway.IPSFileHandler;
import psft.pt8.gateway.IPSHandler;
import psft.pt8.gateway.IPSPublicationHandler;
import psft.pt8.gateway.PSHtmlUtils;
import psft.pt8.gateway.PublicationHandlerException;
import psft.pt8.gateway.PublicationMessage;
import psft.pt8.gateway.PublicationMessageReply;
import psft.pt8.gateway.XmlSyntaxException;
import psft.pt8.oreilly.Base64;

/**
 * 
 * Gateway handler that forwards publication messages to the configured
 * nodes over plain TCPIP socket connections.
 * <p>
 * 
 */
public class TCPIPHandler81 implements IPSHandler {

    /**
     * Shared formatter that stamps each trace record in brackets, month first, on a 12-hour clock.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("[MM/dd/yyyy hh:mm:ss]");

    // Fixed message headers.
    private static final byte [] drariRexStartTag = "<?xml version=\"1.0\"?><DrariRex content=\"encoded\">".getBytes();
    /**
     * Closes the wrapper opened by drariRexStartTag. Like the other tag arrays it is encoded with
     * the platform default charset, and it is written only in the undecoded forwarding mode.
     */
    private static final byte [] drariRexEndTag = "</DrariRex>".getBytes();
    /**
     * The data element is written in pieces so that the attributes built by dataAttributes can sit
     * between "<data " and ">".
     */
    private static final byte [] dataTagStart1 = "<data ".getBytes();
    private static final byte [] dataTagStart2 = ">".getBytes();
    private static final byte [] dataTagEnd = "</data>".getBytes();

    private static final String INPUT_CONFIGFILE = "tcpip81config"; // init parameter naming the config file of this handler
    private static final String DEFAULT_CONFIGFILE = "tcpip81handler.cfg"; // default file that holds the node entries.

    // This map translates the XML encoding values to Java encoding values.
    private static HashMap xml2java = new HashMap();
    static {
        // Fallback names that extractEncoding tries only after the declared encoding name fails
        // the JVM check; lookups use the declared name uppercased.
        xml2java.put("EBCDIC-CP-US", "Cp1047");
        xml2java.put("ISO-8859-1", "Cp1252");
        xml2java.put("Shift_JIS", "MS932");
    }


    /**
     * Page builder set by setHtmlUtils; every render method uses it, and its current request
     * supplies the servlet path that each form posts back to.
     */
    protected PSHtmlUtils m_htmlUtils; 
    /**
     * Posted parameters read by renderHtml and by the edit, add and delete pages, such as
     * fhaction, node, save, hostname, port and trace.
     */
    protected BufferedPostData m_bufferedPostData ;
    /**
     * Config file path chosen in initialize and handed to HandlerEntry.
     */
    protected String m_configFile;
    protected String m_outputDirName;
    /**
     * Maps node name to PublicationHandler. It is null until loadHandler runs and again after
     * unloadHandler, and it is replaced wholesale on each reload.
     */
    protected Hashtable m_pubHandlers;      // List of registered handlers
    /**
     * Created by initialize; the only reader and writer of the config file in this class.
     */
    protected HandlerEntry m_Entries;       // Entries for all this handler's nodes.

    public void TCPIPhandler() 
    { ; }

    public void setBufferedPostData(BufferedPostData bufferedPostData) {
        this.m_bufferedPostData = bufferedPostData;
    }

    /**
     * Initialize the handler.
     *
     * @param config The servlet configuration object.
     * The property INPUT_CONFIGFILE specifies the name of the 
     * config file.
     */
    public void initialize(ServletConfig config) {

        // An absent or empty init parameter falls back to DEFAULT_CONFIGFILE. Constructing
        // HandlerEntry then reads the file at once, so the node list is ready before loadHandler.
        m_configFile = config.getInitParameter(INPUT_CONFIGFILE);
        if ((m_configFile == null) || (m_configFile.length() == 0)) {
            m_configFile = DEFAULT_CONFIGFILE;
        }

        // Create list of nodeNames & Connection Objects
        m_Entries = new HandlerEntry(m_configFile);
    }

    /**
     * Load the handler (register the handlers into this class)
     */
    public void loadHandler() {

        // create the list of <nodeName, connection Entries>
        this.m_pubHandlers = new Hashtable<String, PublicationHandler>(5);

        //  Populate the m_pubHandlers HashTable with nodeEntries
        Enumeration elements = this.m_Entries.getEntries();  

        // A fresh map is built on each call, so handlers for nodes removed from the file disappear
        // and every remaining node gets a new PublicationHandler with counter 0. getEntries also
        // rereads the file first if its timestamp changed.
        while (elements.hasMoreElements())  {
            Entry objEntry = (Entry) elements.nextElement();
            // Keyed by node name; if the file lists a name twice, refreshList has already kept
            // only the later line.
            this.m_pubHandlers.put(objEntry.getNodeName(), new PublicationHandler(objEntry, 0));
        }
    }

    /**
     * Clean up the handler by de-registering the handlers. 
     */
    public void unloadHandler() {
        // m_pubHandlers stays null until loadHandler runs again, which is why the admin pages pair
        // this call with loadHandler after every delete or successful save.
        m_pubHandlers = null;
    }

    /**
     *
     * Returns a list of nodenames for configuration purposes.
     *
     * @return The list of nodenames handled.
     */
    public Hashtable getNodeNameList() {
        // Returns the live node-to-handler map itself, so its keys are the node names; the result
        // is null before loadHandler and after unloadHandler.
        return m_pubHandlers;
    }

    /**
     * Return the IPSPublicationHandler object for the specified node.
     *
     * @param nodeName  the name of the node. 
     * 
     * @return The IPSPublicationHandler object for the specified
     *         node.
     */
    public IPSPublicationHandler getPublicationHandler(String nodeName) {

        IPSPublicationHandler objPubHandler = null;

        // An unknown node name gives null. The map must already exist, so loadHandler has to have
        // run first.
        objPubHandler = (IPSPublicationHandler) m_pubHandlers.get(nodeName);

        return objPubHandler;

    }

    /**
     * Save the HTMLUtils Object 
     *
     * @param htmlUtils the HTML utilities object 
     */
    public void setHtmlUtils(PSHtmlUtils htmlUtils) {
        m_htmlUtils = htmlUtils;
    }

    /**
     * render the HTML configuration screen
     *
     * @param doc the HTMLDocument to complete the page layout 
     * @param readOnly prevent modifications.
     */
    public void renderHtml(Document doc, boolean readOnly) {
        // readOnly overrides fhaction and always shows the directory. A null fhaction also shows
        // the directory, while a value other than Edit, Delete or Add renders nothing.
        String fhaction = m_bufferedPostData.getParameter("fhaction");

        if (fhaction == null || readOnly) {
            renderHtmlMain(doc, readOnly);
        } else if (fhaction.compareTo("Edit") == 0) {
            renderHtmlEdit(doc, false);
        } else if (fhaction.compareTo("Delete") == 0) {
            renderHtmlDelete(doc, false);
        } else if (fhaction.compareTo("Add") == 0) {
            renderHtmlAdd(doc, false);
        } 

    }

    /**
     * Render the HTML configuration screen 
     *
     * @param doc the HTMLDocument to complete the page layout 
     * @param readOnly prevent modifications.
     */
    public void renderHtmlMain(Document doc, boolean readOnly) {
        Element eTable;
        Element eRow;
        Element eForm;
        Element eEdit;
        Element eDelete;
        Element eHtml;
        Element eBody;

        Node objNodes[];
        String strWidths[];

        eHtml = m_htmlUtils.createHtmlElement();
        eBody = m_htmlUtils.createBodyElement(eHtml);
        m_htmlUtils.appendHeading(eBody, "h1", "TCPIP81 Handler Directory");

        eTable = doc.createElement("table");
        eTable.setAttribute("border", "1");
        eTable.setAttribute("cellPadding", "1");
        eTable.setAttribute("cellSpacing", "1");
        eTable.setAttribute("width", "100%");

        // Read-only pages drop the Edit and Delete columns. The widths total 100 percent either
        // way: 20+20+60, or 20+20+50+5+5.
        if (readOnly) {
            objNodes = new Node[3];
            strWidths = new String[3];
        } else {
            objNodes = new Node[5];
            strWidths = new String[5];
        }

        objNodes[0] = doc.createTextNode("Node Name");
        strWidths[0] = "20%";
        objNodes[1] = doc.createTextNode("Host:Port");
        strWidths[1] = "20%";
        objNodes[2] = doc.createTextNode("Trace Directory");
        if( readOnly) {
            strWidths[2] = "60%";
        } else {
            strWidths[2] = "50%";
        }

        if (!readOnly) {
            objNodes[3] = doc.createTextNode("Edit");
            strWidths[3] = "5%";

            objNodes[4] = doc.createTextNode("Delete");
            strWidths[4] = "5%";
        }

        eRow = m_htmlUtils.createRowHeader(objNodes, strWidths);
        eTable.appendChild(eRow);

        eBody.appendChild(eTable);

        // One row per configured node. getEntries rereads the file if it changed, and the
        // Hashtable gives no fixed row order.
        Enumeration elements = m_Entries.getEntries();
        while (elements.hasMoreElements()) {
            Entry objEntry = (Entry) elements.nextElement();

            String strNodeName = objEntry.getNodeName();
            String strHostName = objEntry.getHostName();
            int nPort = objEntry.getPort();
            String strTraceDir = objEntry.getTraceDir();

            eEdit = null;
            eDelete = null;

            // Each row carries its own Edit and Delete forms. Their hidden fields post back to
            // this servlet with action ConfigureHandler, this handler's class name, the fhaction
            // and the row's node name, and renderHtml then dispatches on that fhaction.
            if (!readOnly) {
                eEdit = doc.createElement("FORM");
                eEdit.setAttribute("action",
                        m_htmlUtils.getRequest().getServletPath());
                eEdit.setAttribute("method", "POST");
                eEdit.appendChild(m_htmlUtils.createInput("submit", null, "Edit"));
                eEdit.appendChild(m_htmlUtils.createInput("hidden", "fhaction", "Edit"));
                eEdit.appendChild(m_htmlUtils.createInput("hidden", "node", strNodeName));
                eEdit.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
                eEdit.appendChild(m_htmlUtils.createInput("hidden", "handler", "psft.pt8.tcphandler.TCPIPHandler81"));

                eDelete = doc.createElement("FORM");
                eDelete.setAttribute("action",
                        m_htmlUtils.getRequest().getServletPath());
                eDelete.setAttribute("method", "POST");
                eDelete.appendChild(m_htmlUtils.createInput("submit", null,
                            "Delete"));
                eDelete.appendChild(m_htmlUtils.createInput("hidden",
                            "fhaction", "Delete"));
                eDelete.appendChild(m_htmlUtils.createInput("hidden", "node", strNodeName));
                eDelete.appendChild(m_htmlUtils.createInput("hidden",
                            "action", "ConfigureHandler"));
                eDelete.appendChild(m_htmlUtils.createInput("hidden", "handler",
                            "psft.pt8.tcphandler.TCPIPHandler81"));
            }

            // The same arrays that built the header row are refilled for every data row.
            objNodes[0] = doc.createTextNode(strNodeName);
            // Example: host localhost and port 9000 show as localhost:9000.
            objNodes[1] = doc.createTextNode(strHostName + ':' + Integer.toString(nPort));
            objNodes[2] = doc.createTextNode(strTraceDir);
            if (!readOnly) {
                objNodes[3] = eEdit;
                objNodes[4] = eDelete;
            }

            eRow = m_htmlUtils.createRow(objNodes, strWidths);
            eTable.appendChild(eRow);
        }

        // Render Add form
        if (!readOnly) {
            // The Add form posts no save field, so renderHtmlAdd draws the empty input page rather
            // than saving.
            eForm = doc.createElement("FORM");
            eForm.setAttribute("action",
                    m_htmlUtils.getRequest().getServletPath());
            eForm.setAttribute("method", "POST");
            eForm.appendChild(m_htmlUtils.createInput("submit", null, "Add a TCPIP81 node"));
            eForm.appendChild(m_htmlUtils.createInput("hidden", "fhaction", "Add"));
            eForm.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
            eForm.appendChild(m_htmlUtils.createInput("hidden", "handler",
                        "psft.pt8.tcphandler.TCPIPHandler81"));

            eBody.appendChild(eForm);
        } else {
            eBody.appendChild(doc.createElement("p")); 
        }
        // Link back to the handler directory
        eForm = doc.createElement("a");
        eForm.setAttribute("href",
                m_htmlUtils.getRequest().getServletPath());
        eForm.appendChild(doc.createTextNode("Back to Handler Directory"));
        eBody.appendChild(eForm);
    }


    /**
     * Render the HTML for editing one node
     *
     * @param doc the HTMLDocument to complete the page layout 
     * @param readOnly prevent modifications.
     */

    public void renderHtmlEdit(Document doc, boolean readOnly) {
        Element objInput;
        Element eTable;
        Element eRow;
        Element eForm;

        Element eHtml;
        Element eBody;

        Node objNodes[];
        String strWidths[];

        String nodeName;
        String hostName;
        int port = 0;
        String traceDir;
        boolean retrieveHeader = false;
        boolean decode = true;

        // A posted save=Yes means the edit form drawn below was submitted. Otherwise the page for
        // the chosen node is drawn.
        String strSave = m_bufferedPostData.getParameter("save");
        if ((strSave != null) && (strSave.compareTo("Yes") == 0)) {
            nodeName = m_bufferedPostData.getParameter("node");
            // Each missing parameter, and a port that does not parse as an int, makes the method
            // return before any render call, so nothing is added to the page.
            if (nodeName == null) {
                // Error
                return;
            }

            hostName = m_bufferedPostData.getParameter("hostname");
            if (hostName == null) {
                // Error
                return;
            }

            String portS = m_bufferedPostData.getParameter("port");
            if (portS == null) {
                // Error
                return;
            }

            // Example: "9000" parses to 9000, while "90x" throws and the method returns. No range
            // check is made, so any int value is stored.
            try {
                port = Integer.parseInt(portS);
            } catch (Exception objE) {
                // Error
                return;
            }

            traceDir = m_bufferedPostData.getParameter("trace");
            if (traceDir == null) {
                // Error
                return;
            }

            // The pages always save with retrieveHeader off and decode on, so saving replaces
            // whatever flags the file held for that node.
            retrieveHeader = false;
            decode = true;
            // saveEntry replaces the node's entry by name and rewrites the whole file. On success
            // the handler map is rebuilt, so new messages use the new host and port.
            boolean ret = this.m_Entries.saveEntry(new Entry(nodeName, hostName, port, traceDir, retrieveHeader, decode));
            if (ret) {
                unloadHandler();
                loadHandler();

                renderHtmlMain(doc, false);
            } else {
                // getError returns the message set by the last failed save or parse.
                renderHtmlError(doc, false, this.m_Entries.getError());
            }

            return; 
        }

        nodeName = m_bufferedPostData.getParameter("node");
        // A node name that is not in the file draws nothing.
        Entry objEntry = this.m_Entries.getEntry(nodeName);
        if (objEntry == null) {
            return;
        }

        eHtml = m_htmlUtils.createHtmlElement();
        eBody = m_htmlUtils.createBodyElement(eHtml);
        m_htmlUtils.appendHeading(eBody, "h1", "Edit TCPIP81 Handler");

        eForm = doc.createElement("FORM");
        eForm.setAttribute("action", m_htmlUtils.getRequest().getServletPath());
        eForm.setAttribute("method", "POST");
        eBody.appendChild(eForm);

        eForm.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "handler", "psft.pt8.tcphandler.TCPIPHandler81"));
        // The node name goes back only as a hidden field and is shown as plain text, so an edit
        // cannot rename a node. With save=Yes set, the next post takes the save branch above.
        eForm.appendChild(m_htmlUtils.createInput("hidden", "node", nodeName));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "fhaction", "Edit"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "save", "Yes"));

        eTable = doc.createElement("table");
        eTable.setAttribute("border", "1");
        eTable.setAttribute("cellPadding", "1");
        eTable.setAttribute("cellSpacing", "1");
        eTable.setAttribute("width", "100%");

        objNodes = new Node[4];
        strWidths = new String[4];

        objNodes[0] = doc.createTextNode("Node Name");
        strWidths[0] = "20%";
        objNodes[1] = doc.createTextNode("Host Name");
        strWidths[1] = "20%";
        objNodes[2] = doc.createTextNode("Port");
        strWidths[2] = "10%";
        objNodes[3] = doc.createTextNode("Trace Directory");
        strWidths[3] = "50%";

        eRow = m_htmlUtils.createRowHeader(objNodes, strWidths);
        eTable.appendChild(eRow);

        eForm.appendChild(eTable);

        // The data row reuses the header's arrays: the name as text, and the other three as inputs
        // named to match the parameters read in the save branch.
        objNodes[0] = doc.createTextNode(objEntry.getNodeName());

        objInput = m_htmlUtils.createInput("text", "hostname", objEntry.getHostName());
        objInput.setAttribute("size", "15");
        objInput.setAttribute("maxlengthsize", "50");
        objNodes[1] = objInput;

        objInput = m_htmlUtils.createInput("text", "port", Integer.toString(objEntry.getPort()));
        objInput.setAttribute("size", "6");
        objInput.setAttribute("maxlengthsize", "6");
        objNodes[2] = objInput;

        objInput = m_htmlUtils.createInput("text", "trace", objEntry.getTraceDir());
        objInput.setAttribute("size", "30");
        objInput.setAttribute("maxlengthsize", "100");
        objNodes[3] = objInput;

        eRow = m_htmlUtils.createRow(objNodes, strWidths);
        eRow.setAttribute("align", "center");
        eTable.appendChild(eRow);

        eForm.appendChild(doc.createElement("p"));
        eForm.appendChild(m_htmlUtils.createInput("submit", null, "Save"));

        // The Cancel form posts without fhaction, so renderHtml falls through to the directory
        // page.
        eForm = doc.createElement("FORM");
        eForm.setAttribute("action", m_htmlUtils.getRequest().getServletPath());
        eForm.setAttribute("method", "POST");
        eForm.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "handler", "psft.pt8.tcphandler.TCPIPHandler81"));
        eForm.appendChild(m_htmlUtils.createInput("submit", null, "Cancel"));

        eBody.appendChild(eForm);
    }


    /**
     * Render the HTML Delete page
     * @param doc the HTMLDocument to complete the page layout 
     * @param readOnly prevent modifications.
     */
    public void renderHtmlDelete(Document doc, boolean readOnly) {
        String nodeName;

        // deleteEntry's result is ignored. A name that is not found still rewrites the file and a
        // null name writes nothing, and in both cases the handlers are rebuilt and the directory
        // is redrawn.
        nodeName = m_bufferedPostData.getParameter("node");
        this.m_Entries.deleteEntry(nodeName);

        unloadHandler();
        loadHandler();

        renderHtmlMain(doc, false);
    }

    /**
     * Render the HTML Add TCPIP81 Node web page.
     * @param doc the HTMLDocument to complete the page layout 
     * @param readOnly prevent modifications.
     */
    public void renderHtmlAdd(Document doc, boolean readOnly) {

        Element objInput;
        Element eTable;
        Element eRow;
        Element eForm;

        Element eHtml;
        Element eBody;

        Node objNodes[];
        String strWidths[];

        String nodeName;
        String hostName;
        int port = 0;
        String traceDir;
        boolean retrieveHeader = false;
        boolean decode = true;

        // Same save flow as renderHtmlEdit, except that the node name comes from a text field. A
        // name already in the file is overwritten rather than rejected.
        String strSave = m_bufferedPostData.getParameter("save");

        if ((strSave != null) && (strSave.compareTo("Yes") == 0)) {
            nodeName = m_bufferedPostData.getParameter("node");
            // Only null is refused here; an empty node name passes and is saved as it stands.
            if (nodeName == null) {
                // Error
                return;
            }

            hostName = m_bufferedPostData.getParameter("hostname");
            if (hostName == null) {
                // Error
                return;
            }

            String portS = m_bufferedPostData.getParameter("port");
            if (portS == null) {
                // Error
                return;
            }

            try {
                port = Integer.parseInt(portS);
            } catch (Exception objE) {
                // Error
                return;
            }

            traceDir = m_bufferedPostData.getParameter("trace");
            if (traceDir == null) {
                // Error
                return;
            }

            // As in renderHtmlEdit, new nodes get retrieveHeader off and decode on.
            retrieveHeader = false;
            decode = true;
            boolean ret = this.m_Entries.saveEntry(new Entry(nodeName, hostName, port, traceDir, retrieveHeader, decode));
            if (ret) {
                unloadHandler();
                loadHandler();

                renderHtmlMain(doc, false);
            } else {
                renderHtmlError(doc, false, this.m_Entries.getError());
            }

            return; 
        }

        eHtml = m_htmlUtils.createHtmlElement();
        eBody = m_htmlUtils.createBodyElement(eHtml);
        m_htmlUtils.appendHeading(eBody, "h1", "Add TCPIP81 Handler");

        eForm = doc.createElement("FORM");
        eForm.setAttribute("action", m_htmlUtils.getRequest().getServletPath());
        eForm.setAttribute("method", "POST");
        eBody.appendChild(eForm);

        eForm.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "handler", "psft.pt8.tcphandler.TCPIPHandler81"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "fhaction", "Add"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "save", "Yes"));

        eTable = doc.createElement("table");
        eTable.setAttribute("border", "1");
        eTable.setAttribute("cellPadding", "1");
        eTable.setAttribute("cellSpacing", "1");
        eTable.setAttribute("width", "100%");

        objNodes = new Node[4];
        strWidths = new String[4];

        objNodes[0] = doc.createTextNode("Node Name");
        strWidths[0] = "20%";
        objNodes[1] = doc.createTextNode("Host Name");
        strWidths[1] = "20%";
        objNodes[2] = doc.createTextNode("Port");
        strWidths[2] = "10%";
        objNodes[3] = doc.createTextNode("Trace Directory");
        strWidths[3] = "50%";

        eRow = m_htmlUtils.createRowHeader(objNodes, strWidths);
        eTable.appendChild(eRow);

        eForm.appendChild(eTable);

        // Inputs start empty except the host, which defaults to localhost.
        objInput = m_htmlUtils.createInput("text", "node", "");
        objInput.setAttribute("size", "15");
        objInput.setAttribute("maxlengthsize", "50");
        objNodes[0] = objInput;

        objInput = m_htmlUtils.createInput("text", "hostname", "localhost");
        objInput.setAttribute("size", "15");
        objInput.setAttribute("maxlengthsize", "50");
        objNodes[1] = objInput;

        objInput = m_htmlUtils.createInput("text", "port", "");
        objInput.setAttribute("size", "6");
        objInput.setAttribute("maxlengthsize", "6");
        objNodes[2] = objInput;

        objInput = m_htmlUtils.createInput("text", "trace", "");
        objInput.setAttribute("size", "30");
        objInput.setAttribute("maxlengthsize", "100");
        objNodes[3] = objInput;

        eRow = m_htmlUtils.createRow(objNodes, strWidths);
        eRow.setAttribute("align", "center");
        eTable.appendChild(eRow);

        eForm.appendChild(doc.createElement("p"));
        eForm.appendChild(m_htmlUtils.createInput("submit", null, "Save"));

        eForm = doc.createElement("FORM");
        eForm.setAttribute("action", m_htmlUtils.getRequest().getServletPath());
        eForm.setAttribute("method", "POST");
        eForm.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "handler", "psft.pt8.tcphandler.TCPIPHandler81"));
        eForm.appendChild(m_htmlUtils.createInput("submit", null, "Cancel"));

        eBody.appendChild(eForm);
    }

    /**
     * Shows the error text with a Back form. That form has no fhaction, so it returns to the
     * directory page.
     */
    public void renderHtmlError(Document doc, boolean readOnly, String m_error) {
        Element eForm;
        Element eHtml;
        Element eBody;

        eHtml = m_htmlUtils.createHtmlElement();
        eBody = m_htmlUtils.createBodyElement(eHtml);
        m_htmlUtils.appendHeading(eBody, "h1", "TCPIP81 Handler Administration Error");

        m_htmlUtils.appendToBody(eBody, "p", m_error);

        eForm = doc.createElement("FORM");
        eForm.setAttribute("action", m_htmlUtils.getRequest().getServletPath());
        eForm.setAttribute("method", "POST");

        eForm.appendChild(m_htmlUtils.createInput("hidden", "action", "ConfigureHandler"));
        eForm.appendChild(m_htmlUtils.createInput("hidden", "handler", "psft.pt8.tcphandler.TCPIPHandler81"));
        eForm.appendChild(m_htmlUtils.createInput("submit", null, "Back"));

        eBody.appendChild(eForm);
    }


    /** 
     *
     * Log method; the message is discarded.
     *
     * @param s the message
     */
    public void log(String s) {
    }

    /* This method opens the trace file, writes the stack trace, and closes the file.  */
    private final void writeTrace(String traceDir, Throwable e) {

        PrintWriter out = null;

        // A null traceDir throws at endsWith and falls into the catch below, so no trace is
        // written and nothing reaches the caller.
        try {
            if (traceDir.endsWith(File.separator) == false) {
                traceDir = traceDir + File.separator;
            }
            // Example: /var/trace becomes /var/trace/TCPIP81Handler-Trace. A new FileWriter in
            // append mode is opened for each record and closed in finally, so earlier records are
            // kept.
            traceDir = traceDir + "TCPIP81Handler-Trace";

            out = new PrintWriter(new FileWriter(traceDir, true));
            // The stamp is printed without a line break, so the first line of the stack trace
            // follows it on the same line.
            out.print(sdf.format(new Date()));
            e.printStackTrace(out);
        } catch (Throwable t) {
            // Failures to write the trace file are ignored.
            ;
        } finally {
            if (out != null) { out.close(); }
        }
    }

    /* This method opens the trace file, writes the message, and closes the file.  */
    private final void writeTrace(String traceDir, String message) {

        PrintWriter out = null;

        try {
            if (traceDir.endsWith(File.separator) == false) {
                traceDir = traceDir + File.separator;
            }
            traceDir = traceDir + "TCPIP81Handler-Trace";


            out = new PrintWriter(new FileWriter(traceDir, true));
            // Unlike the stack-trace overload, the stamp and the message share one println, giving
            // one record per line.
            out.println(sdf.format(new Date()) + message);

        } catch (Throwable e) {
            // Failures to write the trace file are ignored.
            ;
        } finally {
            if (out != null) { out.close(); }
        }
    }


    /**
     * Every field starts null. initialize, loadHandler and the two setters fill them in later.
     */
    private final void resetFields() {
        this.m_htmlUtils = null; 
        this.m_bufferedPostData = null;
        this.m_configFile = null;
        this.m_outputDirName = null;
        this.m_pubHandlers = null;
        this.m_Entries = null;
    }

    public TCPIPHandler81() {
        resetFields();
    }

    /*****************************************************************/


    public class Entry {

        /**
         * One config line: name, host, port, trace directory and two Y/N flags. saveData writes
         * them and refreshList parses them, both in that order.
         */
        private String nodeName;
        private String hostName;
        private int port;
        private String traceDir;
        /**
         * When true, invokeHandler sends the whole message with its header and does not look at
         * decode.
         */
        private boolean retrieveHeader;
        /**
         * When true and retrieveHeader is false, invokeHandler base64-decodes and inflates the
         * data before sending it.
         */
        private boolean decode;


        public String getNodeName() {
            return nodeName;
        }

        public String getHostName() {
            return hostName;
        }

        public int getPort() {
            return port;
        }

        public String getTraceDir() {
            return traceDir;
        }

        public boolean retrieveHeader() {
            return retrieveHeader;
        }

        public boolean decode() {
            return decode;
        }

        private final void resetFields() {
            this.port = -1;
            this.retrieveHeader = false;
            this.decode = false;
        }

        /**
         * Stores the values exactly as given; nothing is validated here.
         */
        public Entry(String nodeName, String hostName, int port, String traceDir, boolean retrieveHeader, boolean decode) {

            resetFields();

            this.nodeName = nodeName;
            this.hostName = hostName;
            this.port = port;
            this.traceDir = traceDir;
            this.retrieveHeader = retrieveHeader;
            this.decode = decode;
        }
    }


    /**
     * Holds the entries of this handler's nodes, keyed by node name,
     * as read from the configuration file.
     */
    public class HandlerEntry {

        private Hashtable m_objEntries;  // hashtable<nodenames, Entry>,
        private String m_strFileName;
        /**
         * Timestamp of the file version last loaded; it is 0 until the first load.
         */
        private long m_lastModified;
        /**
         * Gives refreshList the file's raw lines and its modification time.
         */
        private ConfigCache m_cache;
        private String m_strError; // Last Error Message

        /**
         * Returns the keys of the current map after a refresh, or null while no list has been
         * loaded.
         */
        public Enumeration getNodeNames() {

            refreshList();  // Outside methods always refresh list
            if (m_objEntries != null)  {
                return m_objEntries.keys();
            }

            return null;
        }

        public Enumeration getEntries() {

            refreshList();  // Outside methods always refresh list
            if (m_objEntries != null)  {
                return m_objEntries.elements();
            }

            return null;
        }

        public Entry getEntry(String nodeName) {
            Entry objEntry = null;

            refreshList ();  //  Outside methods always refresh the list
            if (m_objEntries != null) { 
                objEntry = (Entry) m_objEntries.get(nodeName);
            }

            return objEntry;
        }

        /**
         * Overwrites any entry of the same name, then rewrites the whole file from the map. A
         * false result means null input or a write error described by getError.
         */
        public boolean saveEntry(Entry objEntry) {
            if (objEntry == null) {
                return false;
            }

            refreshList();  // Outside methods always refresh list.
            m_objEntries.remove(objEntry.getNodeName());
            m_objEntries.put(objEntry.getNodeName(), objEntry);
            return saveData();
        }

        public boolean deleteEntry(String nodeName) {

            if (nodeName == null) {
                return false;
            }

            refreshList();  // outside methods always refresh list.
            // Note: It is ok for this remove to fail if 
            //       entry isn't found.
            m_objEntries.remove(nodeName);
            // Rewrites the file even when nothing was removed.
            return saveData();
        }

        public String getError() {
            return m_strError;
        }

        /**
         * Rewrites the file from the in-memory map in Hashtable order, one line per node. Example:
         * node N1 on host h, port 9000, trace /t, header off and decode on gives N1,h,9000,/t,N,Y.
         * synchronized serializes calls to saveData on the same HandlerEntry.
         */
        private final synchronized boolean saveData() {

            boolean ret = true;

            try {
                ConfigWriter objFileWriter = new ConfigWriter(m_strFileName, false);

                Enumeration elements = m_objEntries.elements();
                while (elements.hasMoreElements()) {
                    Entry objEntry = (Entry) elements.nextElement();

                    // Fields must not contain commas, because refreshList splits each line at its
                    // first five commas.
                    String strEntry = new String(objEntry.getNodeName() + ','
                            + objEntry.getHostName() + ','
                            + objEntry.getPort() + ',' 
                            + objEntry.getTraceDir());

                    if (objEntry.retrieveHeader()) {
                        strEntry = strEntry.concat(",Y");
                    } else {
                        strEntry = strEntry.concat(",N");
                    }

                    if (objEntry.decode()) {
                        strEntry = strEntry.concat(",Y");
                    } else {
                        strEntry = strEntry.concat(",N");
                    }

                    objFileWriter.saveEntry(strEntry);
                }

                objFileWriter.close();

            } catch (IOException objE) {
                // The in-memory map already holds the change at this point; only this message and
                // the false result report the failure.
                m_strError = new String("Exception thrown while accessing configuration file "
                        + m_strFileName + ": " + objE.toString());
                ret = false;
            }

            return ret;
        }


        /**
         * Refresh the list of <String nodeName, Entry> pairs
         */
        private final void refreshList() { 

            String strEntry;
            String nodeName = null;
            String hostName = null;
            int port = -1;
            String traceDir = null;
            boolean retrieveHeader = false;
            boolean decode = false;

            int nPos1;
            int nPos2;
            int nPos3;
            int nPos4;
            int nPos5;

            // The list reloads only when the cache reports a newer time than the last load, or
            // reports 0; a time of 0 makes every call reload.
            long lastModified = m_cache.getLastModified();

            if ( lastModified <= m_lastModified && lastModified != 0 ) {
                return;
            }

            // A new map replaces the old one, so entries dropped from the file vanish.
            m_objEntries = new Hashtable<String, Entry>(5);

            m_cache.reset();
            while (m_cache.hasMoreElements()) {
                strEntry = m_cache.nextElement();

                // Lines with fewer than five commas are skipped without any error. Example: in
                // N1,h,9000,/t,N,Y the commas sit at 2, 4, 9, 12 and 14, giving name N1, host h,
                // port 9000, trace /t, header N and decode Y.
                nPos1 = strEntry.indexOf(',');
                if (nPos1 < 0) { continue; }

                nPos2 = strEntry.indexOf(',',nPos1 + 1);
                if (nPos2 < 0) { continue; }

                nPos3 = strEntry.indexOf(',',nPos2 + 1);
                if (nPos3 < 0) { continue; }

                nPos4 = strEntry.indexOf(',',nPos3 + 1);
                if (nPos4 < 0) { continue; }

                nPos5 = strEntry.indexOf(',',nPos4 + 1);
                if (nPos5 < 0) { continue; }

                nodeName = null;
                hostName = null;
                port = -1;
                traceDir = null;
                retrieveHeader = false;
                decode = false;

                try {
                    nodeName = strEntry.substring(0, nPos1);
                    hostName = strEntry.substring(nPos1 + 1, nPos2); 
                    // A port that is not numeric throws; the catch records the error and skips
                    // only this line.
                    port = Integer.parseInt(strEntry.substring(nPos2 + 1, nPos3));
                    traceDir = strEntry.substring(nPos3 + 1, nPos4);
                    // Only an uppercase Y sets a flag, and anything else reads as false. A line
                    // that ends right after its fifth comma throws at the second charAt and is
                    // skipped.
                    if (strEntry.charAt(nPos4 + 1) == 'Y') {
                        retrieveHeader = true;
                    }
                    if (strEntry.charAt(nPos5 + 1) == 'Y') {
                        decode = true;
                    }
                } catch (Exception e) {
                    m_strError = new String("Exception thrown while parsing configuration file" + e.toString());
                    continue;
                }

                // A repeated node name replaces the entry from the earlier line.
                m_objEntries.put(nodeName, new Entry(nodeName, hostName, port, traceDir, retrieveHeader, decode));
            }

            // Recorded only after the whole pass, so later calls skip reloading until the file
            // changes again.
            m_lastModified = lastModified;
        }

        private final void resetFields() {
            m_objEntries = null;
            m_strFileName = null;
            m_lastModified = 0L;
            m_cache = null;
            m_strError = null;
        }

        /**
         * m_lastModified starts at 0, so this first refresh loads the file for any non-negative
         * time the cache reports.
         */
        public HandlerEntry(String strFileName) {
            resetFields();
            m_strFileName = strFileName;
            m_cache = new  ConfigCache(strFileName);
            refreshList();
        }
    }


    /**
     * Sends the messages for one node. loadHandler creates a new instance for each node, and each
     * call opens its own socket, so no connection is kept between calls.
     */
    public class PublicationHandler implements IPSFileHandler {

        /**
         * The entry for this handler.
         */
        protected Entry m_objEntry;
        protected int m_counter;

        /**
         * Reports alive without contacting the node's host.
         */
        public boolean isHandlerAlive() {
            return true;
        }

        /**
         * Opens a socket to the entry's host and port, writes the message in one of three forms,
         * then closes the stream. Any Throwable, from connecting through writing, is traced and
         * turned into a reply built with 1; otherwise the reply is built with 0. Both replies copy
         * the publishing node, channel, publication id and timestamp tags from the request, so a
         * failure reaches the caller as a reply rather than as an exception.
         */
        public String invokeHandler(PublicationMessage objRequest, String clientDN) throws PublicationHandlerException {

            String strError = null;
            Socket socket = null;
            OutputStream out = null;

            try {
                String hostName = m_objEntry.getHostName();
                int port = m_objEntry.getPort();

                writeTrace(m_objEntry.getTraceDir(), new StringBuffer("Node ").append(m_objEntry.getNodeName()).append(" invoked; propagating message to ").append(hostName).append(':').append(port).toString());

                // Connects before the message is read, so an unreachable host fails before any
                // payload work is done.
                socket = new Socket(hostName, port);
                out = socket.getOutputStream();

                String strPublication = null;

                // Forward a message with header information
                if (m_objEntry.retrieveHeader()) {

                    writeTrace(m_objEntry.getTraceDir(), "Sending message with header information");
                    // Sends the full message text, not just the data element.
                    strPublication = objRequest.getPublicationMessage();

                    String encoding = null;

                    // Example: for <?xml version="1.0" encoding="UTF-8"?><a/>, idx1 is 0 and idx2
                    // is the index of ?>, so the text between them is scanned, extractEncoding
                    // returns UTF-8 and the writer uses it.
                    int idx1 = strPublication.indexOf("<?xml");
                    int idx2 = strPublication.indexOf("?>", idx1 + 5);
                    if (idx1 != -1 && idx2 != -1) {
                        encoding = extractEncoding(strPublication.substring(idx1 + 5, idx2));
                    }

                    OutputStreamWriter writer = null;

                    // With no usable encoding, the writer falls back to the platform default
                    // charset.
                    if (encoding != null) {
                        writer = new OutputStreamWriter(out, encoding);
                    } else {
                        writer = new OutputStreamWriter(out);
                    }

                    // Dump the XML header.
                    if (idx1 != -1 && idx2 != -1) {
                        // Writes from <?xml through ?> inclusive, idx2+2-idx1 characters, so the
                        // declaration stays first and the wrapper element follows it.
                        writer.write(strPublication, idx1, idx2+2-idx1);
                    }

                    writer.write("<DrariRex content=\"all\">");

                    if (idx1 != -1 && idx2 != -1) {
                        // Writes the rest of the message after ?>. A message with no declaration
                        // is written whole inside the wrapper.
                        writer.write(strPublication, idx2+2, strPublication.length()-idx2-2);
                    } else {
                        writer.write(strPublication);
                    }

                    writer.write("</DrariRex>");
                    // The flush pushes the writer's buffered characters to the socket. Without it,
                    // the close in finally acts on the raw stream and could lose what the writer
                    // still holds.
                    writer.flush();

                    // Decode the message
                } else if (m_objEntry.decode()) {
                    writeTrace(m_objEntry.getTraceDir(), "Decoding the data");

                    // The data text, decoded below as base64 and then inflated.
                    strPublication = objRequest.getPublicationData(false);

                    // Both attributes are required in this mode. A missing one throws and yields a
                    // failure reply.
                    String encLengths = objRequest.getAttributeValue("data", "encodedlength");
                    if (encLengths == null) {
                        throw new XmlSyntaxException("Attribute: encodedLength could not be found within Tag: data");
                    }
                    String rawLength = objRequest.getAttributeValue("data", "length");
                    if (rawLength == null) {
                        throw new XmlSyntaxException("Attribute: length could not be found within Tag: data");
                    }

                    // encodedlength has the form base64(deflate). Example: 120(90) gives
                    // base64Length 120 and deflateLength 90. A value without parentheses throws
                    // and becomes a failure reply.
                    int openParen = encLengths.indexOf('(');
                    int base64Length = Integer.parseInt(encLengths.substring(0, openParen));
                    int closeParen = encLengths.indexOf(')');
                    int deflateLength = Integer.parseInt(encLengths.substring(openParen+1, closeParen));

                    byte [] decodedPub = doBase64Decode(strPublication, base64Length, deflateLength);  // strPub = message/publication
                    int uncompressedLength = Integer.parseInt(rawLength);
                    // length is the size of the original XML; doInflate sizes its buffer from it.
                    byte [] xml = doInflate(decodedPub, deflateLength, uncompressedLength);
                    // Only the inflated bytes go out, with no wrapper element.
                    out.write(xml);

                    // Forward the message in encoded form 
                } else {
                    writeTrace(m_objEntry.getTraceDir(), "Sending undecoded, without headers");

                    strPublication = objRequest.getPublicationData(false);

                    String enc = objRequest.getAttributeValue("data", "encoding");
                    String encLengths = objRequest.getAttributeValue("data", "encodedlength");
                    String rawLength = objRequest.getAttributeValue("data", "length");

                    // Attribute values are copied as read, and a missing one appears as the text
                    // null.
                    byte [] dataAttributes = dataAttributes(enc, encLengths, rawLength);

                    // The frame sent is the fixed declaration and wrapper, then <data with the
                    // copied attributes>, the encoded text in the platform default charset,
                    // </data>, and the closing wrapper.
                    out.write(drariRexStartTag);
                    out.write(dataTagStart1);
                    out.write(dataAttributes);
                    out.write(dataTagStart2);
                    out.write(strPublication.getBytes());
                    out.write(dataTagEnd);
                    out.write(drariRexEndTag);
                }

            } catch (Throwable e) {

                // The trace file records the failure, while the caller only sees the reply built
                // with 1.
                strError = e.toString();
                writeTrace(m_objEntry.getTraceDir(), "Node " + m_objEntry.getNodeName() + " failed to propagate the message");
                writeTrace(m_objEntry.getTraceDir(), e);

            } finally {
                // Closing a socket's output stream also closes the socket. When the connect itself
                // failed, out is still null and nothing needs closing.
                if (out != null) { try { out.close();} catch (IOException e) { } }
            }

            if (strError != null) {
                // The reply's second argument is 1 here and 0 in the success branch; the tag
                // values are copied from the request in both branches.
                PublicationMessageReply objReply = new PublicationMessageReply("TCPIP81PublicationHandler", 1);

                objReply.setPublishingNode(objRequest.getTagValue("publishingnode"));
                objReply.setChannel(objRequest.getTagValue("channel"));
                objReply.setPublicationId(objRequest.getTagValue("publicationid"));
                objReply.setPublishTimeStamp(objRequest.getTagValue("publishtimestamp"));

                return objReply.writeReply();
            } else {
                PublicationMessageReply objReply = new PublicationMessageReply("TCPIP81PublicationHandler", 0);

                objReply.setPublishingNode(objRequest.getTagValue("publishingnode"));
                objReply.setChannel(objRequest.getTagValue("channel"));
                objReply.setPublicationId(objRequest.getTagValue("publicationid"));
                objReply.setPublishTimeStamp(objRequest.getTagValue("publishtimestamp"));

                return objReply.writeReply();
            }
        }

        /**
         * Decodes the whole string with the Base64 class and returns the resulting bytes.
         */
        private final byte [] doBase64Decode(String strPub, int base64Length, int deflateLength) {
            byte [] b64 = Base64.decode(strPub);
            return b64;
        }

        /**
         * Makes a single inflate call into a buffer twice the declared raw length, then returns
         * only the bytes produced. Example: length 500 gives a 1000-byte buffer, and if 500 bytes
         * come out, a 500-byte array is returned. Input that is not valid deflate data throws
         * DataFormatException, which invokeHandler turns into a failure reply.
         */
        private final byte [] doInflate(byte [] b64, int deflateLength, int uncompressedLength) throws DataFormatException {

            Inflater inflateMe = new Inflater();
            inflateMe.setInput(b64);
            byte [] temp = new byte[uncompressedLength * 2];
            int length = inflateMe.inflate(temp);
            byte [] xml = new byte[length];
            System.arraycopy(temp, 0, xml, 0, length);

            return xml;
        }

        /**
         * Scans the whitespace-separated tokens of the declaration for encoding=, trying each
         * match in order. Double quotes are stripped and the name is checked by encoding a
         * one-letter string. If the JVM rejects it, the uppercased name is looked up in xml2java
         * and checked again. Returns null when no token works, which leaves the caller on the
         * default charset.
         */
        private final String extractEncoding(String xmlHead) {
            StringTokenizer tokens = new StringTokenizer(xmlHead);

            while (tokens.hasMoreTokens()) {
                String arg = tokens.nextToken();
                if (arg.startsWith("encoding=")) {
                    String encoding = arg.substring(9).trim();
                    encoding = encoding.replace('"',' ').trim();

                    try {
                        "A".getBytes(encoding); // Check that encoding is valid
                        return encoding;
                    } catch (UnsupportedEncodingException e) {
                        encoding = (String)xml2java.get(encoding.toUpperCase());
                        if (encoding != null) {
                            try {
                                "A".getBytes(encoding); // Check that converted encoding is valid
                                return encoding;
                            } catch (UnsupportedEncodingException e2) {
                                // Converted encoding still fails.
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Example: enc e, encLengths 120(90) and rawLength 300 give encoding="e"
         * encodedlength="120(90)" length="300". A null value prints as null, and the bytes use the
         * platform default charset.
         */
        private final byte [] dataAttributes(String enc, String encLengths, String rawLength) {
            StringBuffer buf = new StringBuffer();
            buf.append("encoding=\"").append(enc).append("\" encodedlength=\"").append(encLengths).append("\" length=\"").append(rawLength).append('"');
            return buf.toString().getBytes();
        }

        private final void resetFields() {
            this.m_objEntry = null;
            this.m_counter = 0;
        }

        public PublicationHandler() {
            resetFields();
        }

        /**
         * loadHandler uses this form with counter 0, giving each handler the Entry whose host,
         * port, trace directory and flags invokeHandler reads.
         */
        public PublicationHandler(Entry objEntry, int counter) {
            resetFields();
            this.m_objEntry = objEntry;
            this.m_counter = counter;
        }
    }
}
