package com.melnero.idom;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * <br><br>
 * The SAX handler that parses out the document
 * XmlNode tree.  Note that the handler is completely self-initializing and
 * transient, meaning that you cannot reuse a parser once you
 * have gotten the result.
 *
 */
public final class XmlParser implements ContentHandler,LexicalHandler {
	/**
	 * root is a synthetic "root" node that is never returned; the document element becomes its
	 * first child. currentNode is the element whose text is being buffered.
	 */
	private XmlNode root,currentNode;
	private ArrayList curProcInst,curComments;
	private int numNodes;
	private boolean cDataFlag,wasCDataFlag;

	// collects the text of the current node
	CharArrayWriter caw;
	// pending "prefix/uri" namespace mappings for the next element
	List namePrefix;

	/** Returns the final result of the parse: the first child of the
	 * root level node created in the constructor.  The reference to the
	 * root node is deleted, but its first child can be used as the root
	 * node of the XML document.

	 * <b>NOTE: Use of this method is transient!!! This method can only be
	 * called once, then the parser should be GC'd!</b>

	 * @return The parsed XML document with a null parent reference on the
	 * top-most node.
	 */
	final XmlNode getResult(){
        // Detaches the document element from the synthetic root and drops currentNode, so a second
        // call on the same parser returns null.
        XmlNode node = (XmlNode)root.getFirstChildNode();
		if ( node!=null) node.parent = null;
        root.firstchild = null;
		currentNode = null;
		return node;
	}  // end of getResult

	/** Defined by SAX's ContentHandler interface.

	 * @param uri
	 * @param localName
	 * @param name  The qualified node name
	 * @param atts All attributes.  'xmlns' attributes are supported as well
	 * @throws SAXException
     */
    public final void startElement(
        String uri, String localName, String name,
        Attributes atts
    ) throws SAXException {
		// Counts every element start; getNumNodes reports this total.
		numNodes++;
		XmlNode tempNode = new XmlNode( name );

		// A new element ends the post-CDATA state, so characters are buffered again from here on.
		wasCDataFlag = false;

		// -- set namespace prefixes
		if ( namePrefix.size()>0 ) {
			// Each entry has the form "prefix/uri" and is split at the first '/'. For example,
			// "p/urn:a:b" becomes xmlns:p="urn:a:b", and "/urn:a" becomes the default
			// xmlns="urn:a".
			for ( int i=0;i<namePrefix.size();i++ ) {
				String full = (String)(namePrefix.get(i));
				int idx = full.indexOf('/');
				String tprefix = full.substring(0,idx),
				turi = full.substring(idx+1);
				if ( tprefix.length()==0 ) tempNode.setAttribute("xmlns",turi);
				else tempNode.setAttribute("xmlns:" + tprefix, turi );
			}
		}
		// Mappings belong only to the element that follows them, so they must not carry over to
		// later siblings or children.
		namePrefix.clear();

		// set the next node in the DOM tree to be the current node
		try {
			// only keep text that is not pure white space:
			String text = caw.toString().trim();
			// Text seen before a child starts is the parent's mixed content. Whitespace-only text
			// is dropped; other text is stored untrimmed and trimmed in endDocument.
			if ( text.length()>0 ) {
				currentNode.value = caw.toString();
			}
			// Reset so the child's text starts empty.
			caw.reset();

			// Append as last child before descending, which keeps document order.
			currentNode.setLastChildNode( tempNode );
			currentNode = tempNode;

			int numAtts = atts.getLength();
			for ( int i=0;i<numAtts;i++ ) {
				String aName = atts.getQName(i);
				// Falls back to the local name when no qualified name is reported.
				if ( aName==null ) aName = atts.getLocalName(i);
				currentNode.setAttribute(
					aName,
					atts.getValue(i)
				);
			}
		} catch ( Exception e ) {
			// Wrapped so the SAX driver sees every failure as a SAXException.
			throw new SAXException(e);
		} catch ( OutOfMemoryError oem ) {
			// Abort Parse:
			throw new SAXException("Memory error during parse: "+oem.getMessage());
		}
    }  // end of startElement

