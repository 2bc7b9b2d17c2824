/*
 * Loads the bundled metadata.xml resource into a dom4j document at construction and exposes it as
 * a tree of design nodes. explore walks the root element's direct child elements, wraps each in a
 * BaanNode and registers it by location in a shared map. lookup only finds nodes that have already
 * been registered. Each BaanNode receives this root, so it can call treeWalk and addLocation too.
 * A missing resource or unparsable XML makes the constructor throw, so a built instance always has
 * a document.
 */
package com.cydetia.baan;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.common.ILogger;
import com.melnero.util.LocaleStringManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class BaanRoot
{
	static final String SERVICE = "/Service";
	static final String SRV_INBOUND = "/Service/Inbound(SWIFTtoXML)";
	static final String SRV_OUTBOUND = "/Service/Outbound(XMLtoSWIFT)";

	/**
	 * Maps each registered location string to its node; registering a second node under the same
	 * location replaces the first.
	 */
	private Map locMap;
	/**
	 * Raw text of metadata.xml, set by the constructor before parsing.
	 */
	public String xml;
	private final ILogger logger;
	private final LocaleStringManager lsm;


	// Dom4j document instance
	private Document document;



	/**
	 * Builds one BaanNode per child element, passing location as the parent location, and
	 * registers each under its own location; text and other non-element children are skipped, so
	 * an element with only text yields an empty array.
	 */
	IDesignNode[] treeWalk(String location, Element element)
	{
		List contentsList = new ArrayList();
		int size = element.nodeCount();

		for (int i = 0; i < size; i++)
		{
			Node node = element.node(i);

			if (node instanceof Element)
			{
				BaanNode afNode = new BaanNode(logger, lsm, location, this, (Element)node);
				contentsList.add(afNode);
				addLocation(afNode.location(), afNode);
			}



		}

		IDesignNode[] contents = new IDesignNode[contentsList.size()];
		contents = (IDesignNode[])contentsList.toArray(contents);

		return contents;
	}


	public IDesignNode[] explore()
	{
		// Starts at the root element with an empty parent location.
		return treeWalk("", document.getRootElement());
	}



	/**
	 * Loops because one read may return fewer bytes than requested; read returning -1 ends the
	 * loop early.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException
	{
	    InputStream is = new FileInputStream(file);
        // Get the size of the file
        long length = file.length();
        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];
        // Read in the bytes
        int offset = 0; int numRead = 0;
        while ( offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0 ) {
          offset += numRead;
        }

        // Ensure all the bytes have been read in
		if (offset < bytes.length) {
          throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

	/**
	 * Copies in 4096-byte chunks until read returns -1, so the total length need not be known
	 * first.
	 */
	private final byte[] loadBytesFromStream(InputStream in) throws IOException {
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    byte[] chunk = new byte[4096];
	    int nRead;

	    while ((nRead = in.read(chunk)) != -1) {
	        buf.write(chunk, 0, nRead);
	    }


	    return buf.toByteArray();
	}


	void addLocation(String location, IDesignNode node)
	{
		locMap.put(location,node);
	}


	public IDesignNode lookup(String location)
	{
		return (IDesignNode)locMap.get(location);
	}


	private final void initFields() {
	   xml = null;
	}

	/**
	 * <code>BaanRoot</code> constructor
	 *
	 */


	public BaanRoot(final ILogger logger, LocaleStringManager lsm)
	{
		initFields();

		this.logger = logger;
		this.lsm = lsm;
		this.locMap = new HashMap();

		try {


				// The URL only serves as an existence check; the bytes come through the separate
				// stream.
				URL url = getClass().getResource("metadata.xml");
				InputStream is = getClass().getResourceAsStream("metadata.xml");
		     if(url !=null)
		     {

		    	 byte bytes[] = loadBytesFromStream(is);
			     // Decodes with the platform default charset.
			     xml = new String(bytes);
			     document = DocumentHelper.parseText (xml);
		     }
		     else
		     {
		     	logger.fatal("unable to read the metadata.xml");
		     	// Thrown outside the catch clauses below, so it reaches the caller unchanged.
		     	throw new IllegalArgumentException(
		    	"unable to read the metadata.xml");
		     }


		} catch (DocumentException e)
		{

			logger.fatal("Problem parsing internal XML.", e);

			// Parse failures are logged with their cause and rethrown unchecked with the localized
			// ex.xmlparsing text.
			throw new IllegalStateException(lsm.getString("ex.xmlparsing"));
		} catch (IOException e)
		{
			throw new IllegalStateException(lsm.getString(""));
		}

	}

}
