/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type PublicationMessage: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A publication as the gateway receives it: an XML document whose tags publishingnode, channel,
 * publicationid and publishtimestamp describe it, and whose data tag holds the application message,
 * deflated and base64 encoded, with the attributes encoding, encodedlength ("base64 length(deflated
 * length)") and length (the message's own length).
 */
public class PublicationMessage
{
	private final String message;
	private final Document doc;

	public PublicationMessage(String message) throws XmlSyntaxException
	{
		this.message = message;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(message)));
		}
		catch (Exception e)
		{
			throw new XmlSyntaxException(e.toString());
		}
	}

	/** The whole publication document. */
	public String getPublicationMessage()
	{
		return message;
	}

	/** The data tag's text as it came (encoded); decoding it is left to the handler. */
	public String getPublicationData(boolean decode)
	{
		if (decode)
			throw new UnsupportedOperationException("Decoded publication data is not offered by this gateway");
		return getTagValue("data");
	}

	public String getTagValue(String tag)
	{
		Element e = (Element) doc.getElementsByTagName(tag).item(0);
		return e == null ? null : e.getTextContent();
	}

	/** The attribute of the first such tag, or null when either is missing. */
	public String getAttributeValue(String tag, String attribute)
	{
		Element e = (Element) doc.getElementsByTagName(tag).item(0);
		return e == null || !e.hasAttribute(attribute) ? null : e.getAttribute(attribute);
	}
}