	/** Defined by SAX's ContentHandler interface.  Buffers the text
	 * of the current node.

	 * @param ch
	 * @param start
	 * @param length
	 */
    public final void characters(char[] ch, int start, int length)
      throws SAXException {

		if ( length==0 ) return;

		// Ignore text that follows the end of a CDATA section:
		if ( wasCDataFlag==true ) return;
			try {
				caw.write( ch, start, length );
			} catch( Exception e ) {
				throw new SAXException(e);
			} catch ( OutOfMemoryError oem ) {
				// Abort Parse:
				throw new SAXException("Memory error during parse: "+oem.getMessage());
			}
    }  // end of characters

	/** Defined by SAX's ContentHandler interface. Unimplemented.*/
    public final void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException {
    }  // end of ignorableWhitespace

	/** Defined by SAX's ContentHandler interface.*/
    public final void processingInstruction(String target, String data)
      throws SAXException {
		// Created lazily. Stored as markup text, e.g. target "a", data "b=1" gives "<?a b=1?>".
		if ( curProcInst==null ) curProcInst=new ArrayList(2);
		curProcInst.add( "<?"+target+' '+data+"?>" );
    }  // end of processingInstruction

	/** Defined by SAX's ContentHandler interface. Unimplemented.
	 * @param locator
	 */
    public final void setDocumentLocator(Locator locator) {
    }  // end of setDocumentLocator

	/** Defined by SAX's ContentHandler interface. Unimplemented. */
    public final void startDocument() throws SAXException {
    }  // start startDocument()

	/** Defined by SAX's ContentHandler interface. Unimplemented.
	 * @param name
	 */
    public final void skippedEntity ( String name )
      throws SAXException {
    }  // end of skippedEntity

	/** Defined by SAX's ContentHandler interface. Records the mapping
	 * for the next element.
	 * @param prefix
	 * @param uri
	 */
    public final void startPrefixMapping (String prefix, String uri)
      throws SAXException {
		// Encoded as "prefix/uri" for startElement to split; an empty prefix gives "/uri".
		namePrefix.add(prefix+'/'+uri);
    }  // end of startPrefixMapping

	/** Defined by SAX's ContentHandler interface. Unimplemented.*/
    public final void endPrefixMapping (String prefix)
      throws SAXException {
    }  // end of endPrefixMapping

	/** Traps the CDATA state. Used for setting the isCDATA flag of
	 * XmlNode objects.
	 */
    public final void startCDATA() throws SAXException {
		// Text buffered in this element before the CDATA section is discarded, so the value holds
		// only the CDATA content.
		cDataFlag = true;
		caw.reset();
    }  // end of startCDATA

	/** Traps the CDATA state. Raises the wasCDataFlag of the parser.
	 */
    public final void endCDATA() throws SAXException {
		// Stays set until the next startElement, so characters between the CDATA end and the next
		// element start are ignored.
		wasCDataFlag = true;
    }  // end of endCDATA

	/** Defined by SAX's LexicalHandler interface. Unimplemented.*/
    public final void startDTD (String name, String publicId, String systemId)
      throws SAXException {
    }  // end public of startDTD

	/** Defined by SAX's LexicalHandler interface. Unimplemented.*/
    public final void endDTD () throws SAXException {
    }  // end of endDTD

	/** Defined by SAX's LexicalHandler interface. Unimplemented.*/
    public final void startEntity (String name) throws SAXException {
    }  // end of startEntity

	/** Defined by SAX's LexicalHandler interface. Unimplemented.*/
    public final void endEntity (String name) throws SAXException {
    }  // end of endEntity

