package com.melnero.idom;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Represent an XML Document.
 *
 */
public class XmlDocument implements IDocument
	{
	/** DocumentBuilderFactory fully qualified class. */
	private static final String DOCUMENT_BUILDER_FACTORY_URI =
		"javax.xml.parsers.DocumentBuilderFactoryImpl";
	/** SAXParserFactory fully qualified class. */
	private static final String PARSER_FACTORY_URI =
		"org.apache.xerces.jaxp.SAXParserFactoryImpl";
	/** Platform newline. */
	private static final String NL = System.getProperty("line.separator");
	
	/** Root level tree node. */
	private XmlNode root;
	/** Document encoding. */
	private String encoding;
	/** Used for rendering and string buffers. */
	private char[] mb;
	/**
	 * Count of valid chars in mb; printTree resets it to zero, so only one rendering can run at a
	 * time per document.
	 */
	private int mblen;
	/** Used to convert text content from char to byte and back. */
	private byte[] bytes;
	private char[] chars;
	
	
	/**
	 * Create a new DOM tree node not associated with another node.
	 */
	public INode createNode(String name)
		{
		return new XmlNode(name);
		}

	/**
	 * Return the tree of nodes representing the XML.
	 */
	public INode getRootTree()
		{
		return root;
		}

	/**
	 * Return a printed string of the tree.
	 */
	public String getRootXML()
		{
		if(root == null)
			{
			return null;
			}
		else
			{
			return printTree();
			}
		}

	/**
	 * Set the tree of nodes that represent this document.
	 */
	public void setRootTree(INode root)
		{
		// The cast means only XmlNode trees can be stored; any other INode throws
		// ClassCastException.
		this.root = (XmlNode)root;
		}

	/**
	 * Parse and set the XML document.
	 */
	public void setRootXML(String xml) throws Exception
		{
		parse(xml);
		}

	/**
	 * Parse and set the XML document.
	 */
	public void setRootXML(InputStream xml) throws Exception
		{
		parse(xml);
		}

	/**
	 * Parse the document into a tree of nodes.
	 */
	private final void parse(InputStream in) throws Exception
		{
		InputSource is = new InputSource(in);
		XMLReader sax = null;
		try
			{
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			// The reader is namespace aware; when the JAXP factory fails, the named Xerces parser
			// is used instead.
			sax = f.newSAXParser().getXMLReader();
			}
		catch(Exception e)
			{
			sax = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			}
		
		// Do not resolve external entities.
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// These features are set after either reader is obtained, so both the JAXP path and the
		// fallback ignore external entities.
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		XmlParser parser = new XmlParser();
		sax.setContentHandler(parser);
		// The same handler is given as the lexical handler so it also receives lexical events such
		// as CDATA boundaries.
		sax.setProperty("http://xml.org/sax/properties/lexical-handler", parser);
		sax.parse(is);
		// root is replaced only after a successful parse; if parsing throws, the previous tree is
		// kept.
		root = parser.getResult();
		}
	
	private final void parse(String xml) throws Exception
		{
		StringReader sr = new StringReader(xml);
		InputSource is = new InputSource(sr);		
		XMLReader sax = null;
		try
			{
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			sax = f.newSAXParser().getXMLReader();
			}
		catch(Throwable e)
			{
			sax = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			}
		
		// Do not resolve external entities.
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		XmlParser parser = new XmlParser();
		sax.setContentHandler(parser);
		sax.setProperty("http://xml.org/sax/properties/lexical-handler", parser);
		sax.parse(is);
		root = parser.getResult();
		}
	
	private final String printTree()
		{
		// The shared buffer is reused, and the returned String copies just the first mblen chars.
		mblen = 0;
		if(root != null)
			{
			doflat(root, true, 0);
			}
		else
			{
			append("<nulldoc/>");
			}
		
		return new String(mb, 0, mblen);
		}

	/**
	 * This prints node, then its children one level deeper, then each right sibling at the same
	 * level, closing every tag that did not end in "/>".
	 */
	private final void doflat(XmlNode node, boolean indent, int level)
		{
		/*
		 * Recursive routine prints a node and its children.
		 */
		try
			{
			boolean closed = false;
			String flattened;
			int i; // level indent

			// The top-level node gets no leading newline, so the output starts directly with its
			// tag.
			if(indent && level > 0)
			    {
			    append(NL);
			    for(i = 0; i< level; i++) append("   ");
			    }
			flattened = node.toFlat();
			append(flattened); // This node tag or complete name.
			if(flattened.endsWith("/>")) closed = true;
			
			if(node.firstchild != null)
				{
				doflat(node.firstchild, indent, level + 1);
				}
			    
			while(node.right != null)
				{
				if(!closed)
				    {
				    // A closing tag goes on its own indented line only when children were printed;
				    // text-only elements close on the same line.
				    if(node.firstchild != null)
				        {
				        append(NL);
				        for(i = 0; i< level; i++) append("   ");
				        }
				    append("</");
				    append(node.getName());
				    append(">");
				    }
				closed = true; // Closed now or if a simple <xxx/> already.
				node = node.right;
				// This cannot be true because the loop condition checked right; it only guards the
				// reassignment.
				if(node == null) break;
				
				if(indent)
				    {
				    append(NL);
				    for(i = 0; i< level; i++) append("   ");
				    }
				closed = false;
				flattened = node.toFlat();
				append(flattened); // This node tag or complete name.
				if(flattened.endsWith("/>")) closed = true;
				if(node.firstchild != null)
					{
					doflat(node.firstchild, indent, level + 1);
					}
				}

			// node is now the last sibling printed, and this closes its tag, which the loop has
			// not done.
			if(!closed)
				{
				if(indent && node.firstchild != null)
				    {
				    append(NL);
				    for(i = 0; i< level; i++) append("   ");
				    }
				
				append("</");
				append(node.getName());
				append(">");
				}
			}
		catch(Throwable e)
			{
			// A failure is only printed, so the rendering returned may be cut short rather than
			// raising an exception.
			System.out.println("+++++++++++ throw in doflat: " + e);
			e.printStackTrace();
			}
		
		return;
		}

	private final void append(String add)
	{
	int alen = add.length()
	, addamt;
	
	if ((mblen + alen) > mb.length)
		{
		// Below 4,000,000 chars the free space doubles, for example 16384 used becomes a 32768
		// increase; above that it grows by 100,000 at a time.
		if (mblen < 4000000)
			{
			addamt = mblen * 2;
			}
		else
			{
			addamt = 100000;
			}
		
		// A single piece larger than the increase adds its own length, so one copy always fits.
		if (alen > addamt)
			{
			addamt += alen;
			}
		
		char[] tmp = new char[addamt + mb.length];
		System.arraycopy(mb, 0, tmp, 0, mblen);
		mb = tmp;
		}
	
	char[] adda = add.toCharArray();
	System.arraycopy(adda, 0, mb, mblen, alen);
	mblen += alen;
	}

	public static void main(String[] argv) throws Exception
	    {
	    String path = "g:\\xfoc\\components\\test.xml";
	    BufferedReader in = new BufferedReader(
	                        new FileReader(path));
	    StringBuffer sb = new StringBuffer(2000);
	    
	    char[] buff = new char[8196];
	    int cnt;
	    while(true)
	        {
	        cnt = in.read(buff, 0, buff.length);
	        if(cnt == -1) break;
	        sb.append(buff, 0, cnt);
	        }
	    
	    String xml = sb.toString();
	    XmlDocument doc = new XmlDocument(xml);
	    System.out.println(doc.getRootXML());
	    }
	
	public byte[] getBytes()
		{
		return bytes;
		}
	
	public void setBytes(byte[] bytes)
		{
		this.bytes = bytes;
		}
	
	public char[] getChars()
		{
		return chars;
		}
	
	public void setChars(char[] chars)
		{
		this.chars = chars;
		}

	/**
	 * Initial Object setup.
	 */
	private final void initialize()
		{
		// The encoding is set here, but no code in this class reads it.
		encoding = "UTF-8";
		// Initial rendering buffer of 16384 chars; append grows it as needed.
		mb = new char[16 * 1024];
		}

	/**
	 * Create a new empty document.
	 */
	public XmlDocument()
		{
		initialize();
		}
	
	/**
	 * Create a new document from a string of XML.
	 */
	public XmlDocument(String xml) throws Exception
		{
		initialize();
		parse(xml);
		}
	
	/**
	 * Create a new document from a stream of XML.
	 */
	public XmlDocument(InputStream in) throws Exception
		{
		initialize();
		parse(in);
		}
	}
