/*
 * Parses a parameter-descriptor XML string with SAX into a Descriptor made of options, groups and
 * parameters. The constructor runs the whole parse with this object as the content handler.
 * Start-element callbacks build the current descriptor, option, group or parameter from its
 * attributes. End-element callbacks attach each finished parameter to its group, each group to its
 * option and each option to the descriptor. The current* fields carry this nesting state between
 * callbacks, and parse failures are stored rather than thrown, so callers check hasError() before
 * using getDescriptor().
 */
package com.cydetia.adapters.util.parameters;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XMLParameterDescriptor implements ContentHandler {
    /**
     * Platform line separator placed between the sections of the error report; it is a public
     * non-final static, so changing it affects every instance.
     */
    public static String NEWLINE = System.getProperty("line.separator");

    /**
     * Text gathered inside the current param element; characters() appends to it, and endElement()
     * copies it into the parameter and then empties it.
     */
    private StringBuffer charData;
    /**
     * Exception raised while creating the parser or parsing; null means the parse completed.
     */
    private Exception exception;
    private String xmlString;
    private Descriptor descriptor;
    private Parameter currentParm; // current parameter being parsed
    private Group currentGroup; // current group being parsed
    private Option currentOption; // current option being parsed

    /**
     * Name of the element most recently started, reset to an empty string at every end tag;
     * characters() uses it to decide whether text belongs to a param.
     */
    private String currentTag;

    /**
     * Stays null if the XML has no descriptor element.
     */
    Descriptor getDescriptor() {
        return descriptor;
    }

    public boolean hasError() {
        boolean hasError = false;
        if (exception != null) {
            hasError = true;
        }
        return hasError;
    }

    /**
     * Call only when hasError() is true, because exception is dereferenced without a null check;
     * the report holds the message, the line and column for a SAXParseException, the stack trace
     * and the whole input XML.
     */
    public String errorToString() {
        StringBuffer sb = new StringBuffer();
        sb.append(NEWLINE);
        sb.append("*** ERROR PROCESSING ADAPTER METADATA");
        sb.append(NEWLINE);
        sb.append("- Message: ");
        sb.append(exception.getMessage());

        if (exception instanceof SAXParseException) {
            sb.append(NEWLINE);
            sb.append("At line");
            sb.append(((SAXParseException) exception).getLineNumber());
            sb.append(" column ");
            sb.append(((SAXParseException) exception).getColumnNumber());
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);

        sb.append(NEWLINE);
        sb.append("- CallStack: ");
        sb.append(NEWLINE);
        sb.append(sw.toString());
        sb.append(NEWLINE);
        sb.append("- XML: ");
        sb.append(NEWLINE);
        sb.append(xmlString);

        return sb.toString();
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String namespaceURI, String lName, // local name
            String qName, // qualified name
            Attributes attrs) throws SAXException {
        // Without namespace awareness the local name can be empty, so the qualified name is used
        // instead.
        String eName = lName; // element name
        if ("".equals(eName))
            eName = qName; // namespaceAware = false

        // remember the current tag.
        currentTag = eName;

        // Tag names are matched case-insensitively; other elements only update currentTag.
        if (eName.equalsIgnoreCase("descriptor")) {
            handleDescriptor(attrs);
        } else if (eName.equalsIgnoreCase("option")) {
            handleOption(attrs);
        } else if (eName.equalsIgnoreCase("group")) {
            handleGroup(attrs);
        } else if (eName.equalsIgnoreCase("param")) {
            handleParameter(attrs);
        }

    }

    public void endElement(String namespaceURI, String lName, // local name
            String qName // qualified name
    ) throws SAXException {
        // Cleared first so that text after this end tag, such as whitespace between sibling
        // elements, is not collected into charData.
        currentTag = "";
        String eName = lName; // element name
        if ("".equals(eName))
            eName = qName; // namespaceAware = false

        if (eName.equalsIgnoreCase("option")) {
            // The option is registered only when it closes, after its groups have been attached.
            descriptor.addOption(currentOption);
            currentOption = null; // done processing
            currentGroup = null;
        } else if (eName.equalsIgnoreCase("group")) {
            currentOption.add(currentGroup);
            currentGroup = null;
        } else if (eName.equalsIgnoreCase("param")) {
            // create the option and group if needed.
            if (currentOption == null) {
                // A param outside any option gets an untitled option, registered at once; a bare
                // param under descriptor yields Option(null) holding Group(null) holding the
                // param, and later bare params reuse both until an option element resets them.
                currentOption = new Option(null);
                descriptor.addOption(currentOption);
            }
            if (currentGroup == null) {
                // Reached for a param inside an option but outside a group, or after an earlier
                // group closed; it gets a new untitled group.
                currentGroup = new Group(null);
                currentOption.add(currentGroup);
            }

            currentGroup.add(currentParm);
        }

        // if we have some data in the buffer for param, set this.
        // handling cdata and string concat
        if (charData.length() > 0) {
            if (eName.equalsIgnoreCase("param")) {
                // The value is set on currentParm after it was already added to its group above.
                currentParm.setValue(charData.toString());
            }
        }
        // Emptied after every end tag, so text never carries over into the next param.
        charData.setLength(0);

    }

    public void characters(char[] buf, int offset, int len) throws SAXException {
        // This check is case-sensitive, so text is collected only when the opening tag is spelled
        // exactly param.
        if (currentTag.equals("param")) {
            charData.append(buf, offset, len);
        }
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    public void ignorableWhitespace(char[] buf, int offset, int len)
            throws SAXException {
    }

    public void processingInstruction(String target, String data)
            throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void skippedEntity(String name) throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    private final void handleDescriptor(Attributes attrs) {
        String format = attrs.getValue("format");
        String channelName = attrs.getValue("channel");
        // A second descriptor element replaces the earlier Descriptor and everything attached to
        // it.
        descriptor = new Descriptor();
        descriptor.setFormat(format);
        descriptor.setChannelName(channelName);
    }

    private final void handleOption(Attributes attrs) {
        String title = attrs.getValue("title");
        currentOption = new Option(title);
        // Prevents the first bare param in this option from joining a group left over from earlier
        // content.
        currentGroup = null;
    }

    private final void handleGroup(Attributes attrs) {
        String title = attrs.getValue("title");
        currentGroup = new Group(title);
    }

    private final void handleParameter(Attributes attrs) {
        // name, label and type default to empty strings when absent, while the others stay null;
        // attribute names are compared case-insensitively and unknown ones are ignored.
        String name = "";
        String label = "";
        String type = "";
        String description = null;
        String required = null;
        String enumValues = null;
        String def = null;
        String value = null;
        for (int i = 0; i < attrs.getLength(); i++) {
            String aName = attrs.getLocalName(i); // Attr name
            if ("".equals(aName))
                aName = attrs.getQName(i);
            // handle all possible attributes of param.
            if (aName.equalsIgnoreCase("name")) {
                name = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("label")) {
                label = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("type")) {
                type = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("description")) {
                description = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("required")) {
                required = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("enum")) {
                enumValues = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("default")) {
                def = attrs.getValue(i);
            } else if (aName.equalsIgnoreCase("value")) {
                value = attrs.getValue(i);
            }
        }
        // Held in currentParm until the param end tag attaches it to a group.
        currentParm = new Parameter(name, label, type, description, required,
                enumValues, def, value);
    }

    private final void initialize() {
        charData = new StringBuffer();
        exception = null;
        currentTag = "";
    }

    /**
     * Parsing runs entirely in the constructor; any failure, including a missing Xerces parser
     * class, is stored in exception.
     */
    public XMLParameterDescriptor(String xmlString) {
        initialize();
        this.xmlString = xmlString;

        try {
            StringReader reader = new StringReader(xmlString);
            InputSource input = new InputSource(reader);

            XMLReader parser = (XMLReader) Class.forName(
                    "org.apache.xerces.parsers.SAXParser").newInstance();
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Set the ContentHandler of the XMLReader
            parser.setContentHandler(this);
            // The parser calls the handler methods above before parse returns.
            parser.parse(input);
        } catch (Exception e) {

            this.exception = e;
        }
    }
}