	/** Defined by SAX's LexicalHandler interface.
	 * @param ch
	 * @param start
	 * @param length
	 */
    public final void comment (char[] ch, int start, int length)
      throws SAXException {
		// Created lazily; each comment is kept as "<!-- text -->".
		if ( curComments==null ) curComments=new ArrayList(2);
		curComments.add( "<!-- "+new String(ch,start,length)+" -->" );
    }  // end of comment

	/** Defined by SAX's ContentHandler interface.

	 * @param  uri
	 * @param  localName
	 * @param  name       the qualified node name
	 * @throws SAXException
	 */
    public final void endElement (String uri, String localName, String name)
      throws SAXException {

		try {
			String currentName = currentNode.getName();
			// -- set the CDATA flag:
			currentNode.isCDATA = cDataFlag;
			// Cleared here so the flag marks only the element that closes first after the CDATA
			// section.
			cDataFlag = false;

			// -- set the XmlNode value, unless one was already set
			String v = caw.toString();
			// A value already stored at a child's start is kept, and text after the last child is
			// then not used.
			if ( v.length()>0 && currentNode.value==null ) {
				currentNode.value = v;
			}
			caw.reset();

			// Only a matching name climbs to the parent; otherwise currentNode stays where it is.
			if ( currentName.equals(name) ) {
				// set the 'current' XmlNode to be its parent
				currentNode = (XmlNode)(currentNode.getParentNode());
			} else {
				System.out.println("Current node name is "+currentName );
				System.out.println("Mismatch Error ");
			}
		} catch ( Exception e ) {
			System.out.println(" ex end " + e);
			e.printStackTrace();
			throw new SAXException(e);
		}
    }  // end of endElement

	/**
	 * Number of elements started so far.
	 */
	final int getNumNodes() { return numNodes; }

	/**
	 * Walks up the ancestors looking for xmlns:nameSpace equal to uri; reaching the top (null
	 * parent) returns false.
	 */
	private final boolean foundNameSpace(
		XmlNode node,String nameSpace,String uri) {
		if ( node==null ) return false;
		String attr = node.getAttribute("xmlns:"+nameSpace);
		if ( attr!=null && attr.equals(uri)==true ) return true;
		return foundNameSpace( (XmlNode)node.getParentNode(),nameSpace,uri );
	}  // end of foundNameSpace

	/**
	 * Trims values only of nodes that have children. Leaf values keep their whitespace. Recursion
	 * depth follows tree depth; siblings are walked in a loop.
	 */
	private final void trimNodeValue( XmlNode node ) {
		String value = node.value;
		// values of parent nodes are trimmed
		if ( value!=null && node.getFirstChildNode()!=null )
			node.setValue(value.trim());
		// recurse to children:
		if ( node.getFirstChildNode()!=null )
			trimNodeValue((XmlNode)node.getFirstChildNode());
		// recurse to sibilings:
		XmlNode rightnode = node.right;
		while ( rightnode!=null ) {
			value = rightnode.value;
			// values of parent nodes are trimmed
			if ( value!=null && rightnode.firstchild!=null )
				rightnode.setValue(value.trim());
			// -- recurse to children:
			if ( rightnode.firstchild!=null )
				trimNodeValue(rightnode.firstchild);
			//-- go to next:
			rightnode=rightnode.right;
		}
	}  // end of trimNodeValue

	/** Defined by SAX's ContentHandler interface. */
    public final void endDocument() throws SAXException {
    	// now that the dom is fully built, re-run over it and trim the values:
		trimNodeValue(root);
    }  // end of endDocument

	/**
	 * Fresh buffers per instance, which is why a parser cannot be reused after getResult.
	 */
	private final void initFields() {
		numNodes = 0;
		caw = new CharArrayWriter(128);
		namePrefix = new ArrayList();
	}

	/**
	 * Creates a parser with a fresh "root" node.
	 */
	XmlParser(){
    	initFields();
		// currentNode starts at the synthetic root so the first startElement has a parent.
		currentNode = root = new XmlNode("root");
	}  // end of class constructor



}  // end of XmlParser class
