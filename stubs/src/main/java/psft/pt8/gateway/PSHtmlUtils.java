/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type PSHtmlUtils: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Builds the HTML of an admin page in the page's document, for the request being answered. */
public class PSHtmlUtils
{
	private final Document doc;
	private final HttpServletRequest request;

	public PSHtmlUtils(Document doc, HttpServletRequest request)
	{
		this.doc = doc;
		this.request = request;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	/** The page's html element, the document's root. */
	public Element createHtmlElement()
	{
		return (Element) doc.appendChild(doc.createElement("html"));
	}

	public Element createBodyElement(Element html)
	{
		return (Element) html.appendChild(doc.createElement("body"));
	}

	public void appendHeading(Element body, String tag, String text)
	{
		appendToBody(body, tag, text);
	}

	public void appendToBody(Element body, String tag, String text)
	{
		body.appendChild(doc.createElement(tag)).appendChild(doc.createTextNode(text));
	}

	public Element createRowHeader(Node[] cells, String[] widths)
	{
		return row("th", cells, widths);
	}

	public Element createRow(Node[] cells, String[] widths)
	{
		return row("td", cells, widths);
	}

	private Element row(String tag, Node[] cells, String[] widths)
	{
		Element row = doc.createElement("tr");
		for (int i = 0; i < cells.length; i++)
		{
			Element cell = (Element) row.appendChild(doc.createElement(tag));
			cell.setAttribute("width", widths[i]);
			cell.appendChild(cells[i]);
		}
		return row;
	}

	/** An input field; a null name leaves the name out (a submit button). */
	public Element createInput(String type, String name, String value)
	{
		Element input = doc.createElement("input");
		input.setAttribute("type", type);
		if (name != null)
			input.setAttribute("name", name);
		input.setAttribute("value", value);
		return input;
	}
}
