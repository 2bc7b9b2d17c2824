/*
 * Reads an agent configuration XML string with a SAX parser and fills a caller-supplied list with
 * AgentInfo objects. The constructor takes that list, and parse drives the reader, which calls
 * startElement and endElement on this handler. An agent element creates a new AgentInfo, appends
 * it to the list and makes it current. Each interface element inside it adds an InterfaceTable
 * built from its name attribute. The closing agent element clears the current agent, so interface
 * elements that come later, outside any agent, are skipped.
 */
package com.cydetia.oraapps;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ConfigXmlParser implements ContentHandler
{
    private ArrayList agentList;
    private String agent;
    private AgentInfo agentInfo;
    /**
     * Parse errors are rethrown as a SAXException whose message carries the line number and system
     * id; any other failure, including creating the reader, is wrapped as the cause of a
     * SAXException.
     */
    public void parse(String xml) throws SAXException
    {
        try
        {
            // The Xerces SAX parser is requested by class name, so that class must be on the
            // classpath or createXMLReader fails.
            XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            //	do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(this);
            StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            parser.parse(is);
        }
        catch(SAXParseException err)
        {
            err.fillInStackTrace();
            throw new SAXException((new StringBuffer("** Parsing error, line ")).append(err.getLineNumber()).append(", uri ").append(err.getSystemId()).append('\n').append(err.getMessage()).toString());
        }
        catch (Exception e)
        {
        	e.fillInStackTrace();
        	throw new SAXException(e);
        }
    }
	public void endDocument() throws SAXException {
	}
	public void ignorableWhitespace(char[] values, int start, int length) throws SAXException {
	}
	public void endElement(String namespaceURI, String name, String qName) throws SAXException {
    	if (name.equals("agent"))
    	{
    		agent = null;
    		agentInfo = null;
    	}
	}
	public void skippedEntity(String name) throws SAXException {
	}
	public void processingInstruction(String target, String data) throws SAXException {
	}
	public void startElement(String namespaceURI, String name, String qName, Attributes attrs) throws SAXException {
    	if (name.equals("agent"))
    	{
    		// If the name attribute is absent, agent is null, and the agent check below then drops
    		// the interface elements that follow.
    		agent = attrs.getValue("name");
    		agentInfo = new AgentInfo(agent);
    		agentList.add(agentInfo);
    	}
    	else if (name.equals("interface"))
    	{
    		String tableName = attrs.getValue("name");
    		String fileName = attrs.getValue("file");
    		// An interface element outside any agent is ignored; inside one it is added with only
    		// its table name, which makes it a service table through the one-argument
    		// InterfaceTable constructor.
    		if (agent == null) return;
    		if (fileName == null) fileName = "";	//	do not make it null
    		agentInfo.addInterfaceTable(new InterfaceTable(tableName)); 
    	}
	}
	public void endPrefixMapping(String prefix) throws SAXException {
	}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}
	public void characters(char[] buf, int offset, int len) throws SAXException {
	}
	public void setDocumentLocator(Locator locator) {
	}
	public void startDocument() throws SAXException {
	}
	
    /**
     * The list is held by reference, so parsed agents appear directly in the caller's list.
     */
    public ConfigXmlParser(ArrayList list)
    {
    	agentList = list;
    }
}
