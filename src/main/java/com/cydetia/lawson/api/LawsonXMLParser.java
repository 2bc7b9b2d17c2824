/*
 * Parses an XML string during construction, as a SAX content handler, and collects the product
 * line, the token name and the values of leaf elements. Xerces drives startElement, characters and
 * endElement. These share a stack of open tags, used to tell leaves from folders, and a small
 * state machine with occursTag and occursIdx that numbers repeated group elements, whose names
 * start with GR or DT. Each closing token element moves its field-definition map into forms under
 * the token name. After construction, the getters return the finished maps.
 */
package com.cydetia.lawson.api;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.ILogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LawsonXMLParser implements ContentHandler {

	/**
	 * INITIAL means before any token; NORMAL means inside a token but outside a group; OCCURS
	 * means inside a GR or DT element.
	 */
	private static final int ST_INITIAL		= 0;
	private static final int ST_NORMAL		= 1;
	private static final int ST_OCCURS		= 2;	
	
	private ILogger		logger;
	private int			state;
	/**
	 * Collects text across characters calls. It is cleared only after a leaf or folder element
	 * ends, not after a group or token end.
	 */
	private StringBuffer charData;
	private String		productLine;
	private String		tokenName;
	/**
	 * Field definitions for the current token, mapping leaf name to value and keeping only the
	 * first occurrence inside groups. A later leaf outside a group with the same name overwrites
	 * the earlier one.
	 */
	private Map			fields;
	/**
	 * Every leaf value in the document. Names inside a group carry a ":n" occurrence suffix.
	 */
	private Map 		fieldValues;
	private Stack		tagStack;
	private Map 		forms;
	/**
	 * Name of the last group element seen, and how many times in a row it has started.
	 */
	private LawsonXMLTag occursTag;
	private int			occursIdx;
	
	
	/**
	 * Each collection is created here, and the constructor parses at once, so the getters see
	 * non-null maps after construction.
	 */
	public void	startDocument() throws SAXException {
		tagStack		= new Stack();
		fields			= new HashMap();
		fieldValues		= new HashMap();
		forms			= new HashMap();
	}
	public void	endDocument() throws SAXException {
	}
	public void	startElement(String namespaceURI, String lName, 
							   String qName, Attributes attrs) throws SAXException {
		String eName	= lName; // element name
		if("".equals(eName))
			eName		= qName; // namespaceAware = false
		// Every element is pushed, so endElement can always pop its own tag.
		tagStack.push(new LawsonXMLTag(eName));
		
		// Element names are compared without regard to case; the product and token values come
		// from a "name" attribute.
		if (eName.equalsIgnoreCase(LawsonConstants.NODE_PRODUCT)) {
			handleProduct(attrs);
			logger.debug(new StringBuffer().append("Product Line is ").append(productLine)
					.toString());
				
		} else if (eName.equalsIgnoreCase(LawsonConstants.NODE_TOKEN)) {
			handleToken(attrs);
			logger.debug(new StringBuffer().append("Token is ").append(tokenName)
					.toString());
			// Entering a token moves out of INITIAL, so later group elements are counted.
			state	= ST_NORMAL;
		} else if (eName.startsWith("GR") || eName.startsWith("DT")) {
			
			// Counting happens only on entering a group from outside, so groups nested in a group
			// do not change the index. A group with the same name as the previous one counts as
			// the next occurrence; any other name restarts at 1.
			if (state != ST_OCCURS) {
				// For example, GR1, GR1, GR2 gives occursIdx 1, 2 and then 1, and the log line
				// appears for the first and third.
				if (occursTag != null && occursTag.getName().equals(eName)) {
					occursIdx++;
				} else {
					occursIdx	= 1;
					occursTag	= new LawsonXMLTag(eName);
				}
				if (occursIdx == 1)
					logger.debug(new StringBuffer().append("Starting occurs processing for ").append(eName)
											.toString());
			}
			
			state	= ST_OCCURS;
		}
	}
	public void	endElement(String namespaceURI, String lName, String qName)
		      throws SAXException {
		String eName		= lName; // element name
		if ("".equals(eName))
			eName			= qName; // namespaceAware = false
		
		// The parent learns its child count as each child closes, so by its own end a tag with
		// children is known to be a folder.
		LawsonXMLTag currentTag	= (LawsonXMLTag)tagStack.pop();
		
		
		//Increase the parent's children count
		try {
			// The root has no parent; peek on the empty stack throws, and the tag is only logged.
			LawsonXMLTag parentTag	= (LawsonXMLTag)tagStack.peek();
			parentTag.incChildren();
		} catch (EmptyStackException e) {
			logger.debug(new StringBuffer().append("No parent for tag ").append(currentTag.getName())
				.toString());	
		}
		
		
		// Any group end returns to NORMAL, including the end of a group nested in another group.
		if (eName.startsWith("GR") || eName.startsWith("DT")) {
			state = ST_NORMAL;
			return;
		} else if (eName.startsWith("token")) {
			// The key is the token name from the most recent token start; the next token gets a
			// fresh map.
			forms.put(tokenName, fields);
			
			//A new map, since the previous one is now held in forms
			fields	= new HashMap();
			
			return;
		}
		
		// Trimming drops the whitespace between tags that charData also collects.
		String value	= charData.toString().trim();
		
		if (currentTag.getChildren() == 0) { //Will NOT process folders
			String fieldName	= currentTag.getName();

			// Fields inside a group take their definition from its first occurrence only; values
			// still record every occurrence.
			if (state != ST_OCCURS || occursIdx <= 1) {
				//Done only for the 1st occurrence in order to have a full element definition (fields)
				fields.put(fieldName, value);
				logger.debug(new StringBuffer().append("Added field ").append(fieldName)
									.toString());
			}
			// Inside a group the value key gets the occurrence. For
			// <GR1><A>x</A></GR1><GR1><A>y</A></GR1>, fields holds A=x, while fieldValues holds
			// A:1=x and A:2=y.
			if (state == ST_OCCURS)
				fieldName	= new StringBuffer().append(fieldName).append(':')
							.append(occursIdx).toString();
			
			fieldValues.put(fieldName, value);
			logger.debug(new StringBuffer().append("Added AGS field ").append(fieldName)
									.append(" value ").append(value)
									.toString());
		} else {
			logger.debug(new StringBuffer().append("Folder ").append(currentTag.getName())
					.append(" has ").append(currentTag.getChildren()).append(" children.")
					.toString());
		}	
		
		// Clearing here keeps one element's text out of the next element's value.
		charData.setLength(0);;
	}
	/**
	 * The parser may split one text node over several calls, so the pieces are appended rather
	 * than replacing each other.
	 */
	public void	characters(char[] buf, int offset, int len)
	          throws SAXException {
		charData.append(buf, offset, len);
	}

	  public void	endPrefixMapping(String prefix) throws SAXException {
	    
	  }
	  public void	ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		  
	  }
	  public void	processingInstruction(String target, String data) throws SAXException {
		  
	  }
	  public void	setDocumentLocator(Locator locator) {
		  
	  }
	  public void	skippedEntity(String name)
	    throws SAXException {
		  
	  }
	  public void	startPrefixMapping(String prefix, String uri) throws SAXException {
		  
	  }
	  
	 /**
	  * Only the first attribute is read. With no attributes, getLocalName(0) returns null, no
	  * branch matches, and tokenName keeps its previous value.
	  */
	 private final void	handleToken(Attributes attrs) {
		String aName		= attrs.getLocalName(0); // Attr name (e.g. value)
	    if ("".equals(aName))
	    	aName				= attrs.getQName(0);
	    if("name".equalsIgnoreCase(aName))
	    	tokenName			= attrs.getValue(0);
	    
	 }
	 private final void	 handleProduct(Attributes attrs) {
		 String aName		= attrs.getLocalName(0); // Attr name (e.g. value)
		 if ("".equals(aName))
			 aName				= attrs.getQName(0);
		 if ("name".equalsIgnoreCase(aName))
			 productLine			= attrs.getValue(0);
	  }	  
	 
	 /**
	  * Writes the product and token lines, then one name="value" line per non-empty value. The
	  * field order follows HashMap iteration and is not fixed.
	  */
	 public String	toString() {
		 StringBuffer sb	= new StringBuffer();
		 
		 sb.append("product=\"");
		 sb.append(productLine);
		 sb.append('"');
		 sb.append(Util.NEWLINE);
		 
		 sb.append("token=\"");
		 sb.append(tokenName);
		 sb.append('"');
		 sb.append(Util.NEWLINE);
		 
		 
		 Iterator i	= fieldValues.entrySet().iterator();
		 while (i.hasNext()) {
			 Map.Entry me	= (Map.Entry)i.next();
			 String name	= (String)me.getKey();
			 String value	= (String)me.getValue();
			 
			 if (value == null || value.length() <= 0)
				 continue;
			 
			 sb.append(name);
			 sb.append("=\"");
			 sb.append(value);
			 sb.append('"');
			 sb.append(Util.NEWLINE);
		 }
		 
		 return sb.toString();
	 }
	 public String	getProductLine() {
		 return productLine;
	 }
	 public String	getToken() {
		 return tokenName;
	 }
	 
	 public Map	getFieldValues() {
		 return fieldValues;
	 }
	 
	 
	 public Map	getForms() {
		 return forms;
	 }
	 

	 
	 /**
	  * Open element on the stack; its children count decides whether an end tag is a leaf or a
	  * folder.
	  */
	 private static class LawsonXMLTag {
		 private int 	children;
		 private String name;
		 private String value;
		 
		 void	incChildren() {
			 children++;
		 }
		 void	setValue(String value) {
			 this.value	= value;
		 }
		 int	getChildren() {
			 return children;
		 }
		 String	getName() {
			 return name;
		 }
		 LawsonXMLTag(String name) {
			 super();
			 this.name	= name;
		 }
	 }
	 
	 /**
	  * Reads an XML file from disk, parses it and prints the summary from toString.
	  */
	 public static void	main(String argv[]) throws IOException {
		 
		 String xml	= Util.readFile(
				 	"d:/xfoc/components/adapters/iwlawson/misc/bin/ap10.1.xml");
		 	LawsonXMLParser	p	= new LawsonXMLParser(new LoggerImpl(), xml);
		 	
		 	System.out.println(p.toString());
	 }
	 
	 
 /**
  * charData and state must exist before parsing, because the callbacks read them.
  */
 private final void	initDefaults() {
    state			= ST_INITIAL;
    charData		= new StringBuffer();
}
 /**
  * Parsing is synchronous. When the constructor returns, every map is filled, and any error has
  * been printed and rethrown as IllegalArgumentException carrying the cause's text.
  */
 public	LawsonXMLParser(ILogger logger, String xmlFile) {
		
	  super();
	  initDefaults();
	  this.logger	= logger;
	  
		
		try {
	           StringReader sr 		= new StringReader(xmlFile);
	           InputSource is 		= new InputSource (sr);
	   		   // Xerces must be on the classpath; any parse or setup error is printed and
	   		   // thrown as an IllegalArgumentException.
	   		   XMLReader parser	= XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
	   		   // No external entities or DTDs are resolved
	   		   parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	   		   parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	   		   parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	   		   parser.setContentHandler(this);
			   parser.setContentHandler(this);
			   parser.parse(is);
		} catch (Throwable t) {
			if (t instanceof SAXParseException)
				System.out.println("yes");
			t.printStackTrace();
			throw new IllegalArgumentException(t.toString());
		}
		
	}
}
